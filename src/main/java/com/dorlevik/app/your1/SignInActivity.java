/*
 * Runs the sign-in and onboarding screen: a typed welcome line that fades in the bottom buttons,
 * Google Sign-In exchanged for a Firebase credential, a profile sync into preferences and the
 * database, and then a three-page benefits pager that ends in a location and SMS permission
 * request. Control runs from the Get Started button through startGoogleSignIn and onActivityResult
 * to a background syncUserProfile, which writes the device token and then chains saveUserProfile.
 * Most state is shared through the "My_numbers" preferences. Its "currentUserID" key decides
 * whether the welcome animation plays, and together with "ONBDone" it decides whether onStart and
 * onResume jump straight to the main screen. Granting every requested permission opens the
 * add-place onboarding screen and finishes this one.
 */
package com.dorlevik.app.your1;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorlevik.app.your1.oneview.Activity_AddPlace_ONB;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.viewpagerindicator.CirclePageIndicator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extends FragmentActivity because GoogleApiClient.Builder.enableAutoManage takes a
 * FragmentActivity, to which it ties the client's connect and disconnect.
 */
public class SignInActivity extends FragmentActivity {
    /**
     * Built in onCreate with the Google Sign-In API and the options built there; startGoogleSignIn
     * reads it, so the sign-in intent can only be made after onCreate has built the client.
     */
    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Points at the "EAPPUserDatabase" node. Its children are keyed by the email-derived user ID
     * that syncUserProfile stores as "currentUserID", and both the token write and saveUserProfile
     * write beneath it.
     */
    private DatabaseReference userDatabase;
    TextView termsText, policyText;
    /**
     * Shared by every instance; randomString draws each character index from it.
     */
    static SecureRandom secureRandom = new SecureRandom();
    /**
     * Written from the Firebase user in syncUserProfile. It stays null until a sync has reached
     * the email step.
     */
    public static String userEmail;
    /**
     * Re-read from "My_numbers" in onCreate, onStart, onResume, syncUserProfile and
     * saveUserProfile. An empty string means no account has been synced on this install.
     */
    String currentUserId;
    /**
     * Assigned to the "My_numbers" file in onStart and onResume. saveUserProfile reads through it,
     * so it depends on one of those having run before the sign-in result comes back.
     */
    SharedPreferences prefs;
    /**
     * Holds the Google photo URL once syncUserProfile has read it. If the account has no photo it
     * keeps its earlier value.
     */
    public static String profileImageUrl;
    /**
     * A boxed Long that typeText and typingRunnable unbox for postDelayed. setTypingDelay must run
     * before typeText, or the unboxing of null throws.
     */
    Long typingDelay;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views.
     */
    private Handler typingHandler = new Handler();
    /**
     * Exclusive end index of the next prefix typingRunnable shows. typeText resets it to 0.
     */
    Integer typingIndex;
    CharSequence typingSource;
    /**
     * Static, so it counts syncUserProfile calls across every instance in the process.
     */
    static int updateCount = 0;
    private CustomViewPager benefitPager;
    CirclePageIndicator pageIndicator;
    /**
     * The three page markers below the pager. onPageSelected paints the current page's marker
     * yellow and the other two white.
     */
    View indicatorView1, indicatorView2, indicatorView3;
    /**
     * Set by onPageSelected. The button handlers only log it; navigation reads
     * benefitPager.getCurrentItem() instead.
     */
    private int pagerPosition = 0;
    /**
     * dimLayout is the dark overlay behind the verifying card and the dialogs. bottomLayout holds
     * the start buttons and stays hidden until the typing animation ends.
     */
    LinearLayout dimLayout, bottomLayout;
    CardView verifyingCard;
    Button getStartedButton, skipButton, nextButton, allowPermissionButton;
    TextView typingText;

    /**
     * One image per benefits page. Its length gives the page count, and the three title and three
     * description strings in setupBenefitPager must line up with it by index.
     */
    private final Integer[] benefitImages = {R.drawable.bene1, R.drawable.bene2, R.drawable.bene3};
    /**
     * Filled by setupBenefitPager and handed to the adapter. Because the loops append, the lists
     * hold one entry per page only as long as setupBenefitPager runs once.
     */
    private ArrayList<Integer> benefitImageList = new ArrayList<>();
    private ArrayList<String> benefitDescList = new ArrayList<>();
    private ArrayList<String> benefitTitleList = new ArrayList<>();
    View benefitLayout;

