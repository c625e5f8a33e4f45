// Stand-in for Firebase Dynamic Links' DynamicLink (the service behind the served client is gone): the builder
// keeps the deep link, domain prefix and platform parameters; the long link is built from them locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Links are built entirely on the device. The domain prefix defaults to an empty string here, so a
 * link built without setDomainUriPrefix starts with "/?", whereas Firebase's builder refuses to
 * build a link without a domain.
 */
public class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private final FirebaseDynamicLinks links;
        private String domainUriPrefix = "";
        private Uri link;
        private AndroidParameters android;
        private IosParameters ios;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            android = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            ios = parameters;
            return this;
        }

        /** The long link: {prefix}/?link={deep link}&apn=&amv=&ibi=&isi=&imv= (parameters that were set). */
        public DynamicLink buildDynamicLink() {
            Uri.Builder q = new Uri.Builder().appendQueryParameter("link", String.valueOf(link));
            if (android != null) {
                q.appendQueryParameter("apn", android.packageName);
                if (android.minimumVersion != null) q.appendQueryParameter("amv", android.minimumVersion.toString());
            }
            if (ios != null) {
                q.appendQueryParameter("ibi", ios.bundleId);
                if (ios.appStoreId != null) q.appendQueryParameter("isi", ios.appStoreId);
                if (ios.minimumVersion != null) q.appendQueryParameter("imv", ios.minimumVersion);
            }
            return new DynamicLink(Uri.parse(domainUriPrefix + "/?" + q.build().getEncodedQuery()));
        }

        /** A short link {prefix}/{key}; the key and its long link are kept in the app's link table. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return links.shorten(domainUriPrefix, buildDynamicLink().getUri());
        }
    }

    public static class AndroidParameters {
        final String packageName;
        final Integer minimumVersion;

        AndroidParameters(String packageName, Integer minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private final String packageName;
            private Integer minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static class IosParameters {
        final String bundleId;
        final String appStoreId;
        final String minimumVersion;

        IosParameters(String bundleId, String appStoreId, String minimumVersion) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private final String bundleId;
            private String appStoreId;
            private String minimumVersion;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId, minimumVersion);
            }
        }
    }
}
