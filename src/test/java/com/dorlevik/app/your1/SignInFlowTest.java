/*
 * Robolectric tests for the launcher's sign-in screen, each starting from the app's own launch
 * intent. They check the typed welcome text and the direct route for a user who is already
 * onboarded. They also check the handling of a Google sign-in result, which stores the profile in
 * the "My_numbers" preferences and under EAPPUserDatabase, and the permission step at the end of
 * the benefits pager. The sign-in result is delivered through receiveResult, with the account
 * passed as intent extras.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dorlevik.app.your1.oneview.Activity_AddPlace_ONB;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A1-A3: the launcher's sign-in screen, Google sign-in, the benefits pager and its permissions. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences myNumbers() {
        // Holds the signed-in user's id, names, email, token and onboarding flag; mode 0 is
        // MODE_PRIVATE.
        return app.getSharedPreferences("My_numbers", 0);
    }

    private SignInActivity launch() {
        // Asks the package manager for the launcher intent and checks that it targets
        // SignInActivity, so each test starts where the app itself would.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SignInActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(SignInActivity.class, start).setup().get();
    }

    @Test
    public void startScreenTypesTheWelcomeAndOffersGetStarted() {
        SignInActivity activity = launch();
        // Advances the main looper's clock by five seconds so the welcome text has finished
        // appearing before it is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(app.getString(R.string.welcometotheworld),
                ((TextView) activity.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.getStarted).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.termsmain).getVisibility());
    }

    @Test
    public void signedInOnboardedUserGoesStraightToTheHub() {
        // With a stored user id and ONBDone set to "true", the sign-in screen starts the hub and
        // finishes itself.
        myNumbers().edit().putString("currentUserID", "annxexamplexcom").putString("ONBDone", "true").commit();
        SignInActivity activity = launch();
        assertEquals(Activity_OneView_BlackBg.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignInStoresTheProfileAndShowsTheBenefits() throws Exception {
        SignInActivity activity = launch();
        activity.findViewById(R.id.getStarted).performClick();
        // Get started launches the sign-in for a result, which the test answers with the account
        // extras below.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent account = new Intent().putExtra("id", "g-1").putExtra("email", "ann.lee@example.com")
                .putExtra("displayName", "Ann Lee").putExtra("idToken", "token-1");
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, account);

        DataSnapshot[] profile = new DataSnapshot[1];
        // Polls up to 1000 rounds, each sleeping 20 ms of real time and advancing the looper 20
        // ms, until the profile node has a uid child. That allows background work about 20 s in
        // all, and the node is read again in each round.
        for (int i = 0; i < 1000 && (profile[0] == null || !profile[0].hasChild("uid")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child("annxleexexamplexcom")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            profile[0] = snapshot;
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the rules: the user id is the email with every non-alphanumeric character as "x"; the user name
        // is the id's first six characters and six random ones
        assertEquals("annxleexexamplexcom", myNumbers().getString("currentUserID", ""));
        // The first six characters "annxle", then six letters, digits or underscores.
        assertTrue(myNumbers().getString("yourUserName", "").matches("annxle[A-Za-z0-9_]{6}"));
        assertEquals("Ann Lee", myNumbers().getString("yourName", ""));
        assertEquals("ann.lee@example.com", myNumbers().getString("useremail", ""));
        assertEquals("annxleexexamplexcom", profile[0].child("uid").getValue());
        assertEquals("Ann Lee", profile[0].child("name").getValue());
        // The "?" fallback keeps a missing token in the preferences from matching the value in the
        // database.
        assertEquals(myNumbers().getString("device_token", "?"), profile[0].child("device_token").getValue());
        // One more second of looper time lets the benefits layout appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.benefitLayout).getVisibility());
    }

    @Test
    public void aSecondAccountOnThisInstallGetsItsOwnProfile() throws Exception {
        // Sets firsttime and leaves another user's id in the preferences; the same sign-in must
        // still replace it with Ann's id and store Ann's profile.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firsttime", true).commit();
        myNumbers().edit().putString("currentUserID", "bobxexamplexcom").commit();
        googleSignInStoresTheProfileAndShowsTheBenefits();
    }

    private SignInActivity onLastBenefitPage() {
        SignInActivity activity = launch();
        // Two Next taps reach the pager's last page, where the allow-permission button shows.
        activity.findViewById(R.id.nextBtn).performClick();
        activity.findViewById(R.id.nextBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.allowPermissionBtn).getVisibility());
        return activity;
    }

    @Test
    public void allowWithPermissionsGrantedOpensTheHomePlaceStep() {
        // With the location and SMS permissions already granted, Allow goes straight to the
        // home-place step and finishes the sign-in screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.SEND_SMS);
        SignInActivity activity = onLastBenefitPage();
        activity.findViewById(R.id.allowPermissionBtn).performClick();
        assertEquals(Activity_AddPlace_ONB.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsShowTheDialog() {
        SignInActivity activity = onLastBenefitPage();
        activity.findViewById(R.id.allowPermissionBtn).performClick();
        // Without those grants, Allow requests permissions with code 3147; the test answers that
        // request with every result denied.
        assertEquals(3147, shadowOf(activity).getLastRequestedPermission().requestCode);
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(3147, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{denied, denied, denied, denied});
        // The denial dialog's body must mention the location and SMS permissions.
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.bodyTxt);
        assertNotNull(body);
        assertTrue(body.getText().toString().contains("Location and SMS permission"));
    }
}
