/*
 * Schedules a fake incoming call. The button takes the typed name, or the unknown-caller string
 * when the field is blank, and the delay at the spinner's position in the fake_call_delay_seconds
 * array. It sets an exact wake-up alarm that many seconds ahead, marks the call active, confirms
 * with a toast and closes.
 */
package com.dorlevik.app.your1.fakecall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlevik.app.your1.R;

/**
 * The hub's caller part: the user picks who "calls" and after how long. An alarm then sends FakeCallReceiver the
 * name under "FAKENAME", and the receiver opens FakeRingingActivity. The My_numbers pref "fakecallactive" is
 * "true" from here until the ringing screen shows.
 */
public class FakeCallScheduleActivity extends AppCompatActivity {
    /**
     * Every schedule builds the same broadcast intent with this request code. FLAG_UPDATE_CURRENT
     * then reuses one PendingIntent with the new name, and setExact on it replaces any alarm still
     * pending.
     */
    static final int FAKE_CALL_REQUEST = 71;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_call_schedule);
        final EditText nameEdit = findViewById(R.id.fakeNameEdit);
        final Spinner delaySpinner = findViewById(R.id.fakeDelaySpinner);
        // The spinner's entries must line up with this array: position 2 picks delaySeconds[2].
        final int[] delaySeconds = getResources().getIntArray(R.array.fake_call_delay_seconds);
        findViewById(R.id.scheduleFakeCallBtn).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            if (name.isEmpty()) name = getString(R.string.unknown_caller);
            schedule(name, delaySeconds[delaySpinner.getSelectedItemPosition()]);
        });
    }

    private void schedule(String name, int seconds) {
        Intent call = new Intent(this, FakeCallReceiver.class).putExtra("FAKENAME", name);
        PendingIntent pending =
                PendingIntent.getBroadcast(this, FAKE_CALL_REQUEST, call, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The long literal keeps the multiplication from overflowing int. A delay of 30 fires
        // 30000 ms from now and wakes the device if it is asleep.
        alarms.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pending);
        // The flag is set only after the alarm is in place.
        getSharedPreferences("My_numbers", Context.MODE_PRIVATE).edit().putString("fakecallactive", "true").apply();
        Toast.makeText(this, getString(R.string.fake_call_scheduled, name, seconds), Toast.LENGTH_SHORT).show();
        finish();
    }
}
