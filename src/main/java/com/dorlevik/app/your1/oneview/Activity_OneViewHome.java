package com.dorlevik.app.your1.oneview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlevik.app.your1.MyEmergencyContacts;
import com.dorlevik.app.your1.OnboardingActivity;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.SetLanguageActivity;
import com.dorlevik.app.your1.ShowICECardActivity;
import com.dorlevik.app.your1.safetytv.STV_Home_Activity;

/**
 * The app's home. The "tabTo" extra names the part to open: "tools" and "safemode" are the safety
 * tools on this screen. It also keeps the app's boolean flags (invite pending, isEmergency, isTrack,
 * audRecON, ...) in one preferences file.
 */
public class Activity_OneViewHome extends AppCompatActivity {

    private static SharedPreferences flags(Context context) {
        return context.getSharedPreferences("OneViewFlags", Context.MODE_PRIVATE);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        flags(context).edit().putBoolean(key, value).apply();
    }

    /** The stored flag, or defaultValue when the key was never set. */
    public static Boolean getBooleanPref(Context context, String key, Boolean defaultValue) {
        SharedPreferences prefs = flags(context);
        return prefs.contains(key) ? prefs.getBoolean(key, false) : defaultValue;
    }

    View toolsLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_view_home);
        toolsLay = findViewById(R.id.toolsLay);
        opens(R.id.iceCardBtn, ShowICECardActivity.class);
        opens(R.id.emergencyContactsBtn, MyEmergencyContacts.class);
        opens(R.id.languageBtn, SetLanguageActivity.class);
        opens(R.id.onboardingBtn, OnboardingActivity.class);
        opens(R.id.safetyTvBtn, STV_Home_Activity.class);
        new SafetyServiceSwitches(this);
        showTab(getIntent().getStringExtra("tabTo"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(intent.getStringExtra("tabTo"));
    }

    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    /** Opens the part a "tabTo" value names; unknown or missing values leave the screen as it is. */
    void showTab(String tabTo) {
        if (tabTo == null) return;
        switch (tabTo) {
            case "tools":
            case "safemode":
                toolsLay.setVisibility(View.VISIBLE);
                break;
        }
    }
}
