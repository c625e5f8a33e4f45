/*
 * Shows the signed-in user's notification list from EAPPNotifications/<userId> through a
 * FirebaseRecyclerAdapter and lets the user act on each entry. Each bound row watches its Details
 * child. The child's type picks one card (locate, help request, volunteer response, broadcast, app
 * notification or group broadcast) and wires that card's buttons to database writes, phone calls
 * or other screens. loadPrefsAndRefs must run before loadNotifications, which replaces the adapter
 * on every call. Per-holder listeners are kept in boundHolders so a reload or onDestroyView can
 * detach them. Accepting a help request writes both users' rows and hands the chat message to
 * VolunteerMessageTask on a background thread.
 */
package com.dorlevik.app.your1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The no-argument constructor leaves context null, and onAttach, which runs before onCreateView,
 * then fills it. Every service lookup, the layout manager and loadPrefsAndRefs read that field.
 */
public class HistoryNotification extends Fragment {

    /**
     * Its adapter is replaced on each loadNotifications.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced on each loadNotifications. The old one is stopped first, so its query stops
     * delivering rows.
     */
    FirebaseRecyclerAdapter<Contacts, NotificationViewHolder> adapter;
    /**
     * Opened from the My_numbers file in loadPrefsAndRefs. It is read for currentUserID, yourName
     * and lastOpenNoti.
     */
    SharedPreferences prefs;
    /**
     * Re-read from prefs in loadNotifications and on every bind. An empty value means no query is
     * built and no Details listener is attached.
     */
    String currentUserId;
    LinearLayoutManager layoutManager;
    com.google.firebase.database.DatabaseReference notificationsRef, rootRef;
    SwipeRefreshLayout refreshLayout;
    /**
     * These fields are shared by every row rather than held per holder. Each bind resets them to
     * empty strings and fills only the keys present in that row's Details. Row buttons put their
     * own row's ids back into the fields (useRow) when tapped.
     */
    String type,title,body,status,fromId,toId,time,date,sentTime,pushId,msgType;
    /**
     * Any exception counts as offline. A network type for which getNetworkInfo gives no result,
     * such as mobile on a Wi-Fi-only device, is skipped. Only a CONNECTED state on mobile or Wi-Fi returns
     * true.
     */
    public boolean isNetworkConnected(){
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED));
        }catch (Exception e){return false;}
    }
    /** Puts the tapped row's own ids back in the shared fields (they hold the last-bound row's) before its button acts. */
    void useRow(com.google.firebase.database.DataSnapshot row) {
        // A row missing a key yields an empty id, and the button handlers' empty checks then skip
        // the writes that need it. Only from, to and pushid are restored; the other shared fields
        // keep what the most recent bind left in them.
        fromId = row.hasChild("from") ? row.child("from").getValue().toString() : "";
        toId = row.hasChild("to") ? row.child("to").getValue().toString() : "";
        pushId = row.hasChild("pushid") ? row.child("pushid").getValue().toString() : "";
    }

    /**
     * Empties the passed map in place.
     */
    public void clearMap(HashMap<String, Object> map){map.clear();}
    /**
     * Shown when the view is created. It is hidden by the first Details callback, by onDataChanged
     * when the adapter is empty, or by the insert observer.
     */
    AVLoadingIndicatorView loadingIndicator;

    Context context;
    /**
     * System services, prefs, dialogs and image loading all go through this stored context, not
     * the fragment's attached one unless none was passed in. It must therefore stay usable for as long as this fragment's
     * rows can be tapped.
     */
    public HistoryNotification(Context context){
        this.context=context;
    }
    /**
     * Leaves context null; onAttach fills it before onCreateView reads it.
     */
    public HistoryNotification(){
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(this.context==null){this.context=context;}
    }

    /**
     * Must run before loadNotifications, shareLocation and any accept tap, because these read
     * prefs, currentUserId, notificationsRef or rootRef. A missing currentUserID key reads as an
     * empty string, and loadNotifications then builds nothing.
     */
    public void loadPrefsAndRefs(){
        prefs=context.getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        currentUserId=prefs.getString("currentUserID","");
        // The database root. VolunteerMessageTask and MessageWrittenListener write through it, so
        // it must be set before a help request is accepted.
        rootRef= com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPSGNNotifications");
        // Each user's rows sit under this as <userId>/<pushKey>, with the card data in a Details
        // child.
        notificationsRef=com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications");
    }
    /**
     * Checked at tap time rather than cached, so a grant or revoke made in settings takes effect
     * on the next call attempt.
     */
    private boolean hasCallPermission() {return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;}

    /**
     * Request code 502 is the one onRequestPermissionsResult handles. Because the fragment's own
     * requestPermissions is used, the answer comes back to this fragment rather than to the
     * activity.
     */
    private void requestCallPermission() {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 502);
    }
    /**
     * Does nothing for a null or empty number. When runtime permission is needed and missing, it
     * only asks for CALL_PHONE and returns, so the user must tap again after granting. Any failure
     * to start the call activity is swallowed. A number such as 5551234 becomes the URI
     * tel:5551234.
     */
    public void callNumber(String number){
        if(number!=null){
            if(!number.equals("")){
                // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and up, where CALL_PHONE is
                // granted at run time. Below that it is granted at install time, and the else
                // branch calls directly.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (hasCallPermission()) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("tel:" + number));
                            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                        }catch (Exception e){
                        }
                    }else{
                        requestCallPermission();
                    }
                }else{
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:" + number));
                        startActivity(intent);
                    }catch (Exception e){
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 502: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                }else{
                    // True after a plain denial. It is false once the user has chosen not to be
                    // asked again, which leaves the app's settings page as the only place to grant
                    // it.
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {
                        final Dialog dialog = new Dialog(context);
                        dialog.setContentView(R.layout.dialogpermissiondenied);
                        // Clears the window background behind the dialog layout; a failure is only
                        // logged.
                        try{dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);} catch (Exception e) {Log.i("BLUR_BACK", "Error" + e);}
                        // Not cancelable, so back presses and outside touches don't close it; only
                        // Allow does.
                        dialog.setCancelable(false);
                        TextView body = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allow = (Button) dialog.findViewById(R.id.allowBtn);
                        body.setText("Safety App needs Call permission to call the Safety App User");
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {@Override public void onDismiss(DialogInterface dialog) {}});
                        allow.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v){
                                dialog.dismiss();
                                // Asks again with the same code, so the answer returns through
                                // this method.
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 502);
                            }
                        });
                        dialog.show();
                    } else {
                        final Dialog dialog = new Dialog(context);
                        dialog.setContentView(R.layout.dialogpermissiondenied);
                        try{dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);} catch (Exception e) {Log.i("BLUR_BACK", "Error" + e);}
                        dialog.setCancelable(false);
                        TextView body = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allow = (Button) dialog.findViewById(R.id.allowBtn);
                        // Same dialog with added steps, since from this branch the permission can
                        // only be turned on in the app's settings.
                        body.setText("Safety App needs Call permission to call the Safety App User"+"\n\n"+"To continue, press ALLOW, go to \"Permissions\" and allow Call permission");
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {@Override public void onDismiss(DialogInterface dialog) {}});
                        allow.setOnClickListener(new View.OnClickListener() {
                            // Uri.fromParts with scheme package and this app's package name points
                            // the settings intent at this app's own details page.
                            @Override public void onClick(View v) {dialog.dismiss();startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null)));}
                        });
                        dialog.show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Help-request counters, reset on every bind and before every accept. Each sentListener keeps
     * and shows its own.
     */
    int acceptedCount=0,totalCount=0;

    /**
     * Order matters. loadPrefsAndRefs sets the prefs and notificationsRef that loadNotifications
     * needs, and showLoading must come after the indicator is found. The indicator stays up until
     * a Details callback, onDataChanged on an empty list, or the insert observer hides it.
     * removeSentListener drops a counter listener left from an earlier view of this fragment
     * before the list loads again.
     */
    @SuppressLint("SimpleDateFormat")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_history_notification, container, false);
      loadPrefsAndRefs();
      refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
      loadingIndicator=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
      recyclerView=(RecyclerView)view.findViewById(R.id.chats_list);
      recyclerView.setNestedScrollingEnabled(false);
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
      layoutManager= new LinearLayoutManager(context);
      // Reverse layout with stack-from-end draws the adapter's last item at the top. The row
      // latest in the sentTime order is therefore listed first.
      layoutManager.setReverseLayout(true);
      layoutManager.setStackFromEnd(true);
      recyclerView.setLayoutManager(layoutManager);
      showLoading();
      // Dark backdrop for the pull-to-refresh circle; the three colors set below cycle in its
      // arrow.
      int colorhist = Color.parseColor("#121212");
      refreshLayout.setProgressBackgroundColorSchemeColor(colorhist);
