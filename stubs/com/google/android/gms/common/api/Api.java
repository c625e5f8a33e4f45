// Stand-in for Play services' Api token (play-services-base, whose work runs inside the Play services app):
// it only names an API that a GoogleApiClient is built with (LocationServices.API, Auth.GOOGLE_SIGN_IN_API).
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
