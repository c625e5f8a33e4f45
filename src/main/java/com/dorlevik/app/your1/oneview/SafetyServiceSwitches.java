/*
 * Binds the safety switches to their services and hosts a place search that sets the journey
 * destination. The constructor restores each switch's state from prefs and shows the last
 * destination name. It also wires the destination field to PlaceSearchAdapter's filter. Picking a
 * place stores lastdest_lat, lastdest_lng and lastdest_name, and the journey switch refuses to
 * turn on without them. The safety timer and the SOS timer share the minutes field, and each
 * stores its own seconds pref.
 */
package com.dorlevik.app.your1.oneview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.STService;
import com.dorlevik.app.your1.TrackMeService;
import com.dorlevik.app.your1.foregroundservices.SafetyTimerService;
import com.dorlevik.app.your1.foregroundservices.StartedJourneyService;
import com.dorlevik.app.your1.foregroundservices.TravelService;
import com.dorlevik.app.your1.places.PlaceSearchAdapter;
import com.google.android.libraries.places.api.model.Place;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * The hub's switches for the safety timer, the SOS timer, track me, the journey watch and travel mode
 * (layout safety_services_switches, in the tools). On, a switch writes the My_numbers prefs its service
 * reads from what is set beside it and sends the service's start action; off, its stop action.
 */
public class SafetyServiceSwitches implements PlaceSearchAdapter.PlaceSelectionListener {

    private final Activity activity;
    private final SharedPreferences prefs;
    /**
     * Shows the chosen destination name, both at startup and after each pick.
     */
    private final TextView destination;

