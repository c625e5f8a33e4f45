/*
 * Fragment that lists the signed-in user's notifications from EAPPNotifications/<currentUserId>,
 * ordered by sentTime, through a FirebaseUI recycler adapter. Each bound row attaches a live
 * listener to its Details child, and that listener picks one layout section from the Details type:
 * locate request, help request, volunteer response, broadcast, app notification or group
 * broadcast. It then wires that section's buttons to database writes and removals, calls, and
 * other screens. Parsed values pass through fragment fields that every row shares, so click
 * handlers call useRow first to reload the tapped row's ids. Row listeners are tracked per holder
 * and detached before each new adapter is built and when the view is destroyed. initFirebase has
 * to run before loadNotifications because it sets prefs, dbRoot and notiRef.
 */
package com.dorlevik.app.your1;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Also serves as the list's item-touch listener, so horizontal flings made over rows reach the
 * gesture detector and can open another screen.
 */
public class RecentNotification extends Fragment implements RecyclerView.OnItemTouchListener {

    /**
     * Context given at construction, or the host's context when the system recreates the fragment.
     * Preferences, permission checks, system services and dialogs
     * all use it. Only the gesture detector, snackbars and started activities go through
     * getActivity().
     */
    Context this_ctx;
    private RecyclerView chatsList;
    /**
     * Laid out in reverse with stack-from-end. The query returns rows in ascending sentTime order
     * and reverse layout puts the last adapter position at the top, so the row with the largest
     * sentTime is shown first.
     */
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Database root. ComingMessageTask and SentMarkerListener reach it through their owner field,
     * so initFirebase must have set it before sendComingMessage runs.
     */
    DatabaseReference dbRoot;
    /**
     * Preferences file "My_numbers". It supplies currentUserID for every query, lastOpenNoti for
     * the show-or-hide check on each row, and yourName for the location-share sender label.
     */
    android.content.SharedPreferences prefs;
    /**
     * EAPPNotifications root. Each user's list is a child keyed by user id, each row in it is
     * keyed by its push id, and each row holds a Details child plus a top-level sentTime used for
     * ordering.
     */
    DatabaseReference notiRef;
    /**
     * Created in initFirebase from getActivity(). Both touch callbacks drop any exception it
     * throws, so a missing detector cannot crash the list.
     */
    GestureDetectorCompat myGesture;
    /**
     * Replaced on every loadNotifications. The previous adapter is stopped before the new one is
     * built, so only one adapter's query is live at a time.
     */
    FirebaseRecyclerAdapter<Contacts, NotificationViewHolder> adapter;
    /**
     * Refers to the help-request counter created most recently, whichever row that was. Each
     * holder keeps its own counter in countListener, and detaching goes through those holder
     * fields.
     */
    ChildEventListener notiListener;
    /**
     * Holders whose Details and counter listeners are attached, so they can be detached later.
     */
    java.util.Set<NotificationViewHolder> boundHolders = new java.util.HashSet<>();

    /**
     * Read again from prefs in initFirebase, loadNotifications and every bind. An empty string
     * means no user is stored, and then no adapter is built.
     */
    String currentUserId;

    /**
     * Scratch values for the row being parsed. Every bind and every Details callback clears them
     * before refilling from that row's snapshot.
     */
    String title,body,status;
    String fromId,toId,time,date;

    /**
     * Holds the row's senttime string. The Details callback declares a local with the same name
     * for the lastOpenNoti comparison, so that comparison never reads this field.
     */
    String sentTime,pushId;
    String msgType;
    /**
     * Reset to zero at the start of each bind and when the user accepts. The "accepted/total" on
     * help-request rows is each row listener's own count.
     */
    int acceptedCount = 0,totalCount = 0;

    /**
     * Cleared per bind. The volunteer-response branch fills this field, while the help-request
     * branch shows its own local copy.
     */
    String lastMsgSent;

    /**
     * Filled only by grpbroadcast rows and used as the EAPPGroups child key for the image read.
     * groupImage then receives the image string read from that group.
     */
    String groupId;
    String groupImage;

    /**
     * The Details type string that selects the row's section. The counter listener declares its
     * own local type for each child's value.
     */
    String type;


    /**
     * Keeps the given context for preferences, permission checks and system services. onAttach
     * keeps this value instead of replacing it with the host's context.
     */
    public RecentNotification(Context ctx){
        this_ctx = ctx;
    }

