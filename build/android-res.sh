#!/bin/bash
# Run by Maven (maven-antrun-plugin, phase generate-sources) in the project base dir, after
# maven-dependency-plugin copied the AARs to target/aars (main) and target/aars-test (test scope).
# 1. unzips each AAR and puts its classes.jar (+ libs/*.jar) contents into target/classes
#    (test-scope AARs: target/test-classes), where javac and surefire find them;
# 2. compiles src/main/res + every AAR's res/ with Debian's aapt into target/resources.ap_, and
#    R.java for the app package and each AAR package into target/generated-sources/r;
# 3. writes com/android/tools/test_config.properties for Robolectric's binary-resources mode.
set -euo pipefail
shopt -s nullglob
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest_pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(manifest_pkg src/main/AndroidManifest.xml)

unpack_aars() { # $1 = dir of *.aar files, $2 = dir to unzip each into, $3 = classes dir
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    d="$2/$(basename "$f" .aar)"
    if [ ! -f "$3/.aar/${d##*/}" ]; then   # marker: this AAR's classes are in $3
      rm -rf "$d"; unzip -qo "$f" -d "$d"
      # aapt 1 rejects three aapt2-era habits found in AARs: <id name=x/>, a format on an android: attr
      # inside declare-styleable, and a layout's forward reference "@id/x" to an id declared further down.
      for v in "$d"/res/values*/*.xml; do
        sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' "$v"
      done
      for v in "$d"/res/layout*/*.xml; do sed -i -e 's#"@id/#"@+id/#g' "$v"; done
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3"; fi
      done
      mkdir -p "$3/.aar"; touch "$3/.aar/${d##*/}"
    fi
  done
}
unpack_aars $T/aars $T/aar $T/classes
unpack_aars $T/aars-test $T/aar-test $T/test-classes

RES_ARGS=(-S src/main/res)
PKGS=()
for d in $T/aar/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    RES_ARGS+=(-S "${d}res")
    PKGS+=("$(manifest_pkg "${d}AndroidManifest.xml")")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")

mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
