/*
 * Lets the user switch the app between Hindi ("hi") and English ("en"). The choice is stored in
 * the "Settings" preferences under My_Lang, and the same key is read back on every launch of this
 * screen. Picking a language changes the locale, saves My_Lang and isMyPrefLangSet, shows a toast,
 * and starts a fresh copy of this activity so its views inflate in the new language. The back
 * button opens Activity_OneView_BlackBg.
 */
package com.dorlevik.app.your1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

import java.util.Locale;

public class SetLanguageActivity extends androidx.appcompat.app.AppCompatActivity {

    Button backButton;
    LinearLayout hindiLayout, englishLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored locale must be applied before setContentView, because the layout resolves its
        // strings while it inflates; reversing these steps would show the previous language.
        loadLanguage();
        applyWindowFlags();

        setContentView(R.layout.activity_set_language);

        initViews();

        hindiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                setLanguage("hi");

                SharedPreferences mysp = getSharedPreferences("Settings", MODE_PRIVATE);
                SharedPreferences.Editor myEdit = mysp.edit();
                // The flag is stored as the string "true", not as a boolean, so readers must use
                // getString.
                myEdit.putString("isMyPrefLangSet", "true");
                myEdit.apply();

                showToast("\u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u092d\u093e\u0937\u093e \u0939\u093f\u0902\u0926\u0940 \u092e\u0947\u0902 \u0938\u0947\u091f", 1000);

                // A new instance of this activity starts with the updated configuration. This
                // instance is not finished here, so it stays on the back stack.
                Intent intent = new Intent(SetLanguageActivity.this, SetLanguageActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                setLanguage("en");

                SharedPreferences mysp = getSharedPreferences("Settings", MODE_PRIVATE);
                SharedPreferences.Editor myEdit = mysp.edit();
                myEdit.putString("isMyPrefLangSet", "true");
                myEdit.apply();

                showToast("App language set to english", 1000);

                Intent intent = new Intent(SetLanguageActivity.this, SetLanguageActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                // No finish() is called, so this screen remains beneath the new one.
                Intent intent = new Intent(SetLanguageActivity.this, Activity_OneView_BlackBg.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

    }
    public void initViews(){
        backButton = findViewById(R.id.backBtn);
        hindiLayout = findViewById(R.id.hindiLay);
        englishLayout = findViewById(R.id.englishLay);
    }
    public void showToast(String msg, int duration){
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
    }

    public void loadLanguage() {
        SharedPreferences sp1 = this.getSharedPreferences("Settings", MODE_PRIVATE);
        // With no saved choice, "en" is used. setLanguage then writes that value back, so My_Lang
        // exists after the first launch.
        String language = sp1.getString("My_Lang", "en");
        setLanguage(language);
    }

    /**
     * The method both applies and persists the choice, so loadLanguage rewrites the value it has
     * just read.
     */
    public void setLanguage(String language) {
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, not just this activity.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The new Configuration sets only the locale, and it is pushed into the base context's
        // resources, which later inflation reads.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences sp2 = this.getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor mEditor1 = sp2.edit();
        mEditor1.putString("My_Lang", language);
        mEditor1.apply();
    }
    public void applyWindowFlags() {
        // Any exception, such as a failed color parse, is swallowed, and the bar colors are
        // applied only on API 21 and above.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.parseColor("#121212"));
                w.setNavigationBarColor(Color.parseColor("#000000"));
            }
        } catch (Exception excgl) {
        }

    }

    public void vibrate() {
        try {
            final Vibrator vibe = (Vibrator) SetLanguageActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
            // From API 26 onward the 10 ms pulse uses VibrationEffect, and older versions use the
            // millisecond overload. Both paths skip a missing vibrator service, and any exception
            // is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibe != null) {
                    vibe.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else if (vibe != null) {
                vibe.vibrate(10);
            }
        } catch (Exception excgl) {
        }

    }

}
