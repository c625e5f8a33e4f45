/*
 * Receives Firebase Cloud Messaging pushes and turns them into notifications, a ringing screen and
 * a token upload. onNewToken passes each new registration token to sendTokenToServer, which POSTs
 * it to a URL read from string resources. onMessageReceived reads string fields from the data
 * payload, raises the music and alarm volumes to maximum, and dispatches on the exact title value,
 * either to the call screen or to one of the show…Notification methods. Each of those methods
 * first creates a high-importance channel whose id is derived from the sound resource, then builds
 * a custom RemoteViews notification whose layout, texts and tap target depend on msgType and the
 * Android version. A notification payload in the same message adds a separate notification through
 * showNotification, and every notification id comes from the current time in milliseconds.
 */
package com.dorlevik.app.your1;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.dorlevik.app.your1.voip.VOIP_Call_Ringing_Activity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Service that the FCM library calls for incoming messages and token changes. It declares no
 * fields, so nothing carries over between callbacks: each call works only from its arguments,
 * string and raw resources, and system services such as the notification and audio managers.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Sends the registration token to the app's server in one blocking HTTP POST and ignores the
     * reply. It is called only from onNewToken, so a token that fails to upload is not sent again
     * until the library reports another new token.
     */
    private void sendTokenToServer(String token)
    {
        try
        {
            // The endpoint comes from the token_store_url string resource. A value that is not a
            // valid URL makes the URL constructor below throw MalformedURLException, which the
            // first catch handles, and no connection is attempted.
            String urlString = getString(R.string.token_store_url);
            URL url = new URL(urlString);
            // openConnection only creates the connection object; nothing goes over the network
            // until getOutputStream opens the socket below.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            DataOutputStream printout;
            // setDoOutput, setDoInput and setRequestMethod must all run before getOutputStream,
            // because that call connects, and after connecting HttpURLConnection rejects these
            // setters with an exception. Without setDoOutput(true), getOutputStream would throw
            // instead of returning a stream for the body.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            printout = new DataOutputStream(conn.getOutputStream());
            // The body is the form field token followed by the raw token, with no URL encoding.
            // For example, a token abc:XY_9 is sent as token=abc:XY_9. A token containing + or &
            // would be read by a form decoder as a space or a field separator.
            String content = "token=" + token;
            // writeBytes writes only the low eight bits of each char. That is exact for ASCII text
            // such as this token, but it would mangle any character above 255.
            printout.writeBytes(content);
            // getOutputStream above has already opened the connection, so this connect call does
            // nothing further.
            conn.connect();
            // Asking for the response code is what finishes the request: it flushes the body,
            // sends the POST and blocks until the status line arrives. The code is discarded, so a
            // 4xx or 5xx reply is treated the same as success, and the stream and connection are
            // left for the runtime to reclaim.
            conn.getResponseCode();
        }
        catch (MalformedURLException e)
        {
            // A malformed URL is only printed to the log. The token is dropped and the method
            // returns normally.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            // Network or server I/O failures are also only printed. No retry is scheduled, so this
            // token stays unknown to the server until a later onNewToken call.
            e.printStackTrace();
        }
    }

    /**
     * Handles every incoming message in two independent steps: the data payload first, chosen by
     * its title value, then the notification payload if there is one. A message carrying both
     * kinds produces two notifications. The library calls this for data messages in any app state,
     * but for notification messages only while the app is in the foreground; in the background the
     * system tray shows those without calling this method.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
        Log.i("FCM_SERVICE_", "onMessageReceived remoteMessage");
        // The empty defaults matter only when the data map is empty; then the whole data block is
        // skipped and the channel and message fields are never read.
        String channelId="",  title="",  body="", msgType="", msgBody="", timeStr ="",dateStr ="";
        Log.i("FCM_SERVICE_", "From: " + remoteMessage.getFrom());
        // The data map is empty when the sender put everything in the notification payload, so
        // this test decides whether any of the data branches run.
        if (remoteMessage.getData().size() > 0)
        {
            Log.d("FCM_SERVICE_", "Message data payload: " + remoteMessage.getData());
            // All seven keys must be present whenever the data map is non-empty. A missing key
            // makes get return null, and the toString call then throws NullPointerException out of
            // this method, so no notification of either kind is posted for that message. On a
            // present value, toString returns the same String.
            channelId   = remoteMessage.getData().get("android_channel_id").toString();
            title       = remoteMessage.getData().get("title").toString();
            body        = remoteMessage.getData().get("body").toString();
            msgBody     = remoteMessage.getData().get("msgBody").toString();
            msgType     = remoteMessage.getData().get("msgType").toString();
            timeStr     = remoteMessage.getData().get("timeStr").toString();
            dateStr     = remoteMessage.getData().get("dateStr").toString();
            // Only the body gets a default. An empty body becomes Emergency Contact, so the
            // emergency and SGN layouts never show a blank heading, while a non-empty body such as
            // Help Request from home passes through unchanged.
            body = (body.equals("")) ? "Emergency Contact" : body;
            Log.d("FCM_SERVICE_0", "Message data payload title: " + title);
            // The dispatch compares title by exact, case-sensitive equality. A title of voip call,
            // for example, matches none of the named branches and ends in the final else, which
            // shows a generic notification instead of the call screen.
            if(title.equals("VOIP CALL")) {
                Log.i("VOIP_Receiver__", "FCM SERVICE: " + title);
                // Both the music and the alarm streams are set to their maximum with flag 0, so
                // the change happens silently without the volume panel. Nothing restores the
                // earlier volumes afterwards; the device stays at full volume until the user
                // lowers it.
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                // A VOIP call raises no notification in the foreground or below Android 10, only
                // the ringing screen.
                // FLAG_ACTIVITY_NEW_TASK is needed because a service context has no task to start
                // an activity in. SINGLE_TOP reuses the ringing screen if it is already on top
                // instead of stacking a second one.
                Intent i = new Intent(getApplicationContext(), VOIP_Call_Ringing_Activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                // getMyMemoryState fills the fresh RunningAppProcessInfo with this process's
                // current importance. The check below compares it only with IMPORTANCE_FOREGROUND,
                // so a visible but not focused app is handled as background.
                ActivityManager.RunningAppProcessInfo appState = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(appState);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && appState.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    // From Android 10 the start above is blocked while the app is in the
                    // background, so the ringing screen also goes out as the full-screen intent of
                    // a high-priority call notification: the system opens it over the lock screen,
                    // or shows a heads-up that opens it when tapped.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The call channel has no sound of its own, so the system's default
                    // notification sound applies. Creating a channel that already exists leaves
                    // its settings as they are, so repeating this on every call is harmless.
                    notificationManager.createNotificationChannel(new NotificationChannel("channel39_call", "Calls", NotificationManager.IMPORTANCE_HIGH));
                    // Request code 0 and the same explicit Intent give back the same PendingIntent
                    // on every call, and FLAG_UPDATE_CURRENT refreshes its extras. Older call
                    // notifications therefore open the same ringing screen as the newest one.
                    PendingIntent ringingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "channel39_call");
                    notificationBuilder.setSmallIcon(R.drawable.congoshield);
                    notificationBuilder.setContentTitle("Incoming call");
                    notificationBuilder.setContentText(body);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
                    notificationBuilder.setContentIntent(ringingIntent);
                    // The same PendingIntent serves as both the tap action and the full-screen
                    // intent. With CATEGORY_CALL and high priority, the system can open it
                    // directly while the screen is locked.
                    notificationBuilder.setFullScreenIntent(ringingIntent, true);
                    notificationBuilder.setAutoCancel(true);
                    // The id is the current time in milliseconds cast to int, so only the low 32
                    // bits remain. For example, 1700000000000 becomes -807049216. Calls that
                    // arrive in different milliseconds therefore get separate notifications rather
                    // than replacing each other.
                    notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
                }
            }
            else if(title.equals("EMERGENCY MESSAGE"))
            {
                // Raising the alarm stream here is what makes the alert audible. On Android 8 and
                // above the channel created in showEmergencyNotification plays its sound with
                // USAGE_ALARM, and below that the builder plays it on STREAM_ALARM. The music
                // stream is raised as well in every branch.
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                // EMERGENCY and NORMAL pass beep, the other data titles pass bell, and the
                // notification payload passes sound. A channel keeps the sound it was created
                // with, so each sound has its own channel id.
                showEmergencyNotification(title, body, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.beep), msgType, msgBody, timeStr, dateStr);
            }
            else if(title.equals("NORMAL MESSAGE"))
            {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                // A NORMAL MESSAGE title goes through the same method and the same beep channel as
                // EMERGENCY MESSAGE. The callee branches on the title: it opens
                // Activity_OneView_BlackBg instead of MyNotificationsActivity and does not set a
                // sound below Android 8.
                showEmergencyNotification(title, body,Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.beep),msgType, msgBody, timeStr, dateStr);
            }
            else if(title.equals("WTU QUERY"))
            {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                // A query uses the bell sound, so it shares the bell channel with replies, SGN
                // messages and the generic fallback. On Android 8 and above those channels differ
                // only in sound, so they all ring the same way.
                showQueryNotification(title, body, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.bell),msgType, msgBody, timeStr, dateStr);
            }
            else if(title.equals("WTU REPLY"))
            {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                // A reply carries the same fields as a query, but the callee shows a fixed heading
                // and opens the WriteToUs screen.
                showReplyNotification(title, body,Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.bell),msgType,msgBody, timeStr, dateStr);
            }
            else if(title.equals("SGN Message"))
            {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                // SGN messages pass the payload body in the title position and the
                // android_channel_id value in the category position. The title itself is not
                // passed on, so the callee can only tell broadcast text from other text through
                // that channel value.
                showSgnNotification(body,channelId,Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.bell),msgType, msgBody, timeStr, dateStr);
            }
            else if(title.equals("Group Request") || title.equals("Group Request Accepted"))
            {
                // group requests raise no notification here
            }else
            {
                // Every other title, including Friend Request and an empty title, reaches the
                // generic notification. Only title and body are passed on, so msgType, msgBody,
                // timeStr and dateStr have no effect on this path.
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                showNotification(title, body, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.bell));
            }
        }
        //Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // This block runs whether or not the data block ran, so the volumes may be raised a
            // second time for the same message. That second raise has no further effect when both
            // streams are already at maximum.
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
            // getTitle and getBody return null when the sender leaves them out. A null title makes
            // showNotification throw on its first title comparison inside its own try, so nothing
            // is posted, although the channel is still created.
            String notificationTitle = remoteMessage.getNotification().getTitle();
            String notificationMessage = remoteMessage.getNotification().getBody();
            // R.raw.sound has its own resource id and so its own channel, separate from the bell
            // and beep channels. This keeps the sound for notification payloads independent of the
            // sound chosen for data messages.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.sound);
            Log.i("FCM_SERVICE_", "onMessageReceived title" + notificationTitle);
            Log.i("FCM_SERVICE_", "onMessageReceived message"+ notificationMessage);
            showNotification(notificationTitle, notificationMessage, alarmSound);
        }
    }

    /**
     * The library calls this whenever it issues a new registration token, and the token is
     * uploaded straight away. FirebaseMessagingService runs its callbacks off the main thread, so
     * the blocking HTTP call inside does not freeze the UI.
     */
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        sendTokenToServer(token);

    }

    /**
     * Posts a single custom-layout notification that opens Activity_OneViewHome on the sound
     * channel derived from soundUri. It is used for data titles with no dedicated handler and for
     * every notification payload. Any exception, including one from a null title, is swallowed by
     * the surrounding try.
     */
    public void showNotification(String title, String message,  Uri soundUri)
    {
        Log.i("FCM_SERVICE_", "onMessageReceived sendNotification");
        //Setting up Notification channels for android O and above
        try
        {
            // aa stays null below Lollipop, but it is read only inside the Android 8 branch. Every
            // version that reaches that branch is newer than Lollipop, so setSound never receives
            // a null attribute there.
            AudioAttributes aa = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                aa = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // m becomes the notification id, the current millisecond count truncated to int. Two
            // notifications posted within the same millisecond would share an id, and the second
            // would replace the first.
            int m = (int) System.currentTimeMillis();
            // Despite its name, this is the channel's user-visible name, not its id; the id is
            // "channel39_" plus the sound's resource id. Each call renames that channel to the
            // current millisecond value, for example "MESSAGE_1700000000000".
            String CHANNEL_ID = "MESSAGE_" + (System.currentTimeMillis());
            // With a bell resource id of, say, 42, the channel id is channel39_42. The id depends
            // only on the sound, so every caller that passes the same sound posts to the same
            // channel, whichever method it uses.
            String channel = "channel39_" + soundUri.getLastPathSegment();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Re-creating a channel that already exists only updates its name and can lower
                // its importance. The sound and AudioAttributes set below take effect only the
                // first time the channel is created, hence one channel id per sound. Below O no
                // channel exists, and soundUri is not used at all because the
                // builders set no sound of their own.
                NotificationChannel notificationChannel = new NotificationChannel(channel,  CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(soundUri,aa);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                // The channel must exist before notify is called, because on Android 8 and above a
                // notification whose channel id is not registered is not shown. Creating the
                // channel on every call ensures that, even if the user has deleted it in the
                // meantime.
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // A TaskStackBuilder holding only one Intent produces a PendingIntent that starts that
            // activity as the root of a new task. There is no parent screen under it when the user
            // presses Back.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            // Friend Request is an exact, case-sensitive match. Any other value, including Friend
            // request in a different case, goes to the final else branch.
            if(title.equals("Friend Request"))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // The custom view replaces the standard title and text. The layout's image,
                    // title and text views receive the header drawable, the title and the message;
                    // this layout's time and date fields are not set here.
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                    contentView.setImageViewResource(R.id.image, R.drawable.header);
                    contentView.setTextViewText(R.id.title, title);
                    contentView.setTextViewText(R.id.text, message);

                    // Passing the channel id ties the notification to the channel created above,
                    // which on Android 8 and above decides the sound and the importance. The
                    // builder itself sets neither.
                    NotificationCompat.Builder notificationBuilder  = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                    notificationBuilder.setSmallIcon(R.drawable.congoshield);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setCustomContentView(contentView);

                    Intent intent = new Intent(getApplicationContext(), Activity_OneViewHome.class);
                    stackBuilder.addNextIntent(intent);
                    // Request code 0 with FLAG_UPDATE_CURRENT gives every notification from this
                    // method the same PendingIntent. Tapping an older notification therefore opens
                    // the same home screen as tapping the newest one.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    // getSystemService can return null for an unavailable service. A null manager
                    // would already have thrown at createNotificationChannel on Android 8 and
                    // above, so this check only matters below that version.
                    if (notificationManager != null)
                    {
                        notificationManager.notify(m, notificationBuilder.build());
                    }
                }
                else
                {
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                    contentView.setImageViewResource(R.id.image, R.drawable.header);
                    contentView.setTextViewText(R.id.title, title);
                    contentView.setTextViewText(R.id.text, message);
                    // Below Android 8 the builder has no channel, and nothing here sets a sound or
                    // priority. The notification therefore uses the builder's defaults and does
                    // not play soundUri.
                    NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                    notificationBuilder.setSmallIcon(R.drawable.congoshield);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setCustomContentView(contentView);
                    Intent intent = new Intent(getApplicationContext(), Activity_OneViewHome.class);
                    stackBuilder.addNextIntent(intent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    if (notificationManager != null)
                    {
                        notificationManager.notify(m, notificationBuilder.build());
                    }
                }
            }else if(title.equals("Group Request"))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                    contentView.setImageViewResource(R.id.image, R.drawable.header);
                    contentView.setTextViewText(R.id.title, title);
                    contentView.setTextViewText(R.id.text, message);

                    NotificationCompat.Builder notificationBuilder  = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                    notificationBuilder.setSmallIcon(R.drawable.congoshield);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setCustomContentView(contentView);
                    Intent intent = new Intent(getApplicationContext(), Activity_OneViewHome.class);
                    stackBuilder.addNextIntent(intent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    if (notificationManager != null)
                    {
                        notificationManager.notify(m, notificationBuilder.build());
                    }
                }
                else
                {
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                    contentView.setImageViewResource(R.id.image, R.drawable.header);
                    contentView.setTextViewText(R.id.title, title);
                    contentView.setTextViewText(R.id.text, message);
                    NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                    notificationBuilder.setSmallIcon(R.drawable.congoshield);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setCustomContentView(contentView);
                    Intent intent = new Intent(getApplicationContext(), Activity_OneViewHome.class);
                    stackBuilder.addNextIntent(intent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    if (notificationManager != null)
                    {
                        notificationManager.notify(m, notificationBuilder.build());
                    }
                }
            }
            else
            {
                // Every other title, including a generic data title and any notification payload
                // title, takes this branch. It fills the same layout fields and opens
                // Activity_OneViewHome through the shared PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                    contentView.setImageViewResource(R.id.image, R.drawable.header);
                    contentView.setTextViewText(R.id.title, title);
                    contentView.setTextViewText(R.id.text, message);

                    NotificationCompat.Builder notificationBuilder  = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                    notificationBuilder.setSmallIcon(R.drawable.congoshield);

                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setCustomContentView(contentView);

                    Intent intent = null;
                    intent = new Intent(getApplicationContext(), Activity_OneViewHome.class);
                    stackBuilder.addNextIntent(intent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    if (notificationManager != null)
                    {
                        notificationManager.notify(m, notificationBuilder.build());
                    }
                }
                else
                {
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                    contentView.setImageViewResource(R.id.image, R.drawable.header);
                    contentView.setTextViewText(R.id.title, title);
                    contentView.setTextViewText(R.id.text, message);
                    NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                    notificationBuilder.setSmallIcon(R.drawable.congoshield);

                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setCustomContentView(contentView);
                    Intent intent  = new Intent(getApplicationContext(), Activity_OneViewHome.class);
                    stackBuilder.addNextIntent(intent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    if (notificationManager != null)
                    {
                        notificationManager.notify(m, notificationBuilder.build());
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Posts one insistent alert for EMERGENCY MESSAGE or NORMAL MESSAGE, choosing the shown text
     * by msgType and the layout by Android version. The title is used only to pick the tap target
     * and the branch; the heading shown is the message argument, which holds the payload body. Any
     * other title creates the beep channel and returns without posting.
     */
    public void showEmergencyNotification( String title, String message, Uri soundUri, String msgType, String msgBody, String timeStr, String dateStr)
    {
        Log.i("FCM_SERVICE_", "onMessageReceived sendNotification");
       //Setting up Notification channels for android O and above
        try
        {
            AudioAttributes aa = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                aa = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id and channel are built the same way as in showNotification. EMERGENCY and
            // NORMAL therefore share one beep channel, and its first-created sound and alarm audio
            // attributes apply to both.
            int m = (int) System.currentTimeMillis();
            String CHANNEL_ID = "MESSAGE_" + (System.currentTimeMillis());
            String channel = "channel39_" + soundUri.getLastPathSegment();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                 NotificationChannel notificationChannel = new NotificationChannel(channel, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(soundUri,aa);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            // Only the exact titles EMERGENCY MESSAGE and NORMAL MESSAGE post anything. The two
            // branches differ in their tap target, and below Android 8 also in whether the builder
            // sets a sound.
            if (title.equals("EMERGENCY MESSAGE"))
            {
                Log.i("FCM_SERVICE_", "HERE EMERGENCY MESSAGE");
                Notification notification = null;
                // Tapping an emergency notification opens MyNotificationsActivity. NEW_TASK is
                // needed to start an activity from a PendingIntent created in a service, and
                // CLEAR_TASK finishes every activity already in that task, so the notifications
                // screen becomes its only entry.
                Intent intent = new Intent(MyFirebaseMessagingService.this, MyNotificationsActivity.class);
                intent.setAction("msgmain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // With request code 0 and flags 0, the system returns any existing PendingIntent
                // for an equal Intent, meaning the same component and action, instead of building
                // a new one. intent2 below matches this Intent, so pIntent is the same
                // PendingIntent as this one.
                PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, 0);
                // msgType decides the second line of text. The group variants share the branch of
                // their plain type, and any unrecognised value, such as pdf or an empty string,
                // falls to the final Shared a file branch.
                if(msgType.equals("text") || msgType.equals("grouptext"))
                {
                    // This is a substring test on the payload body, so Help Request from a contact
                    // matches, while help request in lowercase does not. The branch shows the same
                    // fields as ordinary text; only the PendingIntent object it uses is separate.
                    if(message.contains("Help Request"))
                    {
                        Intent intent2 = new Intent(MyFirebaseMessagingService.this, MyNotificationsActivity.class);
                        intent2.setAction("msgmain");
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent pIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent2, 0);
                        //for android version greater than or equal to 8 or 8.1 oreo
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            Log.i("FCM_SERVICE_", "HERE 11");
                            // On Android 8 and above the sos layout is used. Its title view shows
                            // the payload body, its text view shows msgBody, and its time and date
                            // views show timeStr and dateStr exactly as sent, with no parsing or
                            // formatting.
                            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                            contentView.setImageViewResource(R.id.image, R.drawable.header);
                            contentView.setTextViewText(R.id.title, message);
                            contentView.setTextViewText(R.id.text, msgBody);
                            contentView.setTextViewText(R.id.timeTxt, timeStr);
                            contentView.setTextViewText(R.id.dateTxt, dateStr);

                            // The channel id links this notification to the beep channel. There,
                            // the alarm usage set at channel creation decides how the sound plays,
                            // so no sound or priority is set on the builder.
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                            notificationBuilder.setSmallIcon(R.drawable.congoshield);
                            notificationBuilder.setContentIntent(pIntent);//pending intent
                            notificationBuilder.setCustomContentView(contentView);
                            notificationBuilder.setAutoCancel(true);
                            notification = notificationBuilder.build();
                            // FLAG_INSISTENT makes the channel sound repeat until the notification
                            // is cancelled or the user opens the notification shade. The
                            // assignment replaces the flags value that build() produced rather
                            // than adding to it.
                            notification.flags = Notification.FLAG_INSISTENT;
                            notificationManager.notify(m, notification);
                            Log.i("FCM_SERVICE_", "HERE 1");
                            // The Android 8 branches return here, so the HERE 2 log at the end of
                            // the try runs only for the older-version branches.
                            return;
                        }else
                        {
                            Log.i("FCM_SERVICE_", "HERE 22");
                            // Below Android 8 the plain custom layout is used, but it is given the
                            // same time and date fields as the sos layout.
                            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                            contentView.setImageViewResource(R.id.image, R.drawable.header);
                            contentView.setTextViewText(R.id.title, message);
                            contentView.setTextViewText(R.id.text, msgBody);
                            contentView.setTextViewText(R.id.timeTxt, timeStr);
                            contentView.setTextViewText(R.id.dateTxt, dateStr);

                            NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                            // Below O there is no channel, so the builder sets the sound and priority.
                            notificationBuilder.setSound(soundUri, AudioManager.STREAM_ALARM);
                            // PRIORITY_HIGH is what lets the alert pop up as a heads-up
                            // notification on Android versions that have no channels.
                            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            notificationBuilder.setSmallIcon(R.drawable.congoshield);
                            notificationBuilder.setContentIntent(pIntent);//pending intent
                            notificationBuilder.setCustomContentView(contentView);
                            notificationBuilder.setAutoCancel(true);
                            notification = notificationBuilder.build();
                            notification.flags = Notification.FLAG_INSISTENT;
                            notificationManager.notify(m, notification);
                        }
                    }else
                    {
                        //for android version greater than or equal to 8 or 8.1 oreo
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            // Text without the Help Request phrase shows the same four fields and
                            // ties the tap to pendingIntent. Because of the equality rule
                            // described above, that opens the same MyNotificationsActivity task.
                            Log.i("FCM_SERVICE_", "HERE 11");
                            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                            contentView.setImageViewResource(R.id.image, R.drawable.header);
                            contentView.setTextViewText(R.id.title, message);
                            contentView.setTextViewText(R.id.text, msgBody);
                            contentView.setTextViewText(R.id.timeTxt, timeStr);
                            contentView.setTextViewText(R.id.dateTxt, dateStr);

                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                            notificationBuilder.setSmallIcon(R.drawable.congoshield);
                            notificationBuilder.setContentIntent(pendingIntent);//pending intent
                            notificationBuilder.setCustomContentView(contentView);
                            notificationBuilder.setAutoCancel(true);
                            notification = notificationBuilder.build();
                            notification.flags = Notification.FLAG_INSISTENT;
                            notificationManager.notify(m, notification);
                            Log.i("FCM_SERVICE_", "HERE 1");
                            return;
                        }else
                        {
                            Log.i("FCM_SERVICE_", "HERE 22");
                            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                            contentView.setImageViewResource(R.id.image, R.drawable.header);
                            contentView.setTextViewText(R.id.title, message);
                            contentView.setTextViewText(R.id.text, msgBody);
                            contentView.setTextViewText(R.id.timeTxt, timeStr);
                            contentView.setTextViewText(R.id.dateTxt, dateStr);

                            NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                            notificationBuilder.setSound(soundUri, AudioManager.STREAM_ALARM);
                            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            notificationBuilder.setSmallIcon(R.drawable.congoshield);
                            notificationBuilder.setContentIntent(pendingIntent);//pending intent
                            notificationBuilder.setCustomContentView(contentView);
                            notificationBuilder.setAutoCancel(true);
                            notification = notificationBuilder.build();
                            notification.flags = Notification.FLAG_INSISTENT;
                            notificationManager.notify(m, notification);
                        }
                    }
                }else if(msgType.equals("image") || msgType.equals("groupimage"))
                {
                    //share photo
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        // Media messages show a fixed Shared a photo line in place of msgBody, so
                        // a caption sent in msgBody is not shown for images.
                        contentView.setTextViewText(R.id.text, "Shared a photo");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        // using the same tag and Id causes the new notification to replace an existing one
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a photo");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        // The pre-Android 8 emergency branches all play soundUri on the alarm
                        // stream. That stream's volume was raised to maximum in onMessageReceived
                        // just before this method was called.
                        notificationBuilder.setSound(soundUri, AudioManager.STREAM_ALARM);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }else if(msgType.equals("audio") || msgType.equals("groupaudio"))
                {
                    //share audio
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        // Audio and group audio messages show the fixed Shared a recording line.
                        // Otherwise they take the same path as the photo branch: the sos layout
                        // and return on Android 8 and above, and alarm sound below it.
                        contentView.setTextViewText(R.id.text, "Shared a recording");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a recording");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);
                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSound(soundUri, AudioManager.STREAM_ALARM);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }else if(msgType.equals("video") || msgType.equals("groupvideo"))
                {
                    //share video
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        // Video and group video messages show the fixed Shared a video line and
                        // are handled like the photo and recording branches.
                        contentView.setTextViewText(R.id.text, "Shared a video");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a video");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSound(soundUri, AudioManager.STREAM_ALARM);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }else
                {
                    //share file
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        // The fallback for any other msgType shows Shared a file. So a new media
                        // type added on the sender side appears as a file until it gets its own
                        // branch here.
                        contentView.setTextViewText(R.id.text, "Shared a file");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a file");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSound(soundUri, AudioManager.STREAM_ALARM);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }
            }else if(title.equals("NORMAL MESSAGE"))
            {
                // NORMAL MESSAGE builds the same layouts and texts as the emergency branch, but
                // without the Help Request check. The log text still reads HERE EMERGENCY MESSAGE,
                // so the log alone does not tell the two titles apart.
                Log.i("FCM_SERVICE_", "HERE EMERGENCY MESSAGE");
                Notification notification = null;
                // Every NORMAL notification, text included, opens Activity_OneView_BlackBg in a
                // cleared task. The PendingIntent with request code 0 is distinct from the
                // emergency one because the target component differs.
                Intent intent = new Intent(MyFirebaseMessagingService.this, Activity_OneView_BlackBg.class);
                intent.setAction("msgmain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, 0);
                if(msgType.equals("text") || msgType.equals("grouptext"))
                {
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, msgBody);
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        // On Android 8 and above a NORMAL alert rings as insistently as an
                        // emergency one, because it posts to the same beep channel with the same
                        // alarm attributes and FLAG_INSISTENT.
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, msgBody);
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        // Unlike the emergency branches, the pre-Android 8 NORMAL builders set no
                        // sound and no priority. On those versions a NORMAL message posts with the
                        // builder's defaults and does not play the beep.
                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }else if(msgType.equals("image") || msgType.equals("groupimage"))
                {
                    //share photo
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        // NORMAL media branches mirror the emergency ones text for text. Only the
                        // tap target and the older-version sound differ, so a change to one set of
                        // branches usually has to be made in the other set too.
                        contentView.setTextViewText(R.id.text, "Shared a photo");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a photo");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }else if(msgType.equals("audio") || msgType.equals("groupaudio"))
                {
                    //share audio
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a recording");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a recording");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);
                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }else if(msgType.equals("video") || msgType.equals("groupvideo"))
                {
                    //share video
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a video");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a video");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }else
                {
                    //share file
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a file");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, message);
                        contentView.setTextViewText(R.id.text, "Shared a file");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pendingIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }
            }
            else
            {
                // Titles other than the two handled ones leave without posting. The beep channel
                // has already been created or refreshed by then, so calling this method with
                // another title still changes channel state.
                return;
            }
            // Reached only when a pre-Android 8 branch ran, because every Android 8 branch returns
            // before this line.
            Log.i("FCM_SERVICE_", "HERE 2");
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * title receives the data body and category receives the android_channel_id value. Text
     * messages open MyNotificationsActivity; media and file messages open
     * Activity_OneView_BlackBg. Every notification here is insistent. soundUri is the sound
     * of the channel it posts on. Exceptions are swallowed.
     */
    public void showSgnNotification(String title, String category, Uri soundUri, String msgType, String msgBody, String timeStr, String dateStr)
    {
        // The log tag and structure match the other show methods. Here the heading is the title
        // argument, which onMessageReceived fills with the payload body, and the second line
        // depends on msgType and on the category value.
        Log.i("FCM_SERVICE_", "onMessageReceived sendSGNNotification");
        //Setting up Notification channels for android O and above
        try
        {
            AudioAttributes aa = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                aa = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int m = (int) System.currentTimeMillis();
            String CHANNEL_ID = "MESSAGE_" + (System.currentTimeMillis());
            // SGN messages arrive with the bell sound, so this channel id is the same bell channel
            // that showNotification, queries and replies use. Its alarm attributes are set only by
            // whichever of these methods creates it first.
            String channel = "channel39_" + soundUri.getLastPathSegment();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel notificationChannel = new NotificationChannel(channel, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(soundUri,aa);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            Log.i("FCM_SERVICE_", "HERE EMERGENCY MESSAGE");
           Notification notification = null;
           // This tap target, Activity_OneView_BlackBg, is used only by the media and file
           // branches. Both text branches build their own PendingIntent to
           // MyNotificationsActivity.
           Intent intent = new Intent(MyFirebaseMessagingService.this, Activity_OneView_BlackBg.class);
           intent.setAction("msgmain");
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
           PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, 0);
           if(msgType.equals("text") || msgType.equals("grouptext"))
           {
                // category holds the android_channel_id payload value, and only the exact string
                // broadcast selects this branch. Broadcast text shows msgBody, while any other
                // category, including an empty one, shows a fixed request line instead.
                if(category.equals("broadcast"))
                {
                    //send broadcast
                    Intent intent2 = new Intent(MyFirebaseMessagingService.this, MyNotificationsActivity.class);
                    intent2.setAction("msgmain");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Request code 0, flags 0 and the same component and action as the
                    // PendingIntents in showEmergencyNotification make this the very same
                    // PendingIntent the system already holds. It opens MyNotificationsActivity in
                    // a cleared task.
                    PendingIntent pIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent2, 0);
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, title);
                        contentView.setTextViewText(R.id.text, msgBody);
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        // SGN notifications are insistent on every version and in every branch.
                        // Since the pre-Android 8 builders here set no sound, the repeat has no
                        // audible effect on those versions.
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, title);
                        contentView.setTextViewText(R.id.text, msgBody);
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }else
                {
                    Intent intent2 = new Intent(MyFirebaseMessagingService.this, MyNotificationsActivity.class);
                    intent2.setAction("msgmain");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent2, 0);
                    //for android version greater than or equal to 8 or 8.1 oreo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("FCM_SERVICE_", "HERE 11");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, title);
                        // Non-broadcast text hides msgBody and shows a fixed line instead. The
                        // heading still shows the payload body, and the time and date fields are
                        // filled as in the other branches.
                        contentView.setTextViewText(R.id.text, "You have a notification request");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                        Log.i("FCM_SERVICE_", "HERE 1");
                        return;
                    }else
                    {
                        Log.i("FCM_SERVICE_", "HERE 22");
                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                        contentView.setImageViewResource(R.id.image, R.drawable.header);
                        contentView.setTextViewText(R.id.title, title);
                        contentView.setTextViewText(R.id.text, "You have a notification request");
                        contentView.setTextViewText(R.id.timeTxt, timeStr);
                        contentView.setTextViewText(R.id.dateTxt, dateStr);

                        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        notificationBuilder.setSmallIcon(R.drawable.congoshield);
                        notificationBuilder.setContentIntent(pIntent);//pending intent
                        notificationBuilder.setCustomContentView(contentView);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notificationManager.notify(m, notification);
                    }
                }
           }else if(msgType.equals("image") || msgType.equals("groupimage"))
           {
              //share photo
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, title);
                  // Media messages keep the payload body as the heading and replace the second
                  // line with Shared a photo, and the same pattern holds for the recording, video
                  // and file branches below.
                  contentView.setTextViewText(R.id.text, "Shared a photo");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notification.flags = Notification.FLAG_INSISTENT;
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, title);
                  contentView.setTextViewText(R.id.text, "Shared a photo");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notification.flags = Notification.FLAG_INSISTENT;
                  notificationManager.notify(m, notification);
              }
           }else if(msgType.equals("audio") || msgType.equals("groupaudio"))
           {
              //share audio
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, title);
                  contentView.setTextViewText(R.id.text, "Shared a recording");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notification.flags = Notification.FLAG_INSISTENT;
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, title);
                  contentView.setTextViewText(R.id.text, "Shared a recording");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);
                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notification.flags = Notification.FLAG_INSISTENT;
                  notificationManager.notify(m, notification);
              }
           }else if(msgType.equals("video") || msgType.equals("groupvideo"))
           {
              //share video
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, title);
                  contentView.setTextViewText(R.id.text, "Shared a video");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notification.flags = Notification.FLAG_INSISTENT;
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, title);
                  contentView.setTextViewText(R.id.text, "Shared a video");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notification.flags = Notification.FLAG_INSISTENT;
                  notificationManager.notify(m, notification);
              }
           }else
           {
              //share file
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, title);
                  // Any msgType not matched above shows Shared a file and opens
                  // Activity_OneView_BlackBg, like the other media branches.
                  contentView.setTextViewText(R.id.text, "Shared a file");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notification.flags = Notification.FLAG_INSISTENT;
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, title);
                  contentView.setTextViewText(R.id.text, "Shared a file");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notification.flags = Notification.FLAG_INSISTENT;
                  notificationManager.notify(m, notification);
              }
          }
          // As in showEmergencyNotification, this log runs only after a pre-Android 8 branch,
          // because every Android 8 branch returns first.
          Log.i("FCM_SERVICE_", "HERE 2");
      }
      catch (Exception ex)
      {

      }
   }
    /**
     * Posts one notification for an incoming query that opens ReplyToQueriesChatActivity in a
     * cleared task. The heading is the fixed text WRITE TO US QUERY rather than the title or
     * message arguments. Unlike the emergency and SGN methods, it does not set FLAG_INSISTENT, so
     * the channel sound plays once.
     */
    public void showQueryNotification( String title, String message,Uri soundUri, String msgType, String msgBody, String timeStr, String dateStr)
   {
      Log.i("FCM_SERVICE_", "onMessageReceived sendNotification");
      //Setting up Notification channels for android O and above
      try
      {
          AudioAttributes aa = null;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          {
              aa = new AudioAttributes.Builder()
                      .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                      .setUsage(AudioAttributes.USAGE_ALARM)
                      .build();
          }
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          int m = (int) System.currentTimeMillis();
          String CHANNEL_ID = "MESSAGE_" + (System.currentTimeMillis());
          // Queries use the bell channel shared with replies, SGN and generic notifications, so on
          // Android 8 and above they play the bell with the alarm usage of whichever method first
          // created that channel.
          String channel = "channel39_" + soundUri.getLastPathSegment();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {
              NotificationChannel notificationChannel = new NotificationChannel(channel, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
              notificationChannel.setSound(soundUri,aa);
              notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
              notificationManager.createNotificationChannel(notificationChannel);
          }
          TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
          Log.i("FCM_SERVICE_", "HERE EMERGENCY MESSAGE");
          Notification notification = null;
          // The task is cleared when the notification is tapped, so any screens the user had open
          // in that task are gone when ReplyToQueriesChatActivity appears.
          Intent intent = new Intent(MyFirebaseMessagingService.this, ReplyToQueriesChatActivity.class);
          intent.setAction("msgmain");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, 0);
          if(msgType.equals("text") || msgType.equals("grouptext"))
          {
              //send query
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  // Text queries show msgBody as the second line. The media branches below replace
                  // it with a fixed phrase, just as in the other methods.
                  contentView.setTextViewText(R.id.text, msgBody);
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  // notify uses the built notification unchanged, so its flags stay as build() set
                  // them. That includes the auto-cancel flag, which removes the notification once
                  // it is tapped.
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  contentView.setTextViewText(R.id.text, msgBody);
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  // Below Android 8 the query notification has no channel and sets no sound or
                  // priority, so it appears with the builder's defaults and does not play the
                  // bell.
                  notificationManager.notify(m, notificationBuilder.build());
              }
          }else if(msgType.equals("image") || msgType.equals("groupimage"))
          {
              //share photo
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  contentView.setTextViewText(R.id.text, "Shared a photo");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  contentView.setTextViewText(R.id.text, "Shared a photo");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notificationManager.notify(m, notificationBuilder.build());
              }
          }else if(msgType.equals("audio") || msgType.equals("groupaudio"))
          {
              //share audio
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  contentView.setTextViewText(R.id.text, "Shared a recording");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  contentView.setTextViewText(R.id.text, "Shared a recording");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);
                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notificationManager.notify(m, notificationBuilder.build());
              }
          }else if(msgType.equals("video") || msgType.equals("groupvideo"))
          {
              //share video
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  // Video queries show Shared a video. Their layout choice and return behaviour
                  // are the same as in the text branch above.
                  contentView.setTextViewText(R.id.text, "Shared a video");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);
                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  contentView.setTextViewText(R.id.text, "Shared a video");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notificationManager.notify(m, notificationBuilder.build());
              }
          }else
          {
              //share file
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  // Any other msgType shows Shared a file, so types without their own branch still
                  // produce a query notification.
                  contentView.setTextViewText(R.id.text, "Shared a file");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "WRITE TO US QUERY");
                  contentView.setTextViewText(R.id.text, "Shared a file");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notificationManager.notify(m, notificationBuilder.build());
              }
          }
          // This log runs only after a pre-Android 8 branch; every Android 8 branch returns before
          // it.
          Log.i("FCM_SERVICE_", "HERE 2");
      }
      catch (Exception ex)
      {

      }
   }
    /**
     * Posts a notification saying that a query has been answered; tapping it opens the WriteToUs
     * screen in a cleared task. The heading and the second line are fixed strings, and only
     * timeStr and dateStr come from the payload. Like the query notification, it is not insistent.
     */
    public  void showReplyNotification(String title, String message, Uri soundUri, String msgType, String msgBody, String timeStr, String dateStr)
   {
      Log.i("FCM_SERVICE_", "onMessageReceived sendNotification");
      //Setting up Notification channels for android O and above
      try
      {
          AudioAttributes aa = null;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          {
              aa = new AudioAttributes.Builder()
                      .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                      .setUsage(AudioAttributes.USAGE_ALARM)
                      .build();
          }
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          int m = (int) System.currentTimeMillis();
          String CHANNEL_ID = "MESSAGE_" + (System.currentTimeMillis());
          // Replies also use the bell channel, so on Android 8 and above they share sound and
          // importance with queries, SGN and generic notifications.
          String channel = "channel39_" + soundUri.getLastPathSegment();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {
              NotificationChannel notificationChannel = new NotificationChannel(channel, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
              notificationChannel.setSound(soundUri,aa);
              notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
              notificationManager.createNotificationChannel(notificationChannel);
          }
          TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
          Log.i("FCM_SERVICE_", "HERE EMERGENCY MESSAGE");
          Notification notification = null;
          Intent intent = new Intent(MyFirebaseMessagingService.this, WriteToUs.class);
          intent.setAction("msgmain");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, 0);
          // The text and non-text branches build the same content and the same tap target. msgType
          // only decides which of two equal paths runs.
          if(msgType.equals("text") || msgType.equals("grouptext"))
          {
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "Team Safety App");
                  contentView.setTextViewText(R.id.text, "has replied to your query");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  // The notification is posted with the flags build() set, so auto-cancel removes
                  // it when tapped. The id from the current millisecond keeps several replies as
                  // separate notifications.
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "Team Safety App");
                  contentView.setTextViewText(R.id.text, "has replied to your query");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  // Below Android 8 no sound or priority is set, so a reply appears with the
                  // builder's defaults.
                  notificationManager.notify(m, notificationBuilder.build());
              }
          }else
          {
              // shared media shows the same reply notification
              //for android version greater than or equal to 8 or 8.1 oreo
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                  Log.i("FCM_SERVICE_", "HERE 11");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_sos);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "Team Safety App");
                  contentView.setTextViewText(R.id.text, "has replied to your query");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notification = notificationBuilder.build();
                  // Media replies post the same fixed text as text replies. A change to the reply
                  // wording has to be made in both branches, for both layouts.
                  notificationManager.notify(m, notification);
                  Log.i("FCM_SERVICE_", "HERE 1");
                  return;
              }else
              {
                  Log.i("FCM_SERVICE_", "HERE 22");
                  RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                  contentView.setImageViewResource(R.id.image, R.drawable.header);
                  contentView.setTextViewText(R.id.title, "Team Safety App");
                  contentView.setTextViewText(R.id.text, "has replied to your query");
                  contentView.setTextViewText(R.id.timeTxt, timeStr);
                  contentView.setTextViewText(R.id.dateTxt, dateStr);

                  NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                  notificationBuilder.setSmallIcon(R.drawable.congoshield);
                  notificationBuilder.setContentIntent(pendingIntent);//pending intent
                  notificationBuilder.setCustomContentView(contentView);
                  notificationBuilder.setAutoCancel(true);
                  notificationManager.notify(m, notificationBuilder.build());
              }
          }
          // Reached only after a pre-Android 8 branch, because the Android 8 branches return
          // before this log line.
          Log.i("FCM_SERVICE_", "HERE 2");
      }
      catch (Exception ex)
      {

      }
  }
}
