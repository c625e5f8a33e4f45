// Stand-in for Play services' GoogleSignIn (sign-in service, not rebuilt). The sign-in intent (Auth.GoogleSignInApi,
// action com.google.android.gms.auth.GOOGLE_SIGN_IN) goes to nothing real: whoever answers it (a test or a run) puts the
// account in the result intent's String extras "id" (required), "email", "displayName", "photoUrl", "idToken".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {

    private static final Map<String, GoogleSignInAccount> byIdToken = new HashMap<>();

    private GoogleSignIn() {
    }

    /** The account in a sign-in result, or a failed task (ApiException SIGN_IN_REQUIRED) when it carries none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        String photo = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), photo == null ? null : Uri.parse(photo), data.getStringExtra("idToken"));
        if (account.getIdToken() != null) {
            synchronized (byIdToken) {
                byIdToken.put(account.getIdToken(), account);
            }
        }
        return Tasks.forResult(account);
    }

    /** Stand-in only: the account a sign-in result in this process issued this id token to, or null (used by FirebaseAuth). */
    public static GoogleSignInAccount accountForIdToken(String idToken) {
        synchronized (byIdToken) {
            return byIdToken.get(idToken);
        }
    }
}