    /**
     * Typing animation step. Each run shows one more character of typingSource and reposts itself
     * after typingDelay ms; after the last character it fades in bottomLayout instead of
     * reposting.
     */
    private Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            // The post-increment shows the prefix for the old index and then advances it, so the
            // first run shows an empty string.
            typingText.setText(typingSource.subSequence(0, typingIndex++));
            // For "Hi!" (length 3) the runs show "", "H", "Hi" and "Hi!", leaving typingIndex at
            // 4. Since 4 > 3, the fourth run takes the else branch: length + 1 runs, or about 120
            // ms at the 30 ms delay that onCreate sets.
            if (typingIndex <= typingSource.length()) {
                typingHandler.postDelayed(typingRunnable, typingDelay);
            } else {
                // The text is complete, so the buttons are revealed. The fade waits 250 ms and
                // then takes 1000 ms.
                bottomLayout.setVisibility(View.VISIBLE);
                Animation fadeInAnimation = new AlphaAnimation(0, 1);
                fadeInAnimation.setDuration(1000); // in ms
                fadeInAnimation.setStartOffset(250);
                bottomLayout.startAnimation(fadeInAnimation);
                // AlphaAnimation multiplies the view's own alpha. Forcing the alpha to 1 means the
                // layout ends fully opaque even if its layout file starts it transparent.
                bottomLayout.setAlpha(1f);
                // The listener is attached after startAnimation. It still gets the end callback,
                // because the animation only starts on the next draw pass and that cannot run
                // before this main-thread step finishes.
                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Detaching the finished animation leaves the view drawn with its own
                        // alpha alone, so no animation transform remains attached.
                        bottomLayout.setAnimation(null);
                        bottomLayout.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    };

