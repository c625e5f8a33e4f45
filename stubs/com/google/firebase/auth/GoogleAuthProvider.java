// Stand-in for Firebase Auth's GoogleAuthProvider (sign-in service, not served): makes the credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
