/*
 * Handles the result of resolving a pending dynamic link for the home activity. It reads several
 * query parameters from the link and handles each one independently, in a fixed order, so one link
 * can trigger more than one action. A video parameter opens a single-video screen. A first-message
 * parameter is split into a sender uid and an 8-character message key, which attach database
 * listeners when a contact slot is free. A sharer parameter records a join, and track and alert
 * parameters are split into a uid and a 5-character session id that open map screens. State is
 * read from and written to fields of the held activity and its shared preferences.
 */
package com.dorlevik.app.your1.oneview;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlevik.app.your1.AlertTrackerMap;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.TrackMeMap;
import com.dorlevik.app.your1.safetytv.STV_PlaySingleVideo_Activity;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Registered as a success callback, so it only runs once dynamic-link resolution has finished.
 */
class DynamicLinkListener implements OnSuccessListener<PendingDynamicLinkData> {

    /**
     * Supplies the context for intents and dialogs, and holds the preferences, database references
     * and contact fields that the branches below read and overwrite.
     */
    final Activity_OneViewHome activity;
    DynamicLinkListener(Activity_OneViewHome _activity) {
        activity = _activity;
    }

    /**
     * Each parameter check below is independent, so a link carrying both track and alert values
     * starts two map screens back to back.
     */
    @Override
    public void onSuccess(PendingDynamicLinkData data) {
        // Get dynamic link
        if (data != null) {
            Uri deepLink = data.getLink();
            String paramTrack = deepLink.getQueryParameter("trackme");
            String paramShared = deepLink.getQueryParameter("sharedby");
            String paramAlertTrack = deepLink.getQueryParameter("alerttrack");
            String paramMyCoordinates = deepLink.getQueryParameter("mycoordinates");
            String paramSosLink = deepLink.getQueryParameter("soslink");
            String paramFirstMsg = deepLink.getQueryParameter("firstmsg");
            String paramStvLink = deepLink.getQueryParameter("stvlink");

            if(paramStvLink == null){
                Log.i("DL_stvlink","null");
            }
            else{
                // The whole parameter value becomes the video title, with nothing trimmed from
                // either end.
                String videoTitle = paramStvLink.substring(0,paramStvLink.length());


                Intent intent = new Intent(activity, STV_PlaySingleVideo_Activity.class);

                intent.putExtra("videotitle",videoTitle);
                intent.putExtra("comingfrom","stvhome");

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }

            // The length guard keeps the substring offsets below from going negative; a value of
            // exactly 8 characters leaves an empty uid and ends in the retry toast further down.
            if (paramFirstMsg == null || paramFirstMsg.length() < 8) {
                Log.i("DL_firstMsg", "null");
            }
            else {
                // The last 8 characters are the message key, the rest is the sender's uid
                String rUid = paramFirstMsg.substring(0, paramFirstMsg.length() - 8);
                // For example, "u42XYZ12345" gives the sender uid "u42" and the message key
                // "XYZ12345".
                String messageKey = paramFirstMsg.substring(paramFirstMsg.length() - 8);
                activity.currentUserId = Activity_OneViewHome.prefs.getString("currentUserID", "");
                Log.i("DL_firstMsg1", rUid);
                Log.i("DL_firstMsg2", messageKey);
                if (rUid != null && !rUid.equals("") && messageKey != null && !messageKey.equals("")) {
                    activity.currentUserId = Activity_OneViewHome.prefs.getString("currentUserID", "");
                    // A user opening their own link is stopped here and asked to have the contact
                    // open it instead.
                    if (!rUid.equals(activity.currentUserId)) {


                        activity.autoSaveContact1 = Activity_OneViewHome.prefs.getString("autoSave", "");
                        activity.autoSaveContact2 = Activity_OneViewHome.prefs.getString("autoSave1", "");
                        activity.autoSaveContact3 = Activity_OneViewHome.prefs.getString("autoSave2", "");
                        activity.autoSaveContact4 = Activity_OneViewHome.prefs.getString("autoSave3", "");
                        activity.autoSaveContact5 = Activity_OneViewHome.prefs.getString("autoSave4", "");
                        activity.autoSaveContact6 = Activity_OneViewHome.prefs.getString("autoSave5", "");
                        // This proceeds when at least one of the six stored contact slots is
                        // empty; only when all six are filled does the user get the refusal
                        // dialog.
                        if(activity.autoSaveContact1.equals("")||activity.autoSaveContact2.equals("")||activity.autoSaveContact3.equals("")||
                                activity.autoSaveContact4.equals("")||activity.autoSaveContact5.equals("")||activity.autoSaveContact6.equals("")){

                            // The entry under the message key is removed first, then the message
                            // is read once, and a continuing listener is attached to the sender's
                            // record.
                            activity.userDatabase.child(messageKey).removeValue();
                            activity.databaseRef.child("SafetyAppMessages").child(rUid).child(messageKey).addListenerForSingleValueEvent(new MessageLookupListener(this, rUid, messageKey));
                            Log.i("DLUri_rUid", "here2");
                            PartnerLinkListener listener = new PartnerLinkListener(this, messageKey, rUid);
                            activity.userDatabase.child(rUid).addValueEventListener(listener);
                            // The continuing listener is kept on the activity, which replaces any
                            // listener stored there before.
                            activity.contactListener = listener;

                        }
                        else{
                            Dialog dialog = new Dialog(activity);
                            dialog.setContentView(R.layout.dialogpermissiondenied);
                            try {
                                // A failure in setting the transparent background is logged, and
                                // the dialog is still shown.
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                Log.i("BLUR_BACK", "Error" + e.toString());

                            }
                            dialog.setCancelable(true);
                            dialog.show();
                            TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                            TextView dialogText = dialog.findViewById(R.id.bodyTxt);
                            Button dialogDelete = dialog.findViewById(R.id.allowBtn);
                            // Only the explanation is shown; the allow button is hidden, so the
                            // dialog can only be dismissed.
                            dialogDelete.setVisibility(View.GONE);
                            dialogTitle.setText("Can't complete setup");
                            dialogText.setText("You have already added 6 emergency contacts, delete one to accept this request");
                        }

                    } else {
                        activity.showToast("Please ask your emergency contact to open this link");

                    }
                } else {
                    activity.showToast("Please open the link again or ask to send the link again");
                }
            }

            if (paramShared == null) {
                Log.i("DLUri_S", "null");
            } else {
                String sharedBy = paramShared.substring(0, paramShared.length());
                Log.i("DLUri_S1", sharedBy);
                // This uses whatever currentUserId the activity holds, which is refreshed from
                // preferences only when the first-message branch above ran.
                activity.userDatabase.child(sharedBy).child("joinedbylink").child(activity.currentUserId).setValue("joined");
            }
            if (paramSosLink == null || !paramSosLink.contains(",")) {
                Log.i("DLUri_sosLink", "null");
            } else {
                // The value is split at its first comma, so "a,b,c" gives "a" and "b,c"; the two
                // parts are only logged.
                String targetUid = paramSosLink.substring(0, paramSosLink.indexOf(","));
                String targetCompanionUid = paramSosLink.substring(paramSosLink.indexOf(",") + 1, paramSosLink.length());
                Log.i("DLUri_latitude", targetUid);
                Log.i("DLUri_longitude", targetCompanionUid);
            }

            if (paramMyCoordinates == null || !paramMyCoordinates.contains(",")) {
                Log.i("DLUri_coordinatesLink", "null");
            } else {
                // Split the same way as the SOS value; the coordinates are only logged and not
                // used further.
                String latitude = paramMyCoordinates.substring(0, paramMyCoordinates.indexOf(","));
                String longitude = paramMyCoordinates.substring(paramMyCoordinates.indexOf(",") + 1, paramMyCoordinates.length());
                Log.i("DLUri_latitude", latitude);
                Log.i("DLUri_longitude", longitude);
            }
            if (paramTrack == null || paramTrack.length() < 5) {
                Log.i("DLUri_Track", "null");
            } else {
                Log.i("DLUri_Track", paramTrack);
                // The last five characters are the session id, so "user1ab12c" gives the uid
                // "user1" and the session "ab12c"; a value of exactly five characters starts the
                // map with an empty uid.
                String refTrackUid = paramTrack.substring(0, paramTrack.length() -5);
                String sessionId = paramTrack.substring(paramTrack.length() - 5);
                Log.i("DLUri_TrackUID", refTrackUid);
                Log.i("DLUri_TrackSID", sessionId);
                Intent trackintent = new Intent(activity, TrackMeMap.class);
                trackintent .putExtra("refTrackUid", refTrackUid );
                trackintent .putExtra("sessionId", sessionId );
                activity.startActivity(trackintent);
            }

            if (paramAlertTrack == null || paramAlertTrack.length() < 5) {
                Log.i("DLUri_Alert", "null");
            } else {
                Log.i("DLUri_Track", paramAlertTrack);
                String refAlertTrackUid = paramAlertTrack.substring(0, paramAlertTrack.length() -5);
                // Same split as the track value, but the result goes to the alert map screen.
                String sessionId = paramAlertTrack.substring(paramAlertTrack.length() - 5 );
                Log.i("DLUri_TrackUID", refAlertTrackUid);
                Log.i("DLUri_TrackSID", sessionId);
                Intent trackintent = new Intent(activity, AlertTrackerMap.class);
                trackintent .putExtra("refTrackUid", refAlertTrackUid );
                trackintent .putExtra("sessionId", sessionId );
                activity.startActivity(trackintent);
            }

        } else {

            // A null result means there was no pending link to handle, so nothing else happens.
            Log.i("DLUri_Rx", "null");
        }
    }

}