// setting colors for progress indicator
      refreshLayout.setColorSchemeColors(Color.parseColor("#f1f1f1"), Color.parseColor("#e70127"), Color.parseColor("#fcb70b"));
      removeSentListener();
      loadNotifications();

      refreshLayout.setRefreshing(false);

    return view;
  }
    /**
     * Removes the fragment-level counter listener, which is null until a help-request row has
     * bound; any exception is swallowed. The same listener object is also held by its holder, so
     * detachRows can remove it as well.
     */
    public void removeSentListener(){
        try{
            if(sentListener!=null){
                sentRef.removeEventListener(sentListener);
            }
        }catch (Exception e){}
    }
    /**
     * Not reset by a bind. groupId keeps an earlier row's value when a grpbroadcast row lacks
     * groupid, and groupImage holds the last image URL loaded.
     */
    String lastMsgSent,groupId,groupImage;
    /**
     * The most recently attached help-request counter and its path. Each help-request bind
     * overwrites both, so older counters are reachable only through their holders.
     */
    com.google.firebase.database.ChildEventListener sentListener;
    com.google.firebase.database.DatabaseReference sentRef;
    /** Detaches the help-request counter this holder attached on an earlier bind. */
    private void detachSent(NotificationViewHolder holder){
        if(holder.sentListener!=null){holder.sentRef.removeEventListener(holder.sentListener);holder.sentListener=null;}
    }
    /** Holders whose Details and counter listeners are attached, so they can be detached later. */
    java.util.Set<NotificationViewHolder> boundHolders=new java.util.HashSet<>();
    /** Detaches the Details and counter listeners of every bound row. */
    private void detachRows(){
        // Removes listeners through each holder's own refs, so rows bound by an earlier adapter
        // are detached too. Clearing the set means each holder joins it again on its next bind.
        for(NotificationViewHolder h:boundHolders){
            if(h.detailsListener!=null){h.detailsRef.removeEventListener(h.detailsListener);h.detailsListener=null;}
            detachSent(h);
        }
        boundHolders.clear();
    }
    /**
     * At the accept site, fromId is the accepting user and toId the requester.
     * AsyncTask.execute(Runnable) runs the task on the shared serial executor, off the main
     * thread.
     */
    public void sendAcceptMessage(String fromId,String toId){
        AsyncTask.execute(new VolunteerMessageTask(this, fromId, toId));
    }
    /**
     * Builds one entry and writes it with setValue at EAPPChatNotifications/<toId>/<msgKey>,
     * replacing whatever that key held. Type is always volunteer, and msgTitle carries the sender
     * name. The write is queued on the serial executor, so when shareLocation calls this, it runs
     * after the calling task finishes.
     */
    public void sendChatMessage(String fromId,String toId, String msgKey, String msgType, String senderName, String msgHolder, String time, String date){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> messageTextBody = new HashMap<>();
                messageTextBody.put("from", fromId);
                messageTextBody.put("type", "volunteer");
                messageTextBody.put("msgType", msgType);
                messageTextBody.put("msgTitle", senderName);
                messageTextBody.put("msgBody", msgHolder);
                messageTextBody.put("timeStr", time);
                messageTextBody.put("dateStr", date);
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(toId).child(msgKey).setValue(messageTextBody);
            }
        });
    }
    /**
     * Sends the given user a chat entry saying the location was shared. It is signed with the
     * stored yourName, or with Your emergency contact when that pref is missing or empty. push()
     * only makes a fresh key under EAPPNotifications/<to> and writes nothing there; the key
     * becomes the chat entry's id.
     */
    public void shareLocation(String to){
        AsyncTask.execute(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                final Calendar calendar = Calendar.getInstance();
                // Date as dd MMM yyyy and 24-hour time such as 14:05, both in the default locale.
                String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
                String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
                String msgKey = rootRef.child("EAPPNotifications").child(to).push().getKey();
                String senderName="Your emergency contact",senderName2=prefs.getString("yourName","");
                if(senderName2!=null){if (!senderName2.equals("")) {senderName = senderName2;}}
                String sentTime = String.valueOf(System.currentTimeMillis());
                HashMap<String, Object> senttimemap = new HashMap<>();
                senttimemap.put("sentTime", sentTime);
                sendChatMessage(currentUserId,to, msgKey, "text", senderName, "has shared their location", time, date);
            }
        });
    }

    /**
     * Both this and hideLoading need the indicator that onCreateView finds.
     */
    public void showLoading(){
        this.loadingIndicator.show();
    }
    public void hideLoading(){
        this.loadingIndicator.hide();
    }

    /**
     * Parses time and date together as HH:mm dd MMM yyyy in the default locale and shows the age
     * in the first unit under its limit. Example: stamped 10:00 and viewed 10:45 the same day
     * gives 2700 seconds, not under 60, then 45 minutes, under 60, so it shows 45 min. A just-sent
     * row shows 0 to 59 sec, since the stamp has only minute precision. Any parse failure shows
     * the raw time and date on two lines.
     */
    public void showTimeAgo(String timeStr, String dateStr, TextView textView){
        String timeDate = timeStr + " " + dateStr;
        try {
            Date oldTime;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd MMM yyyy");
            oldTime = sdf.parse(timeDate);
            Date currentTime = new Date();
            // Each count is a whole unit truncated toward zero from the same difference, so 119
            // seconds counts as 1 minute.
            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(currentTime.getTime() - oldTime.getTime());
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTime.getTime() - oldTime.getTime());
            long diffHours = TimeUnit.MILLISECONDS.toHours(currentTime.getTime() - oldTime.getTime());
            long diffDays = TimeUnit.MILLISECONDS.toDays(currentTime.getTime() - oldTime.getTime());
            String message;
            if (diffSeconds < 60) {
                message = diffSeconds + " sec";
            } else if (diffMinutes < 60) {
                message = diffMinutes + " min";
            } else if (diffHours < 24) {
                message = diffHours + " hrs";
            } else {
                // Past a day the count is paired with the stored date on a second line, e.g. 3
                // days and then the date.
                message = diffDays + " days" + "\n" + dateStr;
            }
            textView.setText(message);
        }catch (Exception e){
            textView.setText(timeStr + "\n" + dateStr);
        }
    }

  /**
   * When no user id is stored it does nothing, and the indicator stays up. Otherwise it detaches
   * every row listener and stops the old adapter before building a new one, so callbacks from old
   * rows stop updating their holders. Called from onCreateView and after each help-request accept.
   */
  public void loadNotifications(){
      currentUserId=prefs.getString("currentUserID","");
      if(currentUserId!=null){
          if(!currentUserId.equals("")){
              com.firebase.ui.database.FirebaseRecyclerOptions.Builder<Contacts> optionsBuilder = new com.firebase.ui.database.FirebaseRecyclerOptions.Builder<>();
              // Orders by the row-level sentTime child, which an accept rewrites on both users'
              // rows. The Details child carries its own lowercase senttime, which the bind
              // compares with lastOpenNoti.
              optionsBuilder.setQuery(notificationsRef.child(currentUserId).orderByChild("sentTime"),Contacts.class);
              com.firebase.ui.database.FirebaseRecyclerOptions<Contacts> options = optionsBuilder.build();
              detachRows();
              if(adapter!=null){adapter.stopListening();}
              // The parsed model is ignored; every card reads its Details snapshot instead.
              adapter = new FirebaseRecyclerAdapter<Contacts, NotificationViewHolder>(options) {
                  @SuppressLint("SetTextI18n")
                  @Override
                  protected void onBindViewHolder(final com.dorlevik.app.your1.HistoryNotification.NotificationViewHolder holder, final int position, Contacts model) {
                      // This row's push key. It addresses the row's Details child and is the key
                      // deleted when Details has no type.
                      final String pushIdlocal=getRef(position).getKey();
                      Log.i("NOTIFI_",pushIdlocal);
                      type="";title="";body="";status="";fromId="";toId="";time="";date="";sentTime="";pushId="";msgType="";acceptedCount=0;totalCount=0;
                      // Hides every card before the Details callback picks one, so a recycled
                      // holder doesn't show its previous row's card while the new data loads.
                      holder.hideLocate();holder.hideVolunteerResponse();holder.hideHelpRequest();holder.hideBroadcast();holder.hideAppNotification();holder.hideGroupBroadcast();holder.hideGroupRequest();
                      // A recycled holder still carries the listeners of the row it showed before.
                      // Removing them stops that row's updates from redrawing this one.
                      if(holder.detailsListener!=null){holder.detailsRef.removeEventListener(holder.detailsListener);holder.detailsListener=null;}
                      detachSent(holder);
                      // Recorded so detachRows can reach this holder's listeners. The Set ignores
                      // repeats when a holder is bound again.
                      boundHolders.add(holder);
                      long lastOpenNoti=System.currentTimeMillis();
                      // The stored open time, or the bind time when none is stored. It is captured
                      // once per bind, so later Details callbacks compare against the same value.
                      final String lastOpenNotice=prefs.getString("lastOpenNoti", String.valueOf(lastOpenNoti));
                      currentUserId=prefs.getString("currentUserID","");
                      if(currentUserId!=null){
                          if(!currentUserId.equals("")){
                              // Keyed on the adapter's row key, not on pushid from Details; only
                              // the button writes use pushid.
                              holder.detailsRef=notificationsRef.child(currentUserId).child(pushIdlocal).child("Details");
                              // Fires once with the current Details and again on each change. Each
                              // firing reruns the branch below, which resets the card text and
                              // replaces the card's click listeners.
                              holder.detailsListener=holder.detailsRef.addValueEventListener(new ValueEventListener() {
                                  @Override
                                  public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {}

                                  @Override
                                  public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                      // The first callback from any row hides the indicator; later
                                      // calls repeat it without effect.
                                      hideLoading();
                                      // A Details node without senttime gets no card at all, since
                                      // the bind already hid them all.
                                      if(dataSnapshot.hasChild("senttime")){
                                          String sentTime=dataSnapshot.child("senttime").getValue().toString();
                                          Log.i("RN_10","sentTime: "+sentTime);
                                          Log.i("RN_11","lastOpenNoti: "+lastOpenNotice);
                                          // Rows sent after the stored open time stay hidden,
                                          // while equal or older ones are shown. With lastOpenNoti
                                          // 5000, a row with senttime 6000 is hidden and one with
                                          // 5000 is shown. Both values are parsed as numbers, not
                                          // compared as text.
                                          if(Double.valueOf(sentTime)>Double.valueOf(lastOpenNotice)){
                                              Log.i("RN__01","HIDE");
                                              holder.hideLocate();holder.hideHelpRequest();holder.hideHelpRequest();holder.hideBroadcast();holder.hideAppNotification();
                                          }
                                          else{Log.i("RN__01","SHOW");
                                              // A type outside the six handled below leaves every
                                              // card hidden; a missing type deletes the row
                                              // instead.
                                              if(dataSnapshot.hasChild("type")){
                                                  type=dataSnapshot.child("type").getValue().toString();
                                                  if(type.equals("locaterequest")){
                                                      holder.showLocate();holder.hideAppNotification();holder.hideBroadcast();holder.hideGroupBroadcast();holder.hideGroupRequest();holder.hideHelpRequest();holder.hideVolunteerResponse();
                                                      if(dataSnapshot.hasChild("from")){fromId=dataSnapshot.child("from").getValue().toString();}
                                                      if(dataSnapshot.hasChild("to")){toId=dataSnapshot.child("to").getValue().toString();}
                                                      if(dataSnapshot.hasChild("body")){body=dataSnapshot.child("body").getValue().toString();}
                                                      if(dataSnapshot.hasChild("time")){time=dataSnapshot.child("time").getValue().toString();}
                                                      if(dataSnapshot.hasChild("date")){date=dataSnapshot.child("date").getValue().toString();}
                                                      if(dataSnapshot.hasChild("pushid")){pushId=dataSnapshot.child("pushid").getValue().toString();}
                                                      // Bold title and time, with the app notification
                                                      // body's current typeface as the base.
                                                      holder.locateTitle.setTypeface(holder.appNotifBody.getTypeface(), Typeface.BOLD);
                                                      holder.locateTime.setTypeface(holder.appNotifBody.getTypeface(), Typeface.BOLD);
                                                      holder.locateTitle.setText(body);
                                                      // Raw stored time, then the date on a second line;
                                                      // locate cards don't use showTimeAgo.
                                                      holder.locateTime.setText(time+"\n"+date);
                                                      // Tapping the row hides the card on this device
                                                      // only. Nothing is written, so the next bind or
                                                      // Details change shows it again.
                                                      holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                          @SuppressLint("InlinedApi")
                                                          @Override
                                                          public void onClick(View v) {vibrate();holder.hideLocate();playSound();}
                                                      });
                                                      // Dismiss removes the notification at
                                                      // EAPPNotifications/<to>/<pushid>. When both ids are
                                                      // known, it also removes both LocateEC links between
                                                      // the two users. Offline, nothing is written and a
                                                      // snackbar is shown.
                                                      holder.locateDismissBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {vibrate();
                                                              useRow(dataSnapshot);
                                                              if(isNetworkConnected()){
                                                                  // This path is this row's own node only when the to
                                                                  // and pushid in Details match the current user and
                                                                  // the row key.
                                                                  if(toId!=null){if(!toId.equals("")){com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(toId).child(pushId).removeValue();}}
                                                                  if(fromId!=null){if(!fromId.equals("")) {if(toId!=null){if(!toId.equals("")){
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("LocateEC").child(fromId).child("RequestedTo").child(toId).removeValue();
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("LocateEC").child(toId).child("SharedWith").child(fromId).removeValue();}
                                                                  }
                                                                  }
                                                                  }
                                                              }
                                                              else{Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                  // TURN ON opens the system wireless settings; the
                                                                  // original tap is not retried afterward.
                                                                  snackbar.setAction("TURN ON", new View.OnClickListener() {
                                                                      @Override public void onClick(View view) {startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));}
                                                                  });
                                                              snackbar.setActionTextColor(Color.parseColor("#ca0b00"));
                                                              snackbar.show();
                                                              }
                                                          }
                                                      });
                                                      // Accept removes the request notification. It then
                                                      // marks the requester as RequestedTo this user and
                                                      // this user as SharedWith the requester, both as the
                                                      // string true. Last, it queues a chat entry to the
                                                      // requester through shareLocation.
                                                      holder.locateAcceptBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              useRow(dataSnapshot);
                                                              vibrate();
                                                              if(isNetworkConnected()) {
                                                                  // Same removal as dismiss, so an accepted request
                                                                  // also leaves this user's list.
                                                                  if(toId!=null){if(!toId.equals("")){com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(toId).child(pushId).removeValue();}}
                                                                  if(fromId!=null){if(!fromId.equals("")) {if(toId!=null){if(!toId.equals("")){
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("LocateEC").child(fromId).child("RequestedTo").child(toId).setValue("true");
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("LocateEC").child(toId).child("SharedWith").child(fromId).setValue("true");
                                                                      // Runs only when both ids are present, after the two
                                                                      // LocateEC flags are queued.
                                                                      shareLocation(fromId);
                                                                  }}}}
                                                              }else{
                                                                  Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                  snackbar.setAction("TURN ON", new View.OnClickListener() {
                                                                      @Override public void onClick(View view) {startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));}
                                                                  });
                                                                  snackbar.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                  snackbar.show();
                                                              }
                                                          }
                                                      });
                                                  }
                                                  else if(type.equals("helprequest")){
                                                      holder.showHelpRequest();holder.hideAppNotification();holder.hideBroadcast();holder.hideGroupBroadcast();holder.hideGroupRequest();holder.hideLocate();holder.hideVolunteerResponse();
                                                      if(dataSnapshot.hasChild("title")){title=dataSnapshot.child("title").getValue().toString();}
                                                      if(dataSnapshot.hasChild("body")){body=dataSnapshot.child("body").getValue().toString();}
                                                      // Without a status the button is reset to Accept
                                                      // right away; with one, the status check below sets
                                                      // its text.
                                                      if(dataSnapshot.hasChild("status")){status=dataSnapshot.child("status").getValue().toString();}else{status="";holder.helpAcceptBtn.setBackgroundResource(R.drawable.roundrect_edge_green);holder.helpAcceptBtn.setText("Accept");}
                                                      if(dataSnapshot.hasChild("from")){fromId=dataSnapshot.child("from").getValue().toString();}
                                                      if(dataSnapshot.hasChild("to")){toId=dataSnapshot.child("to").getValue().toString();}
                                                      if(dataSnapshot.hasChild("time")){time=dataSnapshot.child("time").getValue().toString();}
                                                      if(dataSnapshot.hasChild("date")){date=dataSnapshot.child("date").getValue().toString();}
                                                      if(dataSnapshot.hasChild("senttime")){sentTime=dataSnapshot.child("senttime").getValue().toString();}
                                                      if(dataSnapshot.hasChild("pushid")){pushId=dataSnapshot.child("pushid").getValue().toString();}
                                                      if(dataSnapshot.hasChild("msgtype")){msgType=dataSnapshot.child("msgtype").getValue().toString();}
                                                      // counts how many nearby users accepted the request
                                                      detachSent(holder);
                                                      // A new counter is made on each bind. onChildAdded
                                                      // fires for each child already under the requester's
                                                      // EAPPVolunMsgSent node and then for each one added
                                                      // later. Three children, two of them accepted, give
                                                      // 2/3 Nearby Users Accepted. Changed or removed
                                                      // children don't alter the counts until the next
                                                      // bind.
                                                      sentListener = new com.google.firebase.database.ChildEventListener() {
                                                          // Each row counts its own request.
                                                          int acceptedCount = 0, totalCount = 0;
                                                          @Override
                                                          public void onCancelled(com.google.firebase.database.DatabaseError error) {}
                                                          @Override
                                                          public void onChildChanged(com.google.firebase.database.DataSnapshot snapshot, String previousChildKey) {}
                                                          @Override
                                                          public void onChildMoved(com.google.firebase.database.DataSnapshot snapshot, String previousChildKey) {}
                                                          @Override
                                                          public void onChildAdded(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildKey) {
                                                              dataSnapshot.getKey();
                                                              // Each child's value is compared as text, so only
                                                              // the exact string accepted counts.
                                                              String message = dataSnapshot.getValue().toString();
                                                              totalCount++;
                                                              if (message.equals("accepted")) {
                                                                  acceptedCount++;
                                                              }
                                                              // Set on each added child, so with no children the
                                                              // view keeps whatever text the holder showed before.
                                                              holder.helpAcceptedCount.setText(acceptedCount + "/" + totalCount + " Nearby Users Accepted");

                                                          }
                                                          @Override
                                                          public void onChildRemoved(com.google.firebase.database.DataSnapshot dataSnapshot) {}
                                                      };

                                                      // Children of EAPPVolunMsgSent/<requester> are keyed
                                                      // by volunteer id, and an accept writes its own
                                                      // entry there. The holder keeps this pair so a
                                                      // rebind or detachRows can remove it.
                                                      holder.sentRef=sentRef=com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPVolunMsgSent").child(fromId);
                                                      holder.sentListener=sentListener;
                                                      sentRef.addChildEventListener(sentListener);
                                                      // An I AM SAFE title collapses the detail, body,
                                                      // count, last-message and accept rows and hides the
                                                      // button and count. The else branch resets each of
                                                      // these params, because a recycled holder may still
                                                      // carry the collapsed sizes. -1 is MATCH_PARENT and
                                                      // -2 WRAP_CONTENT.
                                                      if(title.contains("I AM SAFE")){
                                                          holder.helpAcceptBtn.setVisibility(View.INVISIBLE);
                                                          holder.helpAcceptedCount.setVisibility(View.INVISIBLE);
                                                          // LayoutParams(0,0) gives zero width and height,
                                                          // which removes the row's space without changing its
                                                          // visibility.
                                                          holder.helpAcceptLayout.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                                                          holder.helpBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                                                          holder.helpAcceptedCountLayout.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                                                          holder.helpLastMsgLayout.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                                                          holder.helpDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                                                      }
                                                      else{
                                                              holder.helpDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
                                                              holder.helpLastMsgLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
                                                              holder.helpAcceptLayout.setLayoutParams(new LinearLayout.LayoutParams(-2,-2));
                                                              holder.helpBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
                                                              holder.helpAcceptedCountLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
                                                              // The last-message row takes full width only when
                                                              // Details has lastMsgSent.
                                                              if(dataSnapshot.hasChild("lastMsgSent")){holder.helpLastMsgLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
                                                                  String lastMsg=dataSnapshot.child("lastMsgSent").getValue().toString();
                                                                  holder.helpLastMsg.setText(lastMsg);
                                                              }else{
                                                                  // Full width but zero height hides the line when
                                                                  // there is no last message.
                                                                  holder.helpLastMsgLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,0));
                                                              }
                                                      }
                                                      holder.helpTitle.setText(title);
                                                      holder.helpBody.setText(body);
                                                      holder.helpTime.setText(time+" "+date);
                                                      //if i have accepted  request
                                                      if(status.equals("accepted")){
                                                          holder.helpAcceptBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                                                          holder.helpAcceptBtn.setText("Message");
                                                          // One read of the requester's profile. The card
                                                          // button shows only when shareCard is the text true;
                                                          // a missing or different value hides it.
                                                          rootRef.child("EAPPUserDatabase").child(fromId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                              @Override public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {}
                                                              @Override public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                                                  if(dataSnapshot.child("shareCard").exists()){
                                                                      if(dataSnapshot.child("shareCard").getValue().toString().equals("true")){
                                                                          holder.helpCardBtn.setVisibility(View.VISIBLE);}else{holder.helpCardBtn.setVisibility(View.INVISIBLE);}}else{holder.helpCardBtn.setVisibility(View.INVISIBLE);}}});
                                                      }else{
                                                          holder.helpAcceptBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                                                          holder.helpAcceptBtn.setText("Accept");
                                                      }
                                                      holder.helpCardBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                          }
                                                      });
                                                      // Reads status from the snapshot this listener was
                                                      // created with, not from the shared status field.
                                                      // Offline, the same snackbar as the other cards is
                                                      // shown.
                                                      holder.helpAcceptBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              useRow(dataSnapshot);
                                                              vibrate();
                                                              if(isNetworkConnected()) {
                                                                  // Null when Details has no status, which takes the
                                                                  // accept path.
                                                                  Object newstatus=dataSnapshot.child("status").getValue();
                                                                  // When already accepted, the tap opens the video
                                                                  // reply to the requester. No writes happen.
                                                                  if(newstatus!=null && newstatus.toString().equals("accepted")){
                                                                      // Extras name this user as sender, the requester as
                                                                      // receiver, and the row's push id.
                                                                      startActivity(new Intent(getActivity(), VideoActivity1.class).putExtra("messageSenderID",currentUserId)
                                                                              .putExtra("messageReceiverID",fromId).putExtra("pushid",pushId));
                                                                  }else{
                                                                      // The button changes before any write finishes; the
                                                                      // writes below are not awaited.
                                                                      holder.helpAcceptBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                                                                      holder.helpAcceptBtn.setText("Message");
                                                                      // Stamped in the HH:mm and dd MMM yyyy formats that
                                                                      // showTimeAgo parses.
                                                                      Calendar calendar = Calendar.getInstance();
                                                                      String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
                                                                      String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
                                                                      // Millisecond clock as text. The same value goes to
                                                                      // both rows' sentTime and to the requester's Details
                                                                      // senttime.
                                                                      String sentTime, sentTime2=String.valueOf(System.currentTimeMillis());
                                                                      sentTime = sentTime2;
                                                                      HashMap<String, Object> senttimemap = new HashMap<>();
                                                                      senttimemap.put("sentTime", sentTime);
                                                                      // The rebind after this accept attaches new
                                                                      // listeners, each counting from zero.
                                                                      acceptedCount=0;totalCount=0;
                                                                      //update senttime in each user notifs
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(fromId).child(pushId).updateChildren(senttimemap);
                                                                      // A newer sentTime moves both rows toward the end of
                                                                      // the sentTime order, which the reversed layout
                                                                      // shows at the top.
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(toId).child(pushId).updateChildren(senttimemap);
                                                                      //update accepted to notify fromid
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPVolunMsgSent").child(fromId).child(toId).setValue("accepted");
                                                                      HashMap<String, Object> updateHelp = new HashMap<>();
                                                                      updateHelp.put("title","Help requested accepted by Safety App User");
                                                                      updateHelp.put("lastMsgSent","I am coming to help you");
                                                                      updateHelp.put("lastMsgFrom",currentUserId);
                                                                      updateHelp.put("from",currentUserId);
                                                                      updateHelp.put("to",fromId);
                                                                      updateHelp.put("time",time);
                                                                      updateHelp.put("date",date);
                                                                      updateHelp.put("senttime",sentTime);
                                                                      updateHelp.put("pushid",pushId);
                                                                      updateHelp.put("msgtype","text");
                                                                      updateHelp.put("type","volunresponse");
                                                                      // updateChildren changes only these keys and leaves
                                                                      // the rest of the requester's Details, such as body,
                                                                      // in place.
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(fromId).child(pushId).child("Details").updateChildren(updateHelp);
                                                                      clearMap(updateHelp);
                                                                      HashMap<String, Object> updateHelp2 = new HashMap<>();
                                                                      // On this user's side only the status and last
                                                                      // message change. The row stays a help request, and
                                                                      // its next callback shows Message.
                                                                      updateHelp2.put("status","accepted");
                                                                      updateHelp2.put("lastMsgSent","I am coming to help you");
                                                                      updateHelp2.put("lastMsgFrom",currentUserId);
                                                                      //update help request in my side
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(toId).child(pushId).child("Details").updateChildren(updateHelp2);
                                                                      //create node EAPPChatNotifications.
                                                                      sendAcceptMessage(currentUserId,fromId);
                                                                        //update Card Button
                                                                      rootRef.child("EAPPUserDatabase").child(fromId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                          @Override public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {}
                                                                          @Override public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                                                              if(dataSnapshot.child("shareCard").exists()){
                                                                                  if(dataSnapshot.child("shareCard").getValue().toString().equals("true")){
                                                                                      holder.helpCardBtn.setVisibility(View.VISIBLE);}else{holder.helpCardBtn.setVisibility(View.INVISIBLE);}}else{holder.helpCardBtn.setVisibility(View.INVISIBLE);}}});
                                                                      // Rebuilds the whole list: every row listener is
                                                                      // detached and each row binds again with a fresh
                                                                      // counter.
                                                                      loadNotifications();
                                                                  }
                                                              }else{
                                                                  Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                  snackbar.setAction("TURN ON", new View.OnClickListener() {
                                                                      @Override public void onClick(View view) {startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));}
                                                                  });
                                                                  snackbar.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                  snackbar.show();
                                                              }
                                                          }
                                                      });
                                                      // Dismiss removes the notification from both users'
                                                      // lists and the volunteer message nodes in both
                                                      // directions. Each write runs only when the ids it
                                                      // needs are non-empty.
                                                      holder.helpDismissBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              useRow(dataSnapshot);
                                                              vibrate();
                                                              if(isNetworkConnected()) {
                                                                  //REQUESTER: from user
                                                                  if(toId!=null){if(!toId.equals("")){com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(toId).child(pushId).removeValue();}}
                                                                  if(fromId!=null){if(!fromId.equals("")) {com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(fromId).child(pushId).removeValue();}}
                                                                  if(fromId!=null){if(!fromId.equals("")) {if(toId!=null){if(!toId.equals("")){
                                                                      //CLEAR VOLUNTEER MESSAGES
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPVolunMsgSent").child(fromId).child(toId).removeValue();
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPVolunUserMsg").child(fromId).child(toId).removeValue();
                                                                      com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPVolunUserMsg").child(toId).child(fromId).removeValue();
                                                                  }}
                                                                  }}
                                                              }else{
                                                                  Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                  snackbar.setAction("TURN ON", new View.OnClickListener() {
                                                                      @Override public void onClick(View view) {startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));}
                                                                  });
                                                                  snackbar.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                  snackbar.show();
                                                              }
                                                          }
                                                      });
                                                  }

                                                  else if(type.equals("volunresponse")){
                                                      // The title prefers lastMsgSent over title. With
                                                      // neither, the text keeps whatever the holder showed
                                                      // before.
                                                      holder.showVolunteerResponse();holder.hideAppNotification();holder.hideBroadcast();holder.hideGroupBroadcast();holder.hideGroupRequest();holder.hideHelpRequest();holder.hideLocate();
                                                    if(dataSnapshot.hasChild("lastMsgSent")){
                                                        lastMsgSent=dataSnapshot.child("lastMsgSent").getValue().toString();
                                                        holder.volunteerTitle.setText(lastMsgSent);
                                                    }else{
                                                        if(dataSnapshot.hasChild("title")){
                                                            title=dataSnapshot.child("title").getValue().toString();
                                                            holder.volunteerTitle.setText(title);
                                                        }
                                                    }
                                                    if(dataSnapshot.hasChild("from")){fromId=dataSnapshot.child("from").getValue().toString();}
                                                    if(dataSnapshot.hasChild("to")){toId=dataSnapshot.child("to").getValue().toString();}
                                                    if(dataSnapshot.hasChild("time")){time=dataSnapshot.child("time").getValue().toString();}
                                                    if(dataSnapshot.hasChild("date")){date=dataSnapshot.child("date").getValue().toString();}
                                                    if(dataSnapshot.hasChild("senttime")){sentTime=dataSnapshot.child("senttime").getValue().toString();}
                                                    if(dataSnapshot.hasChild("pushid")){pushId=dataSnapshot.child("pushid").getValue().toString();}
                                                    if(dataSnapshot.hasChild("msgtype")){msgType=dataSnapshot.child("msgtype").getValue().toString();}
                                                    holder.volunteerTime.setText(time+" "+date);
                                                    // In rows written by an accept, from is the
                                                    // volunteer. The call button shows only when that
                                                    // user's profile has a non-empty phonenumber.
                                                    rootRef.child("EAPPUserDatabase").child(fromId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {}
                                                        @Override public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                                            if(dataSnapshot.child("phonenumber").exists()){
                                                                if(!dataSnapshot.child("phonenumber").getValue().toString().equals("")){holder.volunteerCallBtn.setVisibility(View.VISIBLE);}else{holder.volunteerCallBtn.setVisibility(View.INVISIBLE);}}else{holder.volunteerCallBtn.setVisibility(View.INVISIBLE);}}});
                                                    holder.volunteerCallBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Reads the number again at tap time, so a changed
                                                            // profile is used.
                                                            useRow(dataSnapshot);
                                                            vibrate();
                                                            rootRef.child("EAPPUserDatabase").child(fromId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {}
                                                                @Override public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                                                    if(dataSnapshot.child("phonenumber").exists()){
                                                                        holder.volunteerCallBtn.setVisibility(View.VISIBLE);
                                                                        String phonenumber=dataSnapshot.child("phonenumber").getValue().toString();
                                                                        // callNumber may only ask for the call permission,
                                                                        // in which case the user taps again.
                                                                        callNumber(phonenumber);
                                                                }else{holder.volunteerCallBtn.setVisibility(View.INVISIBLE);}}});
                                                        }
                                                    });
                                                    holder.volunteerAcceptBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            useRow(dataSnapshot);
                                                            vibrate();
                                                            if(isNetworkConnected()) {
                                                                // Opens VideoActivity2 with this user as sender, the
                                                                // row's from user as receiver, and the row's push
                                                                // id.
                                                                startActivity(new Intent(getActivity(), VideoActivity2.class).putExtra("messageSenderID",currentUserId)
                                                                        .putExtra("messageReceiverID",fromId).putExtra("pushid",pushId));
                                                            }else{
                                                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                snackbar.setAction("TURN ON", new View.OnClickListener() {
                                                                    @Override public void onClick(View view) {startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));}
                                                                });
                                                                snackbar.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                snackbar.show();
                                                            }
                                                        }
                                                    });
                                                    // In a volunresponse row, from is the volunteer and
                                                    // to the requester, the reverse of a help-request
                                                    // row. EAPPVolunMsgSent/<to>/<from> is therefore the
                                                    // same node the help-request dismiss removes.
                                                    holder.volunteerDismissBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            useRow(dataSnapshot);
                                                            vibrate();
                                                            if(isNetworkConnected()) {
                                                                if(toId!=null){if(!toId.equals("")){com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(toId).child(pushId).removeValue();}}
                                                                if(fromId!=null){if(!fromId.equals("")) {com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(fromId).child(pushId).removeValue();}}
                                                                if(fromId!=null){if(!fromId.equals("")) {if(toId!=null){if(!toId.equals("")){
                                                                    //CLEAR VOLUNTEER MESSAGES
                                                                    com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPVolunMsgSent").child(toId).child(fromId).removeValue();
                                                                    com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPVolunUserMsg").child(fromId).child(toId).removeValue();
                                                                    com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPVolunUserMsg").child(toId).child(fromId).removeValue();
                                                                }}
                                                                }}
                                                            }else{
                                                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                snackbar.setAction("TURN ON", new View.OnClickListener() {
                                                                    @Override public void onClick(View view) {startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));}
                                                                });
                                                                snackbar.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                snackbar.show();
                                                            }
                                                        }
                                                    });
                                                  }
                                                  else if(type.equals("broadcast")){
                                                      // Title and image come from the other party: the
                                                      // recipient's profile when this user sent it, the
                                                      // sender's when this user received it. If both ids
                                                      // are this user, both reads run. If neither is, the
                                                      // holder keeps its previous title and image.
                                                      holder.showBroadcast();holder.hideAppNotification();holder.hideGroupBroadcast();holder.hideGroupRequest();holder.hideHelpRequest();holder.hideLocate();holder.hideVolunteerResponse();
                                                      if(dataSnapshot.hasChild("title")){title=dataSnapshot.child("title").getValue().toString();}
                                                      if(dataSnapshot.hasChild("body")){body=dataSnapshot.child("body").getValue().toString();}
                                                      if(dataSnapshot.hasChild("from")){fromId=dataSnapshot.child("from").getValue().toString();}
                                                      if(dataSnapshot.hasChild("to")){toId=dataSnapshot.child("to").getValue().toString();}
                                                      // fromId and toId can't be null here, since each
                                                      // bind resets them to empty strings.
                                                      if(fromId.equals(currentUserId)){rootRef.child("EAPPUserDatabase").child(toId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                          @Override
                                                          public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                                                          }

                                                          @Override
                                                          public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                                              if(dataSnapshot.hasChild("name")){
                                                                  String name = dataSnapshot.child("name").getValue().toString();
                                                                  holder.broadcastTitle.setText(name);
                                                              }
                                                              if(dataSnapshot.hasChild("image")){
                                                                  String userImage = dataSnapshot.child("image").getValue().toString();
                                                                  ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).load(userImage).placeholder(R.drawable.fakeuser)).dontTransform()).into(holder.broadcastImage);
                                                              }
                                                          }
                                                      });}
                                                      if(toId.equals(currentUserId)){rootRef.child("EAPPUserDatabase").child(fromId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                          @Override
                                                          public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                                                          }

                                                          @Override
                                                          public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                                              if(dataSnapshot.hasChild("name")){
                                                                  String name = dataSnapshot.child("name").getValue().toString();
                                                                  holder.broadcastTitle.setText(name);
                                                              }
                                                              if(dataSnapshot.hasChild("image")){
                                                                  String userImage = dataSnapshot.child("image").getValue().toString();
                                                                  ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).load(userImage).placeholder(R.drawable.fakeuser)).dontTransform()).into(holder.broadcastImage);
                                                              }
                                                          }
                                                      });}
                                                      if(dataSnapshot.hasChild("time")){time=dataSnapshot.child("time").getValue().toString();}
                                                      if(dataSnapshot.hasChild("date")){date=dataSnapshot.child("date").getValue().toString();}
                                                      if(dataSnapshot.hasChild("senttime")){sentTime=dataSnapshot.child("senttime").getValue().toString();}
                                                      if(dataSnapshot.hasChild("pushid")){pushId=dataSnapshot.child("pushid").getValue().toString();}
                                                      if(dataSnapshot.hasChild("msgtype")){msgType=dataSnapshot.child("msgtype").getValue().toString();}
                                                      holder.broadcastBody.setText(body);
                                                      // Raw time and date on two lines, unlike app
                                                      // notifications, which show an age.
                                                      holder.broadcastTime.setText(time+"\n"+date);
                                                      // Tapping hides this broadcast on this device only;
                                                      // nothing is written.
                                                      holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                          @SuppressLint("InlinedApi")
                                                          @Override
                                                          public void onClick(View v) {vibrate();holder.hideBroadcast();playSound();}
                                                      });
                                                      holder.broadcastMessageBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {

                                                          }
                                                      });
                                                  }
                                                  else if(type.equals("appnotification")){
                                                      holder.showAppNotification();holder.hideBroadcast();holder.hideGroupBroadcast();holder.hideGroupRequest();holder.hideHelpRequest();holder.hideLocate();holder.hideVolunteerResponse();
                                                      if(dataSnapshot.hasChild("body")){body=dataSnapshot.child("body").getValue().toString();}
                                                      if(dataSnapshot.hasChild("time")){time=dataSnapshot.child("time").getValue().toString();}
                                                      if(dataSnapshot.hasChild("date")){date=dataSnapshot.child("date").getValue().toString();}
                                                      holder.appNotifBody.setText(body);
                                                      // The time line shows an age through showTimeAgo
                                                      // instead of the raw stamp.
                                                      showTimeAgo(time, date, holder.appNotifTime);
                                                      holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              vibrate();
                                                              // Routing reads the displayed body rather than the
                                                              // shared body field, which a later bind may already
                                                              // have overwritten. The unsafe-zone text opens with
                                                              // tabTo maps, any of the listed phrases with
                                                              // messenger, and anything else with maps.
                                                              if(holder.appNotifBody.getText().toString().contains("Stay Alert. You're near an unsafe zone")){
                                                                  Intent intent = new Intent(getActivity(), Activity_OneViewHome.class);
                                                                  intent.putExtra("tabTo","maps");
                                                                  startActivity(intent);
                                                              }
                                                              else if(holder.appNotifBody.getText().toString().contains(getResources().getString(R.string.emealerttypesent)) ||
                                                                      holder.appNotifBody.getText().toString().contains(" Emergency Sent To Emergency Contacts") ||
                                                                      holder.appNotifBody.getText().toString().contains(" has added you as their emergency contact using the link") ||
                                                                      holder.appNotifBody.getText().toString().contains("SOS Cancellation Message Sent") ||
                                                                      holder.appNotifBody.getText().toString().contains("Invite link sent to") ||
                                                                      holder.appNotifBody.getText().toString().contains("Alert Sent To Emergency Contacts")){
                                                                  Intent intent = new Intent(getActivity(), Activity_OneViewHome.class);
                                                                  intent.putExtra("tabTo","messenger");
                                                                  startActivity(intent);
                                                              }
                                                              else{
                                                                  Intent intent = new Intent(getActivity(), Activity_OneViewHome.class);
                                                                  intent.putExtra("tabTo","maps");
                                                                  startActivity(intent);
                                                              }
                                                          }
                                                      });
                                                  }
                                                  else if(type.equals("grpbroadcast")){
                                                      holder.showGroupBroadcast();holder.hideAppNotification();holder.hideBroadcast();holder.hideGroupRequest();holder.hideHelpRequest();holder.hideLocate();holder.hideVolunteerResponse();
                                                      if(dataSnapshot.hasChild("title")){title=dataSnapshot.child("title").getValue().toString();}
                                                      if(dataSnapshot.hasChild("body")){body=dataSnapshot.child("body").getValue().toString();}
                                                      if(dataSnapshot.hasChild("time")){time=dataSnapshot.child("time").getValue().toString();}
                                                      if(dataSnapshot.hasChild("date")){date=dataSnapshot.child("date").getValue().toString();}
                                                      // groupid is the key read under EAPPGroups. Without
                                                      // it, the id from an earlier row is used.
                                                      if(dataSnapshot.hasChild("groupid")){groupId=dataSnapshot.child("groupid").getValue().toString();}
                                                      // One read of the group's node for its image.
                                                      // Without an image, the holder keeps its previous
                                                      // picture.
                                                      rootRef.child("EAPPGroups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                          @Override
                                                          public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                                                          }

                                                          @Override
                                                          public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                                              if(dataSnapshot.hasChild("image")){
                                                                    // The catch only covers starting the request; it
                                                                    // falls back to the fakeuser image.
                                                                    try {
                                                                        groupImage = dataSnapshot.child("image").getValue().toString();
                                                                        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).load(groupImage).placeholder(R.drawable.fakeuser)).dontTransform()).into(holder.groupBroadcastImage);
                                                                    }catch (Exception e){
                                                                        holder.groupBroadcastImage.setImageResource(R.drawable.fakeuser);
                                                                    }
                                                              }
                                                          }
                                                      });
                                                      // Title and body are set at once, while the image
                                                      // arrives later from the read above.
                                                      holder.groupBroadcastTitle.setText(title);
                                                      holder.groupBroadcastBody.setText(body);
                                                      holder.groupBroadcastTime.setText(time+"\n"+date);
                                                  }
                                              }
                                              else{
                                                  //NO TYPE
                                                  notificationsRef.child(currentUserId).child(pushIdlocal).removeValue();
                                              }

                                          }
                                      }
                                  }
                              });
                          }
                      }
                  }

                  @Override
                  public void onDataChanged() {
                      if(getItemCount()==0){
                          hideLoading();
                      }
                  }

                  // Every holder inflates one layout that holds all card types; binding only
                  // switches their visibility.
                  @Override
                  public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_display_layout_noti, parent, false);
                      return new com.dorlevik.app.your1.HistoryNotification.NotificationViewHolder(view);
                  }
              };

              recyclerView.setAdapter(adapter);
              // Starts the query; rows arrive asynchronously and bind through onBindViewHolder.
              adapter.startListening();
              recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
              // onDataChanged hides the indicator when the first load finds no rows. Otherwise the
              // first bound row hides it.
              // Also hides the indicator whenever a later change leaves the list empty.
              adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                  @Override
                  public void onItemRangeInserted(int positionStart,int itemCount) {
                      if(adapter.getItemCount()==0){
                          hideLoading();
                      }
                  }
              });
          }}
  }
  /**
   * A 10 ms buzz. API 26 and up take a VibrationEffect, older levels take the duration in ms. A
   * null service or any exception, such as a missing vibrate permission, is ignored.
   */
  public void vibrate(){
    try{
      Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          if(v!=null) {
          v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
          }
      }
      else {
          if(v!=null) {
          v.vibrate(10);}
      }
    }catch (Exception e){}
  }
  /**
   * Plays crushfast once and releases the player when it completes. MediaPlayer.create returns
   * null when it can't prepare the sound; the resulting exception is swallowed, and nothing plays.
   */
  public void playSound(){
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      MediaPlayer mp = MediaPlayer.create(context, R.raw.crushfast);
      try{mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer m) {m.release();}});mp.start();}catch (Exception e){}
  }
    /**
     * Holds the views for every card type in one row layout, plus references to this row's current
     * Details and counter listeners.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        LinearLayout locateLayout;TextView locateTitle;TextView locateTime;Button locateDismissBtn;Button locateAcceptBtn;// LOCATE REQUEST
        LinearLayout helpLayout; TextView helpTitle;TextView helpBody; TextView helpTime; TextView helpAcceptedCount;TextView helpLastMsg;Button helpDismissBtn;Button helpAcceptBtn;LinearLayout helpAcceptLayout;LinearLayout helpAcceptedCountLayout;//HELP REQUEST
        LinearLayout helpBodyLayout;LinearLayout helpLastMsgLayout;LinearLayout helpDetailLayout;Button helpCardBtn;
        LinearLayout volunteerLayout; TextView volunteerTitle;TextView volunteerTime;Button volunteerDismissBtn;Button volunteerAcceptBtn;Button volunteerCallBtn;// VOLUNTEER RESPONSE
        LinearLayout broadcastLayout; CircleImageView broadcastImage; TextView broadcastTitle;TextView broadcastBody;TextView broadcastTime;Button broadcastMessageBtn;// BROADCAST
        LinearLayout appNotifLayout; TextView appNotifBody;TextView appNotifTime; // APP NOTIFICATON
        LinearLayout groupBroadcastLayout; CircleImageView groupBroadcastImage; TextView groupBroadcastTitle;TextView groupBroadcastBody;TextView groupBroadcastTime;// GROUP BROADCAST
        LinearLayout groupRequestLayout;// GROUP REQUEST
        /**
         * Set on bind and cleared by detachSent and detachRows, so a rebind can detach what the
         * previous row attached.
         */
        com.google.firebase.database.DatabaseReference detailsRef, sentRef; ValueEventListener detailsListener; com.google.firebase.database.ChildEventListener sentListener;
        public NotificationViewHolder(View itemView) {
            super(itemView);

            // Each card's views sit inside its own LinearLayout, which the show and hide methods
            // toggle.
            locateLayout=(LinearLayout)itemView.findViewById(R.id.LEC_Layout);
            locateTitle=(TextView)itemView.findViewById(R.id.LEC_Title);
            locateTime=(TextView)itemView.findViewById(R.id.LEC_Time);
            locateDismissBtn=(Button)itemView.findViewById(R.id.LEC_dismissBtn);
            locateAcceptBtn=(Button)itemView.findViewById(R.id.LEC_acceptBtn);

            helpLayout=(LinearLayout)itemView.findViewById(R.id.HRLayout);
            helpTitle=(TextView)itemView.findViewById(R.id.HRnotificationTitle);
            helpBody=(TextView)itemView.findViewById(R.id.HRnotificationBody);
            helpTime=(TextView)itemView.findViewById(R.id.HRnotificationTime);
            helpAcceptedCount=(TextView)itemView.findViewById(R.id.HRacceptedCountTxt);
            helpLastMsg=(TextView)itemView.findViewById(R.id.HRlastMsgTxt);
            helpAcceptLayout=(LinearLayout)itemView.findViewById(R.id.HRacceptBtnLay);
            helpAcceptedCountLayout=(LinearLayout)itemView.findViewById(R.id.HRacceptedCountLay);
            helpBodyLayout=(LinearLayout)itemView.findViewById(R.id.HRnotificationBodyLay);
            helpLastMsgLayout=(LinearLayout)itemView.findViewById(R.id.HRlastMsgLayout);
            helpDetailLayout=(LinearLayout)itemView.findViewById(R.id.HRdetaildTVLay);
            helpDismissBtn=(Button)itemView.findViewById(R.id.HRdismissBtn);
            helpAcceptBtn=(Button)itemView.findViewById(R.id.HRacceptBtn);
            helpCardBtn=(Button)itemView.findViewById(R.id.HRcardBtn);

            volunteerLayout=(LinearLayout)itemView.findViewById(R.id.VRLayout);
            volunteerTitle=(TextView)itemView.findViewById(R.id.VRnotificationTitle);
            volunteerTime=(TextView)itemView.findViewById(R.id.VRnotificationTime);
            volunteerDismissBtn=(Button)itemView.findViewById(R.id.VRdismissBtn);
            volunteerAcceptBtn=(Button)itemView.findViewById(R.id.VRacceptBtn);
            volunteerCallBtn=(Button)itemView.findViewById(R.id.VRcallBtn);

            broadcastLayout=(LinearLayout)itemView.findViewById(R.id.BCLayout);
            broadcastImage=(CircleImageView)itemView.findViewById(R.id.BCimage);
            broadcastTitle=(TextView)itemView.findViewById(R.id.BCnotificationTitle);
            broadcastBody=(TextView)itemView.findViewById(R.id.BCnotificationBody);
            broadcastTime=(TextView)itemView.findViewById(R.id.BCnotificationTime);
            broadcastMessageBtn=(Button)itemView.findViewById(R.id.BCmessageBtn);

            appNotifLayout=(LinearLayout)itemView.findViewById(R.id.ANLayout);
            appNotifBody=(TextView)itemView.findViewById(R.id.ANnotificationBody);
            appNotifTime=(TextView)itemView.findViewById(R.id.ANnotificationTime);

            groupBroadcastLayout=(LinearLayout)itemView.findViewById(R.id.GBLayout);
            groupBroadcastImage=(CircleImageView)itemView.findViewById(R.id.GBimage);
            groupBroadcastTitle=(TextView)itemView.findViewById(R.id.GBnotificationTitle);
            groupBroadcastBody=(TextView)itemView.findViewById(R.id.GBnotificationBody);
            groupBroadcastTime=(TextView)itemView.findViewById(R.id.GBnotificationTime);

            groupRequestLayout=(LinearLayout)itemView.findViewById(R.id.GNRLayout);
            CircleImageView groupRequestImage=(CircleImageView)itemView.findViewById(R.id.GNRimage);
            TextView groupRequestTitle=(TextView)itemView.findViewById(R.id.GNRnotificationTitle);
            TextView groupRequestBody=(TextView)itemView.findViewById(R.id.GNRnotificationBody);
            TextView groupRequestTime=(TextView)itemView.findViewById(R.id.GNRnotificationTime);
            Button groupRequestAcceptBtn=(Button)itemView.findViewById(R.id.GNRacceptBtn);
            Button groupRequestDismissBtn=(Button)itemView.findViewById(R.id.GNRdismissBtn);
            // Hides every card but locate; the bind hides locate too before a Details callback
            // picks one.
            hideVolunteerResponse();hideHelpRequest();hideBroadcast();hideAppNotification();hideGroupBroadcast();hideGroupRequest();
        }
        /**
         * Show and hide switch between VISIBLE and GONE, so hidden cards take no space in the row.
         */
        public void showLocate(){locateLayout.setVisibility(View.VISIBLE); }
        public void hideLocate(){locateLayout.setVisibility(View.GONE); }
        public void showHelpRequest(){helpLayout.setVisibility(View.VISIBLE); }
        public void hideHelpRequest(){helpLayout.setVisibility(View.GONE); }
        public void showVolunteerResponse(){volunteerLayout.setVisibility(View.VISIBLE); }
        public void hideVolunteerResponse(){volunteerLayout.setVisibility(View.GONE); }
        public void showBroadcast(){broadcastLayout.setVisibility(View.VISIBLE); }
        public void hideBroadcast(){broadcastLayout.setVisibility(View.GONE); }
        public void showAppNotification(){appNotifLayout.setVisibility(View.VISIBLE); }
        public void hideAppNotification(){appNotifLayout.setVisibility(View.GONE); }
        public void showGroupBroadcast(){groupBroadcastLayout.setVisibility(View.VISIBLE); }
        public void hideGroupBroadcast(){groupBroadcastLayout.setVisibility(View.GONE); }
        public void hideGroupRequest(){groupRequestLayout.setVisibility(View.GONE); }
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
    }
    /**
     * Detaches row listeners before stopping the adapter, so no Details or counter callback
     * reaches the destroyed views. This also removes the fragment-level counter, since it is also
     * held by one of the holders.
     */
    @Override
    public void onDestroyView() {
      detachRows();
      if(adapter!=null){adapter.stopListening();}
      super.onDestroyView();
    }
}
