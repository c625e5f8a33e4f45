// Stand-in for Firebase Auth (sign-in service, not served, not rebuilt): signInWithCredential signs in the
// Google account whose sign-in result issued the credential's id token (GoogleSignIn); the current user is kept
// in the app's shared prefs ("com.google.firebase.auth") until signOut.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.RunningApplication;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final SharedPreferences prefs;

    private final Context context;

    private FirebaseAuth(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.google.firebase.auth", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAuth getInstance() {
        Context app = RunningApplication.get();
        // one instance per application: a new application (a new process) starts from its own files
        if (instance == null || instance.context != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        if (!prefs.contains("uid")) {
            return null;
        }
        String photo = prefs.getString("photoUrl", null);
        return new FirebaseUser(prefs.getString("email", null), prefs.getString("displayName", null),
                photo == null ? null : Uri.parse(photo));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = credential.idToken == null ? null : GoogleSignIn.accountForIdToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
        }
        prefs.edit().putString("uid", account.getId()).putString("email", account.getEmail())
                .putString("displayName", account.getDisplayName())
                .putString("photoUrl", account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString()).commit();
        FirebaseUser user = getCurrentUser();
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        prefs.edit().clear().commit();
    }
}
