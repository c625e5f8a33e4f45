package com.dorlevik.app.your1;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Slot n, for n from 1 to 6, keeps its phone under "autoSave" (slot 1) or "autoSave" plus n−1, its
 * name under "autoName" plus n, and its photo under "autoImage" plus n. Its chat id is under
 * "randomID" plus n, its invite flag under "invitea" to "invitef", and its server record under
 * "partner" plus n below EAPPUserDatabase/<user id>. Example: slot 3 uses autoSave2, autoName3,
 * autoImage3, randomID3, invitec and partner3. An empty phone string marks a free slot everywhere
 * in this class.
 */
public class SelectContactMessenger extends AppCompatActivity {
    /**
     * rootDatabaseRef is the database root and userDatabaseRef the EAPPUserDatabase node; both are
     * assigned in initViews, which onCreate runs before wiring any handler that writes through
     * them.
     */
    com.google.firebase.database.DatabaseReference rootDatabaseRef, alertDatabaseRef, userDatabaseRef;
    /**
     * currentUserId mirrors the "currentUserID" preference, and many methods re-read it just
     * before use. An empty value stops the sends guarded in pushChatMessage, sendInviteChat,
     * saveEmergencyContact, sendSosAlert and setAlertStatus. lastSosMessage holds the text of the
     * latest app notification sent by startSos or stopEmergency.
     */
    String currentUserId, lastSosMessage;
    String inviteLabel;
    /**
     * randomString draws each character uniformly from these 63 symbols (10 digits, 26 capitals,
     * 26 small letters and the underscore), so an id of length k has 63^k possible values.
     */
    String randomCharset = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";
    /**
     * Scratch fields shared by many methods. savedPhone1..6 and contactName1..6 copy the slot
     * preferences, and most users re-read them first. randomId1..6 are the per-slot chat ids read
     * by sendMessageToPartner, and contactLabel1..6 build the banner text. removedContactName and
     * the string flag hasRemovedContact collect the result of checkRemovedContacts. Several of
     * these are written from background threads in sendInvite and sendSosAlert, so a value seen
     * here may have been set by another flow.
     */
    String userName, randomId1, randomId2, randomId3, randomId4, randomId5, randomId6, savedPhone1, savedPhone2, savedPhone3, savedPhone4, savedPhone5, savedPhone6, dynamicLink, alertMessage, senderPrefix, alertType,
            shareLink, contactLabel1, contactLabel2, contactLabel3, contactLabel4, contactLabel5, contactLabel6, removedContactName, hasRemovedContact,contactName1,contactName2,contactName3,contactName4,contactName5,contactName6;
    /**
     * addContactLayout starts the add flow and noChatLayout is the empty-state view set by
     * setupContactList. bottomMenuLayout and emergencyActiveLayout trade places as an emergency
     * starts and stops.
     */
    LinearLayout addContactLayout, noChatLayout, bottomMenuLayout, emergencyActiveLayout;
    SharedPreferences prefs;
    Button backButton, stopSosButton;
    ScrollView scrollView;
    /**
     * Holds the last answer of hasNoEmergencyContacts, which also returns it; it stays null until
     * that method first runs.
     */
    Boolean noContactsFlag;
    TextView alertSentText;
    /**
     * The bottom navigation buttons plus the SOS button, all looked up in initViews; their click
     * handlers are set in onCreate.
     */
    FloatingActionButton safeModeButton, firstAidButton, callerButton, messengerButton, sosButton;
    RelativeLayout parentLayout;
    /**
     * Fed from onTouchEvent and answered by SwipeGestureListener.
     */
    GestureDetectorCompat gestureDetector;
    Uri dynamicLinkUri;
    /**
     * One SecureRandom instance serves every randomString call, both for invite ids and for alert
     * session ids.
     */
    SecureRandom random = new SecureRandom();
    /**
     * Reset to 0 and recounted on each hasNoEmergencyContacts call, so it is only meaningful right
     * after that call.
     */
    int contactCount = 0;
    /**
     * Reassigned from the system service on every vibrate call.
     */
    Vibrator vibrator;
    /**
     * Entries have the form "uid,phone". The uid is whatever ECSetupUID held when the entry was
     * added and may be empty; when it is not empty, sendMessageToPartner sends chats straight to
     * it. The methods that use the list reload it from ContactStorage key "myEmergencyContacts"
     * and write it back after each change.
     */
    ArrayList<String> emergencyContacts = new ArrayList<>();
    /**
     * The three RecyclerView fields are replaced together on every setupContactList call.
     */
    private RecyclerView contactList;
    private RecyclerView.Adapter contactAdapter;
    private RecyclerView.LayoutManager contactLayoutManager;

    /**
     * Callback for showSingleActionDialog, run only after its button has dismissed the dialog.
     */
    interface SingleActionListener {
        void onAction();
    }

