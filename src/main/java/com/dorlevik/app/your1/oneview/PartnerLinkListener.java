/*
 * Handles a one-time read of a contact's user node. It first copies that node's icePhoneNum into
 * the activity's callerName, then checks the partner1 to partner6 slots for one whose randomid
 * equals randomId. A matching slot with a non-empty uid gets the link-expired dialog. Otherwise
 * the current user's id is written into that slot's uid, sendNotification is called, and the
 * locally stored emergency contact list is checked. Only when contactUid is absent from that list
 * does it open the setup dialog, record the dtc_10 checkpoint and start a one-time read of the
 * current user's node; all state lives on the activity reached through dynamicLinkListener.
 */
package com.dorlevik.app.your1.oneview;

import android.app.Dialog;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import com.dorlevik.app.your1.ContactStorage;
import com.dorlevik.app.your1.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Links the person who opened a link to one of the contact's emergency slots. The slots run from
 * partner1 to partner6 in the snapshot passed to onDataChange. contactUid is the user whose slot is written.
 * randomId is compared against each slot's randomid value.
 */
class PartnerLinkListener implements ValueEventListener {

    /**
     * Both fields hold the same DynamicLinkListener. Its activity field supplies every database
     * reference, the current user id, the stored contact list and the dialogs this listener
     * touches, so that activity must stay alive while the read is pending.
     */
    final DynamicLinkListener dynamicLinkListener, scope;
    /**
     * The token each slot's randomid is compared with. A slot is acted on only on an exact,
     * case-sensitive string match; if randomId is null, equals(null) returns false for every slot
     * and nothing is written or shown.
     */
    final String randomId;
    final String contactUid, partnerId; // scope, partnerId: the names its dismiss and download listeners use

    /**
     * Only stores references and does no validation or database work. The Firebase read that calls
     * onDataChange is started by whoever passes this object to a query.
     */
    PartnerLinkListener(DynamicLinkListener dynamicLinkListener, String randomId, String contactUid) {
        this.dynamicLinkListener = scope = dynamicLinkListener;
        this.randomId = randomId;
        this.contactUid = partnerId = contactUid;
    }


