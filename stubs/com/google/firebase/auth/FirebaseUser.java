// Stand-in for Firebase Auth's FirebaseUser (sign-in service, not served): the profile of the Google account
// the user signed in with.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    FirebaseUser(String email, String displayName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** A Google sign-in carries no phone number. */
    public String getPhoneNumber() {
        return null;
    }
}