    /**
     * Callback for showDoubleActionDialog. Only the method for the pressed button runs, and
     * neither runs when the dialog is cancelled or closed with back.
     */
    interface DoubleActionListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }

    /**
     * The status bar is styled before setContentView. initViews runs before any listener or
     * setupContactList because they use prefs, noChatLayout and the button fields it assigns.
     * initViews also calls syncSosService, so an emergency left active shows its banner as soon as
     * the screen opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setContentView(R.layout.activity_select_contact_messenger);
        initViews();
        // The back arrow starts the home screen on its messenger tab with a fade; this activity is
        // not finished here.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startMain = new Intent(SelectContactMessenger.this, Activity_OneViewHome.class);
                startMain.putExtra("tabTo", "messenger");
                startActivity(startMain);
                // Called right after startActivity so the fade replaces the default window
                // animation for this switch.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        setupContactList();
        // Tapping the add row vibrates, then chooseContactSlot picks the first free slot and
        // either asks for permissions or opens the picker.
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                chooseContactSlot();
            }
        });
        sosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                // With no slot phone saved, a prompt to add a first contact replaces the SOS, so
                // an alert is never sent with every slot empty.
                if (hasNoEmergencyContacts()) {
                    showAddContactPrompt();
                } else {
                    // Only the exact string "false", which is also the default when unset, starts
                    // a new emergency. Any other stored value is treated as active, and the user
                    // is asked before stopping.
                    String emergencyActive = prefs.getString("emergencyactive", "false");
                    if (emergencyActive.equals("false")) {
                        startSos();
                    } else {
                        // The primary "Yes" button is drawn red and runs stopEmergency; "No" only
                        // closes the dialog.
                        showDoubleActionDialog("Stop Emergency?", "Your emergency contacts would be informed that you are safe", "Yes", "red", "No", "default", new DoubleActionListener() {
                            @Override
                            public void onPrimaryAction() {
                                stopEmergency();
                            }

                            @Override
                            public void onSecondaryAction() {
                            }
                        });
                    }
                }
            }
        });
        // The stop button on the active-emergency banner always asks first, whatever the stored
        // flag holds.
        stopSosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                showDoubleActionDialog("Stop Emergency?", "Your emergency contacts would be informed that you are safe", "Yes", "red", "No", "default", new DoubleActionListener() {
                    @Override
                    public void onPrimaryAction() {
                        stopEmergency();
                    }

                    @Override
                    public void onSecondaryAction() {
                    }
                });
            }
        });
        // The four bottom buttons share one pattern: vibrate, then open the home screen with a
        // "tabTo" extra naming the tab (safemode, firstaidmanual, caller or messenger) and fade
        // between screens.
        safeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                Intent startMain = new Intent(SelectContactMessenger.this, Activity_OneViewHome.class);
                startMain.putExtra("tabTo", "safemode");
                startActivity(startMain);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        firstAidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                Intent startMain = new Intent(SelectContactMessenger.this, Activity_OneViewHome.class);
                startMain.putExtra("tabTo", "firstaidmanual");
                startActivity(startMain);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        callerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                Intent startMain = new Intent(SelectContactMessenger.this, Activity_OneViewHome.class);
                startMain.putExtra("tabTo", "caller");
                startActivity(startMain);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                Intent startMain = new Intent(SelectContactMessenger.this, Activity_OneViewHome.class);
                startMain.putExtra("tabTo", "messenger");
                startActivity(startMain);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * Called from onCreate and at the end of saveContactSlot. Each call reads the stored list
     * afresh and installs a new layout manager and adapter, so the rows match ContactStorage at
     * that moment without any notify call on an old adapter.
     */
    public void setupContactList() {
        ContactStorage ec1 = new ContactStorage(SelectContactMessenger.this);
        emergencyContacts = ec1.getStringList("myEmergencyContacts");
        contactList = findViewById(R.id.recycler_view);
        contactLayoutManager = new LinearLayoutManager(SelectContactMessenger.this);
        contactList.setLayoutManager(contactLayoutManager);
        // The adapter receives the list object itself together with this activity as its context.
        contactAdapter = new ContactListAdapter2(emergencyContacts, SelectContactMessenger.this);
        contactList.setAdapter(contactAdapter);
        // Sets the empty-state layout from the current count; each save rebuilds the list and
        // sets it again.
        if (contactAdapter.getItemCount() == 0) {
            noChatLayout.setVisibility(View.VISIBLE);
        } else {
            noChatLayout.setVisibility(View.INVISIBLE);
        }
        // This observer fires only on insertions, so when the list shrinks the empty view changes
        // only on the next rebuild through this method and the check above.
        contactAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Show the empty layout only while there are no contacts
                if (contactAdapter.getItemCount() == 0) {
                    noChatLayout.setVisibility(View.VISIBLE);
                } else {
                    noChatLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * From API 21 the window draws its own bar backgrounds, here a black navigation bar and an
     * amber status bar. The light-status-bar flag, honoured from API 23, turns the status icons
     * dark for contrast; setSystemUiVisibility replaces any UI flags set earlier. A styling
     * failure is ignored and the screen still opens.
     */
    public void applyStatusBarStyle() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.parseColor("#000000"));
                window.setStatusBarColor((Color.parseColor("#efb300")));
                View pd = getWindow().getDecorView();
                pd.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks READ_CONTACTS alone, though requestContactPermissions asks for four;
     * openContactPicker uses this check to choose between asking for permissions and opening the
     * picker.
     */
    private boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gives a 10 ms tap feedback. From API 26 it uses a one-shot VibrationEffect at the default
     * amplitude, before that the older vibrate(long). A missing vibrator leaves it silent, and any
     * exception, such as a SecurityException without the VIBRATE permission, is swallowed.
     */
    public void vibrateShort() {
        try {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(10);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A 250 ms buzz, used to flag validation errors in the add-contact dialog, with the same API
     * split and error handling as vibrateShort.
     */
    public void vibrateLong() {
        try {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(250);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Greets with the first word of the "yourName" preference: "First Last" gives "Hello, First"
     * and an unset name gives "Hello". The dialog's button then runs chooseContactSlot, so the
     * prompt leads straight into the add flow.
     */
    public void showAddContactPrompt() {
        userName = prefs.getString("yourName", "");
        String addressTakaer;
        if (userName.equals("")) {
            addressTakaer = "Hello";
        } else {
            addressTakaer = "Hello, " + firstWord(userName);
        }
        showSingleActionDialog(addressTakaer, "Please add your first emergency contact to continue", "Add Emergency Contact", new SingleActionListener() {
            @Override
            public void onAction() {
                chooseContactSlot();
            }
        });
    }

    /**
     * The permission order matters. onRequestPermissionsResult reads grantResults[0] to [3] in
     * this order and needs all four granted before it opens the picker. The request code comes
     * back there unchanged, which is how the result finds its slot, e.g. 203 for slot 3.
     */
    public void requestContactPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    /**
     * Manual entry form for one slot. The title follows the slot: 1 to 6 give the contact title;
     * 9001, 9002 and 9003 give the security, doctor and fire titles; other values keep the
     * layout's text. The single action button changes role with the fields: with both empty it
     * explains the contacts permission, otherwise it validates and saves.
     */
    public void showAddContactDialog(final int slot) {
        final Dialog add_dialog = new Dialog(SelectContactMessenger.this);
        try {
            // The window flags are set before setContentView. NOT_TOUCH_MODAL passes touches
            // outside the dialog on to the activity, and WATCH_OUTSIDE_TOUCH still reports them to
            // the dialog as outside events.
            add_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            add_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        } catch (Exception e) {
        }
        add_dialog.setContentView(R.layout.dialog_add_contact);
        try {
            // A transparent window background lets the layout's own rounded shapes show instead of
            // the default dialog frame.
            add_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
        }
        // Cancelable, so an outside tap or back closes the form with nothing saved.
        add_dialog.setCancelable(true);
        add_dialog.show();
        TextView orTxt, dialogTitleTV;
        EditText nameET, phoneET;
        Button dismissBtn, addFromContactsBtn;
        dismissBtn = add_dialog.findViewById(R.id.dismissBtn);
        nameET = add_dialog.findViewById(R.id.nameET);
        phoneET = add_dialog.findViewById(R.id.phoneET);
        addFromContactsBtn = add_dialog.findViewById(R.id.addFromContactsBtn);
        orTxt = add_dialog.findViewById(R.id.orTxt);
        dialogTitleTV = (TextView) add_dialog.findViewById(R.id.dialogTitleTV);
        if (slot == 1 || slot == 2 || slot == 3 || slot == 4 || slot == 5 || slot == 6) {
            dialogTitleTV.setText("Add Emergency Contact");
        } else if (slot == 9001) {
            dialogTitleTV.setText("Add Security Officer");
        } else if (slot == 9002) {
            dialogTitleTV.setText("Add Doctor On Call");
        } else if (slot == 9003) {
            dialogTitleTV.setText("Add Fire Officer");
        }
        // Returning false lets the default key handling also run after the dismiss.
        add_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    add_dialog.dismiss();
                }
                return false;
            }
        });
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                add_dialog.dismiss();
            }
        });
        // The two watchers are identical, so typing in either field updates the button: "Save"
        // once anything is entered, and "Add from contacts" with the "or" label once both fields
        // are empty again. The background resource is the same in both states.
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nameET.getText().toString().equals("") && phoneET.getText().toString().equals("")) {
                    orTxt.setVisibility(View.VISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Add from contacts");
                } else {
                    orTxt.setVisibility(View.INVISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Save");
                }
            }
        });
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nameET.getText().toString().equals("") && phoneET.getText().toString().equals("")) {
                    orTxt.setVisibility(View.VISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Add from contacts");
                } else {
                    orTxt.setVisibility(View.INVISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Save");
                }
            }
        });
        addFromContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                // Both fields empty means the user chose to pick from contacts. A non-cancelable
                // explanation opens, and its button closes it and opens this app's system settings
                // page, where the contacts permission can be granted.
                if (nameET.getText().toString().equals("") && phoneET.getText().toString().equals("")) {
                    final Dialog dialog_ACP = new Dialog(SelectContactMessenger.this);
                    dialog_ACP.setContentView(R.layout.dialogpermissiondenied);
                    try {
                        dialog_ACP.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }
                    // Not cancelable, so the explanation stays until its button is pressed.
                    dialog_ACP.setCancelable(false);
                    TextView bodyTxt = (TextView) dialog_ACP.findViewById(R.id.bodyTxt);
                    Button allowBtn = (Button) dialog_ACP.findViewById(R.id.allowBtn);
                    allowBtn.setBackgroundResource(R.drawable.back);
                    allowBtn.setText("Allow Permission");
                    bodyTxt.setText("Safety App needs Contacts permission to add your emergency contact" + "\n\n" + "To continue, press ALLOW, go to \"Permissions\" and allow Contact permission");
                    allowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_ACP.dismiss();
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));
                        }
                    });
                    dialog_ACP.show();
                } else {
                    // Checks run in order: name, then phone, then isValidPhone. Each failure gives
                    // a long vibration and a toast and keeps the dialog open for correction.
                    if (nameET.getText().toString().equals("")) {
                        vibrateLong();
                        showToast("Please enter emergency contact's name");
                    } else if (phoneET.getText().toString().equals("")) {
                        vibrateLong();
                        showToast("Please enter emergency contact's phone");
                    } else if (isValidPhone(phoneET.getText().toString())) {
                        // isValidPhone saw the raw text; the stored number is normalized by
                        // dropping brackets, dashes and whitespace, then any character other than
                        // + or a digit. Example: "(012) 345-678" becomes "012345678", and "+1
                        // 23.45" becomes "+12345".
                        String phone = phoneET.getText().toString().replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                        String name = nameET.getText().toString();
                        // Slot phones are re-read so the duplicate test sees the current
                        // preferences rather than older field values.
                        savedPhone1 = prefs.getString("autoSave", "");
                        savedPhone2 = prefs.getString("autoSave1", "");
                        savedPhone3 = prefs.getString("autoSave2", "");
                        savedPhone4 = prefs.getString("autoSave3", "");
                        savedPhone5 = prefs.getString("autoSave4", "");
                        savedPhone6 = prefs.getString("autoSave5", "");
                        // A duplicate is an exact string match with any of the six stored phones.
                        // "012345678" does not match a stored "+44012345678", because no prefix
                        // handling is done. A match only shows a toast, logs the numbers and
                        // leaves the dialog open.
                        if (savedPhone1.equals(phone) || phone.equals(savedPhone1) || savedPhone2.equals(phone) || phone.equals(savedPhone2) || savedPhone3.equals(phone) || phone.equals(savedPhone3) || savedPhone4.equals(phone) || phone.equals(savedPhone4) || savedPhone5.equals(phone) || phone.equals(savedPhone5) || savedPhone6.equals(phone) || phone.equals(savedPhone6)) {
                            Log.i("ADD_CON0", phone);
                            Log.i("ADD_CON1", savedPhone1);
                            Log.i("ADD_CON2", savedPhone2);
                            Log.i("ADD_CON3", savedPhone3);
                            Log.i("ADD_CON4", savedPhone4);
                            Log.i("ADD_CON5", savedPhone5);
                            Log.i("ADD_CON6", savedPhone6);
                            showToast("Emergency contact already added");
                        } else {
                            // Manual entries store an empty photo. Each branch passes that slot's
                            // phone, name, image, invite and partner keys from the table on the
                            // class comment.
                            if (slot == 1) {
                                saveContactSlot("autoSave", phone, "autoName1", name, "autoImage1", "", "invitea", "partner1");
                            } else if (slot == 2) {
                                saveContactSlot("autoSave1", phone, "autoName2", name, "autoImage2", "", "inviteb", "partner2");
                            } else if (slot == 3) {
                                saveContactSlot("autoSave2", phone, "autoName3", name, "autoImage3", "", "invitec", "partner3");
                            } else if (slot == 4) {
                                saveContactSlot("autoSave3", phone, "autoName4", name, "autoImage4", "", "invited", "partner4");
                            } else if (slot == 5) {
                                saveContactSlot("autoSave4", phone, "autoName5", name, "autoImage5", "", "invitee", "partner5");
                            } else if (slot == 6) {
                                saveContactSlot("autoSave5", phone, "autoName6", name, "autoImage6", "", "invitef", "partner6");
                            }
                            // The form closes after the slot branch, so the list refresh done by
                            // saveContactSlot shows behind it.
                            add_dialog.dismiss();
                        }
                    } else {
                        vibrateLong();
                        showToast("Please enter valid phone number");
                    }
                }
            }
        });
    }

    /**
     * Uses the application context, so the long toast does not hold a reference to this activity.
     */
    public void showToast(String toastMsg) {
        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the text before the first space, trimmed. A name without spaces comes back whole,
     * and a name starting with a space gives "".
     */
    private String firstWord(String name) {
        int indexOfSpace = name.indexOf(' ');
        if (indexOfSpace > -1) {
            return name.substring(0, indexOfSpace).trim();
        }
        return name;
    }

    /**
     * Shows the normal bottom menu and removes the emergency banner from layout with GONE, while
     * updateAlertSentText only hides the menu with INVISIBLE, so the menu keeps its space.
     */
    public void showMenuLayout() {
        bottomMenuLayout.setVisibility(View.VISIBLE);
        emergencyActiveLayout.setVisibility(View.GONE);
    }

    /**
     * Checks network types 0 and 1, which are ConnectivityManager's TYPE_MOBILE and TYPE_WIFI.
     * Other transports are not counted. A null from getNetworkInfo, for a type the device lacks,
     * counts as not connected.
     */
    public boolean isNetworkConnected() {
        // A null ConnectivityManager, or any other exception during the check, counts as offline.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                return true; //we are connected to a network
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts slot phones that are not the empty string, so whitespace counts as a contact. The
     * count is stored in contactCount and the answer in noContactsFlag, and true is returned only
     * when all six are empty. Example: only autoSave3 set gives a count of 1 and returns false.
     */
    public boolean hasNoEmergencyContacts() {
        Log.i("isEmptyCheck", "Called");
        contactCount = 0;
        if (!prefs.getString("autoSave", "").equals("")) {
            contactCount++;
        }
        if (!prefs.getString("autoSave1", "").equals("")) {
            contactCount++;
        }
        if (!prefs.getString("autoSave2", "").equals("")) {
            contactCount++;
        }
        if (!prefs.getString("autoSave3", "").equals("")) {
            contactCount++;
        }
        if (!prefs.getString("autoSave4", "").equals("")) {
            contactCount++;
        }
        if (!prefs.getString("autoSave5", "").equals("")) {
            contactCount++;
        }
        if (contactCount < 1) {
            noContactsFlag = true;
            Log.i("isEmptyCheck", "true");
        } else {
            noContactsFlag = false;
            Log.i("isEmptyCheck", "false");
        }
        return noContactsFlag;
    }

    /**
     * super.onBackPressed runs first and by default finishes this activity. The home screen's
     * messenger tab is then started with the same fade the back arrow uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent startMain = new Intent(SelectContactMessenger.this, Activity_OneViewHome.class);
        startMain.putExtra("tabTo", "messenger");
        startActivity(startMain);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Must run before anything else touches prefs, the Firebase references or the view fields. The
     * preference file "My_numbers", opened in private mode, holds every slot key used here.
     * syncSosService is called last because it shows or hides bottomMenuLayout,
     * emergencyActiveLayout and alertSentText, which are assigned only above it.
     */
    public void initViews() {
        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        // The stored user id is read once here; most later writers re-read it, since sign-in state
        // may have changed.
        currentUserId = prefs.getString("currentUserID", "");
        LinearLayout dimBackground = findViewById(R.id.dimBackground);
        ImageView cardView = (ImageView) findViewById(R.id.blurView);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        scrollView.setEnabled(false);
        backButton = findViewById(R.id.backBtn);
        addContactLayout = findViewById(R.id.addContactLayout);
        noChatLayout = findViewById(R.id.noChatLay);
        rootDatabaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference(); //Root Database
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(currentUserId);
        userDatabaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        parentLayout = findViewById(R.id.parentView);
        // Touches reach this detector from onTouchEvent, so swipes work only over areas that no
        // child view consumes.
        gestureDetector = new GestureDetectorCompat(this, new SwipeGestureListener());
        // Installs a VM policy built with no detections, which replaces whatever VM policy the
        // process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        safeModeButton = findViewById(R.id.safeModeBtn);
        firstAidButton = findViewById(R.id.manualBtn);
        callerButton = findViewById(R.id.callerBtn);
        messengerButton = findViewById(R.id.messengerBtn);
        bottomMenuLayout = findViewById(R.id.bottomMenuLay);
        FrameLayout sosBtnLayout = findViewById(R.id.sosFrameLay);
        sosButton = findViewById(R.id.sosBtn);
        emergencyActiveLayout = findViewById(R.id.emergencyActiveLay);
        alertSentText = findViewById(R.id.alertSentToTV);
        stopSosButton = findViewById(R.id.stopSOSBtn);
        syncSosService();
    }

    /**
     * Reads horizontal flings only by start and end x. Ending right of the start opens the
     * messenger tab, ending left shakes the layout, and equal x does nothing. Velocity and
     * vertical motion are ignored.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            if (e2.getX() > e1.getX()) {
                openMessengerScreen();
            } else if (e1.getX() > e2.getX()) {
                shakeLayout();
            }
            // The base class result is returned, which for SimpleOnGestureListener reports the
            // fling as not handled.
            return super.onFling(e1, e2, vX, vY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }

    /**
     * The same navigation as the back arrow, used by the left-to-right swipe.
     */
    public void openMessengerScreen() {
        Intent startOneView = new Intent(this, Activity_OneViewHome.class);
        startOneView.putExtra("tabTo", "messenger");
        startActivity(startOneView);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Only touches that no child view consumed arrive here. The detector's own answer is ignored,
     * the base result is returned, and exceptions from the detector are swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            gestureDetector.onTouchEvent(event);
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }

    /**
     * Animates translationX toward 20 px, but CycleInterpolator(7) maps time t to sin(14πt). The
     * view therefore swings between +20 and −20 px seven times and ends where it began, since
     * sin(14π) = 0.
     */
    public void shakeLayout() {
        parentLayout.animate().translationX(20f).setInterpolator(new CycleInterpolator(7f));
    }

    /**
     * Rejects a string made only of ASCII letters, and one whose length is below 5 or above 15; an
     * empty string is exempt from the length rule and passes. Examples: "abcde" fails, "1234"
     * fails, "12345" passes, "12ab5" passes because it is not letters only, and a 16-digit string
     * fails.
     */
    private boolean isValidPhone(String phone) {
        boolean check;
        // Pattern.matches tests the whole string, so one digit anywhere makes this false.
        boolean b = Pattern.matches("[a-zA-Z]+", phone);
        if (b) {
            check = false;
        } else if ((phone.length() < 5 || phone.length() > 15) && phone.length() != 0) {
            check = false;
        } else {
            check = true;
        }
        return check;
    }

    /**
     * Chooses the lowest slot whose phone is empty and opens the picker with request code 200 plus
     * the slot. Example: slots 1 and 2 filled gives code 203 and slot 3. With all six filled, slot
     * 6 is still picked.
     */
    public void chooseContactSlot() {
        savedPhone1 = prefs.getString("autoSave", "");
        savedPhone2 = prefs.getString("autoSave1", "");
        savedPhone3 = prefs.getString("autoSave2", "");
        savedPhone4 = prefs.getString("autoSave3", "");
        savedPhone5 = prefs.getString("autoSave4", "");
        savedPhone6 = prefs.getString("autoSave5", "");
        if (savedPhone1.equals("")) {
            openContactPicker(201, 1);
        } else if (savedPhone2.equals("")) {
            openContactPicker(202, 2);
        } else if (savedPhone3.equals("")) {
            openContactPicker(203, 3);
        } else if (savedPhone4.equals("")) {
            openContactPicker(204, 4);
        } else if (savedPhone5.equals("")) {
            openContactPicker(205, 5);
        } else {
            openContactPicker(206, 6);
        }
    }

    /**
     * Runtime permissions apply from API 23, hence SDK_INT > LOLLIPOP_MR1. Without READ_CONTACTS this only
     * asks for permissions; the picker is opened later from onRequestPermissionsResult. The
     * phone_v2 type makes the picker return a single phone-number row, which is why
     * onActivityResult reads the number from column "data1". A NullPointerException here is
     * swallowed and nothing opens.
     */
    public void openContactPicker(int permissionCode, int slot) {
        try {
            Intent callContactIntent;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasContactsPermission()) {
                    requestContactPermissions(permissionCode);
                } else {
                    callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                    // The slot number is the request code, which onActivityResult maps back to
                    // that slot's preference keys.
                    startActivityForResult(callContactIntent, slot);
                }
            } else {
                callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                startActivityForResult(callContactIntent, slot);
            }
        } catch (NullPointerException e) {
            return;
        }
    }

    /**
     * Saves one slot in order. Phone, name and photo are committed synchronously so later reads,
     * including sendInvite's background read of phoneKey, see them. The contact is then linked to
     * a known account id (ECSetup "true") or invited. The "uid,phone" entry is added to the stored
     * list, the ECSetup flags are reset, checkRemovedContacts reconciles with the server, and the
     * list is redrawn.
     */
    public void saveContactSlot(String phoneKey, String phone, String nameKey, String name, String imageKey, String image, String inviteKey, String partnerKey) {
        prefs.edit().putString(phoneKey, phone).commit();
        prefs.edit().putString(nameKey, name).commit();
        prefs.edit().putString(imageKey, image).commit();
        // ECSetup and ECSetupUID are read before the reset below. When ECSetup is "true",
        // ECSetupUID becomes the partner's uid; otherwise it is still used as the list entry's
        // uid.
        String ECSetup = prefs.getString("ECSetup", "false");
        String ECSetupUID = prefs.getString("ECSetupUID", "");
        if (ECSetup.equals("true")) {
            // No invite is sent on this branch, so the slot's invite flag is stored as false.
            Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, false);
            // A fresh 8-character id from randomString, one of 63^8 ≈ 2.48 × 10^14 values, becomes
            // this partner's randomid.
            String randomId = randomString(8);
            HashMap<String, Object> partnerMap = new HashMap<>();
            partnerMap.put("number", phone);
            partnerMap.put("randomid", randomId);
            partnerMap.put("name", name);
            partnerMap.put("uid", ECSetupUID);
            // updateChildren writes only number, randomid, name and uid, leaving other children of
            // the partner node in place.
            rootDatabaseRef.child("EAPPUserDatabase").child(currentUserId).child(partnerKey).updateChildren(partnerMap);
        } else {
            // The invite flag is set true first, because sendInvite only sends when it reads the
            // flag as pending.
            Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, true);
            sendInvite(phoneKey, nameKey, inviteKey, partnerKey);
        }
        // The list is reloaded so the overlap check works on what ContactStorage holds now, not on
        // the field's older copy.
        ContactStorage ec = new ContactStorage(this);
        emergencyContacts = ec.getStringList("myEmergencyContacts");
        int size = emergencyContacts.size();
        Log.i("MYECA__0", String.valueOf(size));
        // An empty list takes the new entry without any check.
        if (size == 0) {
            Log.i("MYECA__", phone);
            emergencyContacts.add(ECSetupUID + "," + phone);
            ec.putStringList("myEmergencyContacts", emergencyContacts);
        } else {
            // Counts stored entries whose number overlaps the new one
            int matches = 0;
            for (int i = 0; i < emergencyContacts.size(); i++) {
                String e = emergencyContacts.get(i);
                String slotID = e.substring(0, e.indexOf(","));
                String savedPhone = e.substring(e.indexOf(",") + 1, e.length());
                // Overlap is substring containment in either direction, looser than the exact slot
                // test. A stored "0123456789" blocks a new "3456789", and the reverse is also
                // blocked.
                if (savedPhone.contains(phone) || phone.contains(savedPhone)) {
                    matches++;
                }
            }
            // The entry is added only when no stored number overlaps; the slot preferences above
            // are written either way.
            if (matches < 1) {
                emergencyContacts.add(ECSetupUID + "," + phone);
                ec.putStringList("myEmergencyContacts", emergencyContacts);
            }
        }
        // Resetting ECSetup and ECSetupUID keeps the next addition from reusing this account id.
        prefs.edit().putString("ECSetup", "false").commit();
        prefs.edit().putString("ECSetupUID", "").commit();
        // checkRemovedContacts fetches the server state, drops slots flagged as removed and caches
        // randomIDs; setupContactList then shows the resulting list.
        checkRemovedContacts();
        setupContactList();
    }

    /**
     * Writes the partner node for the given slot key on a background thread, and only when a user
     * id is stored. With ECSetup "true" it uses ECSetupUID as uid and clears both flags; otherwise
     * it writes an empty uid. When the write completes, whether or not it succeeded,
     * checkRemovedContacts runs.
     */
    public void saveEmergencyContact(final String slot, final String phone, final String randomId, final String name) {
        try {
            currentUserId = prefs.getString("currentUserID", "");
            if (currentUserId != null && !currentUserId.equals("")) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The flags are read on the worker thread, so they reflect preferences at
                        // run time, not at the call.
                        String ECSetup = prefs.getString("ECSetup", "false");
                        String ECSetupUID = prefs.getString("ECSetupUID", "");
                        if (ECSetup.equals("true")) {
                            prefs.edit().putString("ECSetup", "false").commit();
                            prefs.edit().putString("ECSetupUID", "").commit();
                            HashMap<String, Object> partnerMap = new HashMap();
                            partnerMap.put("number", phone);
                            partnerMap.put("randomid", randomId);
                            partnerMap.put("name", name);
                            partnerMap.put("uid", ECSetupUID);
                            // Task listeners added without an executor run on the main thread, so
                            // checkRemovedContacts can show its dialog from here.
                            rootDatabaseRef.child("EAPPUserDatabase").child(currentUserId).child(slot).updateChildren(partnerMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                    checkRemovedContacts();
                                }
                            });
                        } else {
                            HashMap<String, Object> partnerMap = new HashMap();
                            partnerMap.put("number", phone);
                            partnerMap.put("randomid", randomId);
                            partnerMap.put("name", name);
                            partnerMap.put("uid", "");
                            rootDatabaseRef.child("EAPPUserDatabase").child(currentUserId).child(slot).updateChildren(partnerMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                    checkRemovedContacts();
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors are recorded as strings under SAPP_Exceptions, nested under the user id when
            // one is stored; a failure while recording is ignored.
            try {
                currentUserId = prefs.getString("currentUserID", "");
                if (currentUserId == null || currentUserId.equals("")) {
                    rootDatabaseRef.child("SAPP_Exceptions").child("restclass-removeAlarmManager").setValue(e.toString());
                } else {
                    rootDatabaseRef.child("SAPP_Exceptions").child(currentUserId).child("restclass-removeAlarmManager").setValue(e.toString());
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reconciles slots with the server. loadSavedContacts first starts six duplicate checks, whose
     * asynchronous reads may finish before or after this one. The single read of
     * EAPPUserDatabase/<user id> then caches each partner node's randomid in randomIDn. When a
     * node carries "removedcontact", it deletes the node, blanks the slot preferences and drops
     * matching list entries, and the removed names are shown in one dialog.
     */
    public void checkRemovedContacts() {
        loadSavedContacts();
        Log.i("CICIR_0", "checkIfContactIsRemoved");
        // The two collectors are reset so names from an earlier call are not reported again.
        removedContactName = "";
        hasRemovedContact = ""; //true means this contact is removed by one or more of your contacts
        // Phones and names are captured before the callback clears any preferences, so the loops
        // below can still find the removed phone in the list and name it.
        savedPhone1 = prefs.getString("autoSave", "");
        savedPhone2 = prefs.getString("autoSave1", "");
        savedPhone3 = prefs.getString("autoSave2", "");
        savedPhone4 = prefs.getString("autoSave3", "");
        savedPhone5 = prefs.getString("autoSave4", "");
        savedPhone6 = prefs.getString("autoSave5", "");
        contactName1 = prefs.getString("autoName1", "");
        contactName2 = prefs.getString("autoName2", "");
        contactName3 = prefs.getString("autoName3", "");
        contactName4 = prefs.getString("autoName4", "");
        contactName5 = prefs.getString("autoName5", "");
        contactName6 = prefs.getString("autoName6", "");
        // A single read rather than a live listener; a cancelled read does nothing.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(final com.google.firebase.database.DataSnapshot dataSnapshot) {
                //Contact Slot 1
                if (dataSnapshot.hasChild("partner1")) {
                    // The randomid is cached so sendMessageToPartner can reach this partner's chat
                    // when its list entry has no uid.
                    String slot1RandomId = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID1", slot1RandomId).commit();
                    Log.i("CICIR_01", "checkIfContactIsRemoved hasChild partner1");

                    // A "removedcontact" child drops the slot both on the server and locally. The
                    // first removed name is stored without any separator.
                    if (dataSnapshot.child("partner1").hasChild("removedcontact")) {
                        Log.i("CICIR_01", "checkIfContactIsRemoved partner1 removedcontact");
                        hasRemovedContact = "true";
                        removedContactName = contactName1;
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner1").removeValue();
                        prefs.edit().putString("autoSave", "").commit();
                        prefs.edit().putString("autoImage1", "").commit();
                        prefs.edit().putString("autoName1", "").commit();
                        // Removing at i and stepping i back keeps the following entry from being
                        // skipped; the list is saved after each removal.
                        for (int i = 0; i < emergencyContacts.size(); i++) {
                            String e = emergencyContacts.get(i);
                            String slotID = e.substring(0, e.indexOf(","));
                            String savedPhone = e.substring(e.indexOf(",") + 1, e.length());
                            if (savedPhone.equals(savedPhone1)) {
                                emergencyContacts.remove(i);
                                i--;
                                ContactStorage ec1 = new ContactStorage(SelectContactMessenger.this);
                                ec1.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }
                // Slot 2 repeats slot 1's steps with partner2, randomID2, autoSave1, autoImage2,
                // autoName2 and savedPhone2.
                if (dataSnapshot.hasChild("partner2")) {
                    String slot1RandomId = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID2", slot1RandomId).commit();
                    Log.i("CICIR_02", "checkIfContactIsRemoved hasChild partner2");

                    if (dataSnapshot.child("partner2").hasChild("removedcontact")) {
                        Log.i("CICIR_02", "checkIfContactIsRemoved partner1 removedcontact");
                        hasRemovedContact = "true";
                        // Names are joined with a leading space before the first and ", " before
                        // later ones. Slots 2 and 4 removed give " Name2, Name4", while slots 1
                        // and 3 give "Name1, Name3", because slot 1 assigns directly.
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName2;
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner2").removeValue();
                        prefs.edit().putString("autoSave1", "").commit();
                        prefs.edit().putString("autoImage2", "").commit();
                        prefs.edit().putString("autoName2", "").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {
                            String e = emergencyContacts.get(i);
                            String slotID = e.substring(0, e.indexOf(","));
                            String savedPhone = e.substring(e.indexOf(",") + 1, e.length());
                            if (savedPhone.equals(savedPhone2)) {
                                emergencyContacts.remove(i);
                                i--;
                                ContactStorage ec1 = new ContactStorage(SelectContactMessenger.this);
                                ec1.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }
                // Slot 3 repeats the steps with partner3, randomID3, autoSave2, autoImage3,
                // autoName3 and savedPhone3.
                if (dataSnapshot.hasChild("partner3")) {
                    String slot1RandomId = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID3", slot1RandomId).commit();
                    Log.i("CICIR_03", "checkIfContactIsRemoved hasChild partner3");

                    if (dataSnapshot.child("partner3").hasChild("removedcontact")) {
                        Log.i("CICIR_03", "checkIfContactIsRemoved partner1 removedcontact");
                        hasRemovedContact = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName3;
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner3").removeValue();
                        prefs.edit().putString("autoSave2", "").commit();
                        prefs.edit().putString("autoImage3", "").commit();
                        prefs.edit().putString("autoName3", "").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {
                            String e = emergencyContacts.get(i);
                            String slotID = e.substring(0, e.indexOf(","));
                            String savedPhone = e.substring(e.indexOf(",") + 1, e.length());
                            if (savedPhone.equals(savedPhone3)) {
                                emergencyContacts.remove(i);
                                i--;
                                ContactStorage ec1 = new ContactStorage(SelectContactMessenger.this);
                                ec1.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }
                // Slot 4 repeats the steps with partner4, randomID4, autoSave3, autoImage4,
                // autoName4 and savedPhone4.
                if (dataSnapshot.hasChild("partner4")) {
                    String slot1RandomId = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID4", slot1RandomId).commit();
                    Log.i("CICIR_04", "checkIfContactIsRemoved hasChild partner4");

                    if (dataSnapshot.child("partner4").hasChild("removedcontact")) {
                        Log.i("CICIR_04", "checkIfContactIsRemoved partner1 removedcontact");
                        hasRemovedContact = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName4;
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner4").removeValue();
                        prefs.edit().putString("autoSave3", "").commit();
                        prefs.edit().putString("autoImage4", "").commit();
                        prefs.edit().putString("autoName4", "").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {
                            String e = emergencyContacts.get(i);
                            String slotID = e.substring(0, e.indexOf(","));
                            String savedPhone = e.substring(e.indexOf(",") + 1, e.length());
                            if (savedPhone.equals(savedPhone4)) {
                                emergencyContacts.remove(i);
                                i--;
                                ContactStorage ec1 = new ContactStorage(SelectContactMessenger.this);
                                ec1.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }
                // Slot 5 repeats the steps with partner5, randomID5, autoSave4, autoImage5,
                // autoName5 and savedPhone5.
                if (dataSnapshot.hasChild("partner5")) {
                    String slot1RandomId = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID5", slot1RandomId).commit();
                    Log.i("CICIR_05", "checkIfContactIsRemoved hasChild partner5");

                    if (dataSnapshot.child("partner5").hasChild("removedcontact")) {
                        Log.i("CICIR_05", "checkIfContactIsRemoved partner1 removedcontact");
                        hasRemovedContact = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName5;
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner5").removeValue();
                        prefs.edit().putString("autoSave4", "").commit();
                        prefs.edit().putString("autoImage5", "").commit();
                        prefs.edit().putString("autoName5", "").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {
                            String e = emergencyContacts.get(i);
                            String slotID = e.substring(0, e.indexOf(","));
                            String savedPhone = e.substring(e.indexOf(",") + 1, e.length());
                            if (savedPhone.equals(savedPhone5)) {
                                emergencyContacts.remove(i);
                                i--;
                                ContactStorage ec1 = new ContactStorage(SelectContactMessenger.this);
                                ec1.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }
                // Slot 6 repeats the steps with partner6, randomID6, autoSave5, autoImage6,
                // autoName6 and savedPhone6.
                if (dataSnapshot.hasChild("partner6")) {
                    String slot1RandomId = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID6", slot1RandomId).commit();
                    Log.i("CICIR_06", "checkIfContactIsRemoved hasChild partner6");

                    if (dataSnapshot.child("partner6").hasChild("removedcontact")) {
                        Log.i("CICIR_06", "checkIfContactIsRemoved partner1 removedcontact");
                        hasRemovedContact = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName6;
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner6").removeValue();
                        prefs.edit().putString("autoSave5", "").commit();
                        prefs.edit().putString("autoImage6", "").commit();
                        prefs.edit().putString("autoName6", "").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {
                            String e = emergencyContacts.get(i);
                            String slotID = e.substring(0, e.indexOf(","));
                            String savedPhone = e.substring(e.indexOf(",") + 1, e.length());
                            if (savedPhone.equals(savedPhone6)) {
                                emergencyContacts.remove(i);
                                i--;
                                ContactStorage ec1 = new ContactStorage(SelectContactMessenger.this);
                                ec1.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                Log.i("CICIR_00", "checkIfContactIsRemoved hasRemovedContact: " + hasRemovedContact);

                // The permission layout is reused as a notice with its button hidden. When it
                // closes and no slot phone remains, the add-contact prompt follows, so the user is
                // led to replace the lost contacts.
                if (hasRemovedContact.equals("true")) {
                    final Dialog dialog_ACP = new Dialog(SelectContactMessenger.this);
                    dialog_ACP.setContentView(R.layout.dialogpermissiondenied);
                    try {
                        dialog_ACP.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }
                    dialog_ACP.setCancelable(true);
                    dialog_ACP.show();
                    TextView dialogTitle, bodyTxt;
                    Button allowBtn;
                    dialogTitle = dialog_ACP.findViewById(R.id.dialogTitle);
                    bodyTxt = dialog_ACP.findViewById(R.id.bodyTxt);
                    allowBtn = dialog_ACP.findViewById(R.id.allowBtn);
                    allowBtn.setVisibility(View.GONE);
                    dialogTitle.setText("Emergency Contact Removed");
                    // The collected names go straight into the body, including the leading space
                    // added for a first name from slots 2 to 6.
                    bodyTxt.setText(removedContactName + " have removed you as emergency contact");
                    dialog_ACP.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (hasNoEmergencyContacts()) {
                                showAddContactPrompt();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Refreshes the slot fields and runs checkPartnerNumber for all six slots, empty ones
     * included; each call starts its own read of the user node.
     */
    public void loadSavedContacts() {
        savedPhone1 = prefs.getString("autoSave", "");
        savedPhone2 = prefs.getString("autoSave1", "");
        savedPhone3 = prefs.getString("autoSave2", "");
        savedPhone4 = prefs.getString("autoSave3", "");
        savedPhone5 = prefs.getString("autoSave4", "");
        savedPhone6 = prefs.getString("autoSave5", "");
        contactName1 = prefs.getString("autoName1", "");
        contactName2 = prefs.getString("autoName2", "");
        contactName3 = prefs.getString("autoName3", "");
        contactName4 = prefs.getString("autoName4", "");
        contactName5 = prefs.getString("autoName5", "");
        contactName6 = prefs.getString("autoName6", "");

        checkPartnerNumber(savedPhone1, 1);
        checkPartnerNumber(savedPhone2, 2);
        checkPartnerNumber(savedPhone3, 3);
        checkPartnerNumber(savedPhone4, 4);
        checkPartnerNumber(savedPhone5, 5);
        checkPartnerNumber(savedPhone6, 6);
    }

    // Removes the slot's contact when another registered partner slot already holds the same number
    public void checkPartnerNumber(final String savedPhone, final int slot) {
        // Each call makes its own single read; results of the six calls from loadSavedContacts can
        // arrive in any order.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(final com.google.firebase.database.DataSnapshot dataSnapshot) {
                // The slot's own node is skipped. Another partner node counts only when it has
                // both uid and number children, a non-empty uid, and a number equal to savedPhone.
                // Example: slot 2 holds "012345678" and partner5 has uid "u5" with that number, so
                // slot 2 is removed. Each matching node calls removePartner again.
                if (slot != 1) {
                    if (dataSnapshot.hasChild("partner1")) {
                        if (dataSnapshot.child("partner1").hasChild("uid")) {
                            if (dataSnapshot.child("partner1").hasChild("number")) {
                                String partnerUID = dataSnapshot.child("partner1").child("uid").getValue().toString();
                                String partnerNumber = dataSnapshot.child("partner1").child("number").getValue().toString();
                                if (!partnerUID.equals("") && partnerNumber.equals(savedPhone)) {
                                    removePartner(savedPhone, slot);
                                }
                            }
                        }
                    }
                }
                // The next five blocks repeat the same test for partner2 to partner6, each skipped
                // when it is the slot being checked.
                if (slot != 2) {
                    if (dataSnapshot.hasChild("partner2")) {
                        if (dataSnapshot.child("partner2").hasChild("uid")) {
                            if (dataSnapshot.child("partner2").hasChild("number")) {
                                String partnerUID = dataSnapshot.child("partner2").child("uid").getValue().toString();
                                String partnerNumber = dataSnapshot.child("partner2").child("number").getValue().toString();
                                if (!partnerUID.equals("") && partnerNumber.equals(savedPhone)) {
                                    removePartner(savedPhone, slot);
                                }
                            }
                        }
                    }
                }
                if (slot != 3) {
                    if (dataSnapshot.hasChild("partner3")) {
                        if (dataSnapshot.child("partner3").hasChild("uid")) {
                            if (dataSnapshot.child("partner3").hasChild("number")) {
                                String partnerUID = dataSnapshot.child("partner3").child("uid").getValue().toString();
                                String partnerNumber = dataSnapshot.child("partner3").child("number").getValue().toString();
                                if (!partnerUID.equals("") && partnerNumber.equals(savedPhone)) {
                                    removePartner(savedPhone, slot);
                                }
                            }
                        }
                    }
                }
                if (slot != 4) {
                    if (dataSnapshot.hasChild("partner4")) {
                        if (dataSnapshot.child("partner4").hasChild("uid")) {
                            if (dataSnapshot.child("partner4").hasChild("number")) {
                                String partnerUID = dataSnapshot.child("partner4").child("uid").getValue().toString();
                                String partnerNumber = dataSnapshot.child("partner4").child("number").getValue().toString();
                                if (!partnerUID.equals("") && partnerNumber.equals(savedPhone)) {
                                    removePartner(savedPhone, slot);
                                }
                            }
                        }
                    }
                }
                if (slot != 5) {
                    if (dataSnapshot.hasChild("partner5")) {
                        if (dataSnapshot.child("partner5").hasChild("uid")) {
                            if (dataSnapshot.child("partner5").hasChild("number")) {
                                String partnerUID = dataSnapshot.child("partner5").child("uid").getValue().toString();
                                String partnerNumber = dataSnapshot.child("partner5").child("number").getValue().toString();
                                if (!partnerUID.equals("") && partnerNumber.equals(savedPhone)) {
                                    removePartner(savedPhone, slot);
                                }
                            }
                        }
                    }
                }
                if (slot != 6) {
                    if (dataSnapshot.hasChild("partner6")) {
                        if (dataSnapshot.child("partner6").hasChild("uid")) {
                            if (dataSnapshot.child("partner6").hasChild("number")) {
                                String partnerUID = dataSnapshot.child("partner6").child("uid").getValue().toString();
                                String partnerNumber = dataSnapshot.child("partner6").child("number").getValue().toString();
                                if (!partnerUID.equals("") && partnerNumber.equals(savedPhone)) {
                                    removePartner(savedPhone, slot);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Clears one slot: A is called for its "partnerN" key under the user, and its phone, image and
     * name preferences are blanked. The invite key and randomIDN stay. Unless another slot still
     * holds partnersNumber, every list entry whose phone equals it exactly is removed and the list
     * saved. For a slot outside 1 to
     * 6, only the list filtering runs.
     */
    public void removePartner(String partnersNumber, int slot) {
        // The slot's server node is deleted and its local keys blanked first, so the stillHeld
        // test below already sees this slot as empty.
        if (slot == 1) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner1").removeValue();
            prefs.edit().putString("autoSave", "").commit();
            prefs.edit().putString("autoImage1", "").commit();
            prefs.edit().putString("autoName1", "").commit();
        } else if (slot == 2) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner2").removeValue();
            prefs.edit().putString("autoSave1", "").commit();
            prefs.edit().putString("autoImage2", "").commit();
            prefs.edit().putString("autoName2", "").commit();
        } else if (slot == 3) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner3").removeValue();
            prefs.edit().putString("autoSave2", "").commit();
            prefs.edit().putString("autoImage3", "").commit();
            prefs.edit().putString("autoName3", "").commit();
        } else if (slot == 4) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner4").removeValue();
            prefs.edit().putString("autoSave3", "").commit();
            prefs.edit().putString("autoImage4", "").commit();
            prefs.edit().putString("autoName4", "").commit();
        } else if (slot == 5) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner5").removeValue();
            prefs.edit().putString("autoSave4", "").commit();
            prefs.edit().putString("autoImage5", "").commit();
            prefs.edit().putString("autoName5", "").commit();
        } else if (slot == 6) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner6").removeValue();
            prefs.edit().putString("autoSave5", "").commit();
            prefs.edit().putString("autoImage6", "").commit();
            prefs.edit().putString("autoName6", "").commit();
        }
        // The list is reloaded from storage, replacing the field's copy, before the filtering
        // below.
        ContactStorage ec1 = new ContactStorage(SelectContactMessenger.this);
        emergencyContacts = ec1.getStringList("myEmergencyContacts");
        // Computed after this slot's phone was blanked. Example: the number sits in slots 2 and 5
        // and slot 2 is removed; autoSave4 still equals it, so the list entry stays.
        boolean stillHeld = partnersNumber.equals(prefs.getString("autoSave", "")) || partnersNumber.equals(prefs.getString("autoSave1", "")) || partnersNumber.equals(prefs.getString("autoSave2", "")) || partnersNumber.equals(prefs.getString("autoSave3", "")) || partnersNumber.equals(prefs.getString("autoSave4", "")) || partnersNumber.equals(prefs.getString("autoSave5", ""));
        // Each removal steps i back so the following entry is not skipped, and the list is saved
        // after each removal.
        for (int i = 0; i < emergencyContacts.size(); i++) {
            String e = emergencyContacts.get(i);
            String slotID = e.substring(0, e.indexOf(","));
            String savedPhone = e.substring(e.indexOf(",") + 1, e.length());
            if (savedPhone.equals(partnersNumber) && !stillHeld) {
                emergencyContacts.remove(i);
                i--;
                ec1.putStringList("myEmergencyContacts", emergencyContacts);
            }
        }
    }


    //Add User
    public void createUserRecord(final String fullname, final String randomMsgID) {
        // Creates a record for an invited contact under EAPPUserDatabase/<randomMsgID> on a
        // background thread. uid, name and status "SAFE" are written first, and only after that
        // write succeeds is a userState child written with state "offline" and the times below. A
        // failed first write leaves userState unwritten.
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        // All five stamps come from one Calendar reading in the device's default
                        // time zone and locale: 12-hour time with AM/PM, day with short month, a
                        // full era-qualified stamp, a date with a two-digit year, and 24-hour
                        // time.
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        String curTime = sdf.format(cal.getTime());
                        sdf = new SimpleDateFormat("dd MMM");
                        String curDate = sdf.format(cal.getTime());
                        sdf = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss");
                        String curdateandtime = sdf.format(cal.getTime());
                        sdf = new SimpleDateFormat("MM/dd/yy");
                        String currdate = sdf.format(cal.getTime());
                        sdf = new SimpleDateFormat("HH:mm");
                        String currtime = sdf.format(cal.getTime());

                        HashMap<String, Object> senderMap = new HashMap();
                        senderMap.put("uid", randomMsgID);
                        senderMap.put("name", fullname);
                        senderMap.put("status", "SAFE");
                        Log.i("DLUri_randomMsgID", randomMsgID);
                        HashMap<String, Object> userStateInfo = new HashMap();
                        userStateInfo.put("lastseentime", curTime);
                        userStateInfo.put("lastseendate", curDate);
                        userStateInfo.put("dateandtime", curdateandtime);
                        userStateInfo.put("time", currtime);
                        userStateInfo.put("date", currdate);
                        userStateInfo.put("state", "offline");
                        HashMap<String, Object> contactInfo = new HashMap();
                        contactInfo.put("name", fullname);
                        contactInfo.put("image", "");
                        contactInfo.put("status", "SAFE");
                        contactInfo.put("sendSOS", "selected");
                        currentUserId = prefs.getString("currentUserID", "");
                        // updateChildren merges these keys into the contact's node; the listener
                        // runs once the server has answered.
                        rootDatabaseRef.child("EAPPUserDatabase").child(randomMsgID).updateChildren(senderMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                if (task.isSuccessful()) {
                                    rootDatabaseRef.child("EAPPUserDatabase").child(randomMsgID).child("userState").updateChildren(userStateInfo);
                                } else {
                                    String errorMsg = task.getException().toString();
                                }
                            }
                        });

                        // With no stored user id the sign-in screen is started; the record writes
                        // above have been issued either way.
                        if (TextUtils.isEmpty(currentUserId) || currentUserId.equals("") || currentUserId.equals(null)) {
                            startActivity(new Intent(SelectContactMessenger.this, SignInActivity.class));
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            // A failure to post the task is recorded under SAPP_Exceptions, the same way as in
            // saveEmergencyContact.
            try {
                currentUserId = prefs.getString("currentUserID", "");
                if (currentUserId == null || currentUserId.equals("")) {
                    rootDatabaseRef.child("SAPP_Exceptions").child("restclass-createDumAcc").setValue(e.toString());
                } else {
                    rootDatabaseRef.child("SAPP_Exceptions").child(currentUserId).child("restclass-createDumAcc").setValue(e.toString());
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Caches the invite id under the first slot whose phone equals phoneNumber exactly. A number
     * found in no slot stores nothing, and a number in both slots 1 and 4 updates only randomID1.
     */
    public void storeRandomId(String randomId, String phoneNumber) {
        savedPhone1 = prefs.getString("autoSave", "");
        savedPhone2 = prefs.getString("autoSave1", "");
        savedPhone3 = prefs.getString("autoSave2", "");
        savedPhone4 = prefs.getString("autoSave3", "");
        savedPhone5 = prefs.getString("autoSave4", "");
        savedPhone6 = prefs.getString("autoSave5", "");
        if (phoneNumber.equals(savedPhone1)) {
            prefs.edit().putString("randomID1", randomId).commit();
        } else if (phoneNumber.equals(savedPhone2)) {
            prefs.edit().putString("randomID2", randomId).commit();
        } else if (phoneNumber.equals(savedPhone3)) {
            prefs.edit().putString("randomID3", randomId).commit();
        } else if (phoneNumber.equals(savedPhone4)) {
            prefs.edit().putString("randomID4", randomId).commit();
        } else if (phoneNumber.equals(savedPhone5)) {
            prefs.edit().putString("randomID5", randomId).commit();
        } else if (phoneNumber.equals(savedPhone6)) {
            prefs.edit().putString("randomID6", randomId).commit();
        }
    }

    /**
     * Builds length characters from independent SecureRandom draws. Length 0 gives "", length 5
     * gives one of 63^5 session ids, and length 8 one of about 2.48 × 10^14 invite ids.
     */
    String randomString(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            stringBuilder.append(randomCharset.charAt(random.nextInt(randomCharset.length())));
        }
        return stringBuilder.toString();
    }

    /**
     * Marks the emergency active first, so syncSosService and the SOS button see it. It then
     * notifies this user, starts the alert in the background, starts MyService with "sosstartfg"
     * and switches to the banner. Last it asks for the emergency type, whose choice sends a second
     * message to the slots.
     */
    public void startSos() {
        prefs.edit().putString("emergencyactive", "true").commit();
        lastSosMessage = getResources().getString(R.string.emealertsent);
        // The notification key is this user's own id, so the notice goes to this user, titled with
        // the app's name.
        sendAppNotification("Safety App", lastSosMessage, currentUserId, "appnotification");
        // The SOS text from resources becomes the alert text sent by triggerSos and sendSosAlert.
        alertType = getResources().getString(R.string.sosalertmsg);
        triggerSos(alertType);
        Intent startIntent = new Intent(this, MyService.class);
        startIntent.setAction("sosstartfg");
        startService(startIntent);
        updateAlertSentText();
        showEmergencyTypeDialog();
    }

    /**
     * Swaps the menu for the banner and lists each filled slot by name, or by phone when the name
     * is empty, each followed by a period. Example: slot 1 named "A" and slot 2 holding only
     * "012345" give "Alert sent to A. 012345." plus four trailing spaces from the empty labels.
     * Setting the text replaces any "SMS not sent" lines appended earlier.
     */
    public void updateAlertSentText() {
        bottomMenuLayout.setVisibility(View.INVISIBLE);
        emergencyActiveLayout.setVisibility(View.VISIBLE);
        savedPhone1 = prefs.getString("autoSave", "");
        savedPhone2 = prefs.getString("autoSave1", "");
        savedPhone3 = prefs.getString("autoSave2", "");
        savedPhone4 = prefs.getString("autoSave3", "");
        savedPhone5 = prefs.getString("autoSave4", "");
        savedPhone6 = prefs.getString("autoSave5", "");
        contactName1 = prefs.getString("autoName1", "");
        contactName2 = prefs.getString("autoName2", "");
        contactName3 = prefs.getString("autoName3", "");
        contactName4 = prefs.getString("autoName4", "");
        contactName5 = prefs.getString("autoName5", "");
        contactName6 = prefs.getString("autoName6", "");

        alertSentText.setText("Alert sent to emergency contacts");
        contactLabel1 = "";
        contactLabel2 = "";
        contactLabel3 = "";
        contactLabel4 = "";
        contactLabel5 = "";
        contactLabel6 = "";

        // A slot counts only by its phone; a name without a phone adds nothing.
        if (!savedPhone1.equals("")) {
            if (contactName1.equals("")) {
                contactLabel1 = savedPhone1 + ".";
            } else {
                contactLabel1 = contactName1 + ".";
            }
        }
        if (!savedPhone2.equals("")) {
            if (contactName2.equals("")) {
                contactLabel2 = savedPhone2 + ".";
            } else {
                contactLabel2 = contactName2 + ".";
            }
        }
        if (!savedPhone3.equals("")) {
            if (contactName3.equals("")) {
                contactLabel3 = savedPhone3 + ".";
            } else {
                contactLabel3 = contactName3 + ".";
            }
        }
        if (!savedPhone4.equals("")) {
            if (contactName4.equals("")) {
                contactLabel4 = savedPhone4 + ".";
            } else {
                contactLabel4 = contactName4 + ".";
            }
        }
        if (!savedPhone5.equals("")) {
            if (contactName5.equals("")) {
                contactLabel5 = savedPhone5 + ".";
            } else {
                contactLabel5 = contactName5 + ".";
            }
        }
        if (!savedPhone6.equals("")) {
            if (contactName6.equals("")) {
                contactLabel6 = savedPhone6 + ".";
            } else {
                contactLabel6 = contactName6 + ".";
            }
        }
        String alertSentLabel = "Alert sent to "+contactLabel1+" "+contactLabel2+" "+contactLabel3+" "+contactLabel4+" "+contactLabel5+" "+contactLabel6;
        alertSentText.setText(alertSentLabel);
    }

    public void stopEmergency() {
        prefs.edit().putString("emergencyactive", "false").commit();
        syncSosService();
        setAlertStatus(Boolean.valueOf(false));
        sendEmergencyType("I am safe");
        lastSosMessage = "I am safe message sent to emergency contacts";
        sendAppNotification("Safety App", lastSosMessage, currentUserId, "appnotification");
    }

    /**
     * Aligns MyService and the bottom layout with the stored flag, where only "true" counts as
     * active. Called from initViews and stopEmergency, it sends a start or stop action to
     * MyService even when nothing has changed.
     */
    public void syncSosService() {
        String emergencyActive = prefs.getString("emergencyactive", "false");
        if (emergencyActive.equals("true")) {
            Intent startIntent = new Intent(this, MyService.class);
            startIntent.setAction("sosstartfg");
            startService(startIntent);
            updateAlertSentText();
        } else {
            Intent startIntent = new Intent(this, MyService.class);
            startIntent.setAction("sosstopfg");
            startService(startIntent);
            showMenuLayout();
        }
    }

    /**
     * Six rows each close the dialog and send one fixed "Emergency Type" line through
     * sendEmergencyType. Closing the dialog without a choice sends nothing more; the main alert
     * from startSos has already been started.
     */
    public void showEmergencyTypeDialog() {
        final Dialog emergency_type_dialog = new Dialog(SelectContactMessenger.this);
        emergency_type_dialog.setContentView(R.layout.dialog_selectemergencytype);
        try {
            emergency_type_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception ignored) {
        }
        // Cancelable, so back or an outside tap skips the type message.
        emergency_type_dialog.setCancelable(true);
        emergency_type_dialog.show();
        LinearLayout type1L, type2L, type3L, type4L, type5L, type6L;
        type1L = (LinearLayout) emergency_type_dialog.findViewById(R.id.type1L);
        type2L = (LinearLayout) emergency_type_dialog.findViewById(R.id.type2L);
        type3L = (LinearLayout) emergency_type_dialog.findViewById(R.id.type3L);
        type4L = (LinearLayout) emergency_type_dialog.findViewById(R.id.type4L);
        type5L = (LinearLayout) emergency_type_dialog.findViewById(R.id.type5L);
        type6L = (LinearLayout) emergency_type_dialog.findViewById(R.id.type6L);
        type1L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                emergency_type_dialog.dismiss();
                sendEmergencyType("Emergency Type: Accident");
            }
        });
        type2L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                emergency_type_dialog.dismiss();
                sendEmergencyType("Emergency Type: Medical");
            }
        });
        type3L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                emergency_type_dialog.dismiss();
                sendEmergencyType("Emergency Type: Personal Threat");
            }
        });
        type4L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                emergency_type_dialog.dismiss();
                sendEmergencyType("Emergency Type: Stuck Somewhere");
            }
        });
        type5L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                emergency_type_dialog.dismiss();
                sendEmergencyType("Emergency Type: SOS");
            }
        });
        type6L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                emergency_type_dialog.dismiss();
                sendEmergencyType("Emergency Type: Vehicle Problem");
            }
        });
    }

    /**
     * Writes a notification record at EAPPChatNotifications/<recipient>/<notificationKey> on a
     * background thread; setValue replaces anything already stored at that key. The type field is
     * "normal".
     */
    public void sendNormalChatNotification(final String fromId, final String recipientId, final String notificationKey, final String msgType, final String msgTitle, final String msgBody, final String timeStr, final String dateStr) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> notificationMap = new HashMap<>();
                notificationMap.put("from", fromId);
                notificationMap.put("type", "normal");
                notificationMap.put("msgType", msgType);
                notificationMap.put("msgTitle", msgTitle);
                notificationMap.put("msgBody", msgBody);
                notificationMap.put("timeStr", timeStr);
                notificationMap.put("dateStr", dateStr);
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(recipientId).child(notificationKey).setValue(notificationMap);
            }
        });
    }

    /**
     * Reloads the six slot phones, then sends the text to all six as chat messages first and as
     * SMS afterwards. Empty slots send no SMS, because sendSmsMessage swallows the error, and
     * reach a chat only if a list entry has an empty phone.
     */
    public void sendEmergencyType(final String alertMessage) {
        savedPhone1 = prefs.getString("autoSave", "");
        savedPhone2 = prefs.getString("autoSave1", "");
        savedPhone3 = prefs.getString("autoSave2", "");
        savedPhone4 = prefs.getString("autoSave3", "");
        savedPhone5 = prefs.getString("autoSave4", "");
        savedPhone6 = prefs.getString("autoSave5", "");
        sendMessageToPartner(savedPhone1, alertMessage, "partner1", "text");
        sendMessageToPartner(savedPhone2, alertMessage, "partner2", "text");
        sendMessageToPartner(savedPhone3, alertMessage, "partner3", "text");
        sendMessageToPartner(savedPhone4, alertMessage, "partner4", "text");
        sendMessageToPartner(savedPhone5, alertMessage, "partner5", "text");
        sendMessageToPartner(savedPhone6, alertMessage, "partner6", "text");
        sendSmsMessage(savedPhone1, alertMessage);
        sendSmsMessage(savedPhone2, alertMessage);
        sendSmsMessage(savedPhone3, alertMessage);
        sendSmsMessage(savedPhone4, alertMessage);
        sendSmsMessage(savedPhone5, alertMessage);
        sendSmsMessage(savedPhone6, alertMessage);
    }

    /**
     * Same record layout as sendNormalChatNotification, with type "user"; a reused key overwrites
     * the earlier notice.
     */
    public void sendUserChatNotification(final String fromId, final String recipientId, final String notificationKey, final String msgType, final String msgTitle, final String msgBody, final String timeStr, final String dateStr) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> notificationMap = new HashMap<>();
                notificationMap.put("from", fromId);
                notificationMap.put("type", "user");
                notificationMap.put("msgType", msgType);
                notificationMap.put("msgTitle", msgTitle);
                notificationMap.put("msgBody", msgBody);
                notificationMap.put("timeStr", timeStr);
                notificationMap.put("dateStr", dateStr);
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(recipientId).child(notificationKey).setValue(notificationMap);
            }
        });
    }

    // Invites a newly added contact: with internet a dynamic link is sent, otherwise a plain SMS
    public void sendInvite(final String phoneKey, final String nameKey, final String inviteKey, final String partnerKey) {
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The phone is read from preferences on this background thread, which is why
                    // saveContactSlot commits before calling.
                    String phone = prefs.getString(phoneKey, "");
                    // The invite flag defaults to pending when it was never stored.
                    Boolean invitePending = Activity_OneViewHome.getBooleanPref(getApplicationContext(), inviteKey, Boolean.TRUE);
                    if (isNetworkConnected()) {
                        String randomId = randomString(8);
                        String name = prefs.getString(nameKey, "");
                        // Online with a number: the random id is cached for the slot before
                        // anything is written to the server.
                        if (!phone.equals("")) {
                            storeRandomId(randomId, phone);
                            // Only a pending invite creates the contact's record, its partner node
                            // and the link; a cleared flag stops here.
                            if (invitePending) {
                                createUserRecord(name, randomId);
                                saveEmergencyContact(partnerKey, phone, randomId, name);
                                // The firstmsg value is the user id followed directly by the
                                // 8-character random id, so its last 8 characters are the random
                                // id.
                                shareLink = "https://alerts.example/?" + "firstmsg" + "=" + currentUserId + randomId;
                                com.google.firebase.dynamiclinks.DynamicLink.Builder dlsBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                                dlsBuilder.setLink(Uri.parse(shareLink));
                                dlsBuilder.setDomainUriPrefix("https://alerts.example");
                                // The Android parameters name this app's package, so the link
                                // opens it on Android.
                                com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                                androidParams.setMinimumVersion(100143);
                                dlsBuilder.setAndroidParameters(androidParams.build());
                                com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iOsParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                                iOsParams.setAppStoreId("YOUR_APP_STORE_ID");
                                iOsParams.setMinimumVersion("3.4");
                                dlsBuilder.setIosParameters(iOsParams.build());
                                // Only success is handled, and the invite flag is cleared inside
                                // this callback, so a failed short link leaves the invite pending.
                                dlsBuilder.buildShortDynamicLink().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                                    @Override
                                    public void onSuccess(com.google.firebase.dynamiclinks.ShortDynamicLink result) {
                                        dynamicLinkUri = result.getShortLink();
                                        Log.i("DynamicLinkUri_", dynamicLinkUri.toString());
                                        userName = prefs.getString("yourName", "");
                                        dynamicLink = dynamicLinkUri.toString();
                                        alertMessage = "Press the link to become my emergency contact on Safety App: " + dynamicLink;
                                        // The chat copy goes without a sender-name prefix; the SMS
                                        // copy below gets "Name: " in front when a name is set.
                                        sendInviteChat(currentUserId, randomId, alertMessage);
                                        Log.i("ESMS_1", alertMessage);
                                        Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, false);
                                        try {
                                            userName = prefs.getString("yourName", "");
                                            String prefix = !userName.equals("") ? userName + ": " : "";
                                            alertMessage = prefix + alertMessage;
                                            SmsManager.getDefault().sendTextMessage(phone, null, alertMessage, null, null);
                                            Log.i("ESMS_1_send", alertMessage);
                                            ContentValues values = new ContentValues();
                                            values.put("address", phone);
                                            values.put("body", alertMessage);
                                            // The sent SMS is also recorded in the SMS sent
                                            // folder; any failure, e.g. a missing SEND_SMS
                                            // permission, is ignored.
                                            getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // Offline, no link can be shortened, so a plain greeting goes by SMS and
                        // the invite flag is cleared before sending.
                        alertMessage = "Hi, I added you as my friend in Safety App\n";
                        if (invitePending) {
                            Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, false);
                            try {
                                userName = prefs.getString("yourName", "");
                                senderPrefix = "";
                                if (!userName.equals("")) {
                                    senderPrefix = userName + ": ";
                                }
                                alertMessage = senderPrefix + alertMessage;
                                SmsManager.getDefault().sendTextMessage(phone, null, alertMessage, null, null);
                                Log.i("Message: ", alertMessage);
                                ContentValues values = new ContentValues();
                                values.put("address", phone);
                                values.put("body", alertMessage);
                                getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends one chat per list entry whose phone equals partnerNumber exactly. An entry with a uid
     * goes straight to that uid. One without a uid uses the randomID of the first slot holding the
     * number; if no slot holds it, the server node named by partnerKey is read and used only when
     * its number still matches. Empty randomIDs are dropped by pushChatMessage.
     */
    public void sendMessageToPartner(final String partnerNumber, final String msgBody, final String partnerKey, final String msgType) {
        savedPhone1 = prefs.getString("autoSave", "");
        savedPhone2 = prefs.getString("autoSave1", "");
        savedPhone3 = prefs.getString("autoSave2", "");
        savedPhone4 = prefs.getString("autoSave3", "");
        savedPhone5 = prefs.getString("autoSave4", "");
        savedPhone6 = prefs.getString("autoSave5", "");
        randomId1 = prefs.getString("randomID1", "");
        randomId2 = prefs.getString("randomID2", "");
        randomId3 = prefs.getString("randomID3", "");
        randomId4 = prefs.getString("randomID4", "");
        randomId5 = prefs.getString("randomID5", "");
        randomId6 = prefs.getString("randomID6", "");
        ContactStorage ec = new ContactStorage(SelectContactMessenger.this);
        // Reloaded on each call so entries removed elsewhere are not messaged.
        emergencyContacts = ec.getStringList("myEmergencyContacts");
        for (int i = 0; i < emergencyContacts.size(); i++) {
            String e = emergencyContacts.get(i);
            String slotID = e.substring(0, e.indexOf(","));
            String savedPhone = e.substring(e.indexOf(",") + 1, e.length());
            Log.i("SENDMSG_0", savedPhone);
            Log.i("SENDMSG_1", slotID);
            if (partnerNumber.equals(savedPhone)) {
                if (slotID == null || slotID.equals("")) {
                    if (partnerNumber.equals(savedPhone1)) {
                        pushChatMessage(currentUserId, randomId1, msgBody, msgType);
                    } else if (partnerNumber.equals(savedPhone2)) {
                        pushChatMessage(currentUserId, randomId2, msgBody, msgType);
                    } else if (partnerNumber.equals(savedPhone3)) {
                        pushChatMessage(currentUserId, randomId3, msgBody, msgType);
                    } else if (partnerNumber.equals(savedPhone4)) {
                        pushChatMessage(currentUserId, randomId4, msgBody, msgType);
                    } else if (partnerNumber.equals(savedPhone5)) {
                        pushChatMessage(currentUserId, randomId5, msgBody, msgType);
                    } else if (partnerNumber.equals(savedPhone6)) {
                        pushChatMessage(currentUserId, randomId6, msgBody, msgType);
                    } else {
                        // This asynchronous fallback sends only after the read returns; any
                        // exception while reading the node, such as a missing child, is swallowed.
                        userDatabaseRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                            }

                            @Override
                            public void onDataChange(final com.google.firebase.database.DataSnapshot dataSnapshot) {
                                try {
                                    if (dataSnapshot.hasChild(partnerKey)) {
                                        String ruserID = dataSnapshot.child(partnerKey).child("randomid").getValue().toString();
                                        String partnerNumberServer = dataSnapshot.child(partnerKey).child("number").getValue().toString();
                                        if (partnerNumberServer.equals(savedPhone)) {
                                            pushChatMessage(currentUserId, ruserID, msgBody, msgType);
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        });
                    }
                } else {
                    // A non-empty uid in the list entry is used directly as the chat recipient.
                    pushChatMessage(currentUserId, slotID, msgBody, msgType);
                }
            }
        }
    }

    /**
     * Runs on a background thread and needs a stored user id. Online, it builds an AlertTrack map
     * with a fresh 5-character session id (63^5 = 992,436,543 values) and alertStatus "On". It
     * then builds a tracking link from the user id followed by the session id, and sends when the
     * link callback fires, or with the long link if the short link fails. Offline, it builds a
     * link from the last saved "mylat" and "mylng"
     * without waiting on a callback. Each message goes to every slot, first by chat and then by
     * SMS.
     */
    public void sendSosAlert(final String sosMessage) {
        try {
            currentUserId = prefs.getString("currentUserID", "");
            if (currentUserId != null && !currentUserId.equals("")) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The alert text is kept in alertType, which the link callback reads
                        // later.
                        alertType = sosMessage;
                        boolean connected;
                        try {
                            savedPhone1 = prefs.getString("autoSave", "");
                            savedPhone2 = prefs.getString("autoSave1", "");
                            savedPhone3 = prefs.getString("autoSave2", "");
                            savedPhone4 = prefs.getString("autoSave3", "");
                            savedPhone5 = prefs.getString("autoSave4", "");
                            savedPhone6 = prefs.getString("autoSave5", "");
                            if (ContextCompat.checkSelfPermission(SelectContactMessenger.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ContextCompat.checkSelfPermission(SelectContactMessenger.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                            // A NullPointerException while loading the slots or checking the
                            // network stops the whole alert.
                            connected = isNetworkConnected();
                        } catch (NullPointerException ignore) {
                            return;
                        }
                        try {
                            if (connected) {
                                // Online: start an alert session and share a tracking link
                                prefs.getString("yourName", "");
                                currentUserId = prefs.getString("currentUserID", "");
                                // The session id ties the AlertTrack record to the tracking link
                                // built below.
                                String sessionID = randomString(5);
                                HashMap<String, Object> alert = new HashMap();
                                alert.put("uid", currentUserId);
                                alert.put("sessionID", sessionID);
                                alert.put("alertStatus", "On");
                                alert.put("alertType", alertType);
                                userDatabaseRef.child(currentUserId).child("AlertTrack").updateChildren(alert);
                                clearMap(alert);
                                // The alerttrack value is the user id followed directly by the
                                // 5-character session id.
                                shareLink = "https://alerts.example/?" + "alerttrack" + "=" + currentUserId + sessionID;
                                com.google.firebase.dynamiclinks.DynamicLink.Builder dlsBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                                dlsBuilder.setLink(Uri.parse(shareLink));
                                dlsBuilder.setDomainUriPrefix("https://alerts.example");
                                com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                                androidParams.setMinimumVersion(100143);
                                dlsBuilder.setAndroidParameters(androidParams.build());
                                com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iOsParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                                iOsParams.setAppStoreId("YOUR_APP_STORE_ID");
                                iOsParams.setMinimumVersion("3.4");
                                dlsBuilder.setIosParameters(iOsParams.build());
                                dlsBuilder.buildShortDynamicLink().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                                        // Without a short link the long link goes out instead.
                                        dynamicLinkUri = task.isSuccessful() ? task.getResult().getShortLink() : dlsBuilder.buildDynamicLink().getUri();
                                        Log.i("DLUri_Tx", dynamicLinkUri.toString());
                                        dynamicLink = dynamicLinkUri.toString();
                                        // Message shape: "<name>: <alert> Location: <link>", with
                                        // the name part only when "yourName" is set.
                                        String dynamicAlertMessage = alertType + " Location: " + dynamicLink;
                                        String MyName = prefs.getString("yourName", "");
                                        if (!MyName.equals("")) {
                                            dynamicAlertMessage = MyName + ": " + dynamicAlertMessage;
                                        }
                                        // Each slot gets a chat first and then an SMS, in slot
                                        // order.
                                        sendMessageToPartner(savedPhone1, dynamicAlertMessage, "partner1", "text");
                                        sendMessageToPartner(savedPhone2, dynamicAlertMessage, "partner2", "text");
                                        sendMessageToPartner(savedPhone3, dynamicAlertMessage, "partner3", "text");
                                        sendMessageToPartner(savedPhone4, dynamicAlertMessage, "partner4", "text");
                                        sendMessageToPartner(savedPhone5, dynamicAlertMessage, "partner5", "text");
                                        sendMessageToPartner(savedPhone6, dynamicAlertMessage, "partner6", "text");
                                        sendSmsMessage(savedPhone1, dynamicAlertMessage);
                                        sendSmsMessage(savedPhone2, dynamicAlertMessage);
                                        sendSmsMessage(savedPhone3, dynamicAlertMessage);
                                        sendSmsMessage(savedPhone4, dynamicAlertMessage);
                                        sendSmsMessage(savedPhone5, dynamicAlertMessage);
                                        sendSmsMessage(savedPhone6, dynamicAlertMessage);
                                    }
                                });
                                // Returning here means the offline block below runs only without a
                                // connection.
                                return;
                            }
                            // Offline: share a long link built from the last known location
                            Log.i("SOSLINK__I", "No Internet");
                            String mylat = prefs.getString("mylat", "");
                            String mylng = prefs.getString("mylng", "");
                            // With no saved coordinates the soslink value is just ",".
                            shareLink = "https://alerts.example/?" + "soslink" + "=" + mylat + "," + mylng;
                            com.google.firebase.dynamiclinks.DynamicLink.Builder dlsBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                            dlsBuilder.setLink(Uri.parse(shareLink));
                            dlsBuilder.setDomainUriPrefix("https://alerts.example");
                            com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                            androidParams.setMinimumVersion(100143);
                            dlsBuilder.setAndroidParameters(androidParams.build());
                            com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iOsParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                            iOsParams.setAppStoreId("YOUR_APP_STORE_ID");
                            iOsParams.setMinimumVersion("3.4");
                            dlsBuilder.setIosParameters(iOsParams.build());
                            // buildDynamicLink assembles the long link locally, so this path needs
                            // no network.
                            String shortLink = dlsBuilder.buildDynamicLink().getUri().toString();
                            String dynamicAlertMessage = alertType + " Tap the link to see my location " + shortLink;
                            String MyName = prefs.getString("yourName", "");
                            if (!MyName.equals("")) {
                                dynamicAlertMessage = MyName + ": " + dynamicAlertMessage;
                            }
                            sendMessageToPartner(savedPhone1, dynamicAlertMessage, "partner1", "text");
                            sendMessageToPartner(savedPhone2, dynamicAlertMessage, "partner2", "text");
                            sendMessageToPartner(savedPhone3, dynamicAlertMessage, "partner3", "text");
                            sendMessageToPartner(savedPhone4, dynamicAlertMessage, "partner4", "text");
                            sendMessageToPartner(savedPhone5, dynamicAlertMessage, "partner5", "text");
                            sendMessageToPartner(savedPhone6, dynamicAlertMessage, "partner6", "text");
                            sendSmsMessage(savedPhone1, dynamicAlertMessage);
                            sendSmsMessage(savedPhone2, dynamicAlertMessage);
                            sendSmsMessage(savedPhone3, dynamicAlertMessage);
                            sendSmsMessage(savedPhone4, dynamicAlertMessage);
                            sendSmsMessage(savedPhone5, dynamicAlertMessage);
                            sendSmsMessage(savedPhone6, dynamicAlertMessage);
                            return;
                        } catch (NullPointerException ignore) {
                        }
                        // Reached only when a NullPointerException interrupted the link code; the
                        // bare alert text then goes by SMS with no link.
                        try {
                            sendSmsMessage(savedPhone1, alertType);
                            sendSmsMessage(savedPhone2, alertType);
                            sendSmsMessage(savedPhone3, alertType);
                            sendSmsMessage(savedPhone4, alertType);
                            sendSmsMessage(savedPhone5, alertType);
                            sendSmsMessage(savedPhone6, alertType);
                        } catch (NullPointerException ignore) {
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts a background task that stores the text in alertType, calls sendSosAlert, which posts a
     * task of its own, and then sets "isEmergency" to true. AsyncTask.execute uses a serial
     * executor, so the nested task runs after this one ends and the flag is set before any alert
     * goes out.
     */
    public void triggerSos(final String alertType) {
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i("SOSLINK__I", "Entered Function");
                    SelectContactMessenger.this.alertType = alertType;
                    sendSosAlert(SelectContactMessenger.this.alertType);
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isEmergency", true);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Updates only alertStatus under AlertTrack, leaving sessionID and alertType in place; nothing
     * is written without a stored user id. Example: false writes "Off".
     */
    public void setAlertStatus(Boolean alertStatus) {
        currentUserId = prefs.getString("currentUserID", "");
        if (!currentUserId.equals("")) {
            HashMap<String, Object> alert;
            if (alertStatus) {
                alert = new HashMap();
                alert.put("alertStatus", "On");
            } else {
                alert = new HashMap();
                alert.put("alertStatus", "Off");
            }
            userDatabaseRef.child(currentUserId).child("AlertTrack").updateChildren(alert);
            clearMap(alert);
        }
    }

    public void clearMap(HashMap<String, Object> map) {
        map.clear();
    }

    /**
     * Sends one plain SMS, in parts when it does not fit one, with no sent or delivery callbacks,
     * then records it in the sent folder.
     * SmsManager rejects an empty destination with IllegalArgumentException, and a missing
     * SEND_SMS permission raises SecurityException. Both are swallowed, so empty slots send
     * nothing; a failed send to a filled slot is noted on the "Alert sent to" banner.
     */
    public void sendSmsMessage(String phoneNumber, String messageText) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // MyService.sendSms does the sending with the default SmsManager.
            MyService.sendSms(smsManager, phoneNumber, messageText);
            ContentValues values = new ContentValues();
            values.put("address", phoneNumber);
            values.put("body", messageText);
            getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        } catch (Exception e2) {
            // Callers often run on background threads, so the banner is updated through
            // runOnUiThread; empty numbers add no line.
            if (!phoneNumber.equals("")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertSentText.append("\nSMS not sent to " + phoneNumber + ".");
                    }
                });
            }
        }
    }

    /**
     * Hands the message to ChatMessageTask on AsyncTask's serial executor, so chat sends run one
     * at a time in call order. Nothing is sent when the stored user id, the sender or the
     * recipient is empty.
     */
    public void pushChatMessage(final String senderUserID, final String recipientUserID, final String messageBody, final String messageType) {
        currentUserId = prefs.getString("currentUserID", "");
        if (!currentUserId.equals("") && !senderUserID.equals("") && !recipientUserID.equals("")) {
            AsyncTask.execute(new ChatMessageTask(this, senderUserID, recipientUserID, messageBody, messageType));
        }
    }

    /**
     * PushNotificationTask takes (message, recipient, title, type): notificationKey is the
     * recipient whose EAPPNotifications node gets the notice.
     */
    public void sendAppNotification(final String title, final String alertMessage, final String notificationKey, final String msgType) {
        // startSos and stopEmergency pass this user's own id as notificationKey, so their notices
        // are addressed to this user.
        AsyncTask.execute(new PushNotificationTask(this, alertMessage, notificationKey, title, msgType));
    }

    /**
     * Same guard as pushChatMessage, plus null checks. SafetyMessageTask receives the message before
     * the sender and the recipient.
     */
    public void sendInviteChat(String senderUserID, String recipientUserID, String message) {
        try {
            currentUserId = prefs.getString("currentUserID", "");
            if (currentUserId != null && !currentUserId.equals("") && senderUserID != null && !senderUserID.equals("") && recipientUserID != null && !recipientUserID.equals("")) {
                AsyncTask.execute(new SafetyMessageTask(this, message, senderUserID, recipientUserID));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a two-button dialog. primaryStyle "default" or "red" gives red and "green" gives
     * green. secondaryStyle "default" gives grey text on a silver outline, while "green" or "red"
     * gives white text on that colour. Other style names keep the layout's look. Each button
     * dismisses before calling the listener, so the listener may open another dialog.
     */
    public void showDoubleActionDialog(String title, String body, String primaryText, String primaryStyle, String secondaryText, String secondaryStyle, final DoubleActionListener listener) {
        final Dialog action_dialog = new Dialog(this);
        action_dialog.setContentView(R.layout.dialog_doubleactionbtn);
        try {
            action_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception ignored) {
        }
        action_dialog.setCancelable(true);
        action_dialog.show();
        TextView titleTV = (TextView) action_dialog.findViewById(R.id.titleTV);
        TextView bodyTV = (TextView) action_dialog.findViewById(R.id.bodyTV);
        Button primaryActionBtn = (Button) action_dialog.findViewById(R.id.primaryActionBtn);
        Button secondaryActionBtn = (Button) action_dialog.findViewById(R.id.secondaryActionBtn);
        titleTV.setText(title);
        bodyTV.setText(body);
        primaryActionBtn.setText(primaryText);
        secondaryActionBtn.setText(secondaryText);
        if (primaryStyle.equals("default") || primaryStyle.equals("red")) {
            primaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_red);
        } else if (primaryStyle.equals("green")) {
            primaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
        }
        if (secondaryStyle.equals("default")) {
            secondaryActionBtn.setTextColor(Color.parseColor("#c0c0c0"));
            secondaryActionBtn.setBackgroundResource(R.drawable.roundrect_outline_edge_silver);
        } else if (secondaryStyle.equals("green")) {
            secondaryActionBtn.setTextColor(Color.parseColor("#ffffff"));
            secondaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
        } else if (secondaryStyle.equals("red")) {
            secondaryActionBtn.setTextColor(Color.parseColor("#ffffff"));
            secondaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_red);
        }
        // Back closes the dialog without calling either listener method.
        action_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    action_dialog.dismiss();
                }
                return false;
            }
        });
        primaryActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                action_dialog.dismiss();
                listener.onPrimaryAction();
            }
        });
        secondaryActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                action_dialog.dismiss();
                listener.onSecondaryAction();
            }
        });
    }

    /**
     * The one-button version; back or an outside tap closes it without calling the listener.
     */
    public void showSingleActionDialog(String title, String body, String actionText, final SingleActionListener listener) {
        final Dialog action_dialog = new Dialog(this);
        action_dialog.setContentView(R.layout.dialog_singleactionbtn);
        try {
            action_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception ignored) {
        }
        action_dialog.setCancelable(true);
        action_dialog.show();
        TextView titleTV = (TextView) action_dialog.findViewById(R.id.titleTV);
        TextView bodyTV = (TextView) action_dialog.findViewById(R.id.bodyTV);
        Button actionBtn = (Button) action_dialog.findViewById(R.id.actionBtn);
        titleTV.setText(title);
        bodyTV.setText(body);
        actionBtn.setText(actionText);
        action_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    action_dialog.dismiss();
                }
                return false;
            }
        });
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                action_dialog.dismiss();
                listener.onAction();
            }
        });
    }

    /**
     * Request codes 1 to 6 are the slot numbers passed by openContactPicker or
     * onRequestPermissionsResult. Each branch reads the first row of the picked phone_v2 item,
     * normalizes and validates the number, and rejects exact duplicates of the six slot phones
     * with a toast. Otherwise it calls saveContactSlot with that slot's keys.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            Cursor cursor = null;
            try {
                // data is null when the picker is cancelled; the NullPointerException that follows
                // is caught, so nothing happens.
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // For a phone_v2 row "data1" is the number and "display_name" the contact's
                    // name. "photo_uri" may be null, and it is passed to saveContactSlot as the
                    // photo.
                    int numberIndex = cursor.getColumnIndex("data1");
                    int nameIndex = cursor.getColumnIndex("display_name");
                    String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    String number = cursor.getString(numberIndex);
                    String name = cursor.getString(nameIndex);
                    // Normalized like the manual form, but validated after normalizing here. A
                    // null number throws and is caught.
                    String phone = number.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                    if (isValidPhone(phone)) {
                        savedPhone1 = prefs.getString("autoSave", "");
                        savedPhone2 = prefs.getString("autoSave1", "");
                        savedPhone3 = prefs.getString("autoSave2", "");
                        savedPhone4 = prefs.getString("autoSave3", "");
                        savedPhone5 = prefs.getString("autoSave4", "");
                        savedPhone6 = prefs.getString("autoSave5", "");
                        Log.i("ADDContacts_10", phone);
                        Log.i("ADDContacts_11", savedPhone1);
                        Log.i("ADDContacts_12", savedPhone2);
                        Log.i("ADDContacts_13", savedPhone3);
                        Log.i("ADDContacts_14", savedPhone4);
                        Log.i("ADDContacts_15", savedPhone5);
                        Log.i("ADDContacts_16", savedPhone6);
                        // Exact comparison only; saveContactSlot's looser overlap check affects
                        // only the ContactStorage list.
                        if (!phone.equals(savedPhone1) && !phone.equals(savedPhone2) && !phone.equals(savedPhone3) && !phone.equals(savedPhone4) && !phone.equals(savedPhone5) && !phone.equals(savedPhone6)) {
                            saveContactSlot("autoSave", phone, "autoName1", name, "autoImage1", photoUri, "invitea", "partner1");
                        } else {
                            showToast(getResources().getString(R.string.ecalreadyadded));
                        }
                    }
                }
            } catch (NullPointerException ignored) {
            } finally {
                // The cursor is closed in every outcome, including the caught exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == 2) {
            // Slot 2 repeats the steps with autoSave1, autoName2, autoImage2, inviteb and
            // partner2.
            Cursor cursor = null;
            try {
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex("data1");
                    int nameIndex = cursor.getColumnIndex("display_name");
                    String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    String number = cursor.getString(numberIndex);
                    String name = cursor.getString(nameIndex);
                    String phone = number.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                    Log.i("OAR_ec20", "n: " + phone);
                    Log.i("OAR_ec21", "nam: " + name);
                    Log.i("OAR_ec21", "nam: HERE");
                    if (isValidPhone(phone)) {
                        Log.i("OAR_ec21", "isValidMobile: yes");
                        savedPhone1 = prefs.getString("autoSave", "");
                        savedPhone2 = prefs.getString("autoSave1", "");
                        savedPhone3 = prefs.getString("autoSave2", "");
                        savedPhone4 = prefs.getString("autoSave3", "");
                        savedPhone5 = prefs.getString("autoSave4", "");
                        savedPhone6 = prefs.getString("autoSave5", "");
                        Log.i("ADDContacts_20", phone);
                        Log.i("ADDContacts_21", savedPhone1);
                        Log.i("ADDContacts_22", savedPhone2);
                        Log.i("ADDContacts_23", savedPhone3);
                        Log.i("ADDContacts_24", savedPhone4);
                        Log.i("ADDContacts_25", savedPhone5);
                        Log.i("ADDContacts_26", savedPhone6);
                        Log.i("OAR_ec21", "isValidMobile: yes");
                        if (!phone.equals(savedPhone1) && !phone.equals(savedPhone2) && !phone.equals(savedPhone3) && !phone.equals(savedPhone4) && !phone.equals(savedPhone5) && !phone.equals(savedPhone6)) {
                            Log.i("OAR_ec21", "new number");
                            saveContactSlot("autoSave1", phone, "autoName2", name, "autoImage2", photoUri, "inviteb", "partner2");
                        } else {
                            Log.i("ADDContacts_27", "show toast");
                            showToast(getResources().getString(R.string.ecalreadyadded));
                            Log.i("OAR_ec21", "show toast");
                        }
                    }
                }
            } catch (NullPointerException ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == 3) {
            // Slot 3 repeats the steps with autoSave2, autoName3, autoImage3, invitec and
            // partner3.
            Cursor cursor = null;
            try {
                Log.i("INNERCIRCLEHERE", "here3");
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex("data1");
                    int nameIndex = cursor.getColumnIndex("display_name");
                    String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    String number = cursor.getString(numberIndex);
                    String name = cursor.getString(nameIndex);
                    Log.i("INNERCIRCLEHERE", number);
                    String phone = number.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                    if (isValidPhone(phone)) {
                        savedPhone1 = prefs.getString("autoSave", "");
                        savedPhone2 = prefs.getString("autoSave1", "");
                        savedPhone3 = prefs.getString("autoSave2", "");
                        savedPhone4 = prefs.getString("autoSave3", "");
                        savedPhone5 = prefs.getString("autoSave4", "");
                        savedPhone6 = prefs.getString("autoSave5", "");
                        if (!phone.equals(savedPhone1) && !phone.equals(savedPhone2) && !phone.equals(savedPhone3) && !phone.equals(savedPhone4) && !phone.equals(savedPhone5) && !phone.equals(savedPhone6)) {
                            saveContactSlot("autoSave2", phone, "autoName3", name, "autoImage3", photoUri, "invitec", "partner3");
                        } else {
                            prefs.getString("onboardDone", "false");
                            showToast(getResources().getString(R.string.ecalreadyadded));
                        }
                    }
                }
            } catch (NullPointerException ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == 4) {
            // Slot 4 repeats the steps with autoSave3, autoName4, autoImage4, invited and
            // partner4.
            Cursor cursor = null;
            try {
                Log.i("INNERCIRCLEHERE", "here4");
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex("data1");
                    int nameIndex = cursor.getColumnIndex("display_name");
                    String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    String number = cursor.getString(numberIndex);
                    String name = cursor.getString(nameIndex);
                    Log.i("INNERCIRCLEHERE", number);
                    String phone = number.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                    if (isValidPhone(phone)) {
                        savedPhone1 = prefs.getString("autoSave", "");
                        savedPhone2 = prefs.getString("autoSave1", "");
                        savedPhone3 = prefs.getString("autoSave2", "");
                        savedPhone4 = prefs.getString("autoSave3", "");
                        savedPhone5 = prefs.getString("autoSave4", "");
                        savedPhone6 = prefs.getString("autoSave5", "");
                        if (!phone.equals(savedPhone1) && !phone.equals(savedPhone2) && !phone.equals(savedPhone3) && !phone.equals(savedPhone4) && !phone.equals(savedPhone5) && !phone.equals(savedPhone6)) {
                            saveContactSlot("autoSave3", phone, "autoName4", name, "autoImage4", photoUri, "invited", "partner4");
                        } else {
                            showToast(getResources().getString(R.string.ecalreadyadded));
                        }
                    }
                }
            } catch (NullPointerException ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == 5) {
            // Slot 5 repeats the steps with autoSave4, autoName5, autoImage5, invitee and
            // partner5.
            Cursor cursor = null;
            try {
                Log.i("INNERCIRCLEHERE", "here4");
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex("data1");
                    int nameIndex = cursor.getColumnIndex("display_name");
                    String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    String number = cursor.getString(numberIndex);
                    String name = cursor.getString(nameIndex);
                    Log.i("INNERCIRCLEHERE", number);
                    String phone = number.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                    if (isValidPhone(phone)) {
                        savedPhone1 = prefs.getString("autoSave", "");
                        savedPhone2 = prefs.getString("autoSave1", "");
                        savedPhone3 = prefs.getString("autoSave2", "");
                        savedPhone4 = prefs.getString("autoSave3", "");
                        savedPhone5 = prefs.getString("autoSave4", "");
                        savedPhone6 = prefs.getString("autoSave5", "");
                        if (!phone.equals(savedPhone1) && !phone.equals(savedPhone2) && !phone.equals(savedPhone3) && !phone.equals(savedPhone4) && !phone.equals(savedPhone5) && !phone.equals(savedPhone6)) {
                            saveContactSlot("autoSave4", phone, "autoName5", name, "autoImage5", photoUri, "invitee", "partner5");
                        } else {
                            showToast(getResources().getString(R.string.ecalreadyadded));
                        }
                    }
                }
            } catch (NullPointerException ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == 6) {
            // Slot 6 repeats the steps with autoSave5, autoName6, autoImage6, invitef and
            // partner6.
            Cursor cursor = null;
            try {
                Log.i("INNERCIRCLEHERE", "here4");
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex("data1");
                    int nameIndex = cursor.getColumnIndex("display_name");
                    String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    String number = cursor.getString(numberIndex);
                    String name = cursor.getString(nameIndex);
                    Log.i("INNERCIRCLEHERE", number);
                    String phone = number.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                    if (isValidPhone(phone)) {
                        savedPhone1 = prefs.getString("autoSave", "");
                        savedPhone2 = prefs.getString("autoSave1", "");
                        savedPhone3 = prefs.getString("autoSave2", "");
                        savedPhone4 = prefs.getString("autoSave3", "");
                        savedPhone5 = prefs.getString("autoSave4", "");
                        savedPhone6 = prefs.getString("autoSave5", "");
                        if (!phone.equals(savedPhone1) && !phone.equals(savedPhone2) && !phone.equals(savedPhone3) && !phone.equals(savedPhone4) && !phone.equals(savedPhone5) && !phone.equals(savedPhone6)) {
                            saveContactSlot("autoSave5", phone, "autoName6", name, "autoImage6", photoUri, "invitef", "partner6");
                        } else {
                            showToast(getResources().getString(R.string.ecalreadyadded));
                        }
                    }
                }
            } catch (NullPointerException ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            data.getStringExtra("result");
        }
    }

    /**
     * Dispatches by request code. The contact codes (2011, 201 to 206 and 1001 to 1003) expect the
     * four permissions of requestContactPermissions. All granted opens the picker; a denial that
     * may still be explained offers to ask again with the same code; otherwise the manual entry
     * dialog opens for that slot. A cancelled request gives an empty grantResults, which fails the
     * length test.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 150:
                // Storage result: with both permissions granted, the gallery-only image picker
                // opens with cropping, compress(1024) and a 1080 by 1080 result cap.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    com.github.dhaval2404.imagepicker.ImagePicker.Builder imagePicker = com.github.dhaval2404.imagepicker.ImagePicker.Companion.with(this);
                    imagePicker.galleryOnly();
                    imagePicker.crop();
                    imagePicker.compress(1024);
                    imagePicker.maxResultSize(1080, 1080);
                    imagePicker.start();
                } else {
                    final Dialog dialog_SP = new Dialog(this);
                    dialog_SP.setContentView(R.layout.dialogpermissiondenied);
                    try {
                        dialog_SP.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }
                    dialog_SP.setCancelable(true);
                    TextView bodyTxt = (TextView) dialog_SP.findViewById(R.id.bodyTxt);
                    Button allowBtn = (Button) dialog_SP.findViewById(R.id.allowBtn);
                    // If Android will still show the prompt, the button asks again with code 150;
                    // otherwise it sends the user to this app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo");
                        dialog_SP.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_SP.dismiss();
                                ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 150);
                            }
                        });
                    } else {
                        allowBtn.setBackgroundResource(R.drawable.back);
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo" + "\n\n" + "To continue, press ALLOW, go to \"Permissions\" and allow Location and Storage permission");
                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_SP.dismiss();
                                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));
                            }
                        });
                    }
                    dialog_SP.show();
                }
                return;
            case 2011:
                // Codes 2011 and 201 both open the picker with request code 1, which
                // onActivityResult treats as slot 1.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 1);
                    } catch (NullPointerException ignored) {
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2011);
                        }
                    });
                } else {
                    // When the prompt can no longer be shown, the user types the slot 1 contact by
                    // hand instead.
                    showAddContactDialog(1);
                }
                return;
            case 300:
                // The camera codes act only on denial; a grant does nothing here. 300 and 301
                // differ only in the code they ask again with.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.CAMERA}, 300);
                            }
                        });
                    } else {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs Camera permission to send photos" + "\n\n" + "To continue, press ALLOW, go to \"Permissions\" and allow Camera permission", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));
                            }
                        });
                    }
                }
                return;
            case 301:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.CAMERA}, 301);
                            }
                        });
                    } else {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs Camera permission to send photos" + "\n\n" + "To continue, press ALLOW, go to \"Permissions\" and allow Camera permission", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1")));
                            }
                        });
                    }
                }
                return;
            // Codes 201 to 206 are 200 plus the slot chosen by chooseContactSlot, and the fallback
            // dialog uses that slot.
            case 201:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 1);
                    } catch (NullPointerException ignored) {
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 201);
                        }
                    });
                } else {
                    showAddContactDialog(1);
                }
                return;
            // Slot 2 follows the same pattern; codes 203 to 206 repeat it for slots 3 to 6, each
            // with its own picker code and fallback slot.
            case 202:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 202);
                        }
                    });
                } else {
                    showAddContactDialog(2);
                }
                return;
            case 203:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 203);
                        }
                    });
                } else {
                    showAddContactDialog(3);
                }
                return;
            case 204:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 204);
                        }
                    });
                } else {
                    showAddContactDialog(4);
                }
                return;
            case 205:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 205);
                        }
                    });
                } else {
                    showAddContactDialog(5);
                }
                return;
            case 206:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 206);
                        }
                    });
                } else {
                    showAddContactDialog(6);
                }
                return;
            // Codes 1001 to 1003 follow the same pattern, using their own code as both the picker
            // request code and the fallback dialog's slot.
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 1001);
                    } catch (NullPointerException ignored) {
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
                        }
                    });
                } else {
                    showAddContactDialog(1001);
                }
                return;
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 1002);
                    } catch (NullPointerException ignored) {
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
                        }
                    });
                } else {
                    showAddContactDialog(1002);
                }
                return;
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        callContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(callContactIntent, 1003);
                    } catch (NullPointerException ignored) {
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new SingleActionListener() {
                        @Override
                        public void onAction() {
                            ActivityCompat.requestPermissions(SelectContactMessenger.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1003);
                        }
                    });
                } else {
                    showAddContactDialog(1003);
                }
                return;
            // Other codes are ignored.
            default:
                return;
        }
    }
}
