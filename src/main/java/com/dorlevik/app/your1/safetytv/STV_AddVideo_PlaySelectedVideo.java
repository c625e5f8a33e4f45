/*
 * Plays a video, chosen by a URI passed in the intent extras, on a loop, and shows its length and
 * the current position. The user can pause or resume, return to the home screen, or go on to the
 * description screen, which receives the URI and the duration text. onCreate binds the views and
 * asks playback to start. Once the player is prepared, a Timer ticks every second and posts
 * updateProgress to the UI thread. isPlaying tracks the play and pause state behind the play
 * button, and onStop stops both playback and the timer.
 */
package com.dorlevik.app.your1.safetytv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlevik.app.your1.CustomVideoView;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;

import java.util.Timer;
import java.util.TimerTask;

public class STV_AddVideo_PlaySelectedVideo extends AppCompatActivity {
    Button backButton, nextButton, playButton;
    TextView durationLabel, currentTimeLabel;
    CustomVideoView videoView;
    SeekBar progressBar;
    /**
     * Only one timer runs at a time; startProgressTimer cancels any earlier one before creating a
     * new one.
     */
    Timer timer;
    String videoUriString, durationText;
    /**
     * Set from the view's duration on each progress tick.
     */
    int videoDurationMs;
    Boolean isPlaying = false;

    /**
     * Starts at once and repeats every 1000 ms; cancelling first keeps a second prepare from
     * leaving two timers ticking.
     */
    private void startProgressTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                // The Timer thread cannot touch views, so each tick is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    private void updateProgress() {
        // Once the bar has reached 100 the timer is cancelled, but this tick still finishes
        // updating the bar and the label.
        if (progressBar.getProgress() >= 100) {
            timer.cancel();
        }
        int currentPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        videoDurationMs = duration;
        // Multiplying before dividing keeps the percentage whole; 30000 ms into a 120000 ms video
        // gives 3000000 / 120000 = 25.
        int progress = (currentPosition * 100) / duration;
        progressBar.setProgress(progress);

        // 75000 ms gives 75 s, which is 1 minute 15 seconds and shows as "01:15".
        int cDurationInSeconds = videoView.getCurrentPosition() / 1000;
        int currentMinutes = cDurationInSeconds / 60;
        int currentSeconds = cDurationInSeconds % 60;
        String cdposition = String.format("%02d:%02d", currentMinutes, currentSeconds);
        currentTimeLabel.setText(cdposition);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the home screen is also started explicitly.
        super.onBackPressed();
        isPlaying = false;
        Intent intent = new Intent(STV_AddVideo_PlaySelectedVideo.this, Activity_OneViewHome.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle();
        setContentView(R.layout.activity_s_t_v__add_video__play_selected_video);
        initViews();
        // Expects extras carrying videoUriString and durationString.
        Bundle extras = getIntent().getExtras();
        videoUriString = extras.getString("videoUriString");
        durationText = extras.getString("durationString");
        Log.i("SafetyTV_SelectedVideo", videoUriString);
        Uri path = Uri.parse(videoUriString);
        try {
            videoView.setKeepScreenOn(true);
            videoView.setVideoURI(path);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping makes the video restart on its own, so no completion handling is
                    // needed.
                    mp.setLooping(true);
                    // 125000 ms becomes 125 s, which shows as "02:05".
                    int duration = mp.getDuration() / 1000;
                    String videodurationtime = String.format("%02d:%02d", duration / 60, duration % 60);
                    durationLabel.setText(videodurationtime);
                    // The timer starts only here, after preparation, so getDuration has a real
                    // length to divide by.
                    startProgressTimer();
                }
            });
            // Playback is requested right away and the button shows pause without waiting for
            // prepare.
            videoView.start();
            isPlaying = true;
            playButton.setBackgroundResource(R.drawable.stv_pause);
        } catch (Exception e) {
            Log.i("SafetyTV_SelectedVideo", "error");
            Log.i("SafetyTV_SelectedVideo", e.getMessage());
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                isPlaying = false;
                Intent intent = new Intent(STV_AddVideo_PlaySelectedVideo.this, Activity_OneViewHome.class);
                startActivity(intent);
            }
        });
        // Toggles between pause and start, and swaps the button image so it always shows the
        // action the next tap will take.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                if (isPlaying) {
                    videoView.pause();
                    isPlaying = false;
                    playButton.setBackgroundResource(R.drawable.stv_play);
                } else {
                    videoView.start();
                    isPlaying = true;
                    playButton.setBackgroundResource(R.drawable.stv_pause);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                // Moves on only when a URI is present; the cover is passed as the literal
                // "default".
                if (videoUriString != null && !videoUriString.equals("")) {
                    Intent intent = new Intent(STV_AddVideo_PlaySelectedVideo.this, STV_AddVideo_AddDescription.class);
                    intent.putExtra("videoUriString", videoUriString);
                    intent.putExtra("durationString", durationText);
                    intent.putExtra("coverUriString", "default");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback and the timer stop whenever the screen leaves view, and the button is reset to
        // show play.
        videoView.stopPlayback();
        isPlaying = false;
        playButton.setBackgroundResource(R.drawable.stv_play);
        if (timer != null) {
            timer.cancel();
        }
    }

    public void initViews() {
        backButton = (Button) findViewById(R.id.backBtn);
        nextButton = (Button) findViewById(R.id.nextBtn);
        playButton = (Button) findViewById(R.id.playBtn);
        durationLabel = (TextView) findViewById(R.id.durationTimer);
        currentTimeLabel = (TextView) findViewById(R.id.currentTimer);
        progressBar = (SeekBar) findViewById(R.id.currentProgress);
        // A maximum of 100 matches the whole-number percentage that updateProgress computes.
        progressBar.setMax(100);
        videoView = (CustomVideoView) findViewById(R.id.videoView);
    }

    public void applyWindowStyle() {
        // Bar colours apply only on API 21 and up; any exception is swallowed, leaving the default
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                // let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(Color.parseColor("#efb300"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            } catch (Exception e) {
            }
        }
    }

    public void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // A 10 ms one-shot effect on API 26 and up, and the older millisecond call below that;
            // a missing vibrator or any exception is skipped silently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null)
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                if (vibrator != null) vibrator.vibrate(10);
            }
        } catch (Exception e) {
        }
    }
}
