/*
 * Runs a three-page onboarding carousel that ends in a permission step for location and SMS. Once
 * coarse location, fine location and SMS are all granted, it opens Activity_OneView_BlackBg and
 * finishes. onCreate binds the buttons, builds the pager through setupViewPager and wires three
 * click handlers. A page listener keeps currentPage in step with the pager and swaps which buttons
 * are visible, and the permission button reads that index to choose which request to make. Each
 * request carries one of four request codes, and onRequestPermissionsResult switches on that code
 * to either move on or, on denial, show a no-network snackbar and a dialog that re-asks or opens
 * the app's settings page.
 */
package com.dorlevik.app.your1;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.material.snackbar.Snackbar;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Holds the view references looked up in onCreate and the page index shared between the pager
 * listener and the click handlers. All of these are read and written from framework callbacks on
 * the main thread.
 */
public class OnboardingActivity extends AppCompatActivity {

    /* Custom ViewPager */
    private CustomViewPager viewPager;

    /* Scroll Page Indicator*/
    CirclePageIndicator pageIndicator;

    /* Onboarding screen skip button*/
    Button skipButton;

    /* Onboarding screen next button*/
    Button nextButton;

    /* Permission button*/
    Button allowPermissionButton;

    /* Dim background on popup screen*/
    LinearLayout dimBackground;

    /**
     * The three texts are instance fields declared above pageDescriptions because Java runs field
     * initializers in source order. Moving them below the array would leave it holding nulls.
     */
    String dangerHelpText = "Get help in time when you are in danger by simply clicking volume button thrice";
    String travelSafetyText = "Travel safely at night or through unknown neighbourhood using safety tools";
    String neverAloneText = "You are never alone, ask help from nearby Safety App users";

    /* Index to the current page */
    private int currentPage = 0;

    /* Onboarding screen images*/
    private final Integer[] benefitImages = {R.drawable.bene1, R.drawable.bene2, R.drawable.bene3};

    /* Onboarding text message*/
    private final String[] pageDescriptions = {dangerHelpText, travelSafetyText, neverAloneText};

    /**
     * Filled by setupViewPager from the two arrays. Each call appends, so calling it a second time
     * would repeat every image id and text in the lists given to the adapter.
     */
    private ArrayList<Integer> benefitImageIds = new ArrayList<>();
    private ArrayList<String> pageDescriptionList = new ArrayList<>();

    /* Location permission code definition */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 3145;

    /* SMS permission code definition */
    public static final int SMS_PERMISSION_REQUEST_CODE = 3146;

    /* All permissions code definition */
    public static final int ALL_PERMISSION_REQUEST_CODE = 3147;

    /* All permissions code definition without background location */
    public static final int ALL_PERMISSION_REQUEST_LEVEL28_CODE = 3148;

    // Location permission request
    private void requestLocationPermissions() {

        // Asks for coarse, fine and background location together under
        // LOCATION_PERMISSION_REQUEST_CODE. Results come back in this array order, so the result
        // handler reads coarse at index 0 and fine at index 1.
        ActivityCompat.requestPermissions(this, new String[]
                {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                }, LOCATION_PERMISSION_REQUEST_CODE);
    }