    SafetyServiceSwitches(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("My_numbers", Activity.MODE_PRIVATE);
        destination = activity.findViewById(R.id.destinationTV);
        destination.setText(prefs.getString("lastdest_name", ""));
        bind(R.id.safetyTimerSwitch, false, this::safetyTimer);
        bind(R.id.sosTimerSwitch, false, this::sosTimer);
        // Track me is restored from a boolean pref; the journey and travel switches are restored
        // from string prefs.
        bind(R.id.trackMeSwitch, Activity_OneViewHome.getBooleanPref(activity, "isTrack", false), this::trackMe);
        bind(R.id.journeySwitch, "true".equals(prefs.getString("sheet_startedyourjour", "false")), this::journey);
        // Defaults to "true", so travel mode shows as on when it was never set.
        bind(R.id.travelModeSwitch, "true".equals(prefs.getString("travelMode", "true")), this::travelMode);

        PlaceSearchAdapter places = new PlaceSearchAdapter(activity);
        places.setListener(this);
        RecyclerView list = activity.findViewById(R.id.destinationRV);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(places);
        ((EditText) activity.findViewById(R.id.destinationET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is not filtered, so the list keeps its last results.
                if (s.length() > 0) places.getFilter().filter(s.toString());
            }
        });
    }

    private void bind(int id, boolean on, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = activity.findViewById(id);
        button.setChecked(on);
        // The state is set before the listener is attached, so restoring it starts no service.
        button.setOnCheckedChangeListener(listener);
    }

    private void send(Class<?> service, String action) {
        activity.startService(new Intent(activity, service).setAction(action));
    }

    /** The timer length set beside the timers, in seconds, or null when none is set. */
    private String timerSeconds() {
        String minutes = ((EditText) activity.findViewById(R.id.timerMinutesET)).getText().toString().trim();
        // Accepts 1 to 4 digits above zero. For example, "15" gives "900", while "0", "" or
        // "12345" gives null.
        return minutes.matches("\\d{1,4}") && Integer.parseInt(minutes) > 0 ? String.valueOf(Integer.parseInt(minutes) * 60) : null;
    }

    private void safetyTimer(CompoundButton button, boolean on) {
        if (on) {
            // A null length keeps the earlier timerSeekBar. The field is read again for the value.
            if (timerSeconds() != null) prefs.edit().putString("timerSeekBar", timerSeconds()).commit();
            // Both timers set safetytimer to true; switching off does not reset it.
            prefs.edit().putString("safetytimer", "true").commit();
        }
        send(STService.class, on ? STService.actionStartForeground : STService.actionStopForeground);
    }

    private void sosTimer(CompoundButton button, boolean on) {
        if (on) {
            // Same rule as the safety timer, but stored as timerValue.
            if (timerSeconds() != null) prefs.edit().putString("timerValue", timerSeconds()).commit();
            prefs.edit().putString("safetytimer", "true").commit();
        }
        send(SafetyTimerService.class, on ? SafetyTimerService.startForegroundAction : SafetyTimerService.stopForegroundAction);
    }

    /**
     * On, the session TrackMeMap follows: EAPPUserDatabase/<me>/TrackMe {uid, sessionID, trackMe "On"},
     * and a link to it for contacts (trackme=<uid><sessionID>, as DynamicLinkListener reads it) to share.
     */
    private void trackMe(CompoundButton button, boolean on) {
        String me = prefs.getString("currentUserID", "");
        // Without a user id, no session or link is made, yet isTrack is still saved and the
        // service still starts.
        if (on && !me.isEmpty()) {
            HashMap<String, Object> session = new HashMap<>();
            session.put("uid", me);
            // Generated once and stored in the map, so the link reuses the same value and the link
            // matches the stored session.
            session.put("sessionID", sessionId());
            session.put("trackMe", "On");
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(me).child("TrackMe").updateChildren(session);
            // The link carries the uid followed directly by the 5-character session id. The share
            // chooser opens only after the short link is built successfully.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse("https://sos-links.example/?trackme=" + me + session.get("sessionID")))
                    .setDomainUriPrefix("https://sos-links.example")
                    .buildShortDynamicLink()
                    .addOnSuccessListener(link -> activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.getShortLink().toString()), null)));
        }
        // Saved for every toggle, on or off, so the constructor can restore it.
        Activity_OneViewHome.setBooleanPref(activity, "isTrack", on);
        send(TrackMeService.class, on ? TrackMeService.ACTION_START_FOREGROUND : TrackMeService.ACTION_STOP_FOREGROUND);
    }

    private static String sessionId() {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder id = new StringBuilder();
        // Five characters drawn from 62, so there are 62^5 = 916,132,832 possible ids.
        for (int i = 0; i < 5; i++) id.append(letters.charAt(random.nextInt(letters.length())));
        return id.toString();
    }

    /** The destination picked in the place search is where the journey watch waits for arrival. */
    @Override
    public void onPlaceSelected(Place place, String area, String address) {
        // A place without coordinates is ignored and leaves the earlier destination in place.
        if (place == null || place.getLatLng() == null) return;
        // Coordinates are stored as strings. The area text is the name shown and restored at
        // startup.
        prefs.edit().putString("lastdest_lat", String.valueOf(place.getLatLng().latitude))
                .putString("lastdest_lng", String.valueOf(place.getLatLng().longitude))
                .putString("lastdest_name", area).commit();
        destination.setText(area);
    }

    private void journey(CompoundButton button, boolean on) {
        // An empty lastdest_lat means no destination has been chosen.
        if (on && prefs.getString("lastdest_lat", "").isEmpty()) {
            Toast.makeText(activity, R.string.choose_destination, Toast.LENGTH_SHORT).show();
            // Detaching the listener lets the switch go back off without calling journey again and
            // sending a stop action.
            button.setOnCheckedChangeListener(null);
            button.setChecked(false);
            button.setOnCheckedChangeListener(this::journey);
            return;
        }
        // the journey's sheets: default, set-your-prefs, started-your-journey
        prefs.edit().putString("sheet_default", on ? "false" : "true").putString("sheet_setyourprefs", "false")
                .putString("sheet_startedyourjour", on ? "true" : "false").commit();
        // The sheet flags are committed before the service is told to start or stop.
        send(StartedJourneyService.class, on ? StartedJourneyService.START_FOREGROUND_ACTION : StartedJourneyService.STOP_FOREGROUND_ACTION);
    }

    /** Travel mode is read by the home geofence's receiver, which starts TravelService on leaving home. */
    private void travelMode(CompoundButton button, boolean on) {
        // Turning the switch on only stores the flag. Turning it off also stops a running
        // TravelService.
        prefs.edit().putString("travelMode", String.valueOf(on)).commit();
        if (!on) send(TravelService.class, TravelService.STOP_FOREGROUND_ACTION);
    }
}