    /**
     * Used when the system recreates the fragment. this_ctx stays null until onAttach supplies the
     * host context, so initFirebase must not run before attach.
     */
    public RecentNotification() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills the context in only when the constructor gave none, so a context passed at
        // construction wins over the host's.
        if (this_ctx == null) {
            this_ctx = context;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, android.view.MotionEvent e) {
        try {
            myGesture.onTouchEvent(e);
        } catch (Exception e_) {}
        return false;
    }
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean did) {}

    @Override
    public void onTouchEvent(RecyclerView rv, android.view.MotionEvent e) {
        try {
            myGesture.onTouchEvent(e);
        } catch (Exception e_) {}
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        android.view.View view = layoutInflater.inflate(R.layout.fragment_recent_notification, viewGroup, false);
        initFirebase();
        this.refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
        this.loadingIndicator = view.findViewById(R.id.avi);
        RecyclerView v = (RecyclerView)view.findViewById(R.id.chats_list);
        this.chatsList = v;
        // The list does not take part in nested scrolling with a scrolling parent.
        v.setNestedScrollingEnabled(false);
        this.chatsList.setLayoutManager(new LinearLayoutManager(this_ctx));
        this.layoutManager = new LinearLayoutManager(this_ctx);
        // Reverse layout puts the last adapter position at the top. With the query ascending by
        // sentTime, the newest row is listed first.
        this.layoutManager.setReverseLayout(true);
        this.layoutManager.setStackFromEnd(true);
        this.chatsList.setLayoutManager(layoutManager);
        this.chatsList.addOnItemTouchListener(this);
        // The spinner stays up until some row's Details data arrives or the adapter reports no
        // rows, and both paths call hideLoading.
        showLoading();
        final int color = Color.parseColor("#121212");
        // Colours for the pull-to-refresh indicator: one background colour, plus three colours
        // cycled by the arrow.
        this.refreshLayout.setProgressBackgroundColorSchemeColor(color);
        this.refreshLayout.setColorSchemeColors(Color.parseColor("#f1f1f1"), Color.parseColor("#e70127"), Color.parseColor("#fcb70b"));

        // Runs before a new adapter is built. While no row is bound this does nothing.
        removeListener();
        loadNotifications();

        // Clears any pull-to-refresh indicator. Loading progress is shown by the separate loading
        // indicator.
        this.refreshLayout.setRefreshing(false);
        return view;
    }

    /**
     * Detaches every row's listeners first and then stops the adapter's query, so no database
     * callback writes into views that are being torn down. The adapter object itself stays, and
     * the next onCreateView replaces it.
     */
    public void onDestroyView() {
        removeListener();
        if (adapter != null) {
            adapter.stopListening();
        }
        super.onDestroyView();
    }
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the stored user id and sets up the database references, the gesture detector and the
     * VM policy. It reads this_ctx, so it needs either the constructor context or onAttach to have
     * run.
     */
    public void initFirebase() {
        // MODE_PRIVATE keeps the file accessible only to this app.
        prefs = this_ctx.getSharedPreferences("My_numbers",
                this_ctx.MODE_PRIVATE);
        // Yields an empty string when no id has been saved. loadNotifications then skips building
        // the list.
        currentUserId = prefs.getString("currentUserID", "");
        this.dbRoot = FirebaseDatabase.getInstance().getReference();

        FirebaseDatabase.getInstance().getReference().child("EAPPSGNNotifications");

        // Root of all notification lists. The adapter queries notiRef.child(user), and the click
        // handlers write through it.
        this.notiRef = FirebaseDatabase.getInstance().getReference().child("EAPPNotifications");
        // getActivity() is the host when this runs from onCreateView. The GestureListener is an
        // inner class, so a fling can call this fragment's methods.
        this.myGesture = new GestureDetectorCompat(getActivity(), new GestureListener());
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a StrictMode VM policy for the whole process, replacing any policy set earlier.
        // The policy holds what the builder contained at the moment build() ran.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }
    /**
     * A runtime permission check only. callNumber uses it on API levels above LOLLIPOP_MR1, where
     * runtime permissions apply.
     */
    private boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(this_ctx,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Uses the fragment's own requestPermissions, so the answer comes back to this fragment's
     * onRequestPermissionsResult carrying code 502, which that method matches.
     */
    private void requestCallPermission() {
        requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},502);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 502) {
            // An empty results array, which the system delivers when the request is interrupted,
            // falls into the denial branch.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                // Permission Denied
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {

                    // user denied the permission
                    // but did not check "never ask again"
                    // explain why the permission is needed and ask again
                    final android.app.Dialog dialog_ = new android.app.Dialog(this_ctx);
                    dialog_.setContentView(R.layout.dialogpermissiondenied);
                    try {
                        // A transparent window background lets the layout's own drawn shape show.
                        // Failure to set it is only logged and the dialog still opens.
                        dialog_.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception exp) {
                        android.util.Log.i("BLUR_BACK", "Error" + exp.toString());
                    }
                    // Cancelable, so the back key closes the dialog without sending a new request.
                    dialog_.setCancelable(true);

                    TextView txt_ = (TextView) dialog_.findViewById(R.id.bodyTxt);
                    android.widget.Button btn_ = (android.widget.Button) dialog_.findViewById(R.id.allowBtn);
                    txt_.setText("Safety App needs Call permission to call the Safety App User");
                    dialog_.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(android.content.DialogInterface dialog) {
                        }
                    });

                    // Dismisses the dialog before asking again. The answer returns to this same
                    // method, so a second denial can bring the dialog back.
                    btn_.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_.dismiss();
                            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 502);
                        }
                    });
                    dialog_.show();
                } else {

                    // user denied the permission
                    // and checked "never ask again"
                    // inform the user he has to enable the permission in the settings
                    final android.app.Dialog dialog_ = new android.app.Dialog(this_ctx);
                    dialog_.setContentView(R.layout.dialogpermissiondenied);
                    try {
                        dialog_.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception exp) {
                        android.util.Log.i("BLUR_BACK", "Error" + exp.toString());
                    }
                    dialog_.setCancelable(true);

                    TextView txt_ = (TextView) dialog_.findViewById(R.id.bodyTxt);
                    android.widget.Button btn_ = (android.widget.Button) dialog_.findViewById(R.id.allowBtn);
                    txt_.setText("Safety App needs Call permission to call the Safety App User" +
                            "\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Call permission");
                    dialog_.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(android.content.DialogInterface dialog) {
                        }
                    });
                    // Closes the dialog and opens this app's settings. No permission request is made
                    // from this branch.
                    btn_.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_.dismiss();
                            // The package URI built from this_ctx opens this app's own details
                            // page in system settings.
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this_ctx.getPackageName(), null)));
                        }
                    });
                    dialog_.show();
                }
            }
        }
    }

    /**
     * Places a direct call with ACTION_CALL and does nothing for a null or empty number. Above
     * LOLLIPOP_MR1, a missing permission starts a request and returns, so nothing is dialled even
     * if the user then grants it. Below that level, declared permissions are granted at install
     * time and the call starts at once.
     */
    public void callNumber(String phoneNumber_) {
        if (phoneNumber_ != null && !phoneNumber_.equals("")) {
            // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and later, where CALL_PHONE
            // must be granted at run time.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasCallPermission()) {
                    requestCallPermission();
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // The call screen starts in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The tel: URI is built by plain concatenation, with no encoding of the
                    // number.
                    intent.setData(Uri.parse("tel:" + phoneNumber_));
                    // Checked again right before startActivity. A denial at this point returns
                    // quietly and makes no request.
                    if (ContextCompat.checkSelfPermission(this_ctx,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + phoneNumber_));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Empties the caller's map in place. The help-request accept handler uses it on its Details
     * map.
     */
    public void clearMap(java.util.HashMap<String, Object> map) {
        map.clear();
    }
    /**
     * Detaches the Details and counter listeners of every bound row. Any exception thrown while
     * detaching is dropped, so calling this on a fresh fragment is harmless.
     */
    public void removeListener() {
        try {
            // Each holder drops both its Details listener and its counter listener.
            for (NotificationViewHolder h : boundHolders) {
                h.detach();
            }
            // After clearing, only holders bound later, normally by the next adapter, are tracked.
            boundHolders.clear();
        } catch (Exception e) {}
    }

    /**
     * Runs ComingMessageTask through AsyncTask's static execute, which uses the shared serial
     * executor, so the message write starts off the main thread. The task reads dbRoot and
     * resources through this fragment.
     */
    public void sendComingMessage(final String from_, final String to_) {
        Runnable someTask = new ComingMessageTask(this, from_, to_);
        android.os.AsyncTask.execute(someTask);
    }

    /**
     * Writes one chat notification at EAPPChatNotifications/<to_>/<key>. Because the record is
     * keyed by the caller's key, writing again with the same key replaces it. type is fixed to
     * volunteer, and every other field comes from the arguments. The write runs on AsyncTask's
     * executor, and its result is not observed.
     */
    public void pushChatNotification(final String from_,final String to_,
                                     final String key,final String msgType,
                                     final String msgTitle,final String msgBody,
                                     final String timeStr, final String dateStr) {

        android.os.AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                java.util.HashMap<String, Object> notification = new java.util.HashMap<>();
                notification.put("from", from_);
                notification.put("type", "volunteer");
                notification.put("msgType", msgType);
                notification.put("msgTitle", msgTitle);
                notification.put("msgBody", msgBody);
                notification.put("timeStr", timeStr);
                notification.put("dateStr", dateStr);
                // setValue replaces the whole record at this path, including any fields an earlier
                // write left there.
                FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications")
                        .child(to_)
                        .child(key)
                        .setValue(notification);
            }
        });

    }
    /**
     * Sends a chat notification to toId saying the current user has shared their location. It is
     * keyed by a new push id taken from EAPPNotifications/<toId>, but push() only generates that
     * key, so no EAPPNotifications entry is written. The sender name falls back to "Your emergency
     * contact" when yourName is missing or empty.
     */
    public void sendLocationShare(String toId) {
        Runnable sendTask = new Runnable() {
            @Override
            public void run() {
                final Calendar c = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                // Holds the date in dd MMM yyyy form and is passed as the dateStr argument.
                final String timeStr = dateFormat.format(c.getTime());

                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                // 24-hour time, passed as the timeStr argument.
                final String time_1 = timeFormat.format(c.getTime());
                // Only the generated key is used, as the notification's key.
                String push_id = dbRoot.child("EAPPNotifications").child(toId)
                        .push().getKey();
                String sentTime = String.valueOf(System.currentTimeMillis());
                java.util.HashMap<String, Object> updateTime = new java.util.HashMap<>();
                updateTime.put("sentTime", sentTime);


                // Preferences are read on the background thread.
                String senderName = prefs.getString("yourName", "");
                if (senderName == null || senderName.equals("")) {
                    senderName = "Your emergency contact";
                }
                pushChatNotification(currentUserId,toId,push_id,"text",senderName,
                        "has shared their location",time_1,timeStr);
            }
        };
        android.os.AsyncTask.execute(sendTask);
    }

    /** Puts the tapped row's own ids back in the shared fields (they hold the last-bound row's) before its button acts. */
    void useRow(DataSnapshot row) {
        // A missing child gives an empty string. The handlers test their ids for emptiness before
        // building paths from them.
        fromId = row.hasChild("from") ? row.child("from").getValue().toString() : "";
        toId = row.hasChild("to") ? row.child("to").getValue().toString() : "";
        pushId = row.hasChild("pushid") ? row.child("pushid").getValue().toString() : "";
    }

    public void showLoading() {
        this.loadingIndicator.show();
    }
    /**
     * Called from every Details callback and from the adapter when it has no rows. The first row
     * whose data arrives hides the spinner.
     */
    public void hideLoading() {
        this.loadingIndicator.hide();
    }

    /**
     * Writes a relative age for a time ("HH:mm") and date ("dd MMM yyyy") pair. Under 60 seconds
     * it shows seconds, under 60 minutes minutes, under 24 hours hours, and otherwise whole days
     * with the date on a second line. Example: a stamp 90 minutes old gives secs_ 5400 and mins_
     * 90, both too large, then hrs_ 1, so the text is "1 hrs". Input that cannot be parsed shows
     * the raw time and date on two lines.
     */
    public void setTimeAgo(String time_,String date_,TextView txt_) {
        try {
            String datetime = time_ + " " + date_;
            // Uses the default locale, so month abbreviations must match the locale that produced
            // the date string. A mismatch throws and takes the fallback branch.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd MMM yyyy");
            Date convertedDate = dateFormat.parse(datetime);

            Date date_now = new Date();
            // All four units truncate the same millisecond difference. A stamp in the future gives
            // a negative value, which is below 60 and shows as negative seconds.
            long secs_ = TimeUnit.MILLISECONDS.toSeconds(date_now.getTime() - convertedDate.getTime());
            long mins_ = TimeUnit.MILLISECONDS.toMinutes(date_now.getTime() - convertedDate.getTime());
            long hrs_ = TimeUnit.MILLISECONDS.toHours(date_now.getTime() - convertedDate.getTime());
            long days_ = TimeUnit.MILLISECONDS.toDays(date_now.getTime() - convertedDate.getTime());
            String timetxt_ = "";
            if (secs_ < 60) {
                timetxt_ = secs_ + " sec";
            } else {
                if (mins_ < 60) {
                    timetxt_ = mins_ + " min";
                } else {
                    if (hrs_ < 24) {
                        timetxt_ = hrs_ + " hrs";
                    } else {
                        // Days round down: 47 hours gives "1 days", with the date below it.
                        timetxt_ = days_ + " days" + "\n" + date_;
                    }
                }
            }
            txt_.setText(timetxt_);
        } catch (Exception e) {
            // Parse failures land here and show time and date unchanged, one per line.
            txt_.setText(time_ + "\n" + date_);
        }
    }
    /**
     * Rebuilds the list for the current user. It reads currentUserID again, detaches the old rows'
     * listeners, stops the old adapter, then builds and starts a new adapter on
     * EAPPNotifications/<user> ordered by sentTime. When no user id is stored it does nothing and
     * leaves any existing adapter running. It is called from onCreateView and after a help request
     * is accepted.
     */
    public void loadNotifications() {
        currentUserId = prefs.getString("currentUserID", "");
        if (currentUserId != null && !currentUserId.equals("")) {

            // The old holders' listeners are removed first, so they stop writing into views that
            // the new adapter will not use.
            removeListener();
            if (adapter != null) {
                adapter.stopListening();
            }
            // Orders rows by their top-level sentTime child. Rows without that child come first in
            // Firebase's ordering, which after reversal puts them at the bottom.
            FirebaseRecyclerOptions.Builder<Contacts> options_ =
                new FirebaseRecyclerOptions.Builder<Contacts>().setQuery(notiRef.child(currentUserId)
                        .orderByChild("sentTime"), Contacts.class);
            FirebaseRecyclerOptions<Contacts> options = options_.build();
            adapter = new
                    FirebaseRecyclerAdapter<Contacts, NotificationViewHolder>(options) {

                @Override
                protected void onBindViewHolder(final NotificationViewHolder holder, int position, Contacts model) {
                    // The row's key in the user's list. It addresses both the Details child and
                    // the delete of rows that have no type.
                    String userIDs = getRef(position).getKey();
                    android.util.Log.i("NOTIFI_", userIDs);
                    // Shared scratch fields are reset so the previous row's values cannot be read
                    // before this row's data arrives.
                    title = "";body = "";status = "";
                    fromId = "";toId = "";time = "";date = "";
                    sentTime = "";pushId = "";
                    msgType = "";type = "";
                    acceptedCount = 0;totalCount = 0;
                    lastMsgSent = "";
                    groupId = "";groupImage = "";

                    // Hides every section until the Details type chooses one, so a recycled holder
                    // does not keep showing its earlier row's layout.
                    holder.hideLocate();
                    holder.hideVolunteerResponse();
                    holder.hideHelpRequest();
                    holder.hideBroadcast();
                    holder.hideAn();
                    holder.hideGroupBroadcast();
                    holder.hideGroupNotification();

                    // lastOpenNoti defaults to the bind time. With no saved value, only rows whose
                    // senttime is later than this bind pass the check. The value is read once per
                    // bind and captured by that bind's Details listener.
                    final long timestamp = System.currentTimeMillis();
                    final String lastOpenNoti = prefs.getString("lastOpenNoti",
                            String.valueOf(timestamp));


                    // Read again at every bind. The Details listener and the click handlers use
                    // this field.
                    currentUserId = prefs.getString("currentUserID", "");
                    // Removes any listeners the recycled holder still carries from the row it
                    // showed before, so one holder does not receive data for two rows.
                    holder.detach();
                    // Tracked so removeListener can detach it later. The set keeps each holder
                    // once, however many times it is bound.
                    boundHolders.add(holder);
                    // Without a user id or a row key, no listener is attached and the row stays
                    // with every section hidden, but the holder is still tracked.
                    if (currentUserId != null && !currentUserId.equals("") && userIDs != null && !userIDs.equals("")) {
                        // Kept on the holder so detach can remove exactly this listener.
                        holder.detailsRef = notiRef.child(currentUserId).child(userIDs).child("Details");
                        // addValueEventListener returns the listener it was given, and that
                        // listener is stored for detach.
                        holder.detailsListener = holder.detailsRef.addValueEventListener(new
                                                                                                                           ValueEventListener() {
                                                                                                                               @Override
                                                                                                                               public void onDataChange(DataSnapshot userdata_) {
                                                                                                                                   // Any row's data hides the spinner, whichever row it
                                                                                                                                   // belongs to.
                                                                                                                                   hideLoading();
                                                                                                                                   title = "";body = "";status = "";
                                                                                                                                   fromId = "";toId = "";time = "";date = "";
                                                                                                                                   sentTime = "";pushId = "";
                                                                                                                                   msgType = "";type = "";
                                                                                                                                   lastMsgSent = "";
                                                                                                                                   groupId = "";groupImage = "";
                                                                                                                                   if (userdata_.hasChild("senttime")) {
                                                                                                                                       String sentTime = userdata_.child("senttime").getValue().toString();
                                                                                                                                       android.util.Log.i("RN_00", "sentTime: " + sentTime);
                                                                                                                                       android.util.Log.i("RN_01", "lastOpenNoti: " + lastOpenNoti);
                                                                                                                                       // Both sides are parsed as doubles, so millisecond
                                                                                                                                       // strings compare by value. For example, a senttime
                                                                                                                                       // of "1700000000500" is shown when lastOpenNoti is
                                                                                                                                       // "1700000000000". A string that is not numeric
                                                                                                                                       // throws NumberFormatException here.
                                                                                                                                       if (Double.valueOf(sentTime) > Double.valueOf(lastOpenNoti)) {
                                                                                                                                           android.util.Log.i("RN__00","SHOW");
                                                                                                                                           //show

                                                                                                                                           if (userdata_.hasChild("type")) {
                                                                                                                                               type = userdata_.child("type").getValue().toString();
                                                                                                                                               // Location-request row. It shows the accept and
                                                                                                                                               // dismiss buttons and fills from, to, body, time,
                                                                                                                                               // date and pushid.
                                                                                                                                               if (type.equals("locaterequest")) {
                                                                                                                                                   holder.showLocate();
                                                                                                                                                   holder.hideAn();
                                                                                                                                                   holder.hideHelpRequest();
                                                                                                                                                   holder.hideVolunteerResponse();
                                                                                                                                                   holder.hideBroadcast();
                                                                                                                                                   holder.hideGroupBroadcast();
                                                                                                                                                   holder.hideGroupNotification();

                                                                                                                                                   if (userdata_.hasChild("from")) {
                                                                                                                                                       fromId = userdata_.child("from").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("to")) {
                                                                                                                                                       toId = userdata_.child("to").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("body")) {
                                                                                                                                                       body = userdata_.child("body").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("time")) {
                                                                                                                                                       time = userdata_.child("time").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("date")) {
                                                                                                                                                       date = userdata_.child("date").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("pushid")) {
                                                                                                                                                       pushId = userdata_.child("pushid").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   // Both texts turn bold, taking their base typeface
                                                                                                                                                   // from anBody.
                                                                                                                                                   holder.lecTitle.setTypeface(holder.anBody.getTypeface(), Typeface.BOLD);
                                                                                                                                                   holder.lecTime.setTypeface(holder.anBody.getTypeface(), Typeface.BOLD);
                                                                                                                                                   holder.lecTitle.setText(body);
                                                                                                                                                   // Raw time and date on two lines, not the relative
                                                                                                                                                   // age that app notifications use.
                                                                                                                                                   holder.lecTime.setText(time + "\n" + date);
                                                                                                                                                   // Replaces any earlier row click handler on this
                                                                                                                                                   // recycled view. A tap only vibrates.
                                                                                                                                                   holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           vibrate();
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                                   // Dismiss needs a connection as reported by
                                                                                                                                                   // isNetworkConnected. It removes the notification
                                                                                                                                                   // from the to user's list and clears the LocateEC
                                                                                                                                                   // request and share entries between from and to.
                                                                                                                                                   holder.lecDismissBtn.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           // Runs before the id checks below, because the
                                                                                                                                                           // checks and the paths read the fields it sets from
                                                                                                                                                           // this row's snapshot.
                                                                                                                                                           useRow(userdata_);
                                                                                                                                                           vibrate();
                                                                                                                                                           if (isNetworkConnected()) {
                                                                                                                                                               // Skipped when the row has no to child, so no path
                                                                                                                                                               // is built from an empty id.
                                                                                                                                                               if (toId != null && !toId.equals("")) {
                                                                                                                                                                   FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                   ref.getReference().child("EAPPNotifications").child(toId)
                                                                                                                                                                           .child(pushId).removeValue();
                                                                                                                                                               }
                                                                                                                                                               if (fromId != null && !fromId.equals("")) {
                                                                                                                                                                   if (toId != null && !toId.equals("")) {
                                                                                                                                                                       FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                       // Removes both directions of the location link:
                                                                                                                                                                       // from's RequestedTo entry for to, and to's
                                                                                                                                                                       // SharedWith entry for from.
                                                                                                                                                                       ref.getReference().child("LocateEC").child(fromId)
                                                                                                                                                                               .child("RequestedTo").child(toId).removeValue();
                                                                                                                                                                       ref.getReference().child("LocateEC").child(toId)
                                                                                                                                                                               .child("SharedWith").child(fromId).removeValue();
                                                                                                                                                                   }
                                                                                                                                                               }

                                                                                                                                                           } else {
                                                                                                                                                               // Offline: a long snackbar on the activity's content
                                                                                                                                                               // view offers the wireless settings screen, and
                                                                                                                                                               // nothing is written or removed.
                                                                                                                                                               final Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                                                                                                                                       getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                                                                                                               snack.setAction("TURN ON", new View.OnClickListener() {
                                                                                                                                                                   @Override
                                                                                                                                                                   public void onClick(View v) {
                                                                                                                                                                       startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                                                                                                                                                   }
                                                                                                                                                               });
                                                                                                                                                               // Colour for the snackbar's action text.
                                                                                                                                                               snack.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                                                                                                               snack.show();
                                                                                                                                                           }
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                                   // Accept also needs a connection. It removes the
                                                                                                                                                   // request notification, stores both LocateEC entries
                                                                                                                                                   // as the string "true", and sends a location-share
                                                                                                                                                   // chat notification to the requester in fromId.
                                                                                                                                                   holder.lecAcceptBtn.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           useRow(userdata_);
                                                                                                                                                           vibrate();
                                                                                                                                                           if (isNetworkConnected()) {
                                                                                                                                                               if (toId != null && !toId.equals("")) {
                                                                                                                                                                   FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                   ref.getReference().child("EAPPNotifications").child(toId)
                                                                                                                                                                           .child(pushId).removeValue();
                                                                                                                                                               }
                                                                                                                                                               if (fromId != null && !fromId.equals("")) {
                                                                                                                                                                   if (toId != null && !toId.equals("")) {
                                                                                                                                                                       FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                       // The entries are stored as the string "true", not
                                                                                                                                                                       // as a Boolean value.
                                                                                                                                                                       ref.getReference().child("LocateEC").child(fromId)
                                                                                                                                                                               .child("RequestedTo").child(toId).setValue("true");
                                                                                                                                                                       ref.getReference().child("LocateEC").child(toId)
                                                                                                                                                                               .child("SharedWith").child(fromId).setValue("true");
                                                                                                                                                                       // The notification is addressed to fromId, the
                                                                                                                                                                       // requester. It is built off the main thread and
                                                                                                                                                                       // reads prefs there for the sender name.
                                                                                                                                                                       sendLocationShare(fromId);
                                                                                                                                                                   }
                                                                                                                                                               }

                                                                                                                                                           } else {
                                                                                                                                                               // Same offline path as dismiss: a snackbar with a
                                                                                                                                                               // shortcut to wireless settings and no writes.
                                                                                                                                                               final Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                                                                                                                                       getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                                                                                                               snack.setAction("TURN ON", new View.OnClickListener() {
                                                                                                                                                                   @Override
                                                                                                                                                                   public void onClick(View v) {
                                                                                                                                                                       startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                                                                                                                                                   }
                                                                                                                                                               });
                                                                                                                                                               snack.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                                                                                                               snack.show();
                                                                                                                                                           }
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                               } else if (type.equals("helprequest")) {
                                                                                                                                                   // Help-request row. Its title, body, status and ids
                                                                                                                                                   // come from Details, and a live counter on
                                                                                                                                                   // EAPPVolunMsgSent/<fromId> shows how many
                                                                                                                                                   // recipients have accepted.
                                                                                                                                                   holder.showHelpRequest();
                                                                                                                                                   holder.hideLocate();
                                                                                                                                                   holder.hideGroupBroadcast();
                                                                                                                                                   holder.hideBroadcast();
                                                                                                                                                   holder.hideAn();
                                                                                                                                                   holder.hideVolunteerResponse();
                                                                                                                                                   holder.hideGroupNotification();

                                                                                                                                                   if (userdata_.hasChild("title")) {
                                                                                                                                                       title = userdata_.child("title").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("body")) {
                                                                                                                                                       body = userdata_.child("body").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   // With no status, the button starts as Accept. The
                                                                                                                                                   // status check further down sets the button again in
                                                                                                                                                   // both cases.
                                                                                                                                                   if (userdata_.hasChild("status")) {
                                                                                                                                                       status = userdata_.child("status").getValue().toString();
                                                                                                                                                   } else {
                                                                                                                                                       holder.hrAcceptBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                                                                                                                                                       holder.hrAcceptBtn.setText("Accept");
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("from")) {
                                                                                                                                                       fromId = userdata_.child("from").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("to")) {
                                                                                                                                                       toId = userdata_.child("to").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("time")) {
                                                                                                                                                       time = userdata_.child("time").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("date")) {
                                                                                                                                                       date = userdata_.child("date").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   // Copied into the shared sentTime field, which the
                                                                                                                                                   // click handlers do not read.
                                                                                                                                                   if (userdata_.hasChild("senttime")) {
                                                                                                                                                       sentTime = userdata_.child("senttime").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("pushid")) {
                                                                                                                                                       pushId = userdata_.child("pushid").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("msgtype")) {
                                                                                                                                                       msgType = userdata_.child("msgtype").getValue().toString();
                                                                                                                                                   }


                                                                                                                                                   // The counter source is EAPPVolunMsgSent/<fromId>.
                                                                                                                                                   // The accept handler writes one child there per
                                                                                                                                                   // recipient, keyed by that recipient's id and
                                                                                                                                                   // holding "accepted".
                                                                                                                                                   DatabaseReference coming_ = FirebaseDatabase.getInstance().getReference().
                                                                                                                                                           child("EAPPVolunMsgSent").child(fromId);
                                                                                                                                                   notiListener = new ChildEventListener() {
                                                                                                                                                       // Each row counts its own request.
                                                                                                                                                       int acceptedCount = 0, totalCount = 0;
                                                                                                                                                       @Override
                                                                                                                                                       public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey)  {

                                                                                                                                                       }

                                                                                                                                                       @Override
                                                                                                                                                       public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey)  {

                                                                                                                                                       }

                                                                                                                                                       @Override
                                                                                                                                                       public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey)  {
                                                                                                                                                           dataSnapshot.getKey();

                                                                                                                                                           // The child's value as a string. Only an exact
                                                                                                                                                           // "accepted" raises acceptedCount, while every child
                                                                                                                                                           // raises totalCount.
                                                                                                                                                           String type = dataSnapshot.getValue().toString();
                                                                                                                                                           totalCount++;
                                                                                                                                                           acceptedCount = (type.equals("accepted")) ? (acceptedCount + 1) : acceptedCount;
                                                                                                                                                           holder.hrAcceptedCount.setText(acceptedCount + "/" + totalCount + " Safety App Users Accepted");
                                                                                                                                                       }

                                                                                                                                                       @Override
                                                                                                                                                       public void onChildRemoved(DataSnapshot dataSnapshot)  {

                                                                                                                                                       }

                                                                                                                                                       @Override
                                                                                                                                                       public void onCancelled(DatabaseError databaseError)  {

                                                                                                                                                       }
                                                                                                                                                   };
                                                                                                                                                   // Each listener counts from its own zeros, so rows
                                                                                                                                                   // do not add to each other's counts.
                                                                                                                                                   holder.detachCount();
                                                                                                                                                   // Stored on the holder so detach, removeListener and
                                                                                                                                                   // the next Details callback can remove this
                                                                                                                                                   // listener.
                                                                                                                                                   holder.countRef = coming_;
                                                                                                                                                   holder.countListener = notiListener;
                                                                                                                                                   // Each Details change installs a fresh counter. Its
                                                                                                                                                   // counts start again from zero and rebuild from the
                                                                                                                                                   // initial onChildAdded calls.
                                                                                                                                                   coming_.addChildEventListener(notiListener);

                                                                                                                                                   // A title containing "I AM SAFE" hides the accept
                                                                                                                                                   // button and the count, and sizes the button, body,
                                                                                                                                                   // count, last-message and detail areas to zero.
                                                                                                                                                   if (title.contains("I AM SAFE")) {
                                                                                                                                                       holder.hrAcceptBtn.setVisibility(View.INVISIBLE);
                                                                                                                                                       holder.hrAcceptedCount.setVisibility(View.INVISIBLE);
                                                                                                                                                       // A 0 by 0 LinearLayout.LayoutParams collapses an
                                                                                                                                                       // area without changing its visibility. The else
                                                                                                                                                       // branch restores the sizes, so a holder reused for
                                                                                                                                                       // a normal request recovers.
                                                                                                                                                       LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                                                                                                                                                               0);
                                                                                                                                                       holder.hrAcceptBtnLayout.setLayoutParams(layoutParams);

                                                                                                                                                       LinearLayout.LayoutParams layoutParams_ = new LinearLayout.LayoutParams(0,
                                                                                                                                                               0);
                                                                                                                                                       holder.hrBodyLayout.setLayoutParams(layoutParams_);

                                                                                                                                                       LinearLayout.LayoutParams layoutParams_1 = new LinearLayout.LayoutParams(0,
                                                                                                                                                               0);
                                                                                                                                                       holder.hrAcceptedCountLayout.setLayoutParams(layoutParams_1);

                                                                                                                                                       LinearLayout.LayoutParams layoutParams_2 = new LinearLayout.LayoutParams(0,
                                                                                                                                                               0);
                                                                                                                                                       holder.hrLastMsgLayout.setLayoutParams(layoutParams_2);

                                                                                                                                                       holder.hrDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
                                                                                                                                                               0));

                                                                                                                                                   } else {
                                                                                                                                                       // Restores visibility and sizes in case this holder
                                                                                                                                                       // last showed a collapsed row.
                                                                                                                                                       holder.hrAcceptBtn.setVisibility(View.VISIBLE);
                                                                                                                                                       holder.hrAcceptedCount.setVisibility(View.VISIBLE);
                                                                                                                                                       holder.hrDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                                                                               LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                                                                                                       holder.hrLastMsgLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                                                                               LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                                                                                                       holder.hrAcceptBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                                                                                               LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                                                                                                       holder.hrBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                                                                               LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                                                                                                       holder.hrAcceptedCountLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                                                                               LinearLayout.LayoutParams.WRAP_CONTENT));

                                                                                                                                                       // The last-message line keeps its wrap-content
                                                                                                                                                       // height only when Details has lastMsgSent.
                                                                                                                                                       // Otherwise its height becomes 0.
                                                                                                                                                       if (userdata_.hasChild("lastMsgSent")) {
                                                                                                                                                           holder.hrLastMsgLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                                                                                   LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                                                                                                           String lastMsgSent = userdata_.child("lastMsgSent").getValue().toString();
                                                                                                                                                           holder.hrLastMsg.setText(lastMsgSent);
                                                                                                                                                       } else {
                                                                                                                                                           holder.hrLastMsgLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                                                                                   0));
                                                                                                                                                       }
                                                                                                                                                   }

                                                                                                                                                   holder.hrTitle.setText(title);
                                                                                                                                                   holder.hrBody.setText(body);
                                                                                                                                                   // Time and date on one line, separated by a space.
                                                                                                                                                   holder.hrTime.setText(time + " " + date);

                                                                                                                                                   // An accepted request turns the button into Message.
                                                                                                                                                   // A one-time read of EAPPUserDatabase/<fromId> then
                                                                                                                                                   // shows the card button only when shareCard holds
                                                                                                                                                   // the string "true".
                                                                                                                                                   if (status.equals("accepted")) {
                                                                                                                                                       holder.hrAcceptBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                                                                                                                                                       holder.hrAcceptBtn.setText("Message");
                                                                                                                                                       FirebaseDatabase.getInstance().getReference()
                                                                                                                                                               .child("EAPPUserDatabase").child(fromId)
                                                                                                                                                               .addListenerForSingleValueEvent(new
                                                                                                                                                                                                       ValueEventListener() {
                                                                                                                                                                                                           @Override
                                                                                                                                                                                                           public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                                                                                                                                               // exists() is checked first, so a missing shareCard
                                                                                                                                                                                                               // hides the button instead of calling toString() on
                                                                                                                                                                                                               // a null value.
                                                                                                                                                                                                               if (dataSnapshot.child("shareCard").exists() &&
                                                                                                                                                                                                                       dataSnapshot.child("shareCard").getValue().toString().equals("true")) {
                                                                                                                                                                                                                   holder.hrCardBtn.setVisibility(View.VISIBLE);
                                                                                                                                                                                                               } else {
                                                                                                                                                                                                                   holder.hrCardBtn.setVisibility(View.INVISIBLE);
                                                                                                                                                                                                               }
                                                                                                                                                                                                           }

                                                                                                                                                                                                           @Override
                                                                                                                                                                                                           public void onCancelled(DatabaseError databaseError) {

                                                                                                                                                                                                           }
                                                                                                                                                                                                       });
                                                                                                                                                   } else {

                                                                                                                                                       // Any other status, including none, shows Accept.
                                                                                                                                                       holder.hrAcceptBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                                                                                                                                                       holder.hrAcceptBtn.setText("Accept");
                                                                                                                                                   }
                                                                                                                                                   holder.hrCardBtn.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                                   // If the snapshot held status accepted, the button
                                                                                                                                                   // opens the video screen. Otherwise it performs the
                                                                                                                                                   // acceptance: it moves sentTime forward on both
                                                                                                                                                   // users' copies and records the acceptance under
                                                                                                                                                   // EAPPVolunMsgSent. It also rewrites the requester's
                                                                                                                                                   // Details as a volunresponse and marks the current
                                                                                                                                                   // user's Details accepted. Finally it sends the
                                                                                                                                                   // coming-to-help message, refreshes the card button
                                                                                                                                                   // and rebuilds the list.
                                                                                                                                                   holder.hrAcceptBtn.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           useRow(userdata_);
                                                                                                                                                           vibrate();
                                                                                                                                                           if (isNetworkConnected()) {

                                                                                                                                                               // Checks the snapshot from bind time, not a fresh
                                                                                                                                                               // read. A row that was already accepted when it was
                                                                                                                                                               // bound opens the video reply to the requester.
                                                                                                                                                               if (userdata_.hasChild("status") && userdata_.child("status").getValue().toString().equals("accepted")) {
                                                                                                                                                                   // The current user is the sender and the requester
                                                                                                                                                                   // in fromId is the receiver. The row's pushid goes
                                                                                                                                                                   // along as an extra.
                                                                                                                                                                   startActivity(new Intent(getActivity(), VideoActivity1.class).putExtra("messageSenderID", currentUserId)
                                                                                                                                                                           .putExtra("messageReceiverID", fromId).putExtra("pushid", pushId));
                                                                                                                                                               } else {
                                                                                                                                                                   // The button changes to Message at once, before any
                                                                                                                                                                   // of the writes below complete.
                                                                                                                                                                   holder.hrAcceptBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                                                                                                                                                                   holder.hrAcceptBtn.setText("Message");
                                                                                                                                                                   final Calendar c = Calendar.getInstance();
                                                                                                                                                                   SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                                                                                                                                                                   // Holds the date, dd MMM yyyy, and is written as the
                                                                                                                                                                   // date field.
                                                                                                                                                                   final String timeStr_ = dateFormat.format(c.getTime());

                                                                                                                                                                   SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                                                                                                                                                   final String time_ = timeFormat.format(c.getTime());

                                                                                                                                                                   // Epoch milliseconds as a string. It becomes the new
                                                                                                                                                                   // top-level sentTime of both rows, which moves them
                                                                                                                                                                   // to the newest end of the order. Only the
                                                                                                                                                                   // requester's Details also receives it as senttime.
                                                                                                                                                                   final String sentTime_ = String.valueOf(System.currentTimeMillis());
                                                                                                                                                                   java.util.Map<String, Object> timedata = new java.util.HashMap<>();
                                                                                                                                                                   timedata.put("sentTime", sentTime_);
                                                                                                                                                                   // The adapter rebuilt below counts afresh with new
                                                                                                                                                                   // row listeners.
                                                                                                                                                                   acceptedCount = 0;
                                                                                                                                                                   totalCount = 0;
                                                                                                                                                                   // The same pushId is used under both users' lists,
                                                                                                                                                                   // one row per user.
                                                                                                                                                                   notiRef.child(fromId).child(pushId).updateChildren(timedata);
                                                                                                                                                                   notiRef.child(toId).child(pushId).updateChildren(timedata);

                                                                                                                                                                   // Marks this recipient (toId) as accepted under the
                                                                                                                                                                   // requester's EAPPVolunMsgSent node. The counters on
                                                                                                                                                                   // help-request rows listen to that node.
                                                                                                                                                                   dbRoot.child("EAPPVolunMsgSent").child(fromId).child(toId).setValue("accepted");

                                                                                                                                                                   // Turns the requester's row into a volunteer
                                                                                                                                                                   // response: from becomes the current user, to
                                                                                                                                                                   // becomes the requester, and lastMsgSent carries the
                                                                                                                                                                   // coming-to-help text.
                                                                                                                                                                   java.util.HashMap<String, Object> updateDetails = new java.util.HashMap<>();
                                                                                                                                                                   updateDetails.put("title", "Help requested accepted by Safety App User");
                                                                                                                                                                   updateDetails.put("lastMsgSent", "I am coming to help you");
                                                                                                                                                                   updateDetails.put("lastMsgFrom", currentUserId);

                                                                                                                                                                   updateDetails.put("from", currentUserId);
                                                                                                                                                                   updateDetails.put("to", fromId);
                                                                                                                                                                   updateDetails.put("time", time_);
                                                                                                                                                                   updateDetails.put("date", timeStr_);
                                                                                                                                                                   updateDetails.put("senttime", sentTime_);
                                                                                                                                                                   updateDetails.put("pushid", pushId);
                                                                                                                                                                   updateDetails.put("msgtype", "text");
                                                                                                                                                                   updateDetails.put("type", "volunresponse");
                                                                                                                                                                   // updateChildren changes only the listed keys, so
                                                                                                                                                                   // the other fields in the requester's Details keep
                                                                                                                                                                   // their values.
                                                                                                                                                                   notiRef.child(fromId).child(pushId).child("Details").updateChildren(updateDetails);
                                                                                                                                                                   clearMap(updateDetails);

                                                                                                                                                                   // The current user's own row stays a helprequest but
                                                                                                                                                                   // gains status accepted, so later binds show the
                                                                                                                                                                   // Message button and route taps to the video screen.
                                                                                                                                                                   java.util.HashMap<String, Object> updateDetails_ = new java.util.HashMap<>();
                                                                                                                                                                   updateDetails_.put("status", "accepted");
                                                                                                                                                                   updateDetails_.put("lastMsgSent", "I am coming to help you");
                                                                                                                                                                   updateDetails_.put("lastMsgFrom", currentUserId);
                                                                                                                                                                   notiRef.child(toId).child(pushId).child("Details").updateChildren(updateDetails_);
                                                                                                                                                                   // Writes the chat message under EAPPVolunUserMsg in
                                                                                                                                                                   // the background. Once that write is stored, it
                                                                                                                                                                   // pushes a chat notification to the requester.
                                                                                                                                                                   sendComingMessage(currentUserId, fromId);
                                                                                                                                                                   // Same shareCard read as at bind time, so the card
                                                                                                                                                                   // button reflects the requester's setting right
                                                                                                                                                                   // after acceptance.
                                                                                                                                                                   FirebaseDatabase.getInstance().getReference()
                                                                                                                                                                           .child("EAPPUserDatabase").child(fromId)
                                                                                                                                                                           .addListenerForSingleValueEvent(new
                                                                                                                                                                                                                   ValueEventListener() {
                                                                                                                                                                                                                       @Override
                                                                                                                                                                                                                       public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                                                                                                                                                           if (dataSnapshot.child("shareCard").exists() &&
                                                                                                                                                                                                                                   dataSnapshot.child("shareCard").getValue().toString().equals("true")) {
                                                                                                                                                                                                                               holder.hrCardBtn.setVisibility(View.VISIBLE);
                                                                                                                                                                                                                           } else {
                                                                                                                                                                                                                               holder.hrCardBtn.setVisibility(View.INVISIBLE);
                                                                                                                                                                                                                           }
                                                                                                                                                                                                                       }

                                                                                                                                                                                                                       @Override
                                                                                                                                                                                                                       public void onCancelled(DatabaseError databaseError) {

                                                                                                                                                                                                                       }
                                                                                                                                                                                                                   });
                                                                                                                                                                   // Detaches every row listener and replaces the
                                                                                                                                                                   // adapter, so rows and counters start afresh. The
                                                                                                                                                                   // card-button read above may still complete on this
                                                                                                                                                                   // old holder.
                                                                                                                                                                   loadNotifications();
                                                                                                                                                               }
                                                                                                                                                           } else {
                                                                                                                                                               // Offline: nothing is written, and the button text
                                                                                                                                                               // set above is not reached, so it stays as it was.
                                                                                                                                                               final Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                                                                                                                                       getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                                                                                                               snack.setAction("TURN ON", new View.OnClickListener() {
                                                                                                                                                                   @Override
                                                                                                                                                                   public void onClick(View v) {
                                                                                                                                                                       startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                                                                                                                                                   }
                                                                                                                                                               });
                                                                                                                                                               snack.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                                                                                                               snack.show();
                                                                                                                                                           }
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                                   // Dismiss needs a connection. It removes the
                                                                                                                                                   // notification from both users' lists, the
                                                                                                                                                   // acceptance record, and both chat threads between
                                                                                                                                                   // the two users.
                                                                                                                                                   holder.hrDismissBtn.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           useRow(userdata_);
                                                                                                                                                           vibrate();
                                                                                                                                                           if (isNetworkConnected()) {
                                                                                                                                                               if (toId != null && !toId.equals("")) {
                                                                                                                                                                   FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                   ref.getReference().child("EAPPNotifications").child(toId)
                                                                                                                                                                           .child(pushId).removeValue();
                                                                                                                                                               }
                                                                                                                                                               if (fromId != null && !fromId.equals("")) {
                                                                                                                                                                   FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                   ref.getReference().child("EAPPNotifications").child(fromId)
                                                                                                                                                                           .child(pushId).removeValue();
                                                                                                                                                               }
                                                                                                                                                               if (fromId != null && !fromId.equals("")) {
                                                                                                                                                                   if (toId != null && !toId.equals("")) {
                                                                                                                                                                       FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                       // The key order is requester then recipient,
                                                                                                                                                                       // matching the accept handler's write.
                                                                                                                                                                       ref.getReference().child("EAPPVolunMsgSent").child(fromId)
                                                                                                                                                                               .child(toId).removeValue();
                                                                                                                                                                       ref.getReference().child("EAPPVolunUserMsg").child(fromId)
                                                                                                                                                                               .child(toId).removeValue();
                                                                                                                                                                       ref.getReference().child("EAPPVolunUserMsg").child(toId)
                                                                                                                                                                               .child(fromId).removeValue();
                                                                                                                                                                   }
                                                                                                                                                               }

                                                                                                                                                           } else {
                                                                                                                                                               // Offline: only the settings snackbar is shown, and
                                                                                                                                                               // nothing is removed.
                                                                                                                                                               final Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                                                                                                                                       getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                                                                                                               snack.setAction("TURN ON", new View.OnClickListener() {
                                                                                                                                                                   @Override
                                                                                                                                                                   public void onClick(View v) {
                                                                                                                                                                       startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                                                                                                                                                   }
                                                                                                                                                               });
                                                                                                                                                               snack.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                                                                                                               snack.show();
                                                                                                                                                           }
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                               } else if (type.equals("volunresponse")) {
                                                                                                                                                   // Volunteer-response row. The headline is
                                                                                                                                                   // lastMsgSent when present, otherwise title. The
                                                                                                                                                   // call and video buttons reach the responder in
                                                                                                                                                   // fromId.
                                                                                                                                                   holder.showVolunteerResponse();
                                                                                                                                                   holder.hideLocate();
                                                                                                                                                   holder.hideHelpRequest();
                                                                                                                                                   holder.hideBroadcast();
                                                                                                                                                   holder.hideAn();
                                                                                                                                                   holder.hideGroupBroadcast();
                                                                                                                                                   holder.hideGroupNotification();

                                                                                                                                                   // lastMsgSent takes priority over title, so an
                                                                                                                                                   // accepted request shows the coming-to-help text.
                                                                                                                                                   if (userdata_.hasChild("lastMsgSent")) {
                                                                                                                                                       lastMsgSent = userdata_.child("lastMsgSent").getValue().toString();
                                                                                                                                                       holder.vrTitle.setText(lastMsgSent);
                                                                                                                                                   } else {
                                                                                                                                                       if (userdata_.hasChild("title")) {
                                                                                                                                                           title = userdata_.child("title").getValue().toString();
                                                                                                                                                           holder.vrTitle.setText(title);
                                                                                                                                                       }
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("from")) {
                                                                                                                                                       fromId = userdata_.child("from").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("to")) {
                                                                                                                                                       toId = userdata_.child("to").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("time")) {
                                                                                                                                                       time = userdata_.child("time").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("date")) {
                                                                                                                                                       date = userdata_.child("date").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("senttime")) {
                                                                                                                                                       sentTime = userdata_.child("senttime").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("pushid")) {
                                                                                                                                                       pushId = userdata_.child("pushid").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("msgtype")) {
                                                                                                                                                       msgType = userdata_.child("msgtype").getValue().toString();
                                                                                                                                                   }

                                                                                                                                                   // Time and date on one line, separated by a space.
                                                                                                                                                   holder.vrTime.setText(time + " " + date);

                                                                                                                                                   // Shows the call button only when the responder's
                                                                                                                                                   // phonenumber exists and is not empty.
                                                                                                                                                   FirebaseDatabase.getInstance().getReference()
                                                                                                                                                           .child("EAPPUserDatabase").child(fromId)
                                                                                                                                                           .addListenerForSingleValueEvent(new
                                                                                                                                                                                                   ValueEventListener() {
                                                                                                                                                                                                       @Override
                                                                                                                                                                                                       public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                                                                                                                                           if (dataSnapshot.child("phonenumber").exists() &&
                                                                                                                                                                                                                   !dataSnapshot.child("phonenumber").getValue().toString().equals("")) {
                                                                                                                                                                                                               holder.vrCallBtn.setVisibility(View.VISIBLE);
                                                                                                                                                                                                           } else {
                                                                                                                                                                                                               holder.vrCallBtn.setVisibility(View.INVISIBLE);
                                                                                                                                                                                                           }
                                                                                                                                                                                                       }

                                                                                                                                                                                                       @Override
                                                                                                                                                                                                       public void onCancelled(DatabaseError databaseError) {

                                                                                                                                                                                                       }
                                                                                                                                                                                                   });
                                                                                                                                                   // Reads the number again at tap time and dials it
                                                                                                                                                   // through callNumber, which may ask for the call
                                                                                                                                                   // permission first and return without dialling.
                                                                                                                                                   holder.vrCallBtn.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           useRow(userdata_);
                                                                                                                                                           vibrate();
                                                                                                                                                           FirebaseDatabase.getInstance().getReference()
                                                                                                                                                                   .child("EAPPUserDatabase").child(fromId)
                                                                                                                                                                   .addListenerForSingleValueEvent(new
                                                                                                                                                                                                           ValueEventListener() {
                                                                                                                                                                                                               @Override
                                                                                                                                                                                                               public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                                                                                                                                                   // Only existence is checked here. An empty number
                                                                                                                                                                                                                   // reaches callNumber, which ignores it.
                                                                                                                                                                                                                   if (dataSnapshot.child("phonenumber").exists()) {
                                                                                                                                                                                                                       holder.vrCallBtn.setVisibility(View.VISIBLE);
                                                                                                                                                                                                                       String whiteListNumber = dataSnapshot.child("phonenumber").getValue().toString();
                                                                                                                                                                                                                       callNumber(whiteListNumber);
                                                                                                                                                                                                                   } else {
                                                                                                                                                                                                                       holder.vrCallBtn.setVisibility(View.INVISIBLE);
                                                                                                                                                                                                                   }
                                                                                                                                                                                                               }

                                                                                                                                                                                                               @Override
                                                                                                                                                                                                               public void onCancelled(DatabaseError databaseError) {

                                                                                                                                                                                                               }
                                                                                                                                                                                                           });
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                                   // Opens VideoActivity2 with the current user as
                                                                                                                                                   // sender and the responder as receiver. Offline, it
                                                                                                                                                   // shows the settings snackbar.
                                                                                                                                                   holder.vrAcceptBtn.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           useRow(userdata_);
                                                                                                                                                           vibrate();
                                                                                                                                                           if (isNetworkConnected()) {
                                                                                                                                                               startActivity(new Intent(getActivity(), VideoActivity2.class).putExtra("messageSenderID", currentUserId)
                                                                                                                                                                       .putExtra("messageReceiverID", fromId).putExtra("pushid", pushId));
                                                                                                                                                           } else {
                                                                                                                                                               final Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                                                                                                                                       getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                                                                                                               snack.setAction("TURN ON", new View.OnClickListener() {
                                                                                                                                                                   @Override
                                                                                                                                                                   public void onClick(View v) {
                                                                                                                                                                       startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                                                                                                                                                   }
                                                                                                                                                               });
                                                                                                                                                               snack.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                                                                                                               snack.show();
                                                                                                                                                           }
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                                   // Dismiss for a response row. In this row from is
                                                                                                                                                   // the responder and to is the requester, so the
                                                                                                                                                   // acceptance record is removed at toId then fromId.
                                                                                                                                                   // That is the same node the accept handler wrote as
                                                                                                                                                   // requester then recipient.
                                                                                                                                                   holder.vrDismissBtn.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           useRow(userdata_);
                                                                                                                                                           vibrate();
                                                                                                                                                           if (isNetworkConnected()) {
                                                                                                                                                               if (toId != null && !toId.equals("")) {
                                                                                                                                                                   FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                   ref.getReference().child("EAPPNotifications").child(toId)
                                                                                                                                                                           .child(pushId).removeValue();
                                                                                                                                                               }
                                                                                                                                                               if (fromId != null && !fromId.equals("")) {
                                                                                                                                                                   FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                   ref.getReference().child("EAPPNotifications").child(fromId)
                                                                                                                                                                           .child(pushId).removeValue();
                                                                                                                                                               }
                                                                                                                                                               if (fromId != null && !fromId.equals("")) {
                                                                                                                                                                   if (toId != null && !toId.equals("")) {
                                                                                                                                                                       FirebaseDatabase ref = FirebaseDatabase.getInstance();
                                                                                                                                                                       ref.getReference().child("EAPPVolunMsgSent").child(toId)
                                                                                                                                                                               .child(fromId).removeValue();

                                                                                                                                                                       ref.getReference().child("EAPPVolunUserMsg").child(fromId)
                                                                                                                                                                               .child(toId).removeValue();
                                                                                                                                                                       ref.getReference().child("EAPPVolunUserMsg").child(toId)
                                                                                                                                                                               .child(fromId).removeValue();
                                                                                                                                                                   }
                                                                                                                                                               }

                                                                                                                                                           } else {
                                                                                                                                                               // Offline: only the settings snackbar is shown, and
                                                                                                                                                               // nothing is removed.
                                                                                                                                                               final Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                                                                                                                                       getResources().getString(R.string.nointernetconn), Snackbar.LENGTH_LONG);
                                                                                                                                                               snack.setAction("TURN ON", new View.OnClickListener() {
                                                                                                                                                                   @Override
                                                                                                                                                                   public void onClick(View v) {
                                                                                                                                                                       startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                                                                                                                                                   }
                                                                                                                                                               });
                                                                                                                                                               snack.setActionTextColor(Color.parseColor("#ca0b00"));
                                                                                                                                                               snack.show();
                                                                                                                                                           }
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                               } else if (type.equals("broadcast")) {
                                                                                                                                                   // Broadcast row. The header shows the other party's
                                                                                                                                                   // name and image from EAPPUserDatabase, followed by
                                                                                                                                                   // the body and the time.
                                                                                                                                                   holder.hideLocate();
                                                                                                                                                   holder.showBroadcast();
                                                                                                                                                   holder.hideHelpRequest();
                                                                                                                                                   holder.hideVolunteerResponse();
                                                                                                                                                   holder.hideAn();
                                                                                                                                                   holder.hideGroupBroadcast();
                                                                                                                                                   holder.hideGroupNotification();
                                                                                                                                                   if (userdata_.hasChild("title")) {
                                                                                                                                                       title = userdata_.child("title").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("body")) {
                                                                                                                                                       body = userdata_.child("body").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("from")) {
                                                                                                                                                       fromId = userdata_.child("from").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("to")) {
                                                                                                                                                       toId = userdata_.child("to").getValue().toString();
                                                                                                                                                   }

                                                                                                                                                   // When the current user sent it, the header shows
                                                                                                                                                   // the recipient; when the user received it, the
                                                                                                                                                   // sender. If from and to are both the current user,
                                                                                                                                                   // both reads run.
                                                                                                                                                   if (fromId.equals(currentUserId)) {
                                                                                                                                                       dbRoot.child("EAPPUserDatabase").child(toId)
                                                                                                                                                               .addListenerForSingleValueEvent(new
                                                                                                                                                                                                       ValueEventListener() {
                                                                                                                                                                                                           @Override
                                                                                                                                                                                                           public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                                                                                                                                               if (dataSnapshot.hasChild("name")) {
                                                                                                                                                                                                                   String name_ = dataSnapshot.child("name").getValue().toString();
                                                                                                                                                                                                                   holder.bcTitle.setText(name_);
                                                                                                                                                                                                               }
                                                                                                                                                                                                               if (dataSnapshot.hasChild("image")) {
                                                                                                                                                                                                                   String image_ = dataSnapshot.child("image").getValue().toString();
                                                                                                                                                                                                                   // Glide is tied to this fragment, so its request
                                                                                                                                                                                                                   // follows the fragment's lifecycle. The fakeuser
                                                                                                                                                                                                                   // drawable shows while the image loads.
                                                                                                                                                                                                                   Glide.with(RecentNotification.this).load(image_).
                                                                                                                                                                                                                           placeholder(R.drawable.fakeuser).
                                                                                                                                                                                                                           dontTransform().into(holder.bcImage);
                                                                                                                                                                                                               }
                                                                                                                                                                                                           }

                                                                                                                                                                                                           @Override
                                                                                                                                                                                                           public void onCancelled(DatabaseError databaseError) {

                                                                                                                                                                                                           }
                                                                                                                                                                                                       });
                                                                                                                                                   }
                                                                                                                                                   if (toId.equals(currentUserId)) {
                                                                                                                                                       dbRoot.child("EAPPUserDatabase").child(fromId)
                                                                                                                                                               .addListenerForSingleValueEvent(new
                                                                                                                                                                                                       ValueEventListener() {
                                                                                                                                                                                                           @Override
                                                                                                                                                                                                           public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                                                                                                                                               if (dataSnapshot.hasChild("name")) {
                                                                                                                                                                                                                   String name_ = dataSnapshot.child("name").getValue().toString();
                                                                                                                                                                                                                   holder.bcTitle.setText(name_);
                                                                                                                                                                                                               }
                                                                                                                                                                                                               if (dataSnapshot.hasChild("image")) {
                                                                                                                                                                                                                   String image_ = dataSnapshot.child("image").getValue().toString();
                                                                                                                                                                                                                   Glide.with(RecentNotification.this).load(image_).
                                                                                                                                                                                                                           placeholder(R.drawable.fakeuser).
                                                                                                                                                                                                                           dontTransform().into(holder.bcImage);
                                                                                                                                                                                                               }
                                                                                                                                                                                                           }

                                                                                                                                                                                                           @Override
                                                                                                                                                                                                           public void onCancelled(DatabaseError databaseError) {

                                                                                                                                                                                                           }
                                                                                                                                                                                                       });
                                                                                                                                                   }


                                                                                                                                                   if (userdata_.hasChild("time")) {
                                                                                                                                                       time = userdata_.child("time").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("date")) {
                                                                                                                                                       date = userdata_.child("date").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("senttime")) {
                                                                                                                                                       sentTime = userdata_.child("senttime").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("pushid")) {
                                                                                                                                                       pushId = userdata_.child("pushid").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("msgtype")) {
                                                                                                                                                       msgType = userdata_.child("msgtype").getValue().toString();
                                                                                                                                                   }

                                                                                                                                                   holder.bcBody.setText(body);
                                                                                                                                                   // Time and date on two lines, set in bold.
                                                                                                                                                   holder.bcTime.setText(time + "\n" + date);
                                                                                                                                                   holder.bcTime.setTypeface(holder.bcBody.getTypeface(), Typeface.BOLD);
                                                                                                                                                   holder.bcBody.setTypeface(holder.bcBody.getTypeface(), Typeface.BOLD);
                                                                                                                                                   holder.bcTime.setTypeface(holder.bcTime.getTypeface(), Typeface.BOLD);
                                                                                                                                                   // Replaces any earlier row click handler. A tap only
                                                                                                                                                   // vibrates.
                                                                                                                                                   holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           vibrate();
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                                   holder.bcMessageBtn.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                       }
                                                                                                                                                   });

                                                                                                                                               } else if (type.equals("appnotification")) {
                                                                                                                                                   // App-notification row. It shows the body with a
                                                                                                                                                   // relative age, and a tap opens Activity_OneViewHome
                                                                                                                                                   // on a tab chosen from the body text.
                                                                                                                                                   holder.hideLocate();
                                                                                                                                                   holder.showAn();
                                                                                                                                                   holder.hideHelpRequest();
                                                                                                                                                   holder.hideVolunteerResponse();
                                                                                                                                                   holder.hideBroadcast();
                                                                                                                                                   holder.hideGroupBroadcast();
                                                                                                                                                   holder.hideGroupNotification();


                                                                                                                                                   if (userdata_.hasChild("body")) {
                                                                                                                                                       body = userdata_.child("body").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("time")) {
                                                                                                                                                       time = userdata_.child("time").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("date")) {
                                                                                                                                                       date = userdata_.child("date").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   holder.anBody.setTypeface(holder.anBody.getTypeface(), Typeface.BOLD);
                                                                                                                                                   holder.anTime.setTypeface(holder.anBody.getTypeface(), Typeface.BOLD);
                                                                                                                                                   holder.anBody.setText(body);
                                                                                                                                                   // A relative age such as "5 min" from setTimeAgo,
                                                                                                                                                   // unlike the raw time shown by the other row types.
                                                                                                                                                   setTimeAgo(time, date, holder.anTime);
                                                                                                                                                   // The tab is picked from the body text shown in the
                                                                                                                                                   // view. The listed alert, SOS-cancel and invite
                                                                                                                                                   // phrases select messenger, and every other body
                                                                                                                                                   // keeps the maps tab.
                                                                                                                                                   holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           vibrate();
                                                                                                                                                           Intent i;
                                                                                                                                                           String tabTo = "maps";
                                                                                                                                                           // The unsafe-zone body opens the same screen with
                                                                                                                                                           // the maps tab, and since it is tested first, a body
                                                                                                                                                           // matching it never reaches the messenger check.
                                                                                                                                                           if (holder.anBody.getText().toString().contains("Stay Alert. You're near an unsafe zone")) {

                                                                                                                                                               i = new Intent(getActivity(), Activity_OneViewHome.class);

                                                                                                                                                           } else if (holder.anBody.getText().toString().contains(getResources().getString(R.string.emealerttypesent))
                                                                                                                                                                   || holder.anBody.getText().toString().contains(" Emergency Sent To Emergency Contacts")
                                                                                                                                                                   || holder.anBody.getText().toString().contains(" has added you as their emergency contact using the link")
                                                                                                                                                                   || holder.anBody.getText().toString().contains("SOS Cancellation Message Sent")
                                                                                                                                                                   || holder.anBody.getText().toString().contains("Invite link sent to")
                                                                                                                                                                   || holder.anBody.getText().toString().contains("Alert Sent To Emergency Contacts")) {

                                                                                                                                                               i = new Intent(getActivity(), Activity_OneViewHome.class);
                                                                                                                                                               tabTo = "messenger";

                                                                                                                                                           } else {
                                                                                                                                                               i = new Intent(getActivity(), Activity_OneViewHome.class);
                                                                                                                                                           }
                                                                                                                                                           // tabTo is set on every path, to either maps or
                                                                                                                                                           // messenger.
                                                                                                                                                           i.putExtra("tabTo", tabTo);
                                                                                                                                                           startActivity(i);
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                               } else if (type.equals("grpbroadcast")) {
                                                                                                                                                   // Group-broadcast row. Title, body and time come
                                                                                                                                                   // from Details, and the image comes from the group's
                                                                                                                                                   // EAPPGroups entry.
                                                                                                                                                   holder.hideLocate();
                                                                                                                                                   holder.hideGroupNotification();
                                                                                                                                                   holder.hideHelpRequest();
                                                                                                                                                   holder.hideBroadcast();
                                                                                                                                                   holder.hideAn();
                                                                                                                                                   holder.showGroupBroadcast();
                                                                                                                                                   holder.hideVolunteerResponse();

                                                                                                                                                   if (userdata_.hasChild("title")) {
                                                                                                                                                       title = userdata_.child("title").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("body")) {
                                                                                                                                                       body = userdata_.child("body").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("time")) {
                                                                                                                                                       time = userdata_.child("time").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("date")) {
                                                                                                                                                       date = userdata_.child("date").getValue().toString();
                                                                                                                                                   }
                                                                                                                                                   if (userdata_.hasChild("groupid")) {
                                                                                                                                                       groupId = userdata_.child("groupid").getValue().toString();
                                                                                                                                                   }

                                                                                                                                                   // One-time read of the group's image. Without an
                                                                                                                                                   // image child, gbImage is left unchanged.
                                                                                                                                                   FirebaseDatabase.getInstance().getReference()
                                                                                                                                                           .child("EAPPGroups").child(groupId).addListenerForSingleValueEvent(new
                                                                                                                                                                                                                                      ValueEventListener() {
                                                                                                                                                                                                                                          @Override
                                                                                                                                                                                                                                          public void onDataChange(DataSnapshot groupSnap) {
                                                                                                                                                                                                                                              if (groupSnap.hasChild("image")) {
                                                                                                                                                                                                                                                  try {
                                                                                                                                                                                                                                                      // The image string is also stored in the shared
                                                                                                                                                                                                                                                      // groupImage field.
                                                                                                                                                                                                                                                      groupImage = groupSnap.child("image").getValue().toString();
                                                                                                                                                                                                                                                      Glide.with(RecentNotification.this).load(groupImage).
                                                                                                                                                                                                                                                              placeholder(R.drawable.fakeuser).dontTransform().
                                                                                                                                                                                                                                                              into(holder.gbImage);
                                                                                                                                                                                                                                                  } catch (Exception postExc) {
                                                                                                                                                                                                                                                      // If the Glide call throws, the placeholder drawable
                                                                                                                                                                                                                                                      // is set directly.
                                                                                                                                                                                                                                                      holder.gbImage.setImageResource(R.drawable.fakeuser);
                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                          }

                                                                                                                                                                                                                                          @Override
                                                                                                                                                                                                                                          public void onCancelled(DatabaseError databaseError) {

                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                      });


                                                                                                                                                   holder.gbTitle.setTypeface(holder.gbTitle.getTypeface(), Typeface.BOLD);
                                                                                                                                                   holder.gbBody.setTypeface(holder.gbBody.getTypeface(), Typeface.BOLD);
                                                                                                                                                   holder.gbTime.setTypeface(holder.gnrTime.getTypeface(), Typeface.BOLD);
                                                                                                                                                   holder.gbTitle.setText(title);
                                                                                                                                                   holder.gbBody.setText(body);
                                                                                                                                                   // Time and date on two lines, set in bold.
                                                                                                                                                   holder.gbTime.setText(time + "\n" + date);
                                                                                                                                                   holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onClick(View v) {
                                                                                                                                                           vibrate();
                                                                                                                                                       }
                                                                                                                                                   });
                                                                                                                                               }


                                                                                                                                           } else {
                                                                                                                                               // A row newer than lastOpenNoti but without a type
                                                                                                                                               // is deleted from the current user's list, and the
                                                                                                                                               // adapter then drops the item.
                                                                                                                                               notiRef.child(currentUserId).child(userIDs).removeValue();
                                                                                                                                           }

                                                                                                                                       } else{
                                                                                                                                           // Rows not newer than lastOpenNoti stay in the
                                                                                                                                           // database. Their sections stay hidden, leaving the
                                                                                                                                           // item without visible content.
                                                                                                                                           android.util.Log.i("RN__00","HIDE");
                                                                                                                                           //hide

                                                                                                                                           holder.hideLocate();
                                                                                                                                           holder.hideHelpRequest();
                                                                                                                                           holder.hideHelpRequest();
                                                                                                                                           holder.hideBroadcast();
                                                                                                                                           holder.hideAn();
                                                                                                                                       }
                                                                                                                                   }
                                                                                                                               }

                                                                                                                               @Override
                                                                                                                               public void onCancelled(DatabaseError databaseError) {

                                                                                                                               }
                                                                                                                           }
                        );

                    }





                }

                @Override
                public void onDataChanged() {
                    if (getItemCount() == 0) {
                        hideLoading();
                    }
                }

                @Override
                public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_display_layout_noti,
                            parent, false);
                    return new NotificationViewHolder(view);
                }
            };

            chatsList.setAdapter(adapter);

            // Attaches the query. Rows arrive through later callbacks, not during this call.
            adapter.startListening();
            chatsList.smoothScrollToPosition(chatsList.getAdapter().getItemCount());

            // onDataChanged hides the spinner when the first load finds no rows. If rows do
            // arrive, their Details reads hide it instead.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart_, int itemCount) {
                    if (adapter.getItemCount() == 0) {
                        hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Holds the views of every section in the row layout, plus the row's two live database
     * listeners with their references. The bind code, not the holder, decides which section is
     * visible.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lecLayout,hrLayout,vrLayout,bcLayout,anLayout,gbLayout,gnrLayout;
        TextView lecTitle,lecTime;
        Button lecDismissBtn,lecAcceptBtn;
        TextView hrTitle,hrBody,hrTime,hrAcceptedCount,hrLastMsg;
        LinearLayout hrAcceptBtnLayout,hrAcceptedCountLayout,hrBodyLayout,hrLastMsgLayout,hrDetailLayout;
        Button hrDismissBtn,hrAcceptBtn,hrCardBtn;
        TextView vrTitle,vrTime;
        Button vrDismissBtn,vrAcceptBtn,vrCallBtn;
        CircleImageView bcImage,gbImage;
        TextView bcTitle,bcBody,bcTime;
        Button bcMessageBtn;
        TextView anBody,anTime;
        TextView gbTitle,gbBody,gbTime;
        TextView gnrTime;
        /**
         * Each reference is set and cleared together with its listener, so detach and detachCount
         * can rely on the pairs matching.
         */
        DatabaseReference detailsRef,countRef;
        ValueEventListener detailsListener;
        ChildEventListener countListener;
        public NotificationViewHolder(View itemView) {
            super(itemView);
            lecLayout = (LinearLayout) itemView.findViewById(R.id.LEC_Layout);
            lecTitle = (TextView) itemView.findViewById(R.id.LEC_Title);
            lecTime = (TextView) itemView.findViewById(R.id.LEC_Time);
            lecDismissBtn = (Button) itemView.findViewById(R.id.LEC_dismissBtn);
            lecAcceptBtn = (Button) itemView.findViewById(R.id.LEC_acceptBtn);

            hrLayout = (LinearLayout) itemView.findViewById(R.id.HRLayout);
            hrTitle = (TextView)itemView.findViewById(R.id.HRnotificationTitle);
            hrBody = (TextView)itemView.findViewById(R.id.HRnotificationBody);
            hrTime = (TextView)itemView.findViewById(R.id.HRnotificationTime);
            hrAcceptedCount = (TextView)itemView.findViewById(R.id.HRacceptedCountTxt);
            hrLastMsg = (TextView)itemView.findViewById(R.id.HRlastMsgTxt);

            hrAcceptBtnLayout = (LinearLayout) itemView.findViewById(R.id.HRacceptBtnLay);
            hrAcceptedCountLayout = (LinearLayout) itemView.findViewById(R.id.HRacceptedCountLay);
            hrBodyLayout = (LinearLayout) itemView.findViewById(R.id.HRnotificationBodyLay);
            hrLastMsgLayout = (LinearLayout) itemView.findViewById(R.id.HRlastMsgLayout);
            hrDetailLayout = (LinearLayout) itemView.findViewById(R.id.HRdetaildTVLay);

            hrDismissBtn = (Button) itemView.findViewById(R.id.HRdismissBtn);
            hrAcceptBtn = (Button) itemView.findViewById(R.id.HRacceptBtn);
            hrCardBtn = (Button) itemView.findViewById(R.id.HRcardBtn);
            vrLayout = (LinearLayout)itemView.findViewById(R.id.VRLayout);
            vrTitle = (TextView)itemView.findViewById(R.id.VRnotificationTitle);
            vrTime = (TextView)itemView.findViewById(R.id.VRnotificationTime);

            vrDismissBtn = (Button) itemView.findViewById(R.id.VRdismissBtn);
            vrAcceptBtn = (Button) itemView.findViewById(R.id.VRacceptBtn);
            vrCallBtn = (Button) itemView.findViewById(R.id.VRcallBtn);

            bcLayout = (LinearLayout) itemView.findViewById(R.id.BCLayout);
            bcImage = (CircleImageView)itemView.findViewById(R.id.BCimage);
            bcTitle = (TextView) itemView.findViewById(R.id.BCnotificationTitle);
            bcBody = (TextView) itemView.findViewById(R.id.BCnotificationBody);
            bcTime = (TextView) itemView.findViewById(R.id.BCnotificationTime);
            bcMessageBtn = (Button) itemView.findViewById(R.id.BCmessageBtn);

            anLayout = (LinearLayout)itemView.findViewById(R.id.ANLayout);
            anBody = (TextView) itemView.findViewById(R.id.ANnotificationBody);
            anTime = (TextView) itemView.findViewById(R.id.ANnotificationTime);

            gbLayout = (LinearLayout) itemView.findViewById(R.id.GBLayout);
            gbImage = (CircleImageView)itemView.findViewById(R.id.GBimage);
            gbTitle = (TextView) itemView.findViewById(R.id.GBnotificationTitle);
            gbBody = (TextView) itemView.findViewById(R.id.GBnotificationBody);
            gbTime = (TextView) itemView.findViewById(R.id.GBnotificationTime);

            gnrLayout = (LinearLayout) itemView.findViewById(R.id.GNRLayout);
            CircleImageView gnrImage = (CircleImageView)itemView.findViewById(R.id.GNRimage);
            TextView gnrTitle = (TextView) itemView.findViewById(R.id.GNRnotificationTitle);
            TextView gnrBody = (TextView) itemView.findViewById(R.id.GNRnotificationBody);
            gnrTime = (TextView) itemView.findViewById(R.id.GNRnotificationTime);
            Button gnrAcceptBtn = (Button) itemView.findViewById(R.id.GNRacceptBtn);
            Button gnrDismissBtn = (Button) itemView.findViewById(R.id.GNRdismissBtn);

            hideVolunteerResponse();
            hideHelpRequest();
            hideBroadcast();
            hideAn();
            hideGroupBroadcast();
            hideGroupNotification();
        }
        public void hideGroupNotification() {
            gnrLayout.setVisibility(View.GONE);
        }
        public void showLocate() {
            lecLayout.setVisibility(View.VISIBLE);
        }
        public void showGroupBroadcast() {
            gbLayout.setVisibility(View.VISIBLE);
        }
        public void showBroadcast() {
            bcLayout.setVisibility(View.VISIBLE);
        }
        public void showAn() {
            anLayout.setVisibility(View.VISIBLE);
        }
        public void hideLocate() {
            lecLayout.setVisibility(View.GONE);
        }
        public void hideHelpRequest() {
            hrLayout.setVisibility(View.GONE);
        }
        public void hideVolunteerResponse() {
            vrLayout.setVisibility(View.GONE);
        }
        public void hideBroadcast() {
            bcLayout.setVisibility(View.GONE);
        }
        public void hideAn() {
            anLayout.setVisibility(View.GONE);
        }
        public void hideGroupBroadcast() {
            gbLayout.setVisibility(View.GONE);
        }

        public void showVolunteerResponse() {
            vrLayout.setVisibility(View.VISIBLE);
        }
        public void showHelpRequest() {
            hrLayout.setVisibility(View.VISIBLE);
        }
        /**
         * Removes the Details listener, then the counter through detachCount. Calling it again
         * finds null fields and does nothing. The fragment can call it despite private access
         * because this is a nested class.
         */
        private void detach() {
            if (detailsRef != null && detailsListener != null) {
                detailsRef.removeEventListener(detailsListener);
            }
            detailsRef = null;
            detailsListener = null;
            detachCount();
        }
        /**
         * The help-request branch also calls this before installing a fresh counter, so a holder
         * carries at most one counter.
         */
        private void detachCount() {
            if (countRef != null && countListener != null) {
                countRef.removeEventListener(countListener);
            }
            countRef = null;
            countListener = null;
        }

    }

    public void onSwipeLeft() {
    }
    /**
     * Opens Activity_OneView_BlackBg with a fade in and fade out. A rightward fling over the list
     * triggers it.
     */
    public void openOneView() {
        startActivity(new Intent(getActivity(),
                Activity_OneView_BlackBg.class));
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * An inner class, so a fling can call the fragment's methods directly.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public void onLongPress(android.view.MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(android.view.MotionEvent event, android.view.MotionEvent event2, float velocityX, float velocityY) {
            if (event2.getX() > event.getX()) {
                openOneView();
            } else if (event.getX() > event2.getX()) {
                onSwipeLeft();
            }
            // The base class returns false, so the fling is not reported as consumed.
            return super.onFling(event, event2, velocityX, velocityY);
        }
    }

    /**
     * Returns true when the mobile or Wi-Fi network reports CONNECTED. Other transports such as
     * Ethernet count as offline, and any exception, including a missing service or context, yields
     * false.
     */
    public boolean isNetworkConnected() {
        try {
            android.net.ConnectivityManager connMgr = (android.net.ConnectivityManager)
                    this_ctx.getSystemService(this_ctx.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo networkInfo = connMgr.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.getState() == android.net.NetworkInfo.State.CONNECTED) {
                return true;
            }
            android.net.NetworkInfo wifiInfo = connMgr.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
            return wifiInfo != null && wifiInfo.getState() == android.net.NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * A 10 millisecond buzz, using VibrationEffect on API 26 and later and the older duration call
     * below that. A missing vibrator or any failure is ignored.
     */
    public void vibrate() {
        try {
            Vibrator vibrator_ = (Vibrator) this_ctx.getSystemService(Context.VIBRATOR_SERVICE);

            final int miliseconds = 10;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (vibrator_ != null)
                    vibrator_.vibrate(android.os.VibrationEffect.createOneShot(miliseconds, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                if (vibrator_ != null)
                    vibrator_.vibrate(miliseconds);
            }
        } catch (Exception exp) {}
    }
}
