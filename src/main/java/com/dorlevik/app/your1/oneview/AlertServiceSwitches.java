/*
 * Binds each alert switch to a service. The constructor restores the checked state and then
 * attaches a listener that stores any state the service needs and sends its start or stop intent.
 * Volume SOS, fall detection and the hooter restore their state from prefs. The journey volume,
 * accident, loud-sound and shortcut switches start unchecked. Fall and accident detection share
 * the sensitivity field and the accidentStatus pref, which is true while either switch is checked.
 */
package com.dorlevik.app.your1.oneview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.VolumeAlertService;
import com.dorlevik.app.your1.fdsService;
import com.dorlevik.app.your1.foregroundservices.AccidentDetectionService;
import com.dorlevik.app.your1.foregroundservices.HooterService;
import com.dorlevik.app.your1.foregroundservices.LoudSoundDetectionService;
import com.dorlevik.app.your1.foregroundservices.SafetyAppShortcutService;
import com.dorlevik.app.your1.foregroundservices.VolumeBtnService;

/**
 * The hub's switches for volume-key SOS, fall and accident detection, loud-sound SOS, the hooter
 * and the shortcut notification (layout alert_services_switches, in the tools). On, a
 * switch writes the My_numbers prefs its service and the status badges read and sends the service's
 * start action; off, its stop action.
 */
public class AlertServiceSwitches {

    private final Activity activity;
    private final SharedPreferences prefs;

    AlertServiceSwitches(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("My_numbers", Activity.MODE_PRIVATE);
        // Prefs hold "true" or "false" strings; a missing pref reads as off.
        boolean volumeOn = "true".equals(prefs.getString("volumeState", "false"));
        boolean fallOn = "true".equals(prefs.getString("fdsState", "false"));
        // Both volume switches go through volume(), but only VolumeAlertService stores
        // volumeState.
        bind(R.id.volumeSosSwitch, volumeOn, (b, on) -> volume(VolumeAlertService.class, on,
                on ? VolumeAlertService.ACTION_START_FG : VolumeAlertService.ACTION_STOP_FG));
        bind(R.id.volumeSosJourneySwitch, false, (b, on) -> volume(VolumeBtnService.class, on,
                on ? VolumeBtnService.startAction : VolumeBtnService.stopAction));
        bind(R.id.fallSwitch, fallOn, (b, on) -> fall(fdsService.class, on,
                on ? fdsService.startAction : fdsService.stopAction));
        bind(R.id.accidentSwitch, false, (b, on) -> fall(AccidentDetectionService.class, on,
                on ? AccidentDetectionService.startAction : AccidentDetectionService.stopAction));
        bind(R.id.loudSoundSwitch, false, this::loudSound);
        bind(R.id.hooterSwitch, "true".equals(prefs.getString("hooteractive", "false")), this::hooter);
        bind(R.id.shortcutSwitch, false, (b, on) -> send(SafetyAppShortcutService.class,
                on ? SafetyAppShortcutService.startForegroundAction : SafetyAppShortcutService.stopForegroundAction));
    }

    private void bind(int id, boolean on, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = activity.findViewById(id);
        // The state is set before the listener is attached, so restoring it sends no service
        // intent.
        button.setChecked(on);
        button.setOnCheckedChangeListener(listener);
    }

    private void send(Class<?> service, String action) {
        // Only the action is set; the service chooses start or stop from it.
        activity.startService(new Intent(activity, service).setAction(action));
    }

    private void volume(Class<?> service, boolean on, String action) {
        // commit writes synchronously, so the state is saved before the service is started.
        if (service == VolumeAlertService.class) prefs.edit().putString("volumeState", String.valueOf(on)).commit();
        send(service, action);
    }

    /**
     * The sensitivity set beside the switches is the pref "threshold" (m/s² above gravity, 12 when
     * none is set), which the journey's arrival also reads; the services take it as THRESHOLD.
     */
    private void fall(Class<?> service, boolean on, String action) {
        String sensitivity = ((EditText) activity.findViewById(R.id.sensitivityET)).getText().toString().trim();
        // Saved only when switching on and the text is 1 to 3 digits. For example, "15" is stored,
        // while "abc" or "1500" keeps the earlier threshold.
        if (on && sensitivity.matches("\\d{1,3}")) prefs.edit().putString("threshold", sensitivity).commit();
        // The listener runs after the check change, so the toggled switch already shows its new
        // state. For example, turning fall off while accident is on still stores true.
        boolean anyOn = ((CompoundButton) activity.findViewById(R.id.fallSwitch)).isChecked()
                || ((CompoundButton) activity.findViewById(R.id.accidentSwitch)).isChecked();
        prefs.edit().putString("accidentStatus", String.valueOf(anyOn)).commit();
        // Only fall detection records fdsState and the isFDS boolean.
        if (service == fdsService.class) {
            prefs.edit().putString("fdsState", String.valueOf(on)).commit();
            Activity_OneViewHome.setBooleanPref(activity, "isFDS", on);
        }
        // The stored threshold is sent, so a rejected entry falls back to the last saved value or
        // to 12.
        activity.startService(new Intent(activity, service).setAction(action)
                .putExtra("THRESHOLD", Integer.parseInt(prefs.getString("threshold", "12"))));
    }

    /** The microphone is asked for first; the switch stays off until it is granted. */
    private void loudSound(CompoundButton button, boolean on) {
        if (on && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // 17 is this request's code. Once access is granted, the user has to switch it on
            // again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 17);
            // The listener is detached so that unchecking does not re-enter loudSound and send a
            // stop action.
            button.setOnCheckedChangeListener(null);
            button.setChecked(false);
            button.setOnCheckedChangeListener(this::loudSound);
            return;
        }
        send(LoudSoundDetectionService.class, on ? LoudSoundDetectionService.startForegroundAction : LoudSoundDetectionService.stopForegroundAction);
    }

    private void hooter(CompoundButton button, boolean on) {
        // Saved before the service starts; the constructor reads it back.
        prefs.edit().putString("hooteractive", String.valueOf(on)).commit();
        send(HooterService.class, on ? HooterService.startAction : HooterService.stopAction);
    }
}
