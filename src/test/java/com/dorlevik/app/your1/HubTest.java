/*
 * Robolectric tests that drive the onboarding place search, the onboarding pager and its
 * permission request, the language picker, the ICE card and the hub that forwards to the home
 * screen. They assert on the "My_numbers" and "Settings" preference files the screens leave behind
 * and on the next activity each screen starts. The Gazetteer shadow answers every place query from
 * its static list, so each search test clears and refills that list before building the activity.
 * Waits on asynchronous results sleep 10 ms and idle the main looper, for at most 1000 passes, and
 * then assert, so a search that never answers fails its assertion instead of hanging.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlevik.app.your1.oneview.Activity_AddPlace_ONB;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A4-A8: the home place, onboarding, language, ICE card and the hub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HubTest.Gazetteer.class, HubTest.FilterOnItsThread.class})
public class HubTest {

    /** The geocoding service the place search asks: addresses whose text holds the query. */
    @Implements(Geocoder.class)
    public static class Gazetteer {
        /**
         * Static, so it is shared by every test in the JVM; a search test must clear it first, or
         * addresses left by an earlier test would also match.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Address a : places) {
                // The cap is checked per address inside the loop, so once max matches are found
                // the remaining addresses are skipped rather than the loop ending early.
                if (a.getAddressLine(0).toLowerCase().contains(name.toLowerCase()) && found.size() < max) found.add(a);
            }
            listener.onGeocode(found);
        }
    }

    /** Robolectric filters on the calling thread; a device filters on a worker thread, as the place search needs. */
    @Implements(Filter.class)
    public static class FilterOnItsThread {
    }

    // The test application; it opens the preference files and, through shadowOf, reports the
    // activities the screens started.
    private final Application app = RuntimeEnvironment.getApplication();

    // Mode 0 is MODE_PRIVATE; this is the file the screens write the home place, the onboarding
    // flag and the ICE fields to.
    private SharedPreferences myNumbers() {
        return app.getSharedPreferences("My_numbers", 0);
    }

    // Each call takes one intent off the application's queue of started activities, so successive
    // calls in one test read successive launches.
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static Address address(String feature, String line, double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setFeatureName(feature);
        a.setAddressLine(0, line);
        a.setCountryCode("IN");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    // Typing "koram" must produce the Koramangala prediction plus the fixed map row; tapping the
    // prediction stores it as home, marks onboarding done and opens the hub.
    @Test
    public void chosenPlaceBecomesHomeAndOnboardingIsDone() throws Exception {
        Gazetteer.places.clear();
        Gazetteer.places.add(address("Koramangala", "Koramangala, Bengaluru, Karnataka", 12.93, 77.62));
        Gazetteer.places.add(address("Indiranagar", "Indiranagar, Bengaluru, Karnataka", 12.97, 77.64));
        Activity_AddPlace_ONB activity = Robolectric.buildActivity(Activity_AddPlace_ONB.class).setup().get();
        ((EditText) activity.findViewById(R.id.searchET)).setText("koram");
        RecyclerView list = activity.findViewById(R.id.placesRV);
        // The geocoder answer and the adapter update are posted to the main looper, so each pass
        // idles it to let them land before the two rows are counted.
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount()); // one prediction and "Set location on map"
        // Measure and layout at 720x1280 so the list creates view holders;
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Koramangala", ((TextView) row.itemView.findViewById(R.id.place_area)).getText().toString());
        row.itemView.performClick();
        // The preferences are checked only once the activity is finishing, which happens after the
        // chosen place is saved.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Koramangala", myNumbers().getString("home_area", ""));
        assertEquals("Koramangala, Bengaluru, Karnataka", myNumbers().getString("home_address", ""));
        // Coordinates are stored as strings, so they are parsed and compared within 1e-9.
        assertEquals(12.93, Double.parseDouble(myNumbers().getString("home_lat", "")), 1e-9);
        assertEquals(77.62, Double.parseDouble(myNumbers().getString("home_lng", "")), 1e-9);
        assertEquals("true", myNumbers().getString("ONBDone", ""));
        assertEquals(Activity_OneView_BlackBg.class.getName(), nextStarted());
    }

    // A longer query with no match must shrink the list from two rows to the map row alone.
    @Test
    public void aQueryWithNoMatchLeavesOnlyTheMapRow() throws Exception {
        Gazetteer.places.clear();
        Gazetteer.places.add(address("Koramangala", "Koramangala, Bengaluru, Karnataka", 12.93, 77.62));
        Activity_AddPlace_ONB activity = Robolectric.buildActivity(Activity_AddPlace_ONB.class).setup().get();
        EditText search = activity.findViewById(R.id.searchET);
        RecyclerView list = activity.findViewById(R.id.placesRV);
        search.setText("koram");
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // "koramx" is contained in no stored address line, so the geocoder returns no predictions.
        search.setText("koramx");
        // Waits for the count to reach 1, then sleeps 200 ms and idles once more, so a late answer
        // to the earlier "koram" query would have arrived before the final check.
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() > 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh layout makes the child count reflect the current adapter; exactly one child
        // means only the map row is bound.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals(1, list.getChildCount());
        TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.place_area);
        assertEquals("Set location on map", row.getText().toString());
    }

    // With a GPS fix seeded as the last known location and no query typed, row 0 is the map row;
    // tapping it stores the fix as home at once, and the strings "28.61" and "77.21" must match
    // exactly.
    @Test
    public void mapRowTakesTheLastKnownLocation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.61);
        fix.setLongitude(77.21);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity_AddPlace_ONB activity = Robolectric.buildActivity(Activity_AddPlace_ONB.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.placesRV);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("28.61", myNumbers().getString("home_lat", ""));
        assertEquals("77.21", myNumbers().getString("home_lng", ""));
        assertEquals("true", myNumbers().getString("ONBDone", ""));
    }

    // Skip asks for permissions with request code 3147; two Next taps leave the pager at index 2;
    // once location and SMS are granted, the allow button opens the hub and finishes onboarding.
    @Test
    public void onboardingPagesThenPermissionsLeadToTheHub() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        activity.findViewById(R.id.skipBtn).performClick();
        assertEquals(3147, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.findViewById(R.id.nextBtn).performClick();
        activity.findViewById(R.id.nextBtn).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.SEND_SMS);
        activity.findViewById(R.id.allowPermissionBtn).performClick();
        assertEquals(Activity_OneView_BlackBg.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
    }

    // Sends the permission result straight to the activity, with only background location denied,
    // to show the hub still opens.
    @Test
    public void onboardingIsLeftWithBackgroundLocationRefusedButSmsGranted() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        activity.findViewById(R.id.skipBtn).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Results are built by permission name, so the array lines up with whatever
            // permissions and order the activity requested.
            results[i] = asked[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(OnboardingActivity.ALL_PERMISSION_REQUEST_CODE, asked, results);
        assertEquals(Activity_OneView_BlackBg.class.getName(), nextStarted());
    }

    // Tapping Hindi writes "hi" and the set flag to "Settings" and relaunches the screen; building
    // it from that intent must give a Hindi configuration.
    @Test
    public void hindiIsSavedAndTheScreenReopensInIt() {
        SetLanguageActivity activity = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        activity.findViewById(R.id.hindiLay).performClick();
        SharedPreferences settings = app.getSharedPreferences("Settings", 0);
        assertEquals("hi", settings.getString("My_Lang", ""));
        assertEquals("true", settings.getString("isMyPrefLangSet", ""));
        Intent again = shadowOf(app).getNextStartedActivity();
        Activity reopened = Robolectric.buildActivity(SetLanguageActivity.class, again).setup().get();
        assertEquals("hi", reopened.getResources().getConfiguration().locale.getLanguage());
        // Resets the JVM default locale in case the language switch changed it, so later tests in
        // the same JVM keep US formatting.
        Locale.setDefault(Locale.US);
    }

    // Stored fields are shown with formatting: height gets " cm", a missing age shows " - " and a
    // missing second contact shows "-".
    @Test
    public void iceCardShowsTheStoredFields() {
        myNumbers().edit().putString("yourName", "Ann Lee").putString("iceBloodGroup", "O+").putString("iceHeight", "170")
                .putString("autoSave", "+919800000001").commit();
        ShowICECardActivity activity = Robolectric.buildActivity(ShowICECardActivity.class).setup().get();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.yourName)).getText().toString());
        assertEquals("O+", ((TextView) activity.findViewById(R.id.iceBloodGroup)).getText().toString());
        assertEquals("170 cm", ((TextView) activity.findViewById(R.id.iceHeight)).getText().toString());
        assertEquals(" - ", ((TextView) activity.findViewById(R.id.iceAge)).getText().toString());
        assertEquals("+919800000001", ((TextView) activity.findViewById(R.id.iceContact1)).getText().toString());
        assertEquals("-", ((TextView) activity.findViewById(R.id.iceContact2)).getText().toString());
    }

    // The hub passes its "tabTo" extra on to the home screen and finishes; with "tools" the home
    // screen shows the tools layout, whose three buttons each open their own screen.
    @Test
    public void hubPassesTabToOnAndTheToolsOpenTheirScreens() {
        Activity hub = Robolectric.buildActivity(Activity_OneView_BlackBg.class,
                new Intent().putExtra("tabTo", "tools")).setup().get();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_OneViewHome.class.getName(), home.getComponent().getClassName());
        assertEquals("tools", home.getStringExtra("tabTo"));
        assertTrue(hub.isFinishing());

        Activity_OneViewHome activity = Robolectric.buildActivity(Activity_OneViewHome.class, home).setup().get();
        assertTrue(activity.findViewById(R.id.toolsLay).isShown());
        activity.findViewById(R.id.iceCardBtn).performClick();
        assertEquals(ShowICECardActivity.class.getName(), nextStarted());
        activity.findViewById(R.id.languageBtn).performClick();
        assertEquals(SetLanguageActivity.class.getName(), nextStarted());
        activity.findViewById(R.id.onboardingBtn).performClick();
        assertEquals(OnboardingActivity.class.getName(), nextStarted());
    }
}
