/*
 * Binds a chat message list into a RecyclerView, and every row carries text, image, video and
 * audio containers for both sides of a conversation. onCreateViewHolder captures the Context and
 * shared preferences that all later methods use, so it must run before any binding or download.
 * onBindViewHolder releases the players left on the recycled row, hides all containers, then shows
 * the one that matches the message type and whether the sender is the stored current user. Image
 * rows load through Picasso and, on long press, call downloadPhoto. Video and audio rows each get
 * a fresh ExoPlayer attached to their player view.
 */
package com.dorlevik.app.your1;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * The caller's list itself, not a copy, so changes made to it are read on the next
     * getItemCount or bind.
     */
    private List<Messages> messageList;
    /**
     * Refreshed from preferences on every bind. A message counts as sent by this user when its
     * sender ID equals this value.
     */
    String currentUserId;
    /**
     * Holds only the most recently created player. Earlier ones stay reachable through the player
     * view they were attached to, which is how releasePlayer finds them.
     */
    SimpleExoPlayer player;
    /**
     * Taken from the parent in onCreateViewHolder and null until the first holder is created.
     * Permission checks, downloads, intents and player creation all need it.
     */
    Context context;
    /**
     * Preferences file "My_numbers", opened in onCreateViewHolder and read on each bind.
     */
    SharedPreferences prefs;
    /**
     * Reassigned on every bind to the current message sender's user node.
     */
    private DatabaseReference databaseRef;

    /**
     * Stores the list reference that getItemCount and onBindViewHolder read.
     */
    public MessageAdapter(List<Messages> messageList){
        try{
            this.messageList = messageList;
        } catch(Exception exception){
        }
    }


    /**
     * Each of these receivers opens its folder and then unregisters itself, so one registration
     * yields one folder launch. Unregistering goes through the adapter's context rather than the
     * callback parameter, so registration must use that same context.
     */
    BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openAudioFolder();
            MessageAdapter.this.context.unregisterReceiver(this);
        }
    };

    /**
     * Registered by downloadPhoto. The first download-complete broadcast after that opens the
     * photo folder and removes this receiver.
     */
    BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openPhotoFolder();
            MessageAdapter.this.context.unregisterReceiver(this);
        }
    };

    /**
     * Same one-shot pattern, opening the file folder.
     */
    BroadcastReceiver fileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openFileFolder();
            MessageAdapter.this.context.unregisterReceiver(this);
        }
    };
    /**
     * Same one-shot pattern, opening the video folder.
     */
    BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openVideoFolder();
            MessageAdapter.this.context.unregisterReceiver(this);
        }
    };

    /**
     * Returns true only when both write and read external storage are granted; either one denied
     * gives false. It checks and never requests.
     */
    private boolean hasStoragePermission() {
        int resultWrite = ContextCompat
                .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultRead = ContextCompat
                .checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return resultWrite == PackageManager.PERMISSION_GRANTED
                && resultRead == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * instanceof is false for null, so a view that never had a player is only detached. Setting
     * the player to null leaves the recycled view without the previous item's media.
     */
    private void releasePlayer(SimpleExoPlayerView view) {
        Object old = view.getPlayer();
        if (old instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) old).release();
        }
        view.setPlayer(null);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list directly.
        return messageList.size();
    }

    /**
     * Queues the URL with the system DownloadManager into the public EmergencyAppPhoto directory,
     * then registers photoReceiver so the folder opens on completion. Needs context to be set.
     */
    public void downloadPhoto(String savePhotoURL){
        Calendar c = Calendar.getInstance();
        // The file name is EA_<MMMddyyyy>_<hhmma>.jpg: month abbreviation, day and year, then
        // 12-hour hour, minute and AM/PM marker, in the default locale.
        SimpleDateFormat mFormat = new SimpleDateFormat("MMMddyyyy");
        String time = mFormat.format(c.getTime()).toString();
        SimpleDateFormat dtformat = new SimpleDateFormat("hhmma");
        String formatdt = dtformat.format(c.getTime()).toString();

        // Creates the folder under the external storage root if it does not exist yet.
        File dir = new File(Environment.getExternalStorageDirectory() + "/EmergencyAppPhoto");
        if (!dir.exists()) {
            boolean isDirectoryCreated = dir.mkdirs();
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(savePhotoURL);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The download may use Wi-Fi or mobile data but not roaming, and the notification
        // description is empty.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Emergency Photo")
                .setDescription("") .setDestinationInExternalPublicDir("/EmergencyAppPhoto", "EA_"+ time + "_" + formatdt + ".jpg");

        // enqueue returns at once, and the transfer continues in the system download service.
        downloadManager.enqueue(request);
        // ACTION_DOWNLOAD_COMPLETE is broadcast for any finished download, not only this one, and
        // the receiver reacts to the first one it gets.
        context.registerReceiver(photoReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Order matters because the holder is reused across message types. Players from the row's
     * previous use are released before new ones are created, and every branch hides all eight
     * containers before showing one.
     */
    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {

        Log.i("HELLO","here onBindViewHolder");
        // Read on each bind with "" as default. Without a stored ID, only messages whose sender is
        // "emergencyapp" (or an empty ID) land on the sender side.
        currentUserId = prefs.getString("currentUserID","");
        // All four player views are cleared whatever the new type, since the row may earlier have
        // held a video or audio message.
        releasePlayer(holder.videoViewSender);
        releasePlayer(holder.videoViewReceiver);
        releasePlayer(holder.audioPlayerTx);
        releasePlayer(holder.audioPlayerRx);

        Messages messages = messageList.get(position);

        // One-element arrays let the anonymous listeners below write and read a value through a
        // final local. They hold placeholders until a result arrives.
        final String[] userNames = {"default_name"};
        final String[] defaultImages = {"default_image"};
        String fromUserID = messages.getFrom();
        String touid = messages.getTouid();
        String fromMessageType = messages.getType();

                Log.i("HELLO","here onBindViewHolder 1");
                // Each bind starts a one-time read of the sender's user node, and the name arrives
                // asynchronously after this method returns.
                databaseRef = FirebaseDatabase.getInstance().getReference()
                        .child("EAPPUserDatabase").child(fromUserID);

                DatabaseReference databaseReferenceImg = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(fromUserID);
                DatabaseReference databaseReferenceTS = FirebaseDatabase.getInstance().getReference().child("Messages");

                // get name
                databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        try {
                            // A missing name makes getValue return null and toString throw, and
                            // the catch turns that into "Safety App User". onCancelled leaves
                            // "default_name". Click handlers read userNames[0] at click time, so a
                            // tap before the read completes passes "default_name".
                            userNames[0] = snapshot.child("name").getValue().toString();
                        } catch (Exception e) {
                            userNames[0] = "Safety App User";
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });

        Log.i("CHATS_0", touid);
        Log.i("CHATS_1", fromUserID);

        // A type string other than text, image, video or audio matches no branch, so that row
        // keeps the visibility and content from its previous binding.
        if(fromMessageType.equals("text")){
            holder.apRxCardView.setVisibility(View.INVISIBLE);
            holder.apTxCardView.setVisibility(View.INVISIBLE);
            holder.vpRxCardView.setVisibility(View.INVISIBLE);
            holder.vpTxCardView.setVisibility(View.INVISIBLE);
            holder.imageTxCardView.setVisibility(View.INVISIBLE);
            holder.imageRxCardView.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps each hidden container's space in the layout, unlike GONE.
            holder.receiverMessageLayout.setVisibility(View.INVISIBLE);
            holder.senderMessageLayout.setVisibility(View.INVISIBLE);

            // Messages from the current user or from the fixed ID "emergencyapp" use the
            // sender-side views, and all others use the receiver side.
            if (fromUserID.equals(currentUserId) || fromUserID.equals("emergencyapp")) {
                Log.i("MESSAGEADP_", "here");
                holder.senderMessageLayout.setVisibility(View.VISIBLE);
                holder.senderMessageText.setVisibility(View.VISIBLE);
                holder.senderMessageText.setText(messages.getMessage());

                // Any exception while reading or setting the timestamp shows "error" in place of
                // the time.
                try {
                    holder.senderMessageTime.setText(messages.getTimestamp());
                } catch (Exception e){
                    holder.senderMessageTime.setText("error");
                }
            } else {
                holder.receiverMessageLayout.setVisibility(View.VISIBLE);
                holder.receiverMessageText.setVisibility(View.VISIBLE);
                holder.receiverMessageText.setText(messages.getMessage());

                try {
                    holder.receiverMessageTime.setText(messages.getTimestamp());
                } catch (Exception e){
                    holder.receiverMessageTime.setText("error");
                }
            }

        } else  if (fromMessageType.equals("image")){
            // Same reset of all eight containers as in the text branch.
            holder.apRxCardView.setVisibility(View.INVISIBLE);
            holder.apTxCardView.setVisibility(View.INVISIBLE);
            holder.vpRxCardView.setVisibility(View.INVISIBLE);
            holder.vpTxCardView.setVisibility(View.INVISIBLE);
            holder.imageTxCardView.setVisibility(View.INVISIBLE);
            holder.imageRxCardView.setVisibility(View.INVISIBLE);
            holder.receiverMessageLayout.setVisibility(View.INVISIBLE);
            holder.senderMessageLayout.setVisibility(View.INVISIBLE);

            if (fromUserID.equals(currentUserId) || fromUserID.equals("emergencyapp")) {
                holder.imageTxCardView.setVisibility(View.VISIBLE);
                holder.senderMessageImage.setVisibility(View.VISIBLE);

                // The message text is treated as an image URL, and Picasso loads it into the view
                // asynchronously.
                Picasso.get().load(messages.getMessage()).into(holder.senderMessageImage);
                // A tap opens ImageViewMessage with the image URL, the sender ID, the name looked
                // up above and the image placeholder value.
                holder.senderMessageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ImageViewMessage.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ImageURL", messages.getMessage());
                        bundle.putString("visit_user_id", fromUserID);
                        bundle.putString("visit_user_name", userNames[0]);
                        bundle.putString("visit_image", defaultImages[0]);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // Above API 22 runtime permissions apply, so the download runs only when both
                // storage permissions are already granted; otherwise the long press does nothing.
                // Older devices download directly. Returning true consumes the long press.
                holder.senderMessageImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        //sdk used in the device
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (hasStoragePermission()) {
                                downloadPhoto(messages.getMessage());
                            }
                        } else {
                            downloadPhoto(messages.getMessage());
                        }
                        return true;
                    }
                });
            } else {
                holder.imageRxCardView.setVisibility(View.VISIBLE);
                holder.receiverMessageImage.setVisibility(View.VISIBLE);

                // The receiver-side image has the same load, tap and long-press behaviour as the
                // sender side.
                Picasso.get().load(messages.getMessage()).into(holder.receiverMessageImage);

                holder.receiverMessageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ImageViewMessage.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ImageURL", messages.getMessage());
                        bundle.putString("visit_user_id", fromUserID);
                        bundle.putString("visit_user_name", userNames[0]);
                        bundle.putString("visit_image", defaultImages[0]);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                holder.receiverMessageImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (hasStoragePermission()) {
                                downloadPhoto(messages.getMessage());
                            }
                        } else {
                            downloadPhoto(messages.getMessage());
                        }
                        return true;
                    }
                });
            }
        } else if (fromMessageType.equals("video")){
            // Same reset of all eight containers before showing the video card.
            holder.apRxCardView.setVisibility(View.INVISIBLE);
            holder.apTxCardView.setVisibility(View.INVISIBLE);
            holder.vpRxCardView.setVisibility(View.INVISIBLE);
            holder.vpTxCardView.setVisibility(View.INVISIBLE);
            holder.imageTxCardView.setVisibility(View.INVISIBLE);
            holder.imageRxCardView.setVisibility(View.INVISIBLE);
            holder.receiverMessageLayout.setVisibility(View.INVISIBLE);
            holder.senderMessageLayout.setVisibility(View.INVISIBLE);

            if (fromUserID.equals(currentUserId) || fromUserID.equals("emergencyapp")) {
                holder.vpTxCardView.setVisibility(View.VISIBLE);
                holder.videoViewSender.setVisibility(View.VISIBLE);
                String videoURL = messages.getMessage();

                try {
                    // A new bandwidth meter, adaptive track selector and player are built on every
                    // bind, and the new player replaces the one held in the player field.
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultTrackSelector trackSelector =
                            new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
                    player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                    Uri videoURI = Uri.parse(videoURL);

                    // "exoplayer_video" is the user agent sent with the HTTP requests. The audio
                    // branches below use the same string.
                    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    // With a null handler and listener, this source reports no load events.
                    ExtractorMediaSource videoSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);
                    // Attaching the player to the view lets releasePlayer find and release it when
                    // the row is rebound.
                    holder.videoViewSender.setPlayer(player);

                    // prepare only starts loading the source. Nothing here starts playback, so
                    // playing is left to the view's controls.
                    player.prepare(videoSource);

                } catch (Exception e){
                    // Setup failures are only logged, and the video card has already been made
                    // visible at this point.
                    Log.i("STVPLAYVIDEO_", e.toString());
                }
            } else {
                // The receiver side repeats the sender setup with videoViewReceiver.
                holder.vpRxCardView.setVisibility(View.VISIBLE);
                holder.videoViewReceiver.setVisibility(View.VISIBLE);
                String videoURL = messages.getMessage();

                try {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultTrackSelector trackSelector =
                            new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
                    player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                    Uri videoURI = Uri.parse(videoURL);

                    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource videoSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);
                    holder.videoViewReceiver.setPlayer(player);

                    player.prepare(videoSource);

                } catch (Exception e){
                    Log.i("STVPLAYVIDEO_", e.toString());
                }

            }
        } else if (fromMessageType.equals("audio")){
            // Same reset of all eight containers before showing the audio card.
            holder.apRxCardView.setVisibility(View.INVISIBLE);
            holder.apTxCardView.setVisibility(View.INVISIBLE);
            holder.vpRxCardView.setVisibility(View.INVISIBLE);
            holder.vpTxCardView.setVisibility(View.INVISIBLE);
            holder.imageTxCardView.setVisibility(View.INVISIBLE);
            holder.imageRxCardView.setVisibility(View.INVISIBLE);
            holder.receiverMessageLayout.setVisibility(View.INVISIBLE);
            holder.senderMessageLayout.setVisibility(View.INVISIBLE);

            // Audio uses the same player setup as video, attached to audioPlayerTx here or
            // audioPlayerRx below, and logs failures under the same tag.
            if (fromUserID.equals(currentUserId) || fromUserID.equals("emergencyapp")) {
                holder.apTxCardView.setVisibility(View.VISIBLE);
                holder.audioPlayerTx.setVisibility(View.VISIBLE);
                String audioURL = messages.getMessage();

                try {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultTrackSelector trackSelector =
                            new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
                    player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                    Uri audioURI = Uri.parse(audioURL);

                    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource audioSource = new ExtractorMediaSource(audioURI, dataSourceFactory, extractorsFactory, null, null);
                    holder.audioPlayerTx.setPlayer(player);
                    player.prepare(audioSource);
                } catch (Exception e){
                    Log.i("STVPLAYVIDEO_", e.toString());
                }
            } else {
                holder.apRxCardView.setVisibility(View.VISIBLE);
                holder.audioPlayerRx.setVisibility(View.VISIBLE);
                String audioURL = messages.getMessage();

                try {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultTrackSelector trackSelector =
                            new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
                    player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                    Uri audioURI = Uri.parse(audioURL);

                    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource audioSource = new ExtractorMediaSource(audioURI, dataSourceFactory, extractorsFactory, null, null);
                    holder.audioPlayerRx.setPlayer(player);
                    player.prepare(audioSource);
                } catch (Exception e){
                    Log.i("STVPLAYVIDEO_", e.toString());
                }
            }
        }
    }

    /**
     * Every row inflates the same layout, which holds all message kinds; viewType is not
     * consulted.
     */
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_messages_layout,parent,false);
        // Stores the parent's context for the rest of the adapter, and each new holder overwrites
        // it with its own parent's context.
        context = parent.getContext();
        // The preferences must be open before binding reads currentUserID, and RecyclerView's
        // create-then-bind order provides that.
        prefs = context.getSharedPreferences("My_numbers",context.MODE_PRIVATE);
        Log.i("HELLO","here onCreateViewHolder");
        MessageViewHolder viewHolder = new MessageViewHolder(v);
        return viewHolder;
    }


    /**
     * Caches every view of custom_messages_layout once per row, so bindings only toggle visibility
     * and content.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView senderMessageText, receiverMessageText, senderMessageTime,receiverMessageTime;
        public ImageView receiverMessageImage,senderMessageImage;

        LinearLayout receiverMessageLayout, senderMessageLayout;
        SimpleExoPlayerView videoViewReceiver, videoViewSender, audioPlayerRx, audioPlayerTx;
        CardView apRxCardView,apTxCardView,vpRxCardView, imageRxCardView, imageTxCardView,vpTxCardView;

        /**
         * Each cast must match the widget type in the layout; a mismatch throws ClassCastException
         * when the holder is created.
         */
        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);

            senderMessageText = (TextView) itemView.findViewById(R.id.sender_message_text);
            receiverMessageText = (TextView) itemView.findViewById(R.id.receiver_message_text);
            senderMessageTime = (TextView) itemView.findViewById(R.id.sender_message_text_time);
            receiverMessageTime = (TextView) itemView.findViewById(R.id.receiver_message_text_time);

            receiverMessageLayout = (LinearLayout) itemView.findViewById(R.id.receiver_message_text_layout);
            senderMessageLayout = (LinearLayout) itemView.findViewById(R.id.sender_message_text_layout);

            videoViewReceiver =(SimpleExoPlayerView) itemView.findViewById(R.id.videoView_receiver);
            videoViewSender =(SimpleExoPlayerView) itemView.findViewById(R.id.videoView_sender);

            audioPlayerRx =(SimpleExoPlayerView) itemView.findViewById(R.id.audioplayer_rx);
            audioPlayerTx =(SimpleExoPlayerView) itemView.findViewById(R.id.audioplayer_tx);

            receiverMessageImage = (ImageView) itemView.findViewById(R.id.receiver_message_image);
            senderMessageImage = (ImageView) itemView.findViewById(R.id.sender_message_image);

            apRxCardView = (CardView) itemView.findViewById(R.id.ap_rx_cardview);
            apTxCardView = (CardView) itemView.findViewById(R.id.ap_tx_cardview);
            vpRxCardView = (CardView) itemView.findViewById(R.id.vp_rx_cardview);
            imageRxCardView = (CardView) itemView.findViewById(R.id.image_rx_cv);
            imageTxCardView = (CardView) itemView.findViewById(R.id.image_tx_cv);
            vpTxCardView = (CardView) itemView.findViewById(R.id.vp_tx_cardview);
        }
    }

    public void openAudioFolder(){
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/EmergencyAppAudio/");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "*/*");
        context.startActivity(intent);
    }

    /**
     * Same intent as openAudioFolder, aimed at the file folder.
     */
    public void openFileFolder(){
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/EmergencyAppFile/");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "*/*");
        context.startActivity(intent);
    }

    /**
     * Same intent, aimed at the photo folder that downloadPhoto writes into.
     */
    public void openPhotoFolder(){
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/EmergencyAppPhoto/");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "*/*");
        // Here a missing handler is logged rather than thrown, so a download-complete broadcast
        // through photoReceiver does not end in that exception.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i("OPENPHOTOFOLDER_", e.toString());
        }
    }

    /**
     * Same intent as openAudioFolder, aimed at the video folder.
     */
    public void openVideoFolder(){
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/EmergencyAppVideo/");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "*/*");
        context.startActivity(intent);
    }

}
