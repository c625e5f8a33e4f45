/*
 * Shows the fake incoming call: the caller name from the "myfakename" extra and the device's
 * default ringtone, played at full music-stream volume. Answer stops the ringtone and opens
 * FakeCallPickActivity with the name passed on as "fakeName". Reject stops it and opens
 * Activity_OneView_BlackBg. Both give a 10 ms vibration first. The player is released in
 * onDestroy, and onResume adds flags so the screen shows over the lock screen and wakes the
 * display.
 */
package com.dorlevik.app.your1.fakecall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

public class FakeRingingActivity extends AppCompatActivity
{
  // Window
  private Window window;
  /**
   * Read once in onCreate and captured by the answer listener, so it is the name forwarded to the
   * in-call screen.
   */
  String callerName;
  /**
   * Null when MediaPlayer.create fails or after onDestroy. Every use is guarded by a null check or
   * an empty catch.
   */
  private MediaPlayer ringtonePlayer;
  SharedPreferences prefs;

  /**
   * Returns null when the intent has no extras or no "myfakename" key.
   */
  private String getCallerName()
  {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null)
    {
      return bundle.getString("myfakename");
    }
    return null;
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
    setContentView(R.layout.activity_fake_ringing);
    prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
    prefs.edit().putString("fakecallactive", "false").commit();
    TextView nameView = findViewById(R.id.chosenfakename);
    TelephonyManager teleMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    teleMan.getNetworkOperatorName();
    callerName = getCallerName();
    nameView.setText(callerName);
    Uri alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    try
    {
      AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      // Raises STREAM_MUSIC to its maximum with flag 0, so no volume UI appears.
      // MediaPlayer.create plays on that stream by default, so the ringtone plays at that level.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager
              .getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
      ringtonePlayer = MediaPlayer.create(getApplicationContext(), alarmTone);
      ringtonePlayer.start();
    }
    catch (Exception e)
    {
    }
    Button answerButton = (Button) findViewById(R.id.answercall);
    Button rejectButton = (Button) findViewById(R.id.rejectcall);
    answerButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        vibrate();
        try
        {
          // The ring ends on tap; the player itself is only released in onDestroy.
          ringtonePlayer.stop();
        }
        catch (Exception e)
        {
        }
        // Hands the same caller name to the answered-call screen under a different key,
        // "fakeName".
        Intent intent = new Intent(getBaseContext(), FakeCallPickActivity.class);
        intent.putExtra("fakeName", callerName);
        startActivity(intent);
      }
    });
    rejectButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        vibrate();
        try
        {
          ringtonePlayer.stop();
        }
        catch (Exception e)
        {
        }
        Intent intent = new Intent(FakeRingingActivity.this, Activity_OneView_BlackBg.class);
        startActivity(intent);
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
  protected void onDestroy()
  {
    // Releasing frees the native player even if stop was never called, e.g. when the activity is
    // destroyed while still ringing.
    if (ringtonePlayer != null)
    {
      ringtonePlayer.release();
      ringtonePlayer = null;
    }
    super.onDestroy();
  }

  public void setTransparentBars()
  {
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
