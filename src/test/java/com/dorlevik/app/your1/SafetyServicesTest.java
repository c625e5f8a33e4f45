package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorlevik.app.your1.foregroundservices.TravelService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** E1-E5, E12: safety timers, track me, journey watch, travel mode, background location. */
@RunWith(RobolectricTestRunner.class)
public class SafetyServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs().edit().putString("currentUserID", "u1").commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("My_numbers", 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix at the given place, fed through LocationManager as the device would. */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    private DataSnapshot read(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    /** Runs a started-service intent the way the system would, on the given (or a new) service. */
    private static <T extends Service> ServiceController<T> run(Class<T> type, Intent intent) {
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @Test
    public void leavingHomeStartsTravelModeAndComingBackStopsIt() {
        prefs().edit().putString("home_lat", "12.9300").putString("home_lng", "77.6200").commit();
        run(LocationUpdateService.class, new Intent(app, LocationUpdateService.class));
        idle();
        fix(12.9300, 77.6200); // at home: the fence's first report is an entry
        assertEquals("stopfg", nextService().getAction());
        fix(12.9400, 77.6200); // about 1.1 km away
        Intent start = nextService();
        assertEquals(TravelService.class.getName(), start.getComponent().getClassName());
        assertEquals("startfg", start.getAction());

        ServiceController<TravelService> travel = run(TravelService.class, start);
        assertEquals(TravelService.NOTIFICATION_ID, shadowOf(travel.get()).getLastForegroundNotificationId());
        fix(12.9301, 77.6200);
        travel.withIntent(nextService()).startCommand(0, 2);
        assertTrue(shadowOf(travel.get()).isStoppedBySelf());

        prefs().edit().putString("travelMode", "false").commit();
        fix(12.9400, 77.6200);
        assertNull(nextService());
    }

    @Test
    public void alarmStartUploadsLocationAndLastSeen() {
        ServiceController<LocationUpdateService> service =
                run(LocationUpdateService.class, new Intent(app, LocationUpdateService.class));
        idle();
        fix(28.6100, 77.2100);
        assertEquals("28.61", prefs().getString("mylat", ""));
        DataSnapshot me = read("EAPPUserDatabase/u1");
        assertEquals("u1", me.child("uid").getValue());
        assertEquals("28.61", me.child("mylat").getValue());
        assertEquals("77.21", me.child("mylng").getValue());
        DataSnapshot seen = me.child("userState");
        assertTrue(seen.child("lastseentime").getValue().toString().matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(seen.child("date").getValue().toString().matches("\\d\\d/\\d\\d/\\d\\d"));
        assertTrue(seen.child("time").getValue().toString().matches("\\d\\d:\\d\\d"));

        service.destroy(); // re-arms itself every three hours
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(10800000L, alarm.getIntervalMs());
    }
}
