/*
 * Shows the emergency contact list in a RecyclerView, where each entry carries a user id and a
 * phone number. An entry with a user id gets its row name and picture from a single read of that
 * user's node under EAPPUserDatabase. An entry without one is matched against six numbered local
 * slots in the "My_numbers" preferences. The remove button goes to DeleteClickListener, which asks
 * for confirmation through showConfirmDialog; on confirm, DeleteConfirmListener calls
 * clearContactSlot to empty the matching slot locally and in the database. With a single entry the
 * row can't be removed, and tapping it asks the host MyEmergencyContacts activity to pick a
 * contact.
 */
package com.dorlevik.app.your1;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {
    /**
     * The same list object is changed by DeleteConfirmListener on delete and then written to
     * ContactStorage, since the constructor keeps the reference it is given.
     */
    ArrayList<String> contacts;
    /**
     * This must be a MyEmergencyContacts activity, because the row click and the delete
     * confirmation cast it to call pickContact and restartActivity.
     */
    Context context;

    /**
     * These hold the six slot numbers and are reloaded from prefs before every use, both on bind
     * and in DeleteConfirmListener, so nothing relies on their values between calls.
     */
    String savedNumber1, savedNumber2, savedNumber3, savedNumber4, savedNumber5,savedNumber6;
    /**
     * The name and image for slot N are read only when slot N's number matches. The number keys
     * run one behind: slot 1 uses autoSave and slots 2 to 6 use autoSave1 to autoSave5, while the
     * name and image keys use 1 to 6.
     */
    String savedName1, savedName2, savedName3, savedName4, savedName5, savedName6;
    String savedImage1, savedImage2, savedImage3, savedImage4, savedImage5, savedImage6;

    /**
     * The prefs are opened in the constructor, so clearContactSlot and DeleteConfirmListener can
     * use them before any row has been bound.
     */
    SharedPreferences prefs;

    /**
     * DeleteConfirmListener sets this to a new adapter over the same list; nothing in this class
     * attaches it to a RecyclerView.
     */
    RecyclerView.Adapter refreshedAdapter;

    /**
     * Looks up the row's views from user_myec once per holder, so each bind only sets text,
     * images, visibility and listeners.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        TextView userName, hintForOne;
        Button removeButton;
        LinearLayout contactLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.userName);
            hintForOne = itemView.findViewById(R.id.hintForOne);
            removeButton = itemView.findViewById(R.id.removeBtn);
            contactLayout = itemView.findViewById(R.id.contactLayout);
        }
    }

    public ContactListAdapter(ArrayList<String> contacts, Context context)
    {
        this.contacts = contacts;
        this.context = context;

        prefs = context.getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.i("MYECA__4", "onCreateViewHolder");
        // attachToRoot is false because the RecyclerView adds the row view to itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_myec, parent, false);
        ContactViewHolder pvh = new ContactViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int position) {
        final ContactViewHolder forviewholder = holder;

        // Reopened on each bind; it names the same "My_numbers" file that the constructor opened.
        prefs = context.getSharedPreferences("My_numbers", Context.MODE_PRIVATE);

        // Each entry is stored as "<userID>,<number>"
        final String item = contacts.get(position).toString();
        // The tag records which entry this holder shows now, and the database callback compares it
        // to drop results for an entry the holder no longer shows.
        holder.itemView.setTag(item);

        // The user id is everything before the first comma and the number everything after it. For
        // example, "u1,5551234" gives userID "u1" and number "5551234", while ",5551234" gives an
        // empty userID and takes the local-slot branch. An entry with no comma makes indexOf
        // return -1 and substring throw.
        String userID = item.substring(0, item.indexOf(","));
        final String number = item.substring(item.indexOf(",") + 1, item.length());

        // A lone contact can't be removed: the button is made INVISIBLE, so it keeps its space,
        // and the hint shows in its place. The check uses the whole list size, so a row updates
        // only when it is bound again.
        if(contacts.size() == 1)
        {
            holder.removeButton.setVisibility(View.INVISIBLE);
            holder.hintForOne.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.hintForOne.setVisibility(View.GONE);
        }

        Log.i("MYECA__0", item);

        Log.i("MYECA__1", userID);

        // substring never returns null, so in practice the empty check decides between the
        // database lookup and the local slots.
        if (userID != null && !userID.equals("")) {

            DatabaseReference getUID = FirebaseDatabase.getInstance().getReference()
                    .child("EAPPUserDatabase")
                    .child(userID);
            // This is a single read, not a live listener, so later changes to the user node don't
            // reach the row. Until the read returns, and also when it is cancelled, the row keeps
            // whatever name and image the recycled holder showed before.
            getUID.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The holder may have been rebound to another entry while the read was pending.
                    if (!item.equals(forviewholder.itemView.getTag())) {
                        return;
                    }
                    // The name falls back to the phone number when the name child is missing or
                    // empty.
                    if (dataSnapshot.hasChild("name")) {
                        String name = dataSnapshot.child("name").getValue().toString();

                        if (name != null && !name.equals("")) {
                            Log.i("MYECA__3", name);
                            forviewholder.userName.setText(name);
                        }
                        else
                        {
                            forviewholder.userName.setText(number);
                        }
                    }
                    else
                    {
                        forviewholder.userName.setText(number);
                    }
                    // Without an "image" child the placeholder drawable is shown. The placeholder
                    // drawable is shown while the load runs.
                    if (dataSnapshot.hasChild("image")) {
                        // The image child is loaded by Glide as a string, which Glide treats as a
                        // URL, path or URI.
                        String image = dataSnapshot.child("image").getValue().toString();

                        // dontTransform shows the image as loaded, with none of the
                        // transformations the ImageView's scale type would otherwise add.
                        Glide.with(context)
                                .load(image)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform().into(forviewholder.userImage);

                    }
                    else
                    {
                        Glide.with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform().into(forviewholder.userImage);
                    }
                }
            });
        } else {
            // Contacts without an account are matched against the locally saved numbers
            savedNumber1 = prefs.getString("autoSave", "");
            savedNumber2 = prefs.getString("autoSave1", "");
            savedNumber3 = prefs.getString("autoSave2", "");
            savedNumber4 = prefs.getString("autoSave3", "");
            savedNumber5 = prefs.getString("autoSave4", "");
            savedNumber6 = prefs.getString("autoSave5", "");

            // Slots are tried in order 1 to 6, and the first slot whose saved number equals this
            // entry's number wins. An empty slot holds "", so it matches only an entry whose
            // number is also empty.
            if (savedNumber1.equals(number)) {
                savedName1 = prefs.getString("autoName1", "");
                savedImage1 = prefs.getString("autoImage1", "");

                // An empty saved name falls back to the number, as in the database branch.
                if (savedName1.equals("")) {
                    forviewholder.userName.setText(number);
                } else {
                    forviewholder.userName.setText(savedName1);
                }

                // The image is checked for both null and "", since clearContactSlot writes null
                // for a cleared image while other keys get "".
                if (savedImage1 != null && !savedImage1.equals("")) {
                    // The saved image is a URI string set straight on the view; any exception from
                    // parsing or setting it falls back to the placeholder drawable.
                    try {
                        forviewholder.userImage.setImageURI(Uri.parse(savedImage1));
                    } catch (Exception e) {
                        Glide.with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform().into(forviewholder.userImage);
                    }
                } else {
                    Glide.with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform().into(forviewholder.userImage);
                }
            }
            else if (savedNumber2.equals(number))
            {
                // Slot 2 repeats slot 1's steps, with number key autoSave1 and name and image keys
                // autoName2 and autoImage2.
                savedName2 = prefs.getString("autoName2", "");
                savedImage2 = prefs.getString("autoImage2", "");

                if (savedName2.equals(""))
                {
                    forviewholder.userName.setText(number);
                }
                else
                {
                    forviewholder.userName.setText(savedName2);
                }

                if(savedImage2 != null && !savedImage2.equals("")) {
                    try {
                        forviewholder.userImage.setImageURI(Uri.parse(savedImage2));
                    } catch (Exception e) {
                        Glide.with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform().into(forviewholder.userImage);
                    }
                }
                else
                {
                    Glide.with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform().into(forviewholder.userImage);
                }
            }
            else if (savedNumber3.equals(number))
            {
                // Slot 3 uses number key autoSave2 with autoName3 and autoImage3.
                savedName3 = prefs.getString("autoName3", "");
                savedImage3 = prefs.getString("autoImage3", "");

                if (savedName3.equals(""))
                {
                    forviewholder.userName.setText(number);
                }
                else
                {
                    forviewholder.userName.setText(savedName3);
                }

                if(savedImage3 != null && !savedImage3.equals("")) {
                    try {
                        forviewholder.userImage.setImageURI(Uri.parse(savedImage3));
                    } catch (Exception e) {
                        Glide.with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform().into(forviewholder.userImage);
                    }
                }
                else
                {
                    Glide.with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform().into(forviewholder.userImage);
                }
            }
            else if (savedNumber4.equals(number))
            {
                // Slot 4 uses number key autoSave3 with autoName4 and autoImage4.
                savedName4 = prefs.getString("autoName4", "");
                savedImage4 = prefs.getString("autoImage4", "");

                if (savedName4.equals(""))
                {
                    forviewholder.userName.setText(number);
                }
                else
                {
                    forviewholder.userName.setText(savedName4);
                }

                if(savedImage4 != null && !savedImage4.equals("")) {
                    try {
                        forviewholder.userImage.setImageURI(Uri.parse(savedImage4));
                    } catch (Exception e) {
                        Glide.with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform().into(forviewholder.userImage);
                    }
                }
                else
                {
                    Glide.with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform().into(forviewholder.userImage);
                }
            }
            else if (savedNumber5.equals(number))
            {
                // Slot 5 uses number key autoSave4 with autoName5 and autoImage5.
                savedName5 = prefs.getString("autoName5", "");
                savedImage5 = prefs.getString("autoImage5", "");

                if (savedName5.equals(""))
                {
                    forviewholder.userName.setText(number);
                }
                else
                {
                    forviewholder.userName.setText(savedName5);
                }

                if(savedImage5 != null && !savedImage5.equals("")) {
                    try {
                        forviewholder.userImage.setImageURI(Uri.parse(savedImage5));
                    } catch (Exception e) {
                        Glide.with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform().into(forviewholder.userImage);
                    }
                }
                else
                {
                    Glide.with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform().into(forviewholder.userImage);
                }
            }
            else if (savedNumber6.equals(number))
            {
                // Slot 6 uses number key autoSave5 with autoName6 and autoImage6.
                savedName6 = prefs.getString("autoName6", "");
                savedImage6 = prefs.getString("autoImage6", "");

                if (savedName6.equals(""))
                {
                    forviewholder.userName.setText(number);
                }
                else
                {
                    forviewholder.userName.setText(savedName6);
                }

                if(savedImage6 != null && !savedImage6.equals("")) {
                    try {
                        forviewholder.userImage.setImageURI(Uri.parse(savedImage6));
                    } catch (Exception e) {
                        Glide.with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform().into(forviewholder.userImage);
                    }
                }
                else
                {
                    Glide.with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform().into(forviewholder.userImage);
                }
            }
            else {
                // No slot matched, so the row shows the bare number and the placeholder.
                forviewholder.userName.setText(number);
                Glide.with(context)
                        .load(R.drawable.fakeuser)
                        .placeholder(R.drawable.fakeuser)
                        .dontTransform().into(forviewholder.userImage);
            }
        }


        // The listener keeps the position from this bind, and DeleteConfirmListener later deletes
        // by that index. The position is current only until the row is bound again.
        holder.removeButton.setOnClickListener(new DeleteClickListener(this, position, forviewholder));

        // A row tap vibrates and rebinds every row. Only when exactly one contact remains does it
        // call pickContact on the host activity for this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateDevice();
                Log.i("CHANGE__0", String.valueOf(contacts.size()));

                // notifyDataSetChanged rebinds all rows, which runs the single-entry visibility
                // check again for each of them.
                notifyDataSetChanged();
                if(contacts.size() == 1) {
                    Log.i("CHANGE__2", item);
                    Log.i("CHANGE__3", userID);
                    ((MyEmergencyContacts) context).pickContact(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.i("MYECA__5", String.valueOf(contacts.size()));
        return contacts.size();
    }

    /**
     * A new Vibrator is fetched on each vibrateDevice call; this field only keeps the last one.
     */
    Vibrator vibrator;

    /**
     * Vibrates for 250 ms. On API 26 (O) and later it uses a one-shot VibrationEffect at default
     * amplitude, and before that the millisecond overload. A missing service or any exception is
     * skipped without a message.
     */
    public void vibrateDevice()
    {
        try {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(250);
                }
            }
        }
        catch(Exception e)
        {}
    }

    /**
     * Shows a two-button dialog from dialog_doubleactionbtn and reports the choice to listener.
     * primaryColor "default" or "red" makes the primary button red, and "green" makes it green.
     * secondaryColor "default" gives a silver outline with grey text, while "green" or "red" gives
     * a filled button with white text. Any other value keeps the layout's own look.
     */
    public void showConfirmDialog(String title, String message, String primary, String primaryColor, String secondary, String secondaryColor, DialogCallback listener) {
        Dialog noInternetDialog;
        noInternetDialog = new Dialog(context);
        noInternetDialog.setContentView(R.layout.dialog_doubleactionbtn);
        try
        {
            // A transparent window background lets the layout's own shape show. Any exception here
            // is ignored, and the dialog still opens.
            noInternetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        }
        catch(Exception e)
        {

        }
        noInternetDialog.setCancelable(true);
        noInternetDialog.show();

        TextView titleTV = noInternetDialog.findViewById(R.id.titleTV);
        TextView bodyTV = noInternetDialog.findViewById(R.id.bodyTV);
        Button ok = noInternetDialog.findViewById(R.id.primaryActionBtn);
        Button cancel = noInternetDialog.findViewById(R.id.secondaryActionBtn);

        titleTV.setText(title);
        bodyTV.setText(message);
        ok.setText(primary);
        cancel.setText(secondary);

        if(primaryColor.equals("default") || primaryColor.equals("red"))
        {
            ok.setBackgroundResource(R.drawable.roundrect_edge_red);
        }
        else if(primaryColor.equals("green"))
        {
            ok.setBackgroundResource(R.drawable.roundrect_edge_green);
        }

        if(secondaryColor.equals("default"))
        {
            cancel.setTextColor(Color.parseColor("#c0c0c0"));
            cancel.setBackgroundResource(R.drawable.roundrect_outline_edge_silver);
        }
        else if(secondaryColor.equals("green"))
        {
            cancel.setTextColor(Color.parseColor("#ffffff"));
            cancel.setBackgroundResource(R.drawable.roundrect_edge_green);
        }
        else if(secondaryColor.equals("red"))
        {
            cancel.setTextColor(Color.parseColor("#ffffff"));
            cancel.setBackgroundResource(R.drawable.roundrect_edge_red);
        }

        // Back closes the dialog without calling listener.onCancel. Returning false leaves the key
        // unconsumed, so the dialog's own back handling also runs.
        noInternetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK )
                {
                    noInternetDialog.dismiss();
                }
                return false;
            }
        });

        // Confirm vibrates and closes the dialog before calling onConfirm.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                noInternetDialog.dismiss();
                listener.onConfirm();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
                listener.onCancel();
            }
        });
    }

    /**
     * showConfirmDialog reports through this interface: onConfirm for the primary button and
     * onCancel for the secondary one. A back press calls neither.
     */
    interface DialogCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Empties one local slot and its partner entry under the current user in the database. Then,
     * if uidStr is not empty, it flags the current user as removed in the other user's entries.
     * contactStr picks the slot: for example, "contact3" clears autoSave2, autoName3, autoImage3
     * and partner3. Any other string clears nothing here but still runs the uidStr part.
     */
    public void clearContactSlot(String contactStr, String uidStr)
    {

        Log.i("DELETE_8", "contactStr: " + contactStr);
        // The current user's id comes from the same "My_numbers" prefs and defaults to "" if it
        // was never stored.
        String currentUserID_ID = prefs.getString("currentUserID", "");

        if(contactStr.equals("contact1"))
        {
            Log.i("DELETE_8", "contact1");
            DatabaseReference contact1 = FirebaseDatabase.getInstance().getReference()
                    .child("EAPPUserDatabase")
                    .child(currentUserID_ID)
                    .child("partner1");

            // removeValue deletes the whole partner1 entry of the current user, not just one
            // field.
            contact1.removeValue();
            // Each key is written with its own commit, so these are three separate synchronous
            // saves.
            prefs.edit().putString("autoSave", "").commit();
            // The image key gets null while the number and name get "", which is why
            // onBindViewHolder checks the image for both.
            prefs.edit().putString("autoImage1", null).commit();
            prefs.edit().putString("autoName1", "").commit();
        }
        else if(contactStr.equals("contact2"))
        {
            Log.i("DELETE_8", "contact2");
            DatabaseReference contact2 = FirebaseDatabase.getInstance().getReference()
                    .child("EAPPUserDatabase")
                    .child(currentUserID_ID)
                    .child("partner2");

            contact2.removeValue();
            prefs.edit().putString("autoSave1", "").commit();
            prefs.edit().putString("autoImage2", null).commit();
            prefs.edit().putString("autoName2", "").commit();
        }
        else if(contactStr.equals("contact3"))
        {
            Log.i("DELETE_8", "contact3");
            DatabaseReference contact3 = FirebaseDatabase.getInstance().getReference()
                    .child("EAPPUserDatabase")
                    .child(currentUserID_ID)
                    .child("partner3");

            contact3.removeValue();
            prefs.edit().putString("autoSave2", "").commit();
            prefs.edit().putString("autoImage3", null).commit();
            prefs.edit().putString("autoName3", "").commit();
        }
        else if(contactStr.equals("contact4"))
        {
            Log.i("DELETE_8", "contact4");
            DatabaseReference contact4 = FirebaseDatabase.getInstance().getReference()
                    .child("EAPPUserDatabase")
                    .child(currentUserID_ID)
                    .child("partner4");

            contact4.removeValue();
            prefs.edit().putString("autoSave3", "").commit();
            prefs.edit().putString("autoImage4", null).commit();
            prefs.edit().putString("autoName4", "").commit();
        }
        else if(contactStr.equals("contact5"))
        {
            Log.i("DELETE_8", "contact5");
            DatabaseReference contact5 = FirebaseDatabase.getInstance().getReference()
                    .child("EAPPUserDatabase")
                    .child(currentUserID_ID)
                    .child("partner5");

            contact5.removeValue();
            prefs.edit().putString("autoSave4", "").commit();
            prefs.edit().putString("autoImage5", null).commit();
            prefs.edit().putString("autoName5", "").commit();
        }
        else if(contactStr.equals("contact6"))
        {
            Log.i("DELETE_8", "contact6");
            DatabaseReference contact6 = FirebaseDatabase.getInstance().getReference()
                    .child("EAPPUserDatabase")
                    .child(currentUserID_ID)
                    .child("partner6");

            contact6.removeValue();
            prefs.edit().putString("autoSave5", "").commit();
            prefs.edit().putString("autoImage6", null).commit();
            prefs.edit().putString("autoName6", "").commit();
        }

        // An empty uidStr means the entry had no account, so there is no other user node to
        // update.
        if (!uidStr.equals("")) {

            // Flag the current user as removed in the other user's partner entries
            DatabaseReference removeUID = FirebaseDatabase.getInstance().getReference()
                    .child("EAPPUserDatabase")
                    .child(uidStr);
            // A single read of the other user's node. Every partner1 to partner6 entry whose uid
            // equals the current user's id gets removedcontact set, so several matching entries
            // are all flagged.
            removeUID.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("DELETE_8", "Could not read partner entries of " + uidStr + ": " + databaseError.getMessage());
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChild("partner1")) {

                        String fetch_user2 = dataSnapshot.child("partner1").child("uid").getValue().toString();

                        if (fetch_user2 != null && !fetch_user2.equals("") && fetch_user2.equals(currentUserID_ID)) {

                            DatabaseReference removeUID_user = FirebaseDatabase.getInstance().getReference()
                                    .child("EAPPUserDatabase")
                                    .child(uidStr)
                                    .child("partner1").child("removedcontact");

                            // removedcontact is stored as the string "true", not as a boolean.
                            removeUID_user.setValue("true");
                        }

                    }
                    if (dataSnapshot.hasChild("partner2")) {

                        String fetch_user2 = dataSnapshot.child("partner2").child("uid").getValue().toString();

                        if (fetch_user2 != null && !fetch_user2.equals("") && fetch_user2.equals(currentUserID_ID)) {

                            DatabaseReference removeUID_user = FirebaseDatabase.getInstance().getReference()
                                    .child("EAPPUserDatabase")
                                    .child(uidStr)
                                    .child("partner2").child("removedcontact");

                            removeUID_user.setValue("true");
                        }

                    }
                    if (dataSnapshot.hasChild("partner3")) {

                        String fetch_user3 = dataSnapshot.child("partner3").child("uid").getValue().toString();

                        if (fetch_user3 != null && !fetch_user3.equals("") && fetch_user3.equals(currentUserID_ID)) {

                            DatabaseReference removeUID_user = FirebaseDatabase.getInstance().getReference()
                                    .child("EAPPUserDatabase")
                                    .child(uidStr)
                                    .child("partner3").child("removedcontact");

                            removeUID_user.setValue("true");
                        }

                    }
                    if (dataSnapshot.hasChild("partner4")) {

                        String fetch_user4 = dataSnapshot.child("partner4").child("uid").getValue().toString();

                        if (fetch_user4 != null && !fetch_user4.equals("") && fetch_user4.equals(currentUserID_ID)) {

                            DatabaseReference removeUID_user = FirebaseDatabase.getInstance().getReference()
                                    .child("EAPPUserDatabase")
                                    .child(uidStr)
                                    .child("partner4").child("removedcontact");

                            removeUID_user.setValue("true");
                        }

                    }
                    if (dataSnapshot.hasChild("partner5")) {

                        String fetch_user5 = dataSnapshot.child("partner5").child("uid").getValue().toString();

                        if (fetch_user5 != null && !fetch_user5.equals("") && fetch_user5.equals(currentUserID_ID)) {

                            DatabaseReference removeUID_user = FirebaseDatabase.getInstance().getReference()
                                    .child("EAPPUserDatabase")
                                    .child(uidStr)
                                    .child("partner5").child("removedcontact");

                            removeUID_user.setValue("true");
                        }

                    }
                    if (dataSnapshot.hasChild("partner6")) {

                        String fetch_user6 = dataSnapshot.child("partner6").child("uid").getValue().toString();

                        if (fetch_user6 != null && !fetch_user6.equals("") && fetch_user6.equals(currentUserID_ID)) {

                            DatabaseReference removeUID_user = FirebaseDatabase.getInstance().getReference()
                                    .child("EAPPUserDatabase")
                                    .child(uidStr)
                                    .child("partner6").child("removedcontact");

                            removeUID_user.setValue("true");
                        }

                    }
                }
            });
        }
    }

}
