// Stand-in for Play services' Auth entry point (sign-in runs inside the Play services app, not here):
// the sign-in Api token and GoogleSignInApi, whose sign-in intent is answered by a result carrying the account.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = client -> new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");

    private Auth() {
    }
}