    /**
     * The answer arrives in onRequestPermissionsResult under 3147 or 3148. Those cases index
     * grantResults in the same order as these arrays, so reordering a list here means updating
     * those checks too.
     */
    private void requestAppPermissions() {
        // Background location is a separate permission from Android 10 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(SignInActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            Manifest.permission.SEND_SMS}, 3147);
        } else {
            ActivityCompat.requestPermissions(SignInActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.SEND_SMS}, 3148);
        }
    }

    /**
     * Checks the same permission set that requestAppPermissions asks for on this SDK level: four
     * permissions from Android 10 on, three before.
     */
    private boolean hasAllPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int allowLocation = ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int allowLocation1 = ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            int allowLocation2 = ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            int allowLocation3 = ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.SEND_SMS);
            // Returns true only when every checked permission is granted; any single denial falls
            // through to return false.
            if (allowLocation == PackageManager.PERMISSION_GRANTED
                    && allowLocation1 == PackageManager.PERMISSION_GRANTED
                    && allowLocation2 == PackageManager.PERMISSION_GRANTED
                    && allowLocation3 == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else {
            int allowLocation = ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int allowLocation1 = ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            int allowLocation2 = ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.SEND_SMS);
            if (allowLocation == PackageManager.PERMISSION_GRANTED
                    && allowLocation1 == PackageManager.PERMISSION_GRANTED
                    && allowLocation2 == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the page lists, attaches the adapter and indicator, and installs the page listener
     * that switches the markers and buttons. onCreate calls it after benefitLayout, the markers
     * and the three buttons are found, because the listener uses all of them.
     */
    private void setupBenefitPager() {
        final String[] benefitTitles = {getResources().getString(R.string.benefit_title1),
                getResources().getString(R.string.benefit_title2),
                getResources().getString(R.string.benefit_title3)};
        final String[] benefitTextList = {getResources().getString(R.string.benefit_desc1),
                getResources().getString(R.string.benefit_desc2),
                getResources().getString(R.string.benefit_desc3)};


        // The three copies keep array order, so index i in each list belongs to page i.
        for (int i = 0; i < benefitImages.length; i++)
            benefitImageList.add(benefitImages[i]);

        for (int i = 0; i < benefitTextList.length; i++)
            benefitDescList.add(benefitTextList[i]);

        for (int i = 0; i < benefitTitles.length; i++)
            benefitTitleList.add(benefitTitles[i]);

        //Set View Pager adapter
        benefitPager = (CustomViewPager) benefitLayout.findViewById(R.id.pager);
        benefitPager.setAdapter(new BenefitsPagerAdapter(this, benefitImageList, benefitDescList, benefitTitleList));
        benefitPager.setCustomContext(this);
        // The indicator is bound to the pager before its listener is set, so the page events it
        // reports come from benefitPager.
        pageIndicator = (CirclePageIndicator) benefitLayout.findViewById(R.id.indicator);
        pageIndicator.setViewPager(benefitPager);
        // getDimension returns the size in pixels, which is used directly as the dot radius.
        float density = getResources().getDimension(R.dimen._3sdp);
        pageIndicator.setRadius(density);

        int NUM_PAGES = benefitImages.length;

        benefitPager.setPagingEnabled(true);
        benefitPager.setAllowedSwipeDirection(SwipeDirection.all);

        // The library's circle dots stay invisible; the three marker views, recoloured in
        // onPageSelected, show the position instead.
        pageIndicator.setVisibility(View.INVISIBLE);
        // Registered through the indicator that was bound to the pager above. This callback is not
        // invoked for the page shown at start, which is why onCreate sets the page-0 button state
        // itself.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                Log.i("PAGER_POS", "Position: " + String.valueOf(pagerPosition));
                // Every case sets the same controls, so the result does not depend on which page
                // came before. Page 2, the last of the three, hides Skip and Next and shows the
                // allow button. A position outside 0–2 leaves everything unchanged.
                switch (pagerPosition) {
                    case 0:
                        benefitPager.setPagingEnabled(true);
                        benefitPager.setAllowedSwipeDirection(SwipeDirection.all);
                        pageIndicator.setVisibility(View.INVISIBLE);
                        indicatorView1.setBackgroundResource(R.drawable.roundrect_edge_yellow);
                        indicatorView2.setBackgroundResource(R.drawable.roundrect_edge_white);
                        indicatorView3.setBackgroundResource(R.drawable.roundrect_edge_white);
                        skipButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        allowPermissionButton.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        benefitPager.setPagingEnabled(true);
                        benefitPager.setAllowedSwipeDirection(SwipeDirection.all);
                        pageIndicator.setVisibility(View.INVISIBLE);
                        indicatorView1.setBackgroundResource(R.drawable.roundrect_edge_white);
                        indicatorView2.setBackgroundResource(R.drawable.roundrect_edge_yellow);
                        indicatorView3.setBackgroundResource(R.drawable.roundrect_edge_white);
                        skipButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        allowPermissionButton.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        benefitPager.setPagingEnabled(true);
                        benefitPager.setAllowedSwipeDirection(SwipeDirection.all);
                        pageIndicator.setVisibility(View.INVISIBLE);
                        indicatorView1.setBackgroundResource(R.drawable.roundrect_edge_white);
                        indicatorView2.setBackgroundResource(R.drawable.roundrect_edge_white);
                        indicatorView3.setBackgroundResource(R.drawable.roundrect_edge_yellow);
                        skipButton.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.INVISIBLE);
                        allowPermissionButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * Opens the Google account picker with request code 1, which is the only code onActivityResult
     * handles.
     */
    private void startGoogleSignIn() {
        Log.i("SIGININ_3", "getStarted");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The overlay is hidden before the picker opens. onActivityResult shows it again, with the
        // verifying card, only once an account comes back.
        dimLayout.setVisibility(View.INVISIBLE);
        startActivityForResult(signInIntent, 1);
    }
    /**
     * Runs on an AsyncTask worker after a successful Firebase sign-in. It copies phone, name,
     * photo and email from the Firebase user into "My_numbers", then writes the device token. Each
     * field has its own try, so one failure does not skip the next; the email block is the
     * exception and returns on a NullPointerException.
     */
    private void syncUserProfile() {

        updateCount++;
        // If nobody is signed in this is null, and every user.getX() call below throws into that
        // block's catch.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        SharedPreferences prefsyourname;
        prefsyourname = getSharedPreferences("My_numbers",
                Context.MODE_PRIVATE);
        try {
            Log.i("updateUI_", "updateUI");
        } catch (NullPointerException e) {
            return;
        }
        try {

            // The phone is taken from the account only when none is stored, so a stored number is
            // never overwritten by the account's.
            String yourphonemain = prefsyourname.getString("icePhoneNum", "");
            if (yourphonemain.equals("")) {
                yourphonemain = user.getPhoneNumber();
                if (yourphonemain == null) {

                    Log.i("updateUI_1", "Phone: " + "empty");
                } else {
                    Log.i("updateUI_1", "Phone: " + yourphonemain);
                    // commit() writes synchronously. That is acceptable here because this method
                    // runs off the main thread.
                    prefsyourname.edit().putString("icePhoneNum",
                            yourphonemain).commit();
                }
            }
        } catch (Exception e) {
        }

        try {

            String username;
            // Same rule as the phone: the display name is copied only when "yourName" is empty.
            username = prefsyourname.getString("yourName", "");
            if (username.equals("") || (username == null)) {
                username = user.getDisplayName();
                if (username == null) {
                    Log.i("updateUI_", "No name");
                } else {

                    Log.i("updateUI_", "name: " + username);
                    prefsyourname.edit().putString("yourName", username)
                            .commit();
                }
            }

        } catch (Exception e) {
            try {
                Log.i("updateUI_", "null");
                String yourname;
                yourname = prefsyourname.getString("yourName", "");
                if (!yourname.equals("")) {
                    if (yourname.equals(null)) {
                    }
                }
            } catch (NullPointerException e1) {
                return;
            }
        }

        try {
            // getPhotoUrl is nullable, so an account without a photo throws here. The outer catch
            // then writes the exception text to the database instead of the URL.
            profileImageUrl = user.getPhotoUrl().toString();
            prefsyourname.edit().putString("profileImage1", profileImageUrl)
                    .commit();
            try {
                // Writes to one fixed key shared by all users, so every sync overwrites the
                // previous value.
                FirebaseDatabase.getInstance().getReference()
                        .child("SAPP_Exceptions")
                        .child("profileImageGoogleYes").setValue(profileImageUrl);

            } catch (Exception e) {

            }
        } catch (Exception e) {
            try {
                FirebaseDatabase.getInstance().getReference()
                        .child("SAPP_Exceptions")
                        .child("profileImageGoogle").setValue(e.toString());
            } catch (Exception e1) {

            }
        }

        try {

            userEmail = user.getEmail();
            prefsyourname.edit().putString("useremail", userEmail)
                    .commit();
            String currentID = userEmail.replaceAll(
                    "[^A-Za-z0-9]", "x");
            // Read before the overwrite below, so the check further down can see whether a
            // different account signed in.
            String previousID = prefsyourname.getString("currentUserID", "");

            prefsyourname.edit().putString("currentUserID", currentID)
                    .commit();
            Log.i("DEVICE_ID_", "currentID: " + currentID);

            String generatedUserName = userEmail.substring(0, 6).replaceAll(
                    "[^A-Za-z0-9]", "x") + randomString(6);
            prefsyourname.edit().putString("yourUserName", generatedUserName)
                    .commit();

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // "firsttime" lives in the default preferences, not in My_numbers, and is not keyed by
            // account. It turns true only after the device token write succeeds. Until then every
            // sync retries the token write and saveUserProfile. Once it is true, later sign-ins of
            // the same account on this install only reload currentUserId.
            Boolean firsttime = defaultPrefs.getBoolean("firsttime", false);
            if (!firsttime || !currentID.equals(previousID)) {
                // This reads back the currentID committed a few lines above.
                currentUserId = prefsyourname.getString("currentUserID", "");
                if (!currentUserId.equals("")) {
                    final SharedPreferences finalDefaultPrefs1 = defaultPrefs;
                    String deviceToken = FirebaseInstanceId.getInstance().getToken();
                    prefsyourname.edit().putString("device_token", deviceToken).commit();
                    // Stores this install's token under the user's node. The completion listener
                    // decides whether the profile write follows.
                    userDatabase.child(currentUserId).child("device_token").setValue(deviceToken).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // On success the flag is set and saveUserProfile is chained. A failed
                            // write leaves the flag false and writes no profile.
                            if (task.isSuccessful()) {
                                SharedPreferences.Editor getPrefs = finalDefaultPrefs1.edit();
                                getPrefs.putBoolean("firsttime", true);
                                getPrefs.commit();
                                saveUserProfile();
                            }
                        }
                    });



                }

            } else {
                // Same account as before with setup done: only the in-memory ID is refreshed, and
                // nothing is written to the database.
                currentUserId = prefsyourname.getString("currentUserID", "");
                Log.i("DEVICE_ID_", currentUserId);


            }
        } catch (NullPointerException e) {
            return;
        }

    }

    /**
     * A 10 ms tick on taps. From Android O it uses VibrationEffect, and before that the older
     * vibrate(long). Any exception, such as a missing vibrate permission, is swallowed.
     */
    public void vibrateShort() {
        Vibrator v;
        try {
            v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (v != null) {
                    v.vibrate(VibrationEffect
                            .createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (v != null) {
                    v.vibrate(10);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when the mobile or the Wi-Fi network reports CONNECTED. Other transports are not
     * checked, and any exception gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getNetworkInfo returns null for a network type the device does not have
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean cellular = mobileInfo != null
                    && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
            boolean wifi = wifiInfo != null
                    && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
            // Example: Wi-Fi connected on a device with no mobile radio gives mobileInfo null, so
            // cellular is false, wifi is true, and the result is true.
            return (cellular || wifi);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Applies the language saved under "My_Lang", or "en" when none is saved. setAppLocale writes
     * the code back, so after the first call the key always exists.
     */
    public void loadSavedLanguage() {
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String yourLanguage = settings.getString("My_Lang", "en");
        setAppLocale(yourLanguage);
    }


    /**
     * Each character is picked uniformly from a 63-character alphabet: 10 digits, 26 upper-case
     * letters, 26 lower-case letters and '_'. For len 6 that gives 63^6 possible strings.
     */
    String randomString(int len) {
        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(secureRandom.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * The value is in milliseconds and becomes the pause between typed characters.
     */
    public void setTypingDelay(long widgetGeoOptNew) {
        typingDelay = widgetGeoOptNew;
    }



    /**
     * Sets the process default locale and updates the base context's resources, so strings loaded
     * and views inflated after this call use the new language. The code is saved with apply(),
     * which writes asynchronously.
     */
    public void setAppLocale(String localeCode) {
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", localeCode);
        editor.apply();

    }

    /**
     * Paints the status and navigation bars black. Clearing the light-status-bar flag keeps the
     * status icons light, so they stay visible on black. Any failure, such as on SDK levels
     * without bar colours, is ignored.
     */
    public void setTransparentStatusBar() {
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.parseColor("#000000"));
            window.setNavigationBarColor(Color.parseColor("#000000"));
        } catch (Exception e) {
        }
    }

    /**
     * Writes the profile fields to the user's database node from "My_numbers" through the prefs
     * field. Nothing is written when no user ID is stored.
     */
    public void saveUserProfile() {
        currentUserId = prefs.getString("currentUserID", "");
        if (currentUserId != null) {
            if (!currentUserId.equals("")) {

                String yourName = prefs.getString("yourName", "");
                // A missing name is sent as the default display text instead of an empty string.
                if (yourName.equals("")) yourName = "Safety App User";
                String email = prefs.getString("useremail", "");
                // Falls back to the live Firebase user's email. If no user is signed in the
                // exception is swallowed and the empty string is sent.
                if (email.equals("") || (email.equals(null))) {
                    try {
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        email = user.getEmail();
                    } catch (Exception e) {
                    }
                }
                currentUserId = prefs.getString("currentUserID", "");
                String imageUrl = prefs.getString("profileImage1", "");
                // Uses the user ID itself when no generated user name was stored.
                String userName = prefs.getString("yourUserName", currentUserId);
                Map<String, Object> userMap = new HashMap<>();
                userMap.put("device_type", "android");
                userMap.put("uid", currentUserId);
                userMap.put("username", userName);
                userMap.put("useremail", email);
                userMap.put("image", imageUrl);
                userMap.put("name", yourName);
                userMap.put("status", "SAFE & SECURE");
                userMap.put("mapVisibility", "true");
                // updateChildren changes only these keys, so the device_token written just before
                // is kept.
                userDatabase.child(currentUserId).updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The outcome is only inspected; no retry or UI change follows either
                        // branch.
                        if (task.isSuccessful()) {
                        } else {
                            String erroreu = task.getException().toString();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google picker's code 1 is handled; other results only reach super.
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the picker is cancelled or fails. The catch
                // at the bottom only logs, so the overlay stays hidden and the start screen
                // remains.
                final GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.i("SIGININ_4", "onActivityResult");
                dimLayout.setVisibility(View.VISIBLE);
                verifyingCard.setVisibility(View.VISIBLE);
                // The panel switch on the main thread runs on a 500 ms timer started only after
                // signInWithCredential succeeds, so benefitLayout appears only for a signed-in
                // user.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("SIGNIN_01", String.valueOf(account));
                        // An ID token is present because onCreate requested one with the web
                        // client ID. The access token argument is null.
                        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                        // The listener is not bound to the activity, so a result arriving after
                        // the activity stops still reaches syncUserProfile.
                        firebaseAuth.signInWithCredential(credential)
                                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            // Sign in success, update UI with the signed-in user's information
                                            Log.d("SIGNIN_", "signInWithCredential:success");
                                            Log.i("SIGNIN_1", "firebaseAuthWithGoogle");
                                            // The sync is moved to a worker because it makes
                                            // synchronous commit() writes and network calls.
                                            AsyncTask.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    syncUserProfile();
                                                }
                                            });
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                handler.removeMessages(0);
                                                            } catch (Exception e) {

                                                            }
                                                            // After 500 ms the start screen gives way to the
                                                            // benefits panel: the buttons, overlay and card are
                                                            // hidden and the pager is shown.
                                                            bottomLayout.setVisibility(View.INVISIBLE);
                                                            dimLayout.setVisibility(View.INVISIBLE);
                                                            verifyingCard.setVisibility(View.GONE);
                                                            benefitLayout.setVisibility(View.VISIBLE);
                                                        }
                                                    }, 500);
                                                }
                                            });

                                        } else {

                                            // Failure undoes the overlay and card shown before
                                            // sign-in, so the user is back on the start screen
                                            // with its buttons.
                                            dimLayout.setVisibility(View.INVISIBLE);
                                            verifyingCard.setVisibility(View.GONE);
                                            Log.i("SIGNIN_1", task.getException().toString());
                                            Log.w("SIGNIN_", "signInWithCredential:failure", task.getException());


                                        }

                                    }
                                });
                    }
                });
            } catch (Exception e) {
                Log.i("SIGNIN_0", e.toString());

            }

        }
    }

    /**
     * Sets up locale, window flags, Firebase and Google Sign-In, finds all views, and wires the
     * buttons. A "signINAgain" extra can start sign-in at once.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // setPersistenceEnabled throws once the database instance is in use, for example when
            // this activity is created again in the same process. The try keeps that from stopping
            // onCreate.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            FirebaseDatabase.getInstance().setLogLevel(Logger.Level.DEBUG);

        } catch (Exception e) {

        }
        // The saved language is applied before setContentView, so the layout inflates with its
        // strings.
        loadSavedLanguage();
        setTransparentStatusBar();
        setContentView(R.layout.activity_sign_in);
        Log.i("IMFIRST", "onCreate");
        SharedPreferences prefslang;
        prefslang = getSharedPreferences("Settings", MODE_PRIVATE);
        String isMyPrefLangSet = prefslang.getString("isMyPrefLangSet", "false");
        try {
            // Runs when "isMyPrefLangSet" is not "false"... only when it is "false" (the default
            // when unset). It follows the system language, and because it runs after the layout is
            // inflated, the choice affects resources loaded from here on.
            if (isMyPrefLangSet.equals("false")) {
                //get default system language
                Locale languageget = getApplicationContext().getResources().getConfiguration().locale;
                String languagetotal = languageget.getLanguage();
                Log.i("LANGUAGE_PH", languagetotal);

                // Hindi is the only system language kept; every other language falls back to
                // English.
                switch (languagetotal) {
                    case "hi":
                        setAppLocale("hi");
                        break;
                    default:
                        setAppLocale("en");
                }
            }
        } catch (Exception e) {

        }
        StrictMode.VmPolicy.Builder vmPolicy = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmPolicy.build());
        vmPolicy.detectFileUriExposure();
        // Keeps the screen on and lets this window show over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        firebaseAuth = FirebaseAuth.getInstance();
        FirebaseAuth
                .getInstance();
        FirebaseAuth.getInstance();
        userDatabase = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        termsText = (TextView) findViewById(R.id.termsmain);
        policyText = (TextView) findViewById(R.id.policymain);

        SharedPreferences prefsyourname;
        prefsyourname = getSharedPreferences("My_numbers",
                Context.MODE_PRIVATE);
        // The start-screen views come from the activity layout. The pager controls below are
        // looked up inside benefitLayout.
        dimLayout = (LinearLayout) findViewById(R.id.dimBackground);
        getStartedButton = (Button) findViewById(R.id.getStarted);
        typingText = (TextView) findViewById(R.id.tv);
        verifyingCard = (CardView) findViewById(R.id.verifyingCardView);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        benefitLayout = findViewById(R.id.benefitLayout);
        skipButton = (Button) benefitLayout.findViewById(R.id.skipBtn);
        nextButton = (Button) benefitLayout.findViewById(R.id.nextBtn);
        allowPermissionButton = (Button) benefitLayout.findViewById(R.id.allowPermissionBtn);
        indicatorView1 = benefitLayout.findViewById(R.id.view1);
        indicatorView2 = benefitLayout.findViewById(R.id.view2);
        indicatorView3 = benefitLayout.findViewById(R.id.view3);
        // Matches the page-0 case of onPageSelected, because that callback does not fire for the
        // first page.
        allowPermissionButton.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        setupBenefitPager();

        // The welcome line is typed only when no user ID is stored. A signed-in user skips the
        // animation, and bottomLayout keeps its layout visibility.
        currentUserId = prefsyourname.getString("currentUserID", "");
        if (currentUserId == null || currentUserId.equals("")) {
            int textSpeed = 30;
            setTypingDelay(textSpeed);
            typeText(getResources().getString(R.string.welcometotheworld));
        }

        Log.i("SignedIn", "success");

        // requestIdToken with the web client ID is what later lets onActivityResult build a
        // Firebase credential from the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(getApplicationContext());
        // With auto-manage, the client connects and disconnects with this activity's lifecycle.
        // Connection failures are ignored.
        googleApiClientBuilder.enableAutoManage(SignInActivity.this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {

            }
        });
        googleApiClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleApiClient = googleApiClientBuilder.build();
        try {
            // getStringExtra returns null when the extra is absent, so equals throws and the catch
            // skips this block on a normal launch. With the extra, Firebase is signed out and the
            // picker opens at once.
            String lockScreen = getIntent().getStringExtra("signINAgain");

            if (lockScreen.equals("signINAgain")) {
                if (firebaseAuth != null) {
                    firebaseAuth.signOut();
                }
                startGoogleSignIn();

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

        } catch (Exception e) {

        }

        // Warns at launch when offline. The action opens the system wireless settings.
        if (!isNetworkAvailable()) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
            snackbar.setAction("TURN ON", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }
        // Both links open in the browser through ACTION_VIEW after a short vibration.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateShort();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://appsite.example/terms-of-use"));
                startActivity(i);
            }
        });
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateShort();

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://appsite.example/privacy-policy"));
                startActivity(i);
            }
        });
        // Offline, it only shows the snackbar. Online, it signs out of Firebase before opening the
        // picker, so the account chosen there replaces any earlier session.
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateShort();
                Log.i("SIGININ_0", "getStarted");
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                    snackbar.setAction("TURN ON", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();

                } else {
                    Log.i("SIGININ_1", "getStarted");
                    try {

                        Log.i("SIGININ_2", "getStarted");

                        if (firebaseAuth != null) {
                            firebaseAuth.signOut();
                        }
                        startGoogleSignIn();

                    } catch (Exception e) {
                        Log.i("DEVICE_ID_", "NO DEVICE ID FOUND");

                    }
                }
            }
        });

        // If everything is already granted, it goes straight to the add-place screen; otherwise it
        // asks, and the result continues in case 3147 or 3148 of onRequestPermissionsResult.
        allowPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                vibrateShort();
                Log.i("GET_POSITION_", String.valueOf(pagerPosition));
                if (hasAllPermissions()) {
                    startActivity(new Intent(SignInActivity.this, Activity_AddPlace_ONB.class));
                    finish();
                    // Called right after startActivity and finish so the switch cross-fades.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    requestAppPermissions();
                }
            }
        });

        // Advances one page. The button is hidden on the last page, where the allow button takes
        // its place.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                vibrateShort();
                Log.i("GET_POSITION_", String.valueOf(pagerPosition));
                int pos = benefitPager.getCurrentItem();
                benefitPager.setCurrentItem(pos + 1);
            }
        });

        // Skips the remaining pages and behaves exactly like the allow button.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                vibrateShort();
                if (hasAllPermissions()) {
                    startActivity(new Intent(SignInActivity.this, Activity_AddPlace_ONB.class));
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    requestAppPermissions();
                }
            }
        });
    }

    /**
     * Each handled case moves on when everything is granted. On denial it first shows the offline
     * snackbar if needed, then a non-cancellable dialog: while a rationale may still be shown, the
     * dialog asks again; otherwise its button opens this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Location pair requested from this case's own dialog. It expects the two results in
            // coarse, fine order.
            case 3145:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                } else {
                    if (!isNetworkAvailable()) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                        snackbar.setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        });
                        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                        snackbar.show();

                    }

                    // True after a denial without "don't ask again", so asking again can still
                    // show the system prompt. False means the prompt will not appear, so the else
                    // branch sends the user to settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SignInActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        dimLayout.setVisibility(View.VISIBLE);
                        final Dialog final_dialog = new Dialog(SignInActivity.this);
                        final_dialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            final_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        // Not cancellable, so only the Allow button closes it. The dismiss
                        // listener clears the overlay whichever way it is dismissed.
                        final_dialog.setCancelable(false);
                        TextView dialog_text_tv = (TextView) final_dialog.findViewById(R.id.bodyTxt);
                        Button dialog_sign_in = (Button) final_dialog.findViewById(R.id.allowBtn);
                        dialog_text_tv.setText("Safety App needs your location access permission to find nearby safety places and send location alerts");
                        final_dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dimLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                        dialog_sign_in.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dimLayout.setVisibility(View.INVISIBLE);
                                final_dialog.dismiss();

                                // Re-requesting under 3145 brings the answer back to this case,
                                // repeating until the permission is granted or the prompt is
                                // suppressed.
                                ActivityCompat.requestPermissions(SignInActivity.this,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION}, 3145);
                            }
                        });

                        final_dialog.show();
                    } else {
                        dimLayout.setVisibility(View.VISIBLE);
                        final Dialog final_dialog = new Dialog(SignInActivity.this);
                        final_dialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            final_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        final_dialog.setCancelable(false);
                        TextView dialog_text_tv = (TextView) final_dialog.findViewById(R.id.bodyTxt);
                        Button dialog_sign_in = (Button) final_dialog.findViewById(R.id.allowBtn);
                        dialog_text_tv.setText("Safety App needs Location permission to find nearby safety places and send location alerts\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location permission");
                        final_dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dimLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                        dialog_sign_in.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dimLayout.setVisibility(View.INVISIBLE);
                                final_dialog.dismiss();
                                // Opens this package's app-details page, where the permission can
                                // be switched on by hand.
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));
                            }
                        });

                        final_dialog.show();
                    }

                }
                return;
            // SMS only, requested from this case's own dialog; only the single first result is
            // checked.
            case 3146:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                } else {
                    if (!isNetworkAvailable()) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                        snackbar.setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        });
                        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                        snackbar.show();

                    }

                    if (ActivityCompat.shouldShowRequestPermissionRationale(SignInActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        dimLayout.setVisibility(View.VISIBLE);
                        final Dialog final_dialog = new Dialog(SignInActivity.this);
                        final_dialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            final_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        final_dialog.setCancelable(false);
                        TextView dialog_text_tv = (TextView) final_dialog.findViewById(R.id.bodyTxt);
                        Button dialog_sign_in = (Button) final_dialog.findViewById(R.id.allowBtn);
                        dialog_text_tv.setText("Safety App needs your permission SMS to send alerts to your emergency contacts");
                        final_dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dimLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                        dialog_sign_in.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dimLayout.setVisibility(View.INVISIBLE);
                                final_dialog.dismiss();

                                ActivityCompat.requestPermissions(SignInActivity.this,
                                        new String[]{Manifest.permission.SEND_SMS}, 3146);
                            }
                        });

                        final_dialog.show();
                    } else {
                        dimLayout.setVisibility(View.VISIBLE);
                        final Dialog final_dialog = new Dialog(SignInActivity.this);
                        final_dialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            final_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        final_dialog.setCancelable(false);
                        TextView dialog_text_tv = (TextView) final_dialog.findViewById(R.id.bodyTxt);
                        Button dialog_sign_in = (Button) final_dialog.findViewById(R.id.allowBtn);
                        dialog_text_tv.setText("Safety App needs SMS permission to send alerts to your emergency contacts\n\nTo continue, press ALLOW, go to \"Permissions\" and allow SMS permission");
                        final_dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dimLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                        dialog_sign_in.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dimLayout.setVisibility(View.INVISIBLE);
                                final_dialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));
                            }
                        });

                        final_dialog.show();
                    }

                }
                return;
            // On a grant it reads the telephony service and returns when phone-state permission is
            // missing; nothing else follows in either path.
            case 30:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                break;
            // Answer to requestAppPermissions on Android 10 and later: results 0–3 are coarse,
            // fine, background location and SMS, in that order.
            case 3147:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[2] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[3] == PackageManager.PERMISSION_GRANTED)) {

                    // Everything granted: onboarding continues on the add-place screen and this
                    // screen closes.
                    startActivity(new Intent(this, Activity_AddPlace_ONB.class));
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    if (!isNetworkAvailable()) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                        snackbar.setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        });
                        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                        snackbar.show();

                    }

                    // The rationale check uses background location, the permission only requested
                    // from Android 10 on.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SignInActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        dimLayout.setVisibility(View.VISIBLE);
                        final Dialog final_dialog = new Dialog(SignInActivity.this);
                        final_dialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            final_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        final_dialog.setCancelable(false);
                        TextView dialog_text_tv = (TextView) final_dialog.findViewById(R.id.bodyTxt);
                        Button dialog_sign_in = (Button) final_dialog.findViewById(R.id.allowBtn);
                        dialog_text_tv.setText("Please allow Safety App to access this device's location ALL THE TIME, for it to work even when phone is locked");
                        final_dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dimLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                        dialog_sign_in.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dimLayout.setVisibility(View.INVISIBLE);
                                final_dialog.dismiss();

                                // Asks again with the same SDK split as requestAppPermissions, so
                                // the answer returns to 3147 or 3148.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ActivityCompat.requestPermissions(SignInActivity.this,
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                                    Manifest.permission.SEND_SMS}, 3147);
                                } else {
                                    ActivityCompat.requestPermissions(SignInActivity.this,
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.SEND_SMS}, 3148);
                                }
                            }
                        });

                        final_dialog.show();
                    } else {
                        dimLayout.setVisibility(View.VISIBLE);
                        final Dialog final_dialog = new Dialog(SignInActivity.this);
                        final_dialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            final_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        final_dialog.setCancelable(false);
                        TextView dialog_text_tv = (TextView) final_dialog.findViewById(R.id.bodyTxt);
                        Button dialog_sign_in = (Button) final_dialog.findViewById(R.id.allowBtn);
                        dialog_text_tv.setText("Safety App needs Location and SMS permission to send location alerts\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location and SMS permission");
                        final_dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dimLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                        dialog_sign_in.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dimLayout.setVisibility(View.INVISIBLE);
                                final_dialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));
                            }
                        });

                        final_dialog.show();
                    }

                }
                return;
            // Answer to requestAppPermissions below Android 10: results 0–2 are coarse location,
            // fine location and SMS.
            case 3148:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {

                    startActivity(new Intent(this, Activity_AddPlace_ONB.class));
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    if (!isNetworkAvailable()) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                        snackbar.setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        });
                        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                        snackbar.show();

                    }

                    // Here the rationale check uses fine location, since background location is
                    // not part of this request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SignInActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        dimLayout.setVisibility(View.VISIBLE);
                        final Dialog final_dialog = new Dialog(SignInActivity.this);
                        final_dialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            final_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        final_dialog.setCancelable(false);
                        TextView dialog_text_tv = (TextView) final_dialog.findViewById(R.id.bodyTxt);
                        Button dialog_sign_in = (Button) final_dialog.findViewById(R.id.allowBtn);
                        dialog_text_tv.setText("Safety App needs Location and SMS permission to find nearby safety places and send location alerts");
                        final_dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dimLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                        dialog_sign_in.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dimLayout.setVisibility(View.INVISIBLE);
                                final_dialog.dismiss();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ActivityCompat.requestPermissions(SignInActivity.this,
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                                    Manifest.permission.SEND_SMS}, 3147);
                                } else {
                                    ActivityCompat.requestPermissions(SignInActivity.this,
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.SEND_SMS}, 3148);
                                }
                            }
                        });

                        final_dialog.show();
                    } else {
                        dimLayout.setVisibility(View.VISIBLE);
                        final Dialog final_dialog = new Dialog(SignInActivity.this);
                        final_dialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            final_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        final_dialog.setCancelable(false);
                        TextView dialog_text_tv = (TextView) final_dialog.findViewById(R.id.bodyTxt);
                        Button dialog_sign_in = (Button) final_dialog.findViewById(R.id.allowBtn);
                        dialog_text_tv.setText("Safety App needs Location and SMS permission to find nearby safety places and send location alerts\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location and SMS permission");
                        final_dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dimLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                        dialog_sign_in.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dimLayout.setVisibility(View.INVISIBLE);
                                final_dialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));
                            }
                        });

                        final_dialog.show();
                    }

                }
                return;
            // other 'case' lines to check for other
            // permissions this app might request
            default:
                // Unknown codes go to super, so requests started by fragments still reach them.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * A user with a stored ID and "ONBDone" set to "true" goes straight to the main screen.
     * Repeating the onStart check here also covers returning to the activity without a restart,
     * such as after a permission prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("SIGNIN_", "onResume");
        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        currentUserId = prefs.getString("currentUserID", "");
        if (currentUserId != null) {
            if (!currentUserId.equals("")) {
                String ONBDone = prefs.getString("ONBDone", "false");
                if (ONBDone.equals("true")) {
                    startActivity(new Intent(SignInActivity.this, Activity_OneView_BlackBg.class));
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }
    }

    /**
     * Starts or restarts the typing animation for the given text. setTypingDelay must have been
     * called first.
     */
    public void typeText(CharSequence text) {
        typingSource = text;
        typingIndex = 0;
        typingText.setAlpha(1f);
        typingText.setText("");
        // Removing pending steps first makes a second call restart the animation instead of
        // running two interleaved loops.
        typingHandler.removeCallbacks(typingRunnable);
        typingHandler.postDelayed(typingRunnable, typingDelay);
    }

    /**
     * Runs the same redirect as onResume, so a returning user who finished onboarding leaves
     * before this screen is used.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i("SIGNIN_", "onStart");
        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        currentUserId = prefs.getString("currentUserID", "");

        if (currentUserId != null) {
            if (!currentUserId.equals("")) {
                String ONBDone = prefs.getString("ONBDone", "false");
                if (ONBDone.equals("true")) {
                    startActivity(new Intent(SignInActivity.this, Activity_OneView_BlackBg.class));
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }
    }

}