    /**
     * Firebase calls this once per delivered snapshot of the contact's node. The six slot checks
     * are separate if statements with no return, so a second slot carrying the same randomid would
     * also be claimed or reported, producing several writes or dialogs from one snapshot.
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Log.i("DLUri_rUid","here3");
        // getValue() returns an Object, so toString() turns a numeric value into its decimal text,
        // for example 5551234 becomes "5551234". The result ends up in callerName, which is later
        // passed to showEmergencySetupDialog.
        if(snapshot.hasChild("icePhoneNum"))
        {
            dynamicLinkListener.activity.callerName = snapshot.child("icePhoneNum").getValue().toString();
        }
        else
        {
            // Resetting to an empty string matters because callerName is a field on the shared
            // activity. Without this, a value left by an earlier snapshot would reach the setup
            // dialog for a different contact.
            dynamicLinkListener.activity.callerName = "";
        }
        // Worked case: randomId is "r7", partner1 holds randomid "x1", and partner2 holds randomid
        // "r7" with uid "". The partner1 check fails, partner2 matches, and its uid child exists
        // but is empty, so the empty-uid branch writes currentUserId into partner2/uid.
        if (snapshot.hasChild("partner1")) {
            // Precondition: every existing partner slot must have a randomid child. If it is
            // missing, getValue() returns null and toString() throws, which aborts the rest of
            // onDataChange, including the later slots.
            String partner1RandomId = snapshot.child("partner1").child("randomid").getValue().toString();
            // The comparison is on text, so a randomid stored as the number 42 matches a randomId
            // of "42" but not "042".
            if (partner1RandomId.equals(randomId)) {
                // Three outcomes follow: a uid child with a non-empty value means the slot is
                // already claimed; a uid child holding an empty string is treated as free; no uid
                // child at all is also treated as free and goes to the outer else branch.
                if (snapshot.child("partner1").hasChild("uid")) {
                    Log.i("DLUri_rUid","here4");
                    // This is the whole slot's value converted with toString(), typically a map of
                    // randomid and uid. It is used only in the log line below.
                    String keyUid = snapshot.child("partner1").getValue().toString();
                    final String randomiduid = snapshot.child("partner1").child("uid").getValue().toString();
                    Log.i("DLUri_rUid","KEY: "+keyUid);
                    // Slot already claimed: the link has expired
                    if(!randomiduid.equals("") && !randomiduid.equals(null))
                    {
                        Log.i("DLUri_rUid","here6");
                        // The null guard keeps an unset contactListener from being passed to removeEventListener.
                        // Every slot's expired and empty-uid branches do this before anything
                        // else, except partner6's expired branch.
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        // The dialog is built on the activity, so it shows in that activity's
                        // window. Each time this branch runs it creates a fresh Dialog rather than
                        // reusing one.
                        final Dialog dialog = new Dialog(dynamicLinkListener.activity);
                        try {
                            // setFlags with the same value as mask turns on just that bit.
                            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the
                            // windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH delivers those
                            // outside touches to the dialog as ACTION_OUTSIDE events. The empty
                            // catch lets the dialog still appear if either call throws.
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                        }
                        catch(Exception ex){}
                        // The layout must be set before findViewById below; otherwise the dismiss
                        // button lookup finds nothing.
                        dialog.setContentView(R.layout.dialoglinkexpired);
                        try {
                            // A transparent window background removes the default dialog frame, so
                            // only the shapes drawn by the dialoglinkexpired layout are visible.
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {

                        }
                        // With cancelable set, the back key also closes the dialog, so the dismiss
                        // button is not the only way out.
                        dialog.setCancelable(true);
                        dialog.show();
                        // Precondition: dialoglinkexpired must contain a view with id dismissBtn.
                        // If it is absent, findViewById returns null and the next line throws.
                        Button dismissbtn = dialog.findViewById(R.id.dismissBtn);
                        // The click handler gets this listener and the dialog, so it can close the
                        // dialog and reach the shared fields through scope and partnerId.
                        dismissbtn.setOnClickListener(new DismissClickListener3(this, dialog));
                        //Show dialog

                    }else {
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        Log.i("DLUri_rUid","here5");
                        // setValue is asynchronous and is not awaited. The notification, the local
                        // list check and the checkpoint write below all run before the server
                        // confirms that the slot was claimed.
                        dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner1").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                        // Passes the current user's id and the contact's id with a fixed message
                        // and the type string "text". The call happens every time a slot is
                        // claimed, even when the contact is already stored locally.
                        dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                        ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                        // Replaces the activity's emergencyContacts with the list read from local
                        // storage. Any in-memory changes made elsewhere are dropped here, and
                        // other code reading that field sees the reloaded list.
                        dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                        // flag counts how many stored entries belong to contactUid. Only zero
                        // versus non-zero matters: with two entries for the same uid, flag is 2
                        // and the setup dialog is still skipped.
                        int flag = 0;
                        for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                            // Each entry is read as the uid up to the first comma; for example
                            // "uidA,Sam" yields "uidA". An entry with no comma makes indexOf
                            // return -1, and substring(0, -1) throws, aborting the method after
                            // the write and notification have already run.
                            if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                                flag++;
                            }
                        }
                        // Only a contact not yet stored locally gets the setup flow. A repeat
                        // claim for someone already in the list just writes the uid and sends the
                        // notification.
                        if (flag < 1) {
                            //Show emergency contact setup dialog
                            dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                            // Writes under DT_Checkpoints/contactUid/Checkpoints, not under the
                            // user's node. Repeating this overwrites the same dtc_10 key with the
                            // same text, so it does not accumulate entries.
                            dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                            // addListenerForSingleValueEvent delivers the current user's node once
                            // and then detaches by itself, so DownloadTrackListener5 needs no
                            // removal.
                            dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener5(this));
                        }
                    }
                } else {
                    // This branch handles a slot that has never had a uid child. Unlike the
                    // empty-uid branch, it goes straight to the write without detaching
                    // contactListener.
                    Log.i("DLUri_rUid","here7");
                    // Creates the uid child, so a later open of the same link finds a non-empty
                    // uid and takes the expired branch.
                    dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner1").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                    dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                    ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                    dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                    int flag = 0;
                    for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                        if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                            flag++;
                        }
                    }
                    if (flag < 1) {
                        //Show emergency contact setup dialog
                        dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                        dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                        // A different download listener type is used here than in the empty-uid
                        // branch; both receive this object and read the current user's node once.
                        dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener6(this));
                    }
                }
            }
        }
        // Checked whether or not partner1 matched, since there is no else or return between the
        // slot blocks.
        if (snapshot.hasChild("partner2")) {
            // The same rule applies as for partner1: an existing partner2 without randomid makes
            // getValue() null and the toString() call throws.
            String partner2RandomId = snapshot.child("partner2").child("randomid").getValue().toString();
            if (partner2RandomId.equals(randomId)) {
                if (snapshot.child("partner2").hasChild("uid")) {
                    final String randomiduid = snapshot.child("partner2").child("uid").getValue().toString();
                    // The second test compares a String with null and is never true, so whether
                    // the slot counts as claimed depends only on the empty-string test.
                    if(!randomiduid.equals("") && !randomiduid.equals(null))
                    {
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        // The expired dialog for partner2 is set up exactly as for partner1; only
                        // the click handler type differs.
                        final Dialog dialog = new Dialog(dynamicLinkListener.activity);
                        try {
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                        }
                        catch(Exception ex){}
                        dialog.setContentView(R.layout.dialoglinkexpired);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {

                        }
                        dialog.setCancelable(true);
                        dialog.show();
                        Button dismissbtn = dialog.findViewById(R.id.dismissBtn);
                        // DismissClickListener4 receives this listener and the dialog to close.
                        dismissbtn.setOnClickListener(new DismissClickListener4(this, dialog));
                        //Show dialog

                    }else {
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        // Claims partner2 by writing the current user's id. The other slots of the
                        // contact are left untouched.
                        dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner2").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                        dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                        ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                        dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                        int flag = 0;
                        for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                            if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                                flag++;
                            }
                        }
                        if (flag < 1) {
                            //Show emergency contact setup dialog
                            dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                            dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                            // The one-time read of the current user's node here is handled by
                            // DownloadTrackListener7.
                            dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener7(this));
                        }
                    }
                } else {
                    // A partner2 slot with no uid child is claimed directly, without detaching
                    // contactListener first.
                    dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner2").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                    dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                    ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                    dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                    int flag = 0;
                    for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                        if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                            flag++;
                        }
                    }
                    if (flag < 1) {
                        //Show emergency contact setup dialog
                        dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                        dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                        // DownloadTrackListener8 handles the current user's node for this no-uid
                        // path.
                        dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener8(this));
                    }
                }
            }
        }
        // Reached after partner1 and partner2 have been handled; a snapshot with no partner
        // children leaves only callerName changed.
        if (snapshot.hasChild("partner3")) {
            String partner3RandomId = snapshot.child("partner3").child("randomid").getValue().toString();
            if (partner3RandomId.equals(randomId)) {
                if (snapshot.child("partner3").hasChild("uid")) {
                    // A uid child that exists with an empty value lands in the else branch below
                    // and is claimed like a missing one.
                    final String randomiduid = snapshot.child("partner3").child("uid").getValue().toString();
                    if(!randomiduid.equals("") && !randomiduid.equals(null))
                    {
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        final Dialog dialog = new Dialog(dynamicLinkListener.activity);
                        try {
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                        }
                        catch(Exception ex){}
                        dialog.setContentView(R.layout.dialoglinkexpired);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {

                        }
                        dialog.setCancelable(true);
                        dialog.show();
                        Button dismissbtn = dialog.findViewById(R.id.dismissBtn);
                        // DismissClickListener5 receives this listener and the dialog.
                        dismissbtn.setOnClickListener(new DismissClickListener5(this, dialog));
                        //Show dialog

                    }else {
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        // Writes the current user's id into partner3/uid of the contact, replacing
                        // the empty string found in the snapshot.
                        dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner3").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                        dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                        ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                        dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                        int flag = 0;
                        // The loop scans the whole list; with an empty stored list flag stays 0
                        // and the setup dialog is shown.
                        for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                            if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                                flag++;
                            }
                        }
                        if (flag < 1) {
                            //Show emergency contact setup dialog
                            dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                            dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                            // The current user's node is read once, and the snapshot goes to
                            // DownloadTrackListener9.
                            dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener9(this));
                        }
                    }
                } else {
                    // A partner3 slot without a uid child is claimed directly.
                    dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner3").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                    dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                    ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                    dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                    int flag = 0;
                    for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                        if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                            flag++;
                        }
                    }
                    if (flag < 1) {
                        //Show emergency contact setup dialog
                        dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                        dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                        // DownloadTrackListener10 receives the one-time read for this path.
                        dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener10(this));
                    }
                }
            }
        }
        // The partner4 checks repeat the same three-way uid decision, reading partner4 paths only.
        if (snapshot.hasChild("partner4")) {
            String partner4RandomId = snapshot.child("partner4").child("randomid").getValue().toString();
            if (partner4RandomId.equals(randomId)) {
                if (snapshot.child("partner4").hasChild("uid")) {
                    final String randomiduid = snapshot.child("partner4").child("uid").getValue().toString();
                    if(!randomiduid.equals("") && !randomiduid.equals(null))
                    {
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        final Dialog dialog = new Dialog(dynamicLinkListener.activity);
                        try {
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                        }
                        catch(Exception ex){}
                        dialog.setContentView(R.layout.dialoglinkexpired);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {

                        }
                        dialog.setCancelable(true);
                        dialog.show();
                        Button dismissbtn = dialog.findViewById(R.id.dismissBtn);
                        // DismissClickListener1 receives this listener and the dialog.
                        dismissbtn.setOnClickListener(new DismissClickListener1(this, dialog));
                        //Show dialog

                    }else {
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        // The write targets contactUid/partner4/uid on userDatabase, the same root
                        // that contactListener was just removed from.
                        dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner4").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                        dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                        ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                        dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                        int flag = 0;
                        for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                            if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                                flag++;
                            }
                        }
                        if (flag < 1) {
                            //Show emergency contact setup dialog
                            dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                            dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                            // DownloadTrackListener1 handles the one-time read for the empty-uid
                            // partner4 path.
                            dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener1(this));
                        }
                    }
                } else {
                    // A partner4 slot with no uid child is claimed directly.
                    dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner4").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                    dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                    ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                    dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                    int flag = 0;
                    for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                        if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                            flag++;
                        }
                    }
                    if (flag < 1) {
                        //Show emergency contact setup dialog
                        dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                        dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                        // DownloadTrackListener2 handles the one-time read for the no-uid partner4
                        // path.
                        dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener2(this));
                    }
                }
            }
        }
        // The partner5 block behaves like the earlier slot blocks, keyed on partner5.
        if (snapshot.hasChild("partner5")) {
            String partner5RandomId = snapshot.child("partner5").child("randomid").getValue().toString();
            // A slot is treated as matching only by its randomid; the slot's position does not
            // affect which branch runs.
            if (partner5RandomId.equals(randomId)) {
                if (snapshot.child("partner5").hasChild("uid")) {
                    final String randomiduid = snapshot.child("partner5").child("uid").getValue().toString();
                    if(!randomiduid.equals("") && !randomiduid.equals(null))
                    {
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        final Dialog dialog = new Dialog(dynamicLinkListener.activity);
                        try {
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                        }
                        catch(Exception ex){}
                        dialog.setContentView(R.layout.dialoglinkexpired);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {

                        }
                        dialog.setCancelable(true);
                        dialog.show();
                        Button dismissbtn = dialog.findViewById(R.id.dismissBtn);
                        // Tapping the button hands this listener and the dialog to
                        // DismissClickListener1.
                        dismissbtn.setOnClickListener(new DismissClickListener1(this, dialog));
                        //Show dialog

                    }else {
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        // Claims partner5 for the current user after contactListener has been
                        // detached.
                        dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner5").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                        dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                        ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                        dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                        int flag = 0;
                        for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                            if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                                flag++;
                            }
                        }
                        if (flag < 1) {
                            //Show emergency contact setup dialog
                            dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                            dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                            dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener1(this));
                        }
                    }
                } else {
                    // A partner5 slot with no uid child is claimed directly.
                    dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner5").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                    dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                    ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                    dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                    int flag = 0;
                    for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                        if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                            flag++;
                        }
                    }
                    if (flag < 1) {
                        //Show emergency contact setup dialog
                        dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                        dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                        // The one-time read of the current user's node goes to
                        // DownloadTrackListener2.
                        dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener2(this));
                    }
                }
            }
        }
        // partner6 is the last slot checked; after this block onDataChange returns with no result
        // value.
        if (snapshot.hasChild("partner6")) {
            String partner6RandomId = snapshot.child("partner6").child("randomid").getValue().toString();
            if (partner6RandomId.equals(randomId)) {
                if (snapshot.child("partner6").hasChild("uid")) {
                    final String randomiduid = snapshot.child("partner6").child("uid").getValue().toString();
                    if(!randomiduid.equals("") && !randomiduid.equals(null))
                    {

                        // The dialog is built and shown in the same way as in the other slots.
                        final Dialog dialog = new Dialog(dynamicLinkListener.activity);
                        try {
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                        }
                        catch(Exception ex){}
                        dialog.setContentView(R.layout.dialoglinkexpired);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {

                        }
                        dialog.setCancelable(true);
                        dialog.show();
                        Button dismissbtn = dialog.findViewById(R.id.dismissBtn);
                        // DismissClickListener2 receives this listener and the dialog.
                        dismissbtn.setOnClickListener(new DismissClickListener2(this, dialog));
                        //Show dialog

                    }else {
                        // The claim path for partner6 still detaches contactListener before
                        // writing.
                        if (dynamicLinkListener.activity.contactListener != null) {
                            dynamicLinkListener.activity.userDatabase.child(contactUid).removeEventListener(dynamicLinkListener.activity.contactListener);
                        }
                        // Writes the current user's id into partner6/uid of the contact.
                        dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner6").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                        dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                        ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                        dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                        int flag = 0;
                        for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                            if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                                flag++;
                            }
                        }
                        if (flag < 1) {
                            //Show emergency contact setup dialog
                            dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                            dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                            // DownloadTrackListener3 handles the one-time read for this path.
                            dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener3(this));
                        }
                    }
                } else {
                    // A partner6 slot with no uid child is claimed directly, without detaching
                    // contactListener.
                    dynamicLinkListener.activity.userDatabase.child(contactUid).child("partner6").child("uid").setValue(dynamicLinkListener.activity.currentUserId);
                    dynamicLinkListener.activity.sendNotification(dynamicLinkListener.activity.currentUserId, contactUid, "Hey! We are now emergency contacts", "text");
                    ContactStorage contactStorage = new ContactStorage(dynamicLinkListener.activity);
                    dynamicLinkListener.activity.emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                    int flag = 0;
                    for (int i = 0; i < dynamicLinkListener.activity.emergencyContacts.size(); i++) {
                        if (dynamicLinkListener.activity.emergencyContacts.get(i).substring(0, dynamicLinkListener.activity.emergencyContacts.get(i).indexOf(",")).equals(contactUid)) {
                            flag++;
                        }
                    }
                    if (flag < 1) {
                        //Show emergency contact setup dialog
                        dynamicLinkListener.activity.showEmergencySetupDialog(contactUid,dynamicLinkListener.activity.callerName);
                        dynamicLinkListener.activity.databaseRef.child("DT_Checkpoints").child(contactUid).child("Checkpoints").child("dtc_10").setValue("Your emergency contact opened your safety link");
                        // DownloadTrackListener4 receives the current user's node once.
                        dynamicLinkListener.activity.userDatabase.child(dynamicLinkListener.activity.currentUserId).addListenerForSingleValueEvent(new DownloadTrackListener4(this));
                    }
                }
            }
        }
    }

    /**
     * A cancelled read, for example when database rules deny access, is ignored. Nothing is
     * logged, callerName keeps its previous value, and no dialog appears.
     */
    @Override
    public void onCancelled(DatabaseError error) {

    }
}