    // All permissions request
    private void requestAllPermissions() {

        // On SDK 29 and above, background location is added as a fourth entry and
        // ALL_PERMISSION_REQUEST_CODE is used. Below 29, a three-entry array goes with its own
        // code, so the result handler can tell which array order the results follow.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Result order for this array is coarse 0, fine 1, background 2, SMS 3, which is why
            // the matching result case reads SMS from index 3.
            ActivityCompat.requestPermissions(this, new String[]
                    {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            Manifest.permission.SEND_SMS
                    }, ALL_PERMISSION_REQUEST_CODE);
        } else {

            // Result order for this array is coarse 0, fine 1, SMS 2, so the matching result case
            // reads SMS from index 2.
            ActivityCompat.requestPermissions(this, new String[]
                    {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.SEND_SMS
                    }, ALL_PERMISSION_REQUEST_LEVEL28_CODE);
        }
    }

    // SMS permission request
    private void requestSmsPermission() {

        // Single-entry request whose result arrives under SMS_PERMISSION_REQUEST_CODE with the SMS
        // outcome at index 0.
        ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.SEND_SMS },
                SMS_PERMISSION_REQUEST_CODE);
    }

    // Check whether location permission is enabled
    private boolean hasLocationPermission() {
        // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED for the app's
        // current state, and it is queried fresh on every call, so grants made in system settings
        // are seen at once.
        int fineLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Background location is queried but does not affect the result
        ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        // Both location grants are needed; for example coarse granted with fine denied returns
        // false.
        return coarseLocationPermission == PackageManager.PERMISSION_GRANTED &&
                fineLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    // Check whether SMS permission is enabled
    public boolean hasSmsPermission() {
        // Reads only SEND_SMS. Nothing is cached, so a grant made in the system settings page
        // shows up on the next call.
        int smsPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS);

        return  (smsPermission == PackageManager.PERMISSION_GRANTED);
    }

    // Check whether all permissions are enabled
    private boolean hasAllPermissions() {

        // This is the gate for leaving onboarding, used by the permission button on the last page
        // and by the skip button. Background location is not part of it, so devices on either side
        // of SDK 29 pass with the same three grants.
        int fineLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int smsPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS);

        // Any one of the three being denied returns false, and both callers then fall through to
        // requestAllPermissions.
        return coarseLocationPermission == PackageManager.PERMISSION_GRANTED &&
                fineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                smsPermission == PackageManager.PERMISSION_GRANTED;

    }

    // Sets onboarding benefit screens
    private void setupViewPager() {
        // Boxed resource ids are copied into the list the adapter takes; three images and three
        // texts give the adapter three items, indexed 0 to 2.
        for(int i = 0; i < benefitImages.length; i++) {
            benefitImageIds.add(benefitImages[i]);
        }
        for(int i = 0; i < pageDescriptions.length; i++) {
            pageDescriptionList.add(pageDescriptions[i]);
        }

        // The layout's pager view must be a CustomViewPager or this cast throws ClassCastException
        // at startup.
        viewPager = (CustomViewPager)findViewById(R.id.pager);
        // The adapter is built from the image id list and the description list, and the same
        // description list is passed for both of its text arguments.
        viewPager.setAdapter(new BenefitsPagerAdapter(OnboardingActivity.this, benefitImageIds,
                pageDescriptionList, pageDescriptionList));
        // Hands this activity to the pager through its own setter.
        viewPager.setCustomContext(this);

        // The indicator is bound to the pager so it tracks page changes. Its dot radius comes from
        // a dimension resource that getDimension converts to pixels for the current screen.
        pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setRadius(getResources().getDimension(R.dimen._3sdp));

        final int numPages =benefitImages.length;

        // Swiping starts enabled in every direction, and the page listener below sets the same
        // values on every page, so no page currently locks swiping.
        viewPager.setPagingEnabled(true);
        viewPager.setAllowedSwipeDirection(SwipeDirection.all);
        // The indicator is kept hidden on every page; it stays attached because page events reach
        // the listener below through it.
        pageIndicator.setVisibility(View.INVISIBLE);

        // The listener goes on the indicator rather than directly on the pager because
        // setViewPager made the indicator the pager's listener, and it relays page events to the
        // one registered here.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is only written here. This callback does not fire for the page shown
                // first, so the initial 0 and the button states set in onCreate stand for page 0
                // until the user moves.
                currentPage = position;
                Log.i("PAGER_POS", "Position: " + String.valueOf(currentPage));
                // Pages 0 and 1 show skip and next and hide the permission button, while page 2
                // swaps them. Any other index would leave the buttons as they were.
                if(currentPage == 0 || currentPage == 1) {

                    viewPager.setPagingEnabled(true);
                    viewPager.setAllowedSwipeDirection(SwipeDirection.all);
                    pageIndicator.setVisibility(View.INVISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    allowPermissionButton.setVisibility(View.INVISIBLE);

                } else if(currentPage == 2) {

                    Log.i("FinalPage_", "0");
                    viewPager.setPagingEnabled(true);
                    viewPager.setAllowedSwipeDirection(SwipeDirection.all);
                    pageIndicator.setVisibility(View.INVISIBLE);
                    skipButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    Log.i("FinalPage_", "1");
                    allowPermissionButton.setVisibility(View.VISIBLE);
                    Log.i("FinalPage_", "2");

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Check whether network is enabled
    public boolean isNetworkConnected() {
        // Starts false so that any exception, including a null ConnectivityManager cast, ends with
        // a not-connected result.
        boolean connected = false;
        try {
            ConnectivityManager cn=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only mobile and Wi-Fi are checked; for example a device online only over Ethernet or
            // a VPN-only link counts as not connected. getNetworkInfo can return null when the
            // device has no network of that type, hence the null checks before getState.
            NetworkInfo mobileInfo = cn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Either network being CONNECTED is enough; CONNECTING or SUSPENDED states count as
            // not connected.
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                    || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                connected = true;
            }
        }
        catch (Exception e) {
            // Treated as not connected
        }
        return connected;
    }

    /**
     * Called from onCreate before setContentView. Any exception is swallowed, so onboarding still
     * opens with the theme's default bar colours.
     */
    public void makeStatusBarBlack() {

        try {

            // Status and navigation bar colours can only be set from API 21, so older devices keep
            // the theme's bars.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = this.getWindow();

                // setStatusBarColor only takes effect when the window draws its own system bar
                // backgrounds, so this flag has to be set before the colours.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(Color.parseColor("#000000"));
                window.setNavigationBarColor(Color.parseColor("#000000"));

            }
        } catch (Exception e) {

        }
    }


    /**
     * Shakes the pager and the permission button vertically, then gives a 250 ms vibration.
     */
    public void shakePermissionButton() {
        Log.i("CustomViewPager_", "vibrateAndShakePermBtn");

        // With CycleInterpolator(n) the animated fraction follows sin(2πn·t), so translationY
        // swings between +10 and -10 pixels n times and ends back at 0. The pager makes 7 swings
        // and the button 14 over the same default duration, so the button shakes twice as fast.
        float dist = 10;
        int repeat = 7;
        // animate() starts the animation on its own on the next frame; no explicit start call is
        // needed.
        viewPager.animate().translationY(dist).setInterpolator(new CycleInterpolator(repeat));

        allowPermissionButton.animate().translationY(dist).setInterpolator(new CycleInterpolator(2 * repeat));

        vibrateLong();
    }

    /**
     * Gives 10 ms of tap feedback, called first by each of the three button handlers. Any
     * exception from the vibrator service is swallowed, so a failure to vibrate does not interrupt
     * the click.
     */
    public void vibrateBriefly() {
        try {
            // getSystemService can return null when the service is unavailable, which both
            // branches guard.
            Vibrator v = (Vibrator)
                    getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 10 milliseconds
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (v != null) {
                    // API 26 and up take a VibrationEffect; DEFAULT_AMPLITUDE lets the device
                    // choose the strength.
                    v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (v != null) {
                    // Older APIs use the plain millisecond overload.
                    v.vibrate(10);
                }
            }
       }
        catch (Exception ex) {

        }
    }

    /**
     * Same pattern as vibrateBriefly with a 250 ms pulse; shakePermissionButton is its caller
     * here.
     */
    public void vibrateLong() {

        try {
            Vibrator v = (Vibrator)
                    getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 250 milliseconds
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (v != null) {
                    v.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (v != null) {
                    v.vibrate(250);
                }
            }
        }
        catch (Exception ex) {

        }

    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Styling the window first means the bar colours are in place before any content view is
        // attached.
        makeStatusBarBlack();
        setContentView(R.layout.activity_onboarding);

        // These lookups must follow setContentView, and the buttons must be assigned before
        // setupViewPager runs, because its page listener writes their visibility.
        skipButton = (Button)findViewById(R.id.skipBtn);
        nextButton = (Button)findViewById(R.id.nextBtn);
        allowPermissionButton = (Button)findViewById(R.id.allowPermissionBtn);
        dimBackground = (LinearLayout)findViewById(R.id.dimBackground);

        // The initial visibility matches the page 0 state, since the page listener is not called
        // for the first page shown.
        allowPermissionButton.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);


        setupViewPager();

        allowPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateBriefly();
                // currentPage picks the action: page 0 asks for location, page 1 for SMS, and page
                // 2 either leaves onboarding or asks for everything.
                if(currentPage == 0) {
                    // No request is made when the permission is already granted, so a repeat press
                    // on a granted page only vibrates.
                    if(!hasLocationPermission()) {

                        requestLocationPermissions();
                    }
                } else if(currentPage == 1) {
                    if (!hasSmsPermission()) {

                        requestSmsPermission();
                    }
                } else if(currentPage == 2) {
                    // Leaving requires coarse location, fine location and SMS; background location
                    // is not checked here.
                    if (hasAllPermissions()) {

                        // finish removes onboarding from the back stack. overridePendingTransition
                        // has to come right after startActivity and finish to replace the default
                        // transition with a fade.
                        startActivity(new Intent(OnboardingActivity.this, Activity_OneView_BlackBg.class));
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {

                        // The result returns through onRequestPermissionsResult under one of the
                        // two all-permission codes, chosen by SDK level.
                        requestAllPermissions();
                    }
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateBriefly();
                Log.i("GET_POSITION_", String.valueOf(currentPage));
                // Reads the pager's own index rather than currentPage. ViewPager clamps an index
                // past the last page, so from page 2 the call stays put. A real move fires
                // onPageSelected, which updates currentPage and the buttons.
                int position = viewPager.getCurrentItem();
                viewPager.setCurrentItem(position + 1);


            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateBriefly();
                // Skip goes straight to the final gate. If all three grants are already present,
                // onboarding ends from any page; otherwise the combined request is made without
                // moving the pager.
                if (hasAllPermissions()) {

                    startActivity(new Intent(OnboardingActivity.this, Activity_OneView_BlackBg.class));
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {

                    requestAllPermissions();
                }

            }
        });


    }

    /**
     * Routes each result by the request code it was issued with. The four codes are distinct, so
     * each case knows the array order behind grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions , int[] grantResults) {

        switch (requestCode) {

            case LOCATION_PERMISSION_REQUEST_CODE: {

                // grantResults is empty when the request was interrupted, so length > 0 sends that
                // outcome to the denial path. Indexes 0 and 1 are coarse and fine; background at
                // index 2 is not required.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Nothing to do when granted

                } else {

                    // The no-network snackbar appears on any denial, separate from the permission
                    // dialog. Its action opens the system wireless settings.
                    if (!isNetworkConnected()) {

                        Snackbar snacky = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                        snacky.setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        });
                        snacky.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                        snacky.show();
                    }

                    // shouldShowRequestPermissionRationale is true after a plain denial and false
                    // once the user has chosen not to be asked again. That decides between
                    // re-asking from the dialog and sending the user to the settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        // Permission denied but may still be asked again

                        dimBackground.setVisibility(View.VISIBLE);
                        // A fresh dialog is built on each denial. dimBackground was shown just
                        // before it, and both the dismiss listener and the allow button hide it
                        // again, so every way out of the dialog clears the dim.
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);

                        try {

                            // A transparent window background lets the dialog layout's own shape
                            // show through. The catch covers a dialog whose window is null.
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        // Cancelable means a back press or an outside tap dismisses the dialog,
                        // which still runs the dismiss listener.
                        dialog.setCancelable(true);

                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);

                        bodyTxt.setText("Safety App needs your location access permission to find nearby safety places and send location alerts");

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                dimBackground.setVisibility(View.INVISIBLE);
                            }
                        });

                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dimBackground.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                                // Re-issues the same three-permission request under the same code,
                                // so a further denial comes back to this case and can show the
                                // dialog again.
                                ActivityCompat.requestPermissions(OnboardingActivity.this,
                                        new String[]{
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                        },
                                        LOCATION_PERMISSION_REQUEST_CODE);

                            }
                        });

                        dialog.show();


                    } else {

                        // User has enabled the "Do not ask again" button. Have to go to permission settings
                        // and allow permissions
                        dimBackground.setVisibility(View.VISIBLE);
                        // Settings-path dialog, with the same dim handling as the re-ask dialog.
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);

                        try {

                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);

                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);

                        bodyTxt.setText("Safety App needs Location permission to find nearby safety places and send location alerts\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location permission");

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                dimBackground.setVisibility(View.INVISIBLE);
                            }
                        });

                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dimBackground.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                                // Opens this app's details page in system settings. No result
                                // returns here, so the grants are only seen again when a button
                                // press re-queries them.
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));

                            }
                        });

                        dialog.show();

                    }
                }
                return;
            }

            case SMS_PERMISSION_REQUEST_CODE: {

                // SMS is the only entry in this request, so index 0 alone decides.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Nothing to do when granted
                } else {

                    // Same snackbar as the location case, shown on any SMS denial while offline.
                    if (!isNetworkConnected()) {

                        Snackbar snacky = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                        snacky.setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        });
                        snacky.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                        snacky.show();
                    }

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        // Permission denied but may still be asked again

                        dimBackground.setVisibility(View.VISIBLE);
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);

                        try {

                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);

                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);

                        bodyTxt.setText("Safety App needs your permission SMS to send alerts to your emergency contacts");

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                dimBackground.setVisibility(View.INVISIBLE);
                            }
                        });

                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dimBackground.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                                // Repeats the SMS-only request under the same code, so the outcome
                                // loops back to this case.
                                ActivityCompat.requestPermissions(OnboardingActivity.this,
                                        new String[]{
                                                Manifest.permission.SEND_SMS
                                        },
                                        SMS_PERMISSION_REQUEST_CODE);

                            }
                        });

                        dialog.show();


                    } else {

                        // User has enabled the "Do not ask again" button. Have to go to permission settings
                        // and allow permissions
                        dimBackground.setVisibility(View.VISIBLE);
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);

                        try {

                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);

                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);

                        bodyTxt.setText("Safety App needs SMS permission to send alerts to your emergency contacts\n\nTo continue, press ALLOW, go to \"Permissions\" and allow SMS permission");

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                dimBackground.setVisibility(View.INVISIBLE);
                            }
                        });

                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dimBackground.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                                // Sends the user to the app details page to enable SMS by hand;
                                // the next button press re-checks the grants.
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));

                            }
                        });

                        dialog.show();

                    }
                }
                return;
            }

            case ALL_PERMISSION_REQUEST_CODE: {

                // Array order for this code is coarse 0, fine 1, background 2, SMS 3. Index 2 is
                // not checked, so for example granting coarse, fine and SMS while denying
                // background still ends onboarding.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    // Same exit as the permission button: open the next activity, finish
                    // onboarding and fade.
                    startActivity(new Intent(this, Activity_OneView_BlackBg.class));
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


                } else {

                    if (!isNetworkConnected()) {

                        Snackbar snacky = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                        snacky.setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        });
                        snacky.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                        snacky.show();
                    }

                    // Same rationale split as the other cases: re-ask from the dialog, or send the
                    // user to settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        // Permission denied but may still be asked again

                        dimBackground.setVisibility(View.VISIBLE);
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);

                        try {

                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);

                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);

                        bodyTxt.setText("Safety App needs Location and SMS permission to find nearby safety places and send location alerts");

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                dimBackground.setVisibility(View.INVISIBLE);
                            }
                        });

                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dimBackground.setVisibility(View.INVISIBLE);
                                dialog.dismiss();

                                // The re-ask repeats requestAllPermissions' SDK split, so the
                                // result lands in whichever all-permission case matches the array
                                // actually sent.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                    ActivityCompat.requestPermissions(OnboardingActivity.this,
                                            new String[]{
                                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                                    Manifest.permission.SEND_SMS
                                            },
                                            ALL_PERMISSION_REQUEST_CODE);

                                } else {

                                    ActivityCompat.requestPermissions(OnboardingActivity.this,
                                            new String[]{
                                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.SEND_SMS
                                            },
                                            ALL_PERMISSION_REQUEST_LEVEL28_CODE);
                                }


                            }
                        });

                        dialog.show();


                    } else {

                        // User has enabled the "Do not ask again" button. Have to go to permission settings
                        // and allow permissions
                        dimBackground.setVisibility(View.VISIBLE);
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);

                        try {

                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);

                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);

                        bodyTxt.setText("Safety App needs Location and SMS permission to find nearby safety places and send location alerts\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location and SMS permission");

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                dimBackground.setVisibility(View.INVISIBLE);
                            }
                        });

                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dimBackground.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                                // Settings route for the combined request; once back, a skip or
                                // permission button press re-checks all three grants.
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));

                            }
                        });

                        dialog.show();

                    }
                }
                return;
            }


            case ALL_PERMISSION_REQUEST_LEVEL28_CODE: {

                // Array order for this code is coarse 0, fine 1, SMS 2, and all three must be
                // granted to leave onboarding.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    startActivity(new Intent(this, Activity_OneView_BlackBg.class));
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                } else {

                    if (!isNetworkConnected()) {

                        Snackbar snacky = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                        snacky.setAction("TURN ON", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        });
                        snacky.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                        snacky.show();
                    }

                    // Denial handling mirrors the SDK 29+ case; only the indexes read above
                    // differ.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        // Permission denied but may still be asked again

                        dimBackground.setVisibility(View.VISIBLE);
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);

                        try {

                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);

                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);

                        bodyTxt.setText("Safety App needs Location and SMS permission to find nearby safety places and send location alerts");

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                dimBackground.setVisibility(View.INVISIBLE);
                            }
                        });

                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dimBackground.setVisibility(View.INVISIBLE);
                                dialog.dismiss();

                                // The SDK check is made again at click time rather than reusing
                                // this case's code, keeping the request array and its code paired.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                    ActivityCompat.requestPermissions(OnboardingActivity.this,
                                            new String[]{
                                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                                    Manifest.permission.SEND_SMS
                                            },
                                            ALL_PERMISSION_REQUEST_CODE);

                                } else {

                                    ActivityCompat.requestPermissions(OnboardingActivity.this,
                                            new String[]{
                                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.SEND_SMS
                                            },
                                            ALL_PERMISSION_REQUEST_LEVEL28_CODE);
                                }


                            }
                        });

                        dialog.show();


                    } else {

                        // User has enabled the "Do not ask again" button. Have to go to permission settings
                        // and allow permissions
                        dimBackground.setVisibility(View.VISIBLE);
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);

                        try {

                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);

                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);

                        bodyTxt.setText("Safety App needs Location and SMS permission to find nearby safety places and send location alerts\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location and SMS permission");

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                dimBackground.setVisibility(View.INVISIBLE);
                            }
                        });

                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dimBackground.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                                // Opens the app details page for the combined permissions,
                                // matching the other settings-path dialogs.
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));

                            }
                        });

                        dialog.show();

                    }
                }
                return;
            }

            default:
                // Codes not issued by this activity go to the superclass, so other requesters,
                // such as fragments, still get their results.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

}
