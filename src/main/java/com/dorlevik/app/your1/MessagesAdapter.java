/*
 * Binds chat messages to RecyclerView rows, where every row layout carries both a sender-side and
 * a receiver-side container for text, image, video and audio. onBindViewHolder hides all of them,
 * then shows the one matching the message type. It uses the sender side when the message's from ID
 * equals the current user ID stored in the My_numbers preferences, and the receiver side
 * otherwise. The context and preferences come from onCreateViewHolder, so binding and the download
 * and folder helpers depend on a holder having been created first. Video and audio rows each get a
 * new ExoPlayer that is released when the holder is bound again. A long press on an image
 * downloads it through DownloadManager, and a one-shot broadcast receiver opens the photo folder
 * when a download completes.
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>{

    /**
     * Holds only the player created by the most recent video or audio bind. Earlier players stay
     * reachable through the views they were attached to, which is how releasePlayer finds them.
     */
    SimpleExoPlayer player;
    private List<Messages> messages;
    Context context;
    SharedPreferences prefs;
    /**
     * Re-read from preferences on every bind, so a change to the stored user ID takes effect for
     * rows bound afterwards.
     */
    String currentUserId;
    /**
     * Replaced on every bind with a reference to the bound message sender's user record.
     */
    private com.google.firebase.database.DatabaseReference messagesRef;

    /**
     * Keeps the caller's list by reference, so the caller must notify the adapter after changing
     * it. The context and prefs fields stay null until onCreateViewHolder runs.
     */
    public MessagesAdapter(List<Messages> userMessagesList){
        try {
            this.messages = userMessagesList;
        }catch (Exception e){

        }
    }

    /**
     * Returns true only when both write and read external storage permissions are granted; if
     * either is missing it returns false.
     */
    private boolean hasStoragePermission(){
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED
                && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A recycled holder's player views may still hold the player from the previous message.
     * Releasing it frees that player's resources, and detaching it keeps the view from pointing at
     * a released player.
     */
    private void releasePlayer(SimpleExoPlayerView view) {
        if (view.getPlayer() != null) {
            view.getPlayer().release();
            view.setPlayer(null);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list as it is at the moment RecyclerView asks.
        return messages.size();
    }

    /**
     * Caches every view in the row layout once per inflation. The layout holds both sides of each
     * message kind, and binding decides which of them are visible.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView senderText, receiverText, senderTime, receiverTime;
        LinearLayout senderTextLayout, receiverTextLayout;
        SimpleExoPlayerView senderVideo, receiverVideo;
        SimpleExoPlayerView senderAudio, receiverAudio;
        ImageView senderImage, receiverImage;
        CardView senderAudioCard;
        CardView receiverAudioCard;
        CardView senderVideoCard;
        CardView receiverVideoCard;
        CardView senderImageCard;
        CardView receiverImageCard;

        public MessageViewHolder(View itemView) {

            super(itemView);

            senderText = (TextView) itemView.findViewById(R.id.sender_message_text);
            receiverText = (TextView) itemView.findViewById(R.id.receiver_message_text);
            senderTime = (TextView) itemView.findViewById(R.id.sender_message_text_time);
            receiverTime = (TextView) itemView.findViewById(R.id.receiver_message_text_time);
            receiverTextLayout = (LinearLayout) itemView.findViewById(R.id.receiver_message_text_layout);
            senderTextLayout = (LinearLayout) itemView.findViewById(R.id.sender_message_text_layout);
            receiverVideo = (SimpleExoPlayerView) itemView.findViewById(R.id.videoView_receiver);
            senderVideo = (SimpleExoPlayerView) itemView.findViewById(R.id.videoView_sender);
            receiverAudio = (SimpleExoPlayerView) itemView.findViewById(R.id.audioplayer_rx);
            senderAudio = (SimpleExoPlayerView) itemView.findViewById(R.id.audioplayer_tx);
            receiverImage = (ImageView) itemView.findViewById(R.id.receiver_message_image);
            senderImage = (ImageView) itemView.findViewById(R.id.sender_message_image);
            receiverAudioCard = (CardView) itemView.findViewById(R.id.ap_rx_cardview);
            senderAudioCard = (CardView) itemView.findViewById(R.id.ap_tx_cardview);
            receiverVideoCard = (CardView) itemView.findViewById(R.id.vp_rx_cardview);
            receiverImageCard = (CardView) itemView.findViewById(R.id.image_rx_cv);
            senderImageCard = (CardView) itemView.findViewById(R.id.image_tx_cv);
            senderVideoCard = (CardView) itemView.findViewById(R.id.vp_tx_cardview);

        }

    }
    /**
     * Runs on the first download-complete broadcast after it is registered, opens the audio
     * folder, then unregisters itself, so it fires once per registration. It uses the outer
     * context field because the callback's own parameter shadows it.
     */
    BroadcastReceiver audioDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openAudioFolder();
            MessagesAdapter.this.context.unregisterReceiver(audioDownloadReceiver);
        }
    };

    /**
     * Registered by downloadPhoto. It opens the photo folder when a download finishes and then
     * unregisters itself, so the next download can register it again.
     */
    BroadcastReceiver photoDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openPhotoFolder();
            MessagesAdapter.this.context.unregisterReceiver(photoDownloadReceiver);
        }
    };

    /**
     * Same one-shot pattern as the other receivers, opening the file folder.
     */
    BroadcastReceiver fileDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openFileFolder();
            MessagesAdapter.this.context.unregisterReceiver(fileDownloadReceiver);
        }
    };

    /**
     * Same one-shot pattern, opening the video folder.
     */
    BroadcastReceiver videoDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openVideoFolder();
            MessagesAdapter.this.context.unregisterReceiver(videoDownloadReceiver);
        }
    };

    //initializing the download procedure of the photo to permanent storage area
    public void downloadPhoto(String photoUrl) {

        // The file name is built from the current time. MMMddyyyy gives the month abbreviation in
        // the default locale, a two-digit day and the four-digit year. hhmma gives the 12-hour
        // hour, the minute and the AM/PM marker, so names have minute resolution.
        Calendar calendar = Calendar.getInstance();
        String displayStampFormat = "MMMddyyyy";
        String displayStampFormat1 = "hhmma";

        SimpleDateFormat displayFormat = new SimpleDateFormat(displayStampFormat);
        SimpleDateFormat displayFormat1 = new SimpleDateFormat(displayStampFormat1);
        String date = displayFormat.format(calendar.getTime());
        String date1 = displayFormat1.format(calendar.getTime());

        // Creates the EmergencyAppPhoto folder at the external storage root if it is missing; it
        // is the same public folder name the request below saves into.
        File direct = new File(Environment.getExternalStorageDirectory() + "/EmergencyAppPhoto");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(photoUrl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        // The download may use Wi-Fi or mobile data but not while roaming. The title appears in
        // the system download notification, and the file is saved as EA_ followed by the date, an
        // underscore, the time and .jpg under the public EmergencyAppPhoto folder.
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI |
                        DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Emergency Photo")
                .setDescription("")
                .setDestinationInExternalPublicDir("/EmergencyAppPhoto", "EA_"+date+"_"+date1+".jpg");

        mgr.enqueue(request);
        // Registered after enqueueing. The receiver unregisters itself on the first completion
        // broadcast it receives.
        context.registerReceiver(photoDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    //displaying the messages at the receiver and the sender ends
    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        Log.i("HELLO", "here onBindViewHolder");
        // Any exception while binding falls to the outer catch, which hides the row so the
        // exception does not leave onBindViewHolder.
        try {
            // Made visible again because a recycled row may have been hidden by an earlier failed
            // bind.
            holder.itemView.setVisibility(View.VISIBLE);
            // Releasing all four players first means a recycled row never keeps playing or holding
            // the media of the message it showed before, whatever type the new message has.
            releasePlayer(holder.senderVideo);
            releasePlayer(holder.receiverVideo);
            releasePlayer(holder.senderAudio);
            releasePlayer(holder.receiverAudio);
            currentUserId = prefs.getString("currentUserID", "");

            // This local shadows the messages field, so the field is reached through
            // this.messages.
            final Messages messages = this.messages.get(position);
            // One-element arrays let the anonymous listeners below read values that the
            // asynchronous name lookup fills in later.
            final String[] displayName = {"default_name"};
            final String fromUserID = messages.getFrom();
            final String toUserId = messages.getTouid();
            final String fromMessageType = messages.getType();
            final String[] displayImage = {"default_image"};

            Log.i("HELLO", "here onBindViewHolder 1");

            // Points at the sender's record under EAPPUserDatabase, the node the name lookup below
            // reads.
            this.messagesRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(fromUserID);

            com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                    .child("EAPPUserDatabase").child(fromUserID);

            com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                    .child("Messages");

            // Reads the sender's record once, asynchronously. If the name child is missing,
            // getValue returns null and toString throws, so the catch falls back to Safety App
            // User. Until the callback arrives, an image tap passes default_name as the user name.
            messagesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot b1) {
                    try{
                        displayName[0] = b1.child("name").getValue().toString();
                    }catch (Exception e){
                        displayName[0] = "Safety App User";
                    }
                }
                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError error) {
                }
            });

            // Android's Log throws on a null message, so a message without a to ID ends in the
            // outer catch and its row is hidden.
            Log.i("CHATS_0", toUserId);
            Log.i("CHATS_1", fromUserID);

            // Each type branch first hides all eight containers, because the holder may last have
            // shown a different type or side. It then makes one of them visible.
            if (fromMessageType.equals("text")){
                holder.receiverVideoCard.setVisibility(View.GONE);
                holder.senderVideoCard.setVisibility(View.GONE);
                holder.receiverAudioCard.setVisibility(View.GONE);
                holder.senderAudioCard.setVisibility(View.GONE);
                holder.senderImageCard.setVisibility(View.GONE);
                holder.receiverImageCard.setVisibility(View.GONE);
                holder.receiverTextLayout.setVisibility(View.GONE);
                holder.senderTextLayout.setVisibility(View.GONE);

                // Messages whose from ID matches the stored current user ID go on the sender side;
                // every other message goes on the receiver side.
                if (fromUserID.equals(currentUserId)){
                    Log.i("MESSAGEADP_", "here");
                    holder.senderTextLayout.setVisibility(View.VISIBLE);
                    holder.senderText.setVisibility(View.VISIBLE);
                    holder.senderText.setText(messages.getMessage());
                    try {
                        // If reading or setting the timestamp fails, the time field shows error
                        // instead of the whole row being hidden.
                        holder.senderTime.setText(messages.getTimestamp());
                    }catch (Exception e){
                        holder.senderTime.setText("error");
                    }
                } else {
                    holder.receiverTextLayout.setVisibility(View.VISIBLE);
                    holder.receiverText.setVisibility(View.VISIBLE);
                    holder.receiverText.setText(messages.getMessage());
                    try {
                        holder.receiverTime.setText(messages.getTimestamp());
                    }catch (Exception e){
                        holder.receiverTime.setText("error");
                    }

                }

            } else if (fromMessageType.equals("image")){
                holder.receiverVideoCard.setVisibility(View.GONE);
                holder.senderVideoCard.setVisibility(View.GONE);
                holder.receiverAudioCard.setVisibility(View.GONE);
                holder.senderAudioCard.setVisibility(View.GONE);
                holder.senderImageCard.setVisibility(View.GONE);
                holder.receiverImageCard.setVisibility(View.GONE);
                holder.receiverTextLayout.setVisibility(View.GONE);
                holder.senderTextLayout.setVisibility(View.GONE);
                if (fromUserID.equals(currentUserId)){

                    holder.senderImageCard.setVisibility(View.VISIBLE);
                    holder.senderImage.setVisibility(View.VISIBLE);
                    // For image messages the message field holds the image URL, which Picasso
                    // loads into the image view asynchronously.
                    Picasso.get().load(messages.getMessage()).into(holder.senderImage);

                    // A tap opens ImageViewMessage with the image URL, the sender ID, the sender
                    // name as known at tap time, and the image placeholder.
                    holder.senderImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //sending the photo details to view in a full screen
                            Intent fullImageIntent = new Intent(context, ImageViewMessage.class);
                            Bundle bundleImage = new Bundle();

                            bundleImage.putString("ImageURL", messages.getMessage());
                            bundleImage.putString("visit_user_id", fromUserID);
                            bundleImage.putString("visit_user_name", displayName[0]);
                            bundleImage.putString("visit_image", displayImage[0]);
                            fullImageIntent.putExtras(bundleImage);
                            context.startActivity(fullImageIntent);

                        }
                    });

                    // On API levels above 22, storage access is a runtime grant, so the photo is
                    // downloaded only if both permissions are already held; otherwise nothing
                    // happens. Returning true consumes the long press so that no click follows it.
                    holder.senderImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View seler) {

                            //above Android 5.1 the photo is only downloaded when the storage permissions are granted
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (hasStoragePermission()) {
                                    downloadPhoto(messages.getMessage());
                                }
                            } else {
                                downloadPhoto(messages.getMessage());
                            }

                            return true;
                        }

                    });

                } else{

                    holder.receiverImageCard.setVisibility(View.VISIBLE);
                    holder.receiverImage.setVisibility(View.VISIBLE);
                    Picasso.get().load(messages.getMessage()).into(holder.receiverImage);

                    // Receiver-side copy of the tap handler. It passes the sender's ID and name,
                    // not the current user's.
                    holder.receiverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //sending the photo details to view in a full screen from the receiver end
                            Intent fullImageIntent = new Intent(context, ImageViewMessage.class);
                            Bundle bundleImage = new Bundle();

                            bundleImage.putString("ImageURL", messages.getMessage());
                            bundleImage.putString("visit_user_id", fromUserID);
                            bundleImage.putString("visit_user_name", displayName[0]);
                            bundleImage.putString("visit_image", displayImage[0]);
                            fullImageIntent.putExtras(bundleImage);
                            context.startActivity(fullImageIntent);
                        }
                    });

                    // Receiver-side long press, with the same permission rule as the sender side.
                    holder.receiverImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View seler) {

                            //above Android 5.1 the photo is only downloaded when the storage permissions are granted
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (hasStoragePermission()) {
                                    downloadPhoto(messages.getMessage());
                                }
                            }else{
                                downloadPhoto(messages.getMessage());
                            }
                            return true;
                        }

                    });
                }
            } else if (fromMessageType.equals("video")){
                holder.receiverVideoCard.setVisibility(View.GONE);
                holder.senderVideoCard.setVisibility(View.GONE);
                holder.receiverAudioCard.setVisibility(View.GONE);
                holder.senderAudioCard.setVisibility(View.GONE);
                holder.senderImageCard.setVisibility(View.GONE);
                holder.receiverImageCard.setVisibility(View.GONE);
                holder.receiverTextLayout.setVisibility(View.GONE);
                holder.senderTextLayout.setVisibility(View.GONE);
                if (fromUserID.equals(currentUserId)){
                    holder.senderVideoCard.setVisibility(View.VISIBLE);
                    holder.senderVideo.setVisibility(View.VISIBLE);
                    String feedVideos = messages.getMessage();
                    // Builds a fresh player for this row. It uses adaptive track selection driven
                    // by a bandwidth meter, an HTTP data source with exoplayer_video as the user
                    // agent, and default extractors for progressive media at the message URL.
                    // prepare starts loading, but play-when-ready is not set here, so playback
                    // waits for the player's controls.
                    try {
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
                        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
                        // Overwrites the shared player field. The previous instance stays attached
                        // to its own view until that holder is rebound and releasePlayer frees it.
                        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                        Uri uri = Uri.parse(feedVideos);
                        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
                        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                        holder.senderVideo.setPlayer(player);
                        player.prepare(mediaSource);
                    } catch (Exception e){
                        // A failure while building or preparing the player is only logged, and the
                        // card stays visible.
                        Log.i("STVPLAYVIDEO_", e.toString());
                    }
                } else{
                    // Receiver-side video uses the same pipeline, attached to the receiver player
                    // view.
                    holder.receiverVideoCard.setVisibility(View.VISIBLE);
                    holder.receiverVideo.setVisibility(View.VISIBLE);
                    String feedVideos = messages.getMessage();
                    try {
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
                        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
                        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                        Uri uri = Uri.parse(feedVideos);
                        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
                        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                        holder.receiverVideo.setPlayer(player);
                        player.prepare(mediaSource);
                    } catch (Exception e){
                        Log.i("STVPLAYVIDEO_", e.toString());
                    }
                }
            } else if (fromMessageType.equals("audio")){
                holder.receiverVideoCard.setVisibility(View.GONE);
                holder.senderVideoCard.setVisibility(View.GONE);
                holder.receiverAudioCard.setVisibility(View.GONE);
                holder.senderAudioCard.setVisibility(View.GONE);
                holder.senderImageCard.setVisibility(View.GONE);
                holder.receiverImageCard.setVisibility(View.GONE);
                holder.receiverTextLayout.setVisibility(View.GONE);
                holder.senderTextLayout.setVisibility(View.GONE);

                if (fromUserID.equals(currentUserId)){

                    holder.senderAudioCard.setVisibility(View.VISIBLE);
                    holder.senderAudio.setVisibility(View.VISIBLE);
                    String feedVideos = messages.getMessage();
                    // Audio uses the same ExoPlayer pipeline as video, because the default
                    // extractors detect the container format from the stream; only the target view
                    // differs.
                    try {
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
                        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
                        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                        Uri uri = Uri.parse(feedVideos);
                        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
                        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                        holder.senderAudio.setPlayer(player);
                        player.prepare(mediaSource);
                    } catch (Exception e){
                        Log.i("STVPLAYVIDEO_", e.toString());
                    }

                }else{

                    // Receiver-side audio player, built the same way and attached to the receiver
                    // audio view.
                    holder.receiverAudioCard.setVisibility(View.VISIBLE);
                    holder.receiverAudio.setVisibility(View.VISIBLE);
                    String feedVideos = messages.getMessage();
                    try {
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
                        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
                        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                        Uri uri = Uri.parse(feedVideos);
                        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
                        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                        holder.receiverAudio.setPlayer(player);
                        player.prepare(mediaSource);
                    } catch (Exception e){
                        Log.i("STVPLAYVIDEO_", e.toString());
                    }

                }
            }
        }
        catch(Exception e){
            try {
                // A failure while hiding the row is also swallowed, so no exception leaves the
                // bind.
                holder.itemView.setVisibility(View.GONE);
            } catch(Exception e1){
            }
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent so layout parameters apply, but not attached, because
        // RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_messages_layout, parent, false);
        // The adapter's context and preferences are taken from the parent and refreshed on each
        // holder creation. Binding relies on them, and RecyclerView always creates a holder before
        // binding it.
        context = parent.getContext();
        prefs = context.getSharedPreferences("My_numbers", context.MODE_PRIVATE);

        Log.i("HELLO", "here onCreateViewHolder");
        return new MessageViewHolder(v);

    }


    /**
     * Asks any app that can view the folder path with any MIME type to open the audio folder. The
     * Uri is parsed from the plain path string, so it has no file scheme.
     */
    public void openAudioFolder() {
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/EmergencyAppAudio/");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "*/*");
        context.startActivity(intent);
    }

    public void openFileFolder() {
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/EmergencyAppFile/");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "*/*");
        context.startActivity(intent);
    }

    /**
     * Unlike the audio, file and video openers, this one catches ActivityNotFoundException and
     * only logs it when no app can view the folder.
     */
    public void openPhotoFolder() {
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/EmergencyAppPhoto/");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "*/*");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i("OPENPHOTOFOLDER_", e.toString());
        }
    }

    public void openVideoFolder() {
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/EmergencyAppVideo/");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "*/*");
        context.startActivity(intent);
    }

}
