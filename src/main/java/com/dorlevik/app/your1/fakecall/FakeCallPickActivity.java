/*
 * Shows the answered fake call: the caller name from the "fakeName" extra and a chronometer
 * counting up from zero. The stop button and the back key both reset the timer and open
 * Activity_OneView_BlackBg, and the button also gives a 10 ms vibration. On create it writes
 * "fakecallactive" as "false" to the shared preferences. Each onResume adds window flags so the
 * screen shows over the lock screen and turns the display on.
 */
package com.dorlevik.app.your1.fakecall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

public class FakeCallPickActivity extends AppCompatActivity
{
  // Window
  private Window window;
  // Buttons
  Button stopButton;
  // TextView
  TextView nameView;
  SharedPreferences prefs;
  // Time
  private long elapsedOffset;
  /**
   * Set once startTimer has run, so later calls do not move the base again. Nothing here sets it
   * back to false.
   */
  private boolean running;
  private Chronometer callTimer;

  @Override
  public void onBackPressed()
  {
    // super.onBackPressed is not called, so back does not finish this screen by itself; it opens
    // the black background screen instead.
    resetTimer();
    Intent intent = new Intent(FakeCallPickActivity.this, Activity_OneView_BlackBg.class);
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTransparentBars();
    // Full Screen Mode
    getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_fake_call_pick);
    prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
    // commit writes synchronously, so the flag is stored before the layout is inflated.
    prefs.edit().putString("fakecallactive", "false").commit();
    nameView = findViewById(R.id.chosenfakename);
    callTimer = (Chronometer) findViewById(R.id.chronometer);
    stopButton = findViewById(R.id.stopFakeCallBtn);
    final String fakeName;
    try
    {
      // read the message sent to this Activity
      Intent intent = getIntent();
      // getStringExtra returns null rather than throwing when the extra is missing, so "Unknown"
      // shows only if reading the intent throws.
      fakeName = intent.getStringExtra("fakeName");
      nameView.setText(fakeName);
    }
    catch (Exception e)
    {
      nameView.setText("Unknown");
    }
    
    stopButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        vibrate();
        resetTimer();
        Intent intent = new Intent(FakeCallPickActivity.this, Activity_OneView_BlackBg.class);
        startActivity(intent);
      }
    });
    // The "%s" format shows only the elapsed time, e.g. "00:42".
    callTimer.setFormat("%s");
    callTimer.setBase(SystemClock.elapsedRealtime());
    startTimer();
    callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
    {
      @Override
      public void onChronometerTick(Chronometer arg0)
      {
      }
    });
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Window
    window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
  }

  @Override
  protected void onStop()
  {
    // Moves the base to now without stopping the chronometer, so it counts from zero again when
    // the screen is next seen.
    resetTimer();
    super.onStop();
  }

  public void resetTimer()
  {
    callTimer.setBase(SystemClock.elapsedRealtime());
    elapsedOffset = 0l;
  }

  public void setTransparentBars()
  {
    // Status and navigation bar colors can only be set from API 21. The status bar gets a fully
    // transparent color and the navigation bar black.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      try
      {
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.parseColor("#00000000"));
        w.setNavigationBarColor(Color.parseColor("#000000"));
      }
      catch (Exception e)
      {
      }
    }
  }

  public void startTimer()
  {
    if (!running)
    {
      callTimer.setBase(SystemClock.elapsedRealtime() - elapsedOffset);
      callTimer.start();
      running = true;
    }
  }

  public void vibrate()
  {
    try
    {
      Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        if (v != null)
        {
          v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        }
      }
      else
      {
        if (v != null)
        {
          v.vibrate(10);
        }
      }
    }
    catch (Exception e)
    {
    }
  }
}
