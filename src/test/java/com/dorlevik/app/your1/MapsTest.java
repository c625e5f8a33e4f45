/*
 * Robolectric tests for the two screens that follow another user on a map, for the Directions JSON
 * parser and for the home map tab. setUp starts a local Directions server on the port taken from
 * directions_api_base, grants location permissions, and puts this device, bob1, at 12.9716,
 * 77.5946 both as a saved place and as the last GPS fix. The tests write Ann's node under
 * EAPPUserDatabase and open a screen with her uid and session id as extras. They then check
 * markers, polylines and text views, waiting for asynchronous work with short sleeps between
 * main-looper idles. tearDown closes the server.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.api.directions.DirectionsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** G1, G2: watching a shared live location and following an SOS alert, routes from the Directions server; the home map. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseReference users = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
    /**
     * A new server is started for each test, and tearDown closes it.
     */
    private DirectionsServer directions;

    @Before
    public void setUp() throws Exception {
        // Taking the port from the app's own base URL makes the screens' route requests land on
        // this server.
        directions = DirectionsServer.start(Uri.parse(app.getString(R.string.directions_api_base)).getPort());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Bob's saved place and his GPS fix are the same point, which is where tapGivesRoute
        // expects the route to end.
        app.getSharedPreferences("My_numbers", 0).edit().putString("currentUserID", "bob1").putString("yourName", "Bob")
                .putString("mylat", "12.9716").putString("mylng", "77.5946").commit();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void tearDown() throws Exception {
        directions.close();
    }

    /** Ann (ann1) shares her position at 12.93, 77.62 under `node` with session abcde. */
    private void annShares(String node, String statusKey, String status) {
        // node is TrackMe or AlertTrack, and statusKey is trackMe or alertStatus, depending on
        // which screen is under test.
        Map<String, Object> session = new HashMap<>();
        session.put("sessionID", "abcde");
        session.put(statusKey, status);
        Map<String, Object> ann = new HashMap<>();
        ann.put("name", "Ann");
        ann.put("mylat", "12.93");
        ann.put("mylng", "77.62");
        ann.put(node, session);
        // setValue replaces the whole ann1 node, so each test starts with only these fields.
        users.child("ann1").setValue(ann);
        idle();
    }

    private <T extends FragmentActivity> ActivityController<T> open(Class<T> screen) {
        // These are the same extras the hub puts on for trackme and alerttrack links.
        Intent link = new Intent(app, screen).putExtra("refTrackUid", "ann1").putExtra("sessionId", "abcde");
        ActivityController<T> c = Robolectric.buildActivity(screen, link).setup();
        idle();
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Supplier<Boolean> done) throws InterruptedException {
        // Polls for up to 1000 rounds of 10 ms; it returns quietly on timeout, so callers must
        // assert afterwards.
        for (int i = 0; i < 1000 && !done.get(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static GoogleMap mapOf(FragmentActivity activity, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        // The idle delivers the getMapAsync callback; if it doesn't arrive, null is returned.
        idle();
        return map[0];
    }

    private DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] s = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot d) { s[0] = d; }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        // Returns null if the callback did not arrive during the idle.
        return s[0];
    }

    private static void assertAt(double lat, double lng, LatLng p) {
        // The tolerance of 1e-5 degrees is about a metre.
        assertEquals(lat, p.latitude, 1e-5);
        assertEquals(lng, p.longitude, 1e-5);
    }

    /** A tap on the marker asks the server for a route from the marker to this device, drawn as one polyline. */
    private static void tapGivesRoute(GoogleMap map, Marker marker, Supplier<Polyline> route) throws InterruptedException {
        // true means the screen's tap handler consumed the tap.
        assertTrue(map.tapMarker(marker));
        await(() -> route.get() != null);
        List<LatLng> points = route.get().getPoints();
        // The server's route has exactly two points: Ann's position first, then this device.
        assertEquals(2, points.size());
        assertAt(12.93, 77.62, points.get(0));
        assertAt(12.9716, 77.5946, points.get(1));
    }

    @Test
    public void watchingALiveLocationShowsHerMarkerCountsTheWatcherAndRoutesOnTap() throws Exception {
        annShares("TrackMe", "trackMe", "On");
        ActivityController<TrackMeMap> c = open(TrackMeMap.class);
        TrackMeMap screen = c.get();
        assertEquals("Tracking Ann", ((TextView) screen.findViewById(R.id.nameTextView)).getText().toString());
        assertAt(12.93, 77.62, screen.trackerMarker.getPosition());
        // Ann is 0.0416° north and 0.0254° east of Bob; at about 13° latitude that is about 4.63
        // km and 2.75 km, or roughly 5.4 km in a straight line.
        assertEquals("Distance: 5.4 km", screen.trackerMarker.getSnippet());
        // Watching adds the watcher's name under TrackerCount, keyed by the watcher's uid.
        DatabaseReference count = users.child("ann1").child("TrackMe").child("TrackerCount").child("bob1");
        assertEquals("Bob", read(count).getValue());

        tapGivesRoute(mapOf(screen, R.id.trackmemap), screen.trackerMarker, () -> screen.routePolyline);

        // Pausing and stopping the screen must remove the watcher's entry again.
        c.pause().stop();
        idle();
        assertFalse(read(count).exists());
    }

    /**
     * With no saved place and no fix of this device yet, her marker still shows (without a distance); after two
     * recenter taps she moves and one marker follows her; a marker tap before this device has a fix is let be;
     * once the screen is closed her moves no longer reach it.
     */
    private <T extends FragmentActivity> void withoutAFixHerMarkerFollowsHerUntilClosed(Class<T> type, Function<T, Marker> marker) {
        // Both the saved place and the last known fix are cleared, so the screen has no position
        // for this device.
        app.getSharedPreferences("My_numbers", 0).edit().remove("mylat").remove("mylng").commit();
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<T> c = open(type);
        T screen = c.get();
        GoogleMap map = mapOf(screen, R.id.trackmemap);
        assertAt(12.93, 77.62, marker.apply(screen).getPosition());
        // An empty snippet means no distance is shown without a fix.
        assertEquals("", marker.apply(screen).getSnippet());

        screen.findViewById(R.id.recenterBtn).performClick();
        screen.findViewById(R.id.recenterBtn).performClick();
        idle();
        // Only her latitude changes, so the marker should end up at 12.95 with the same longitude.
        users.child("ann1").child("mylat").setValue("12.95");
        idle();
        // The move must update the existing marker rather than add a second one.
        assertEquals(1, map.shownMarkers().size());
        assertAt(12.95, 77.62, map.shownMarkers().get(0).getPosition());

        assertTrue(map.tapMarker(marker.apply(screen))); // no route asked, no crash

        // After destroy, the screen must stop listening to her node.
        c.pause().stop().destroy();
        users.child("ann1").child("mylat").setValue("12.96");
        idle();
        // The marker keeps its last position, 12.95, because the move to 12.96 no longer reaches
        // the screen.
        assertAt(12.95, 77.62, marker.apply(screen).getPosition());
    }

    @Test
    public void watchingWithoutAFixFollowsHerWithOneMarkerUntilClosed() {
        annShares("TrackMe", "trackMe", "On");
        withoutAFixHerMarkerFollowsHerUntilClosed(TrackMeMap.class, s -> s.trackerMarker);
    }

    @Test
    public void turnedOffSharingShowsTheCard() {
        annShares("TrackMe", "trackMe", "Off");
        TrackMeMap screen = open(TrackMeMap.class).get();
        // When sharing is off, the status card is shown in place of any marker.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noChatLay).getVisibility());
        assertEquals("Ann" + app.getString(R.string.hasturnedoffwom),
                ((TextView) screen.findViewById(R.id.statusTxt)).getText().toString());
        assertTrue(mapOf(screen, R.id.trackmemap).shownMarkers().isEmpty());
    }

    @Test
    public void followingAnSosAlertShowsTheMarkerAndRoutesUntilItIsOff() throws Exception {
        annShares("AlertTrack", "alertStatus", "On");
        AlertTrackerMap screen = open(AlertTrackerMap.class).get();
        assertEquals("Tracking Ann", ((TextView) screen.findViewById(R.id.nameTextView)).getText().toString());
        assertAt(12.93, 77.62, screen.trackMarker.getPosition());
        assertEquals("Distance: 5.4 km", screen.trackMarker.getSnippet());
        GoogleMap map = mapOf(screen, R.id.trackmemap);
        tapGivesRoute(map, screen.trackMarker, () -> screen.routePolyline);

        // Turning the alert off while the screen is open must switch it to the off card and clear
        // the map.
        users.child("ann1").child("AlertTrack").child("alertStatus").setValue("Off");
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noChatLay).getVisibility());
        assertEquals("Ann" + app.getString(R.string.hasturnedoffeme),
                ((TextView) screen.findViewById(R.id.statusTxt)).getText().toString());
        assertTrue(map.shownMarkers().isEmpty());
    }

    @Test
    public void followingAnSosAlertWithoutAFixFollowsHerWithOneMarkerUntilClosed() {
        annShares("AlertTrack", "alertStatus", "On");
        withoutAFixHerMarkerFollowsHerUntilClosed(AlertTrackerMap.class, s -> s.trackMarker);
    }

    @Test
    public void parserReadsLegsStepsPointsDistanceAndDuration() throws Exception {
        // One leg of two steps, each polyline encoded on its own: (38.5,-120.2), (40.7,-120.95); (43.252,-126.453).
        JSONObject route = new JSONObject("{routes:[{legs:[{distance:{text:'1,000 km',value:1000000},"
                + "duration:{text:'12 hours',value:43200},steps:[{polyline:{points:'_p~iF~ps|U_ulLnnqC'}},"
                + "{polyline:{points:'_t~fGfzxbW'}}]}]}]}");
        // The parser returns a list of routes; each route is a list of string maps.
        List<List<HashMap<String, String>>> routes = new DirectionsJsonParser().parseRoutes(route);
        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        assertEquals("1,000 km", path.get(0).get("distance"));
        assertEquals("12 hours", path.get(1).get("duration"));
        assertEquals("43200", path.get(2).get("durationinsec"));
        // The layout is the distance, the duration and durationinsec at indexes 0 to 2, then one
        // map for each decoded point: 3 + 3 = 6, with the points of both steps in order.
        assertEquals(6, path.size());
        assertEquals("38.5", path.get(3).get("lat"));
        assertEquals("-120.2", path.get(3).get("lng"));
        assertEquals("40.7", path.get(4).get("lat"));
        assertEquals("43.252", path.get(5).get("lat"));
        assertEquals("-126.453", path.get(5).get("lng"));

        // A duration value that is not a whole number stops the parse with what was read before it.
        route.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
                .getJSONObject("duration").put("value", "12 h");
        // The distance was read before the bad duration value, yet the result is still empty, so
        // no partial route is returned.
        assertTrue(new DirectionsJsonParser().parseRoutes(route).isEmpty());
        // A reply with no routes array gives an empty list.
        assertTrue(new DirectionsJsonParser().parseRoutes(new JSONObject("{status:'REQUEST_DENIED'}")).isEmpty());
    }

    @Test
    public void homeMapsTabCentresOnTheSavedLocationWithOneMarker() {
        // The tabTo extra set to "maps" opens the hub straight on its map tab.
        Activity_OneViewHome home = Robolectric.buildActivity(Activity_OneViewHome.class,
                new Intent(app, Activity_OneViewHome.class).putExtra("tabTo", "maps")).setup().get();
        idle();
        assertTrue(home.findViewById(R.id.homeMapLay).isShown());
        GoogleMap map = mapOf(home, R.id.homeMap);
        // Exactly one marker is shown, at the saved location, and the camera is centred on it.
        assertEquals(1, map.shownMarkers().size());
        assertAt(12.9716, 77.5946, map.shownMarkers().get(0).getPosition());
        assertAt(12.9716, 77.5946, map.getCameraPosition().target);
    }
}
