/*
 * Runs a foreground service that watches the volume keys through a remote-playback media session
 * and opens the bike screen after six presses within a counting window. onStartCommand posts the
 * notification for the start action and calls startVolumeMonitoring. That method creates the
 * session with a VolumeProviderCompat whose onAdjustVolume counts the presses. scheduleVolumeReset
 * zeroes the count every 3 seconds while isCounting holds, so the six presses must fall between
 * two resets. The stop action, through onDestroy, ends counting and releases the session.
 */
package com.dorlevik.app.your1.foregroundservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media.VolumeProviderCompat;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

public class TravelService extends Service {

    static SharedPreferences prefs;

    static public String MAIN_ACTION = "safetyapp_main";
    static public String START_FOREGROUND_ACTION = "startfg";
    static public String STOP_FOREGROUND_ACTION = "stopfg";
    static public int NOTIFICATION_ID = 1013;

    public String channelId = "TravelService";

    /**
     * Replaced on each start action and set to null after a trigger; onDestroy releases it only
     * when it is not null.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Counts onAdjustVolume calls since the last reset; both the volume callback and the reset
     * runnable write it.
     */
    int volumePressCount = 0;
    /**
     * Keeps the reset loop going; it is cleared after a trigger and in onDestroy, and the loop
     * ends at its next scheduled run.
     */
    Boolean isCounting = false;
    /**
     * Shared across calls so startVolumeMonitoring can cancel a previous loop's pending runnable
     * before it starts a new one.
     */
    private final Handler resetHandler = new Handler();

    /**
     * A session marked as playing with remote playback makes the system send volume key presses to
     * the provider instead of changing the stream volume.
     */
    public void startVolumeMonitoring(){

        isCounting = true;

        //Make Counting 3 seconds long
        resetHandler.removeCallbacksAndMessages(null);
        scheduleVolumeReset();

        // Start the media session
        if (mediaSession != null) {
            // The old session is released first, so only one session receives the keys.
            mediaSession.release();
        }
        mediaSession = new MediaSessionCompat(this, "PlayerService");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0)
                        .build()
        );

        // Define the logic to handle the volume buttons
        VolumeProviderCompat myVolumeProvider = new VolumeProviderCompat(
                VolumeProviderCompat.VOLUME_CONTROL_RELATIVE,
                100,
                50
        ) {
            // Each press counts one, whatever its direction. For example, six presses 0.4 s apart
            // take 2 s and trigger only if no reset falls among them.
            @Override
            public void onAdjustVolume(int direction) {

                try {

                    volumePressCount = volumePressCount + 1;
                    Log.i("VOLUMEE_0", String.valueOf(volumePressCount));

                    // At six presses the screen opens, counting stops, and the session is
                    // deactivated and dropped, so later presses change the stream volume again
                    // until the next start action.
                    if(volumePressCount >= 6) {

                        launchBikeScreen();

                        isCounting = false;
                        volumePressCount = 0;
                        mediaSession.setActive(false);
                        mediaSession = null;
                    }

                }catch (Exception ex){
                    // Any exception, for example from launchBikeScreen, zeroes the count.
                    volumePressCount = 0;
                }
            }
        };

        // Extend the media session to listen for volume events and start the media session
        mediaSession.setPlaybackToRemote(myVolumeProvider);
        mediaSession.setActive(true);
    }

    /**
     * Zeroes the count now and posts a call to itself in 3000 ms, repeating while isCounting is
     * true. resetHandler uses the main thread's looper, where the service is created.
     */
    public void scheduleVolumeReset() {
        Log.i("VOLUMEE_1", "countVolume 0");
        // Zeroes the count as soon as it is called, so the first call from startVolumeMonitoring
        // drops presses left over from an earlier window.
        volumePressCount = 0;
        final Handler handler = resetHandler;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try{
                    handler.removeMessages(0);
                }catch (Exception ex){}
                // The flag is read only when the runnable fires, so clearing it ends the loop up
                // to 3 s later.
                if (isCounting) {
                    scheduleVolumeReset();
                }
            }
        }, 3000); //3 seconds long
    }

    /**
     * Passes TriggeredBy "volume", while StartedJourneyService's openBike passes "normal";
     * FLAG_ACTIVITY_NEW_TASK lets a service start the activity.
     */
    public void launchBikeScreen() {
        Intent LaunchIntent = new Intent(Intent.CATEGORY_LAUNCHER);
        LaunchIntent.putExtra("TriggeredBy", "volume");
        LaunchIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
        LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(LaunchIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCounting = false;
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }

    }

    /**
     * A null intent, as on a sticky restart, stops the service and returns START_NOT_STICKY, so
     * monitoring resumes only after an explicit start action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        String userId = prefs.getString("currentUserID", "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (intent.getAction().equals(START_FOREGROUND_ACTION)) {

                //Create Notification Channel
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // From API 26 the channel must exist before the notification is posted on it.
                NotificationChannel channel = new NotificationChannel(channelId, "Travel Service", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);

                //Sending user back to the app
                Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                notificationIntent.setAction(MAIN_ACTION);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.custom_travelservice);
                notificationView.setOnClickPendingIntent(R.id.notificationLayout, pendingIntent);

                //Build the notification
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, channelId);

                notificationBuilder
                        .setSmallIcon(R.drawable.congoshield);

                notificationBuilder.setCustomContentView(notificationView);

                notificationBuilder.setPriority(4);

                Notification notification =
                        notificationBuilder
                                .build();

                startForeground(NOTIFICATION_ID, notification);

                // Each start action calls this again, which cancels the old reset loop and
                // replaces the session.
                startVolumeMonitoring();


            } else if (intent.getAction().equals(STOP_FOREGROUND_ACTION)) {
                // stopSelf leads to onDestroy, which clears isCounting and releases the session.
                stopForeground(true);
                stopSelf();
            }
        } else {
            // Below API 26 there are no channels, so the builder takes no channel id.
            if (intent.getAction().equals(START_FOREGROUND_ACTION)) {

                //Sending user back to the app
                Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                notificationIntent.setAction(MAIN_ACTION);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.custom_travelservice);
                notificationView.setOnClickPendingIntent(R.id.notificationLayout, pendingIntent);

                //Build the notification
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this);

                notificationBuilder
                        .setSmallIcon(R.drawable.congoshield);

                notificationBuilder.setCustomContentView(notificationView);

                Notification notification =
                        notificationBuilder
                                .build();

                startForeground(NOTIFICATION_ID, notification);

                startVolumeMonitoring();

            } else if (intent.getAction().equals(STOP_FOREGROUND_ACTION)) {
                stopForeground(true);
                stopSelf();
            }
        }

        return START_STICKY;
    }
}
