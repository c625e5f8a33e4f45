// Stand-in for Firebase Auth's AuthCredential (sign-in service, not served): wraps a Google id token.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
