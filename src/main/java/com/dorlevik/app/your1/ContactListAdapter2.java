/*
 * Shows a list of "userId,phoneNumber" strings as rows with a contact name and picture, and opens
 * ChatActivity when a row is tapped. Names and local pictures come from six numbered slots in the
 * "My_numbers" preferences file, matched to a row by exact phone number; rows that carry a user id
 * instead get their picture from that id's EAPPUserDatabase record. A tap finds the chat partner
 * id in one of three ways: from the entry's own user id, from a partnerN child of the current
 * user's record whose number matches, or, for numbers in no slot, from the user id's own record,
 * which also supplies the name and image. Before starting the chat it stores 0 under "URC_" plus
 * the partner id in the same preferences file. Slot values, the current user id and the tap's name
 * and image live in fields that every bind and tap overwrite, so database callbacks read whatever
 * was loaded last.
 */
package com.dorlevik.app.your1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class ContactListAdapter2 extends RecyclerView.Adapter<ContactListAdapter2.ContactViewHolder> {

    /**
     * The caller's list, kept by reference and not copied, so changes the caller makes reach
     * getItemCount and binding once the RecyclerView is notified. Every entry must contain a
     * comma, because both bind and tap split it on the first comma with substring.
     */
    ArrayList<String> contactEntries;
    /**
     * Used for Glide requests, the preferences handle, starting ChatActivity and reaching the
     * vibrator service; rows are inflated with the parent's context instead.
     */
    Context context;
    /**
     * currentUserId holds the "currentUserID" preference. It is read in both bind and tap, but
     * only the tap path uses it, as the key of the record whose partner slots are searched.
     * savedName1 to savedName6 hold autoName1 to autoName6. Mind the offset: savedName1 belongs to
     * the slot whose number is savedNumber0.
     */
    String currentUserId,savedName1,savedName2,savedName3,savedName4,savedName5,savedName6;
    /**
     * Slot phone numbers, from keys autoSave and autoSave1 to autoSave5; an unset key reads as "".
     * Slot numbers are off by one against names and images: a match on savedNumber2 uses autoName3
     * and autoImage3, and a match on savedNumber0 uses autoName1 and autoImage1.
     */
    String savedNumber0,savedNumber1,savedNumber2,savedNumber3,savedNumber4,savedNumber5;
    /**
     * Picture strings from autoImage1 to autoImage6. Bind parses them as URIs for slot contacts
     * without an account, and tap passes them as the visit_image extra. Each is loaded only inside
     * the branch of the slot that matched, so the other five may still hold values from an earlier
     * row or tap.
     */
    String savedImage1,savedImage2,savedImage3,savedImage4,savedImage5,savedImage6;
    /**
     * Handle to "My_numbers". All slot reads go through it, and the tap path also writes the URC_
     * counters into it with commit.
     */
    SharedPreferences preferences;
    /**
     * One-element holder for the image of the last user opened through the database path. It is
     * reset to an empty string before each such record is read.
     */
    String[] userImages = {""};
    /**
     * Title passed to the chat when the fetched record has no name. Each tap starts again from
     * this default before a fetched name replaces it.
     */
    String displayName = "Emergency Contact";


    /**
     * Caches a row's picture, name and remove button once per inflated layout, so binding can set
     * them on every rebind without looking the views up again.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        TextView userName;
        Button removeButton;

        /**
         * The user_myec layout must define userImage, userName and removeBtn, because binding uses
         * all three without null checks.
         */
        public ContactViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.userName);
            removeButton = itemView.findViewById(R.id.removeBtn);
            LinearLayout linearLayout = itemView.findViewById(R.id.contactLayout);
        }
    }


    /**
     * Stores the list and context as given and opens the preferences handle. No slot values are
     * read yet; the first bind does the first reads.
     */
    public ContactListAdapter2(ArrayList<String> list, Context context) {
        this.contactEntries = list;
        this.context = context;
        // The same "My_numbers" file is read on every bind and
        // tap, so edits to the saved slots show on the next bind without recreating the adapter.
        this.preferences = context.getSharedPreferences("My_numbers",Context.MODE_PRIVATE);
    }


    @Override
    public int getItemCount() {
        // RecyclerView calls this often during layout, so this logs many times. The count is the
        // raw list size, so every entry gets a row, well-formed or not.
        Log.i("MYECA__5",String.valueOf(contactEntries.size()));
        return contactEntries.size();
    }


    /**
     * Fills one row. It parses the entry, hides the remove button and tags the row with the entry,
     * then picks a name and picture along one of two branches, depending on whether the entry has
     * a user id. With an id, the name comes from the slots at once and the picture arrives later
     * from the database. Without one, both come from the slots with no network read. Tap handling
     * is set up once per holder in onCreateViewHolder, not here.
     */
    @Override
    public void onBindViewHolder(final ContactListAdapter2.ContactViewHolder holder, final int position) {
        // Preferences are read again on every bind, so a slot edited elsewhere shows the next time
        // the row is bound. The values land in shared fields that the tap handler also reads.
        currentUserId = preferences.getString("currentUserID","");
        savedNumber0 = preferences.getString("autoSave","");
        savedNumber1 = preferences.getString("autoSave1","");
        savedNumber2 = preferences.getString("autoSave2","");
        savedNumber3 = preferences.getString("autoSave3","");
        savedNumber4 = preferences.getString("autoSave4","");
        savedNumber5 = preferences.getString("autoSave5","");
        savedName1 = preferences.getString("autoName1","");
        savedName2 = preferences.getString("autoName2","");
        savedName3 = preferences.getString("autoName3","");
        savedName4 = preferences.getString("autoName4","");
        savedName5 = preferences.getString("autoName5","");
        savedName6 = preferences.getString("autoName6","");

        // Declared final because the database callback below captures them; the callback compares
        // selectedUidph with the row's tag.
        final String usersIDs ,selectedUidph  ,numberPhonePartner0;

        // Entries have the form "userId,phoneNumber"; the user id is empty for contacts without an account
        selectedUidph = contactEntries.get(position).toString();
        // The text before the first comma. For example, "u7,0541112222" gives "u7" and
        // ",0541112222" gives "". An entry with no comma makes indexOf return -1, and substring(0,
        // -1) then throws.
        usersIDs = selectedUidph.substring(0, selectedUidph.indexOf(","));
        // Everything after the first comma, so any further commas stay in the number: "u7,05,41"
        // gives "05,41". A trailing comma, as in "u7,", gives an empty number.
        numberPhonePartner0 = selectedUidph.substring(selectedUidph.indexOf(",")+1, selectedUidph.length());

        // Hidden on every bind. Nothing in this class makes it visible or gives it a click
        // handler.
        holder.removeButton.setVisibility(View.INVISIBLE);
        // Marks which entry this holder shows, so a later database read can tell if it still applies.
        holder.itemView.setTag(selectedUidph);

        // substring never returns null, so this test depends only on whether the id part is
        // non-empty. An empty id sends the row to the else branch, which uses only local slot data
        // and reads nothing from the database.
        if(!(usersIDs == null || usersIDs.equals(""))){

            // Binding and the tap handler both compare with equals. Slots are tried in order, and
            // the first match wins.
            if(numberPhonePartner0.equals(savedNumber0)){ //SAVED CONTACT

                // With no saved name the number is shown. Because this slot matched, savedNumber0
                // equals the entry's number, so the text matches what the final else would show.
                if(savedName1.equals("")){
                    holder.userName.setText(savedNumber0);
                }
                else {
                    // A saved name replaces the number; savedName1 is the name stored for the slot
                    // whose number is savedNumber0.
                    holder.userName.setText(savedName1);
                }
            }
            else if(numberPhonePartner0.equals(savedNumber1)){ //SAVED CONTACT 1

                // Second slot: the number is autoSave1 and the name is autoName2, with the same
                // fallback to the number when the name is unset.
                if(savedName2.equals("")){
                    holder.userName.setText(savedNumber1);
                }
                else {
                    holder.userName.setText(savedName2);
                }
            }
            else if(numberPhonePartner0.equals(savedNumber2)){ //SAVED CONTACT 2

                // Third slot: autoSave2 pairs with autoName3.
                if(savedName3.equals("")){
                    holder.userName.setText(savedNumber2);
                }
                else {
                    holder.userName.setText(savedName3);
                }
            }
            else if(numberPhonePartner0.equals(savedNumber3)){ //SAVED CONTACT 3

                // Fourth slot: autoSave3 pairs with autoName4.
                if(savedName4.equals("")){
                    holder.userName.setText(savedNumber3);
                }
                else {
                    holder.userName.setText(savedName4);
                }
            }
            else if(numberPhonePartner0.equals(savedNumber4)){ //SAVED CONTACT 4

                // Fifth slot: autoSave4 pairs with autoName5.
                if(savedName5.equals("")){
                    holder.userName.setText(savedNumber4);
                }
                else {
                    holder.userName.setText(savedName5);
                }
            }
            else if(numberPhonePartner0.equals(savedNumber5)){ //SAVED CONTACT 5

                // Sixth and last slot: autoSave5 pairs with autoName6.
                if(savedName6.equals("")){
                    holder.userName.setText(savedNumber5);
                }
                else {
                    holder.userName.setText(savedName6);
                }
            }
            else{
                // The entry has an account but matches no slot, so its raw number stands in for a
                // name. The picture still comes from the database read below.
                holder.userName.setText(numberPhonePartner0);
            }

            // The record under EAPPUserDatabase/<usersIDs> supplies only the image for this row;
            // the name above comes from the saved slots or the entry's number. The callback runs
            // later and writes to the holder captured at bind time while it still shows this entry.
            Glide
                    .with(context)
                    .load(R.drawable.fakeuser)
                    .placeholder(R.drawable.fakeuser)
                    .dontTransform()
                    .into(holder.userImage);
            // The default drawable loaded just above replaces any picture a recycled holder still
            // showed. It stays in place while this read is pending, and it is kept if the record
            // has no image or the read is cancelled.
            DatabaseReference eappuser = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
            DatabaseReference userkey = eappuser.child(usersIDs);

            // A single-value listener fires once and is then removed. A later change to the record
            // therefore does not update the row until the row is bound again.
            userkey.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Drops a result that arrives after this holder has been rebound to another
                    // entry. The tag is the whole entry string, so two list entries with identical
                    // text pass this check for each other.
                    if (!selectedUidph.equals(holder.itemView.getTag())) {
                        return;
                    }

                    // Only the image child is used here. A record without one, or a missing
                    // record, leaves the default picture.
                    if (dataSnapshot.hasChild("image")) {

                        // The stored value is turned into text with toString and handed to Glide
                        // as a string model, so it has to name something Glide can load, such as a
                        // URL.
                        String image_location = dataSnapshot.child("image").getValue().toString();

                        Glide
                                .with(context)
                                .load(image_location)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform()
                                .into(holder.userImage);
                    }
                }

                // A cancelled read is ignored and the row keeps its default picture.
                @Override
                public void onCancelled(DatabaseError firebaseError) {
                }
            });

        }


        else{
            // Reassigns the handle to the same "My_numbers" file and reads the six slot numbers
            // again, although the top of the method already loaded them.
            preferences = context.getSharedPreferences("My_numbers",Context.MODE_PRIVATE);
            savedNumber0 = preferences.getString("autoSave","");
            savedNumber1 = preferences.getString("autoSave1","");
            savedNumber2 = preferences.getString("autoSave2","");
            savedNumber3 = preferences.getString("autoSave3","");
            savedNumber4 = preferences.getString("autoSave4","");
            savedNumber5 = preferences.getString("autoSave5","");
            // Without an account, both name and picture come from the matched slot and nothing is
            // read from the database. Slots are tried in order and the first match wins. An entry
            // of just "," has an empty id and an empty number, so it matches the first slot whose
            // autoSave key is unset, since both read as "".
            if(savedNumber0.equals(numberPhonePartner0)){ //SAVED CONTACT
                savedName1 = preferences.getString("autoName1","");
                savedImage1 = preferences.getString("autoImage1","");
                // With no saved name this branch shows the entry's own number, the same text as
                // savedNumber0 since the two matched.
                if(savedName1.equals("")){
                    holder.userName.setText(numberPhonePartner0);
                }
                else {
                    holder.userName.setText(savedName1);
                }
                // Any exception while parsing or setting the saved URI falls back to the default
                // drawable, so a bad picture string costs only the picture, not the bind.
                try{
                    // A null and an empty picture string both lead to the default drawable.
                    if(savedImage1 != null){
                        if(!savedImage1.equals("")) {
                            // Set straight on the view rather than through Glide, so the saved
                            // string must be a URI the ImageView can open by itself, such as a
                            // content or file URI.
                            holder.userImage.setImageURI(Uri.parse(savedImage1));
                        }
                        else{
                            Glide
                                    .with(context)
                                    .load(R.drawable.fakeuser)
                                    .placeholder(R.drawable.fakeuser)
                                    .dontTransform()
                                    .into(holder.userImage);
                        }
                    }
                    else{
                        Glide
                                .with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform()
                                .into(holder.userImage);
                    }
                }
                catch(Exception e){
                    // Reached only when the URI path above threw; the row then shows the default
                    // drawable.
                    Glide
                            .with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform()
                            .into(holder.userImage);
                }
            }
            else if(savedNumber1.equals(numberPhonePartner0)){ //SAVED CONTACT 1
                // Second slot for contacts without an account: autoSave1 pairs with autoName2 and
                // autoImage2. The steps repeat those of the first slot with these values.
                savedName2 = preferences.getString("autoName2","");
                savedImage2 = preferences.getString("autoImage2","");
                if(savedName2.equals("")){
                    holder.userName.setText(numberPhonePartner0);
                }
                else {
                    holder.userName.setText(savedName2);
                }
                try{
                    if(savedImage2 != null){
                        if(!savedImage2.equals("")) {
                            // As in the first slot, the URI is set directly on the view; an
                            // exception here falls through to the catch below.
                            holder.userImage.setImageURI(Uri.parse(savedImage2));
                        }
                        else{
                            Glide
                                    .with(context)
                                    .load(R.drawable.fakeuser)
                                    .placeholder(R.drawable.fakeuser)
                                    .dontTransform()
                                    .into(holder.userImage);
                        }
                    }
                    else{
                        Glide
                                .with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform()
                                .into(holder.userImage);
                    }
                }
                catch(Exception e){
                    Glide
                            .with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform()
                            .into(holder.userImage);
                }
            }
            else if(savedNumber2.equals(numberPhonePartner0)){ //SAVED CONTACT 2
                // Third slot: autoSave2 pairs with autoName3 and autoImage3. The fallbacks are the
                // same as for the first slot.
                savedName3 = preferences.getString("autoName3","");
                savedImage3 = preferences.getString("autoImage3","");
                if(savedName3.equals("")){
                    holder.userName.setText(numberPhonePartner0);
                }
                else {
                    holder.userName.setText(savedName3);
                }
                try{
                    if(savedImage3 != null){
                        if(!savedImage3.equals("")) {
                            holder.userImage.setImageURI(Uri.parse(savedImage3));
                        }
                        else{
                            Glide
                                    .with(context)
                                    .load(R.drawable.fakeuser)
                                    .placeholder(R.drawable.fakeuser)
                                    .dontTransform()
                                    .into(holder.userImage);
                        }
                    }
                    else{
                        Glide
                                .with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform()
                                .into(holder.userImage);
                    }
                }
                catch(Exception e){
                    Glide
                            .with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform()
                            .into(holder.userImage);
                }
            }
            else if(savedNumber3.equals(numberPhonePartner0)){ //SAVED CONTACT 3
                // Fourth slot: autoSave3 pairs with autoName4 and autoImage4, with the same name
                // and picture fallbacks.
                savedName4 = preferences.getString("autoName4","");
                savedImage4 = preferences.getString("autoImage4","");
                if(savedName4.equals("")){
                    holder.userName.setText(numberPhonePartner0);
                }
                else {
                    holder.userName.setText(savedName4);
                }
                try{
                    if(savedImage4 != null){
                        if(!savedImage4.equals("")) {
                            holder.userImage.setImageURI(Uri.parse(savedImage4));
                        }
                        else{
                            Glide
                                    .with(context)
                                    .load(R.drawable.fakeuser)
                                    .placeholder(R.drawable.fakeuser)
                                    .dontTransform()
                                    .into(holder.userImage);
                        }
                    }
                    else{
                        Glide
                                .with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform()
                                .into(holder.userImage);
                    }
                }
                catch(Exception e){
                    Glide
                            .with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform()
                            .into(holder.userImage);
                }
            }
            else if(savedNumber4.equals(numberPhonePartner0)){ //SAVED CONTACT 4
                // Fifth slot: autoSave4 pairs with autoName5 and autoImage5, handled as in the
                // first slot.
                savedName5 = preferences.getString("autoName5","");
                savedImage5 = preferences.getString("autoImage5","");
                if(savedName5.equals("")){
                    holder.userName.setText(numberPhonePartner0);
                }
                else {
                    holder.userName.setText(savedName5);
                }
                try{
                    if(savedImage5 != null){
                        if(!savedImage5.equals("")) {
                            holder.userImage.setImageURI(Uri.parse(savedImage5));
                        }
                        else{
                            Glide
                                    .with(context)
                                    .load(R.drawable.fakeuser)
                                    .placeholder(R.drawable.fakeuser)
                                    .dontTransform()
                                    .into(holder.userImage);
                        }
                    }
                    else{
                        Glide
                                .with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform()
                                .into(holder.userImage);
                    }
                }
                catch(Exception e){
                    Glide
                            .with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform()
                            .into(holder.userImage);
                }
            }
            else if(savedNumber5.equals(numberPhonePartner0)){ //SAVED CONTACT 5
                // Sixth slot: autoSave5 pairs with autoName6 and autoImage6. It is the last slot
                // tried before the no-match case.
                savedName6 = preferences.getString("autoName6","");
                savedImage6 = preferences.getString("autoImage6","");
                if(savedName6.equals("")){
                    holder.userName.setText(numberPhonePartner0);
                }
                else {
                    holder.userName.setText(savedName6);
                }
                try{
                    if(savedImage6 != null){
                        if(!savedImage6.equals("")) {
                            holder.userImage.setImageURI(Uri.parse(savedImage6));
                        }
                        else{
                            Glide
                                    .with(context)
                                    .load(R.drawable.fakeuser)
                                    .placeholder(R.drawable.fakeuser)
                                    .dontTransform()
                                    .into(holder.userImage);
                        }
                    }
                    else{
                        Glide
                                .with(context)
                                .load(R.drawable.fakeuser)
                                .placeholder(R.drawable.fakeuser)
                                .dontTransform()
                                .into(holder.userImage);
                    }
                }
                catch(Exception e){
                    Glide
                            .with(context)
                            .load(R.drawable.fakeuser)
                            .placeholder(R.drawable.fakeuser)
                            .dontTransform()
                            .into(holder.userImage);
                }
            }
            else{
                // No account and no slot match: the number stands in for a name and the default
                // drawable is shown.
                holder.userName.setText(numberPhonePartner0);
                Glide
                        .with(context)
                        .load(R.drawable.fakeuser)
                        .placeholder(R.drawable.fakeuser)
                        .dontTransform()
                        .into(holder.userImage);
            }

        }
    }

    @Override
    public ContactListAdapter2.ContactViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Logged once per created holder; RecyclerView creates holders only until it has enough to
        // recycle, so this fires far less often than binding.
        Log.i("MYECA__4", "onCreateViewHolder");
        // Inflated against the parent with attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView adds the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_myec,parent, false);
        final ContactViewHolder holder = new ContactViewHolder(view);

        // The listener is attached once per holder, not per bind. It looks up its entry at tap
        // time, so it follows whatever entry a recycled holder currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Feedback comes first, before any lookup, so the tap vibrates even when no chat
                // ends up opening.
                vibrate();

                String  usersIDs ,selectedUidph , numberPhonePartner0;

                Log.i("SC__", "holder.itemView.setOnClickListener");
                // getAdapterPosition gives the holder's position at tap time rather than the one
                // it was bound with, so inserts or removals since the last bind are taken into
                // account.
                selectedUidph = contactEntries.get(holder.getAdapterPosition());
                // Split exactly as in bind: the id part before the first comma, the number after
                // it.
                usersIDs = selectedUidph.substring(0, selectedUidph.indexOf(","));
                numberPhonePartner0 = selectedUidph.substring(selectedUidph.indexOf(",")+1, selectedUidph.length());
                Log.i("SC__ selectedUidph", selectedUidph);
                Log.i("SC__ usersIDs",usersIDs);

                // Read again at tap time so the current user id and slot numbers match the
                // preference file now. Only the matched slot's name and image are read below.
                currentUserId = preferences.getString("currentUserID","");
                savedNumber0 = preferences.getString("autoSave","");
                savedNumber1 = preferences.getString("autoSave1","");
                savedNumber2 = preferences.getString("autoSave2","");
                savedNumber3 = preferences.getString("autoSave3","");
                savedNumber4 = preferences.getString("autoSave4","");
                savedNumber5 = preferences.getString("autoSave5","");

                // Matching uses exact equality, as in binding. An unset slot reads as "", so it
                // matches no entry that has a number. Only the first matching slot is handled.
                if(numberPhonePartner0.equals(savedNumber0)){ //SAVED CONTACT
                    // The first slot's name and image are loaded only after its number matched.
                    // They go into shared fields that the database callback reads later.
                    savedImage1 = preferences.getString("autoImage1","");
                    savedName1 = preferences.getString("autoName1","");

                    // An entry without a user id carries no chat id of its own. The partner's
                    // randomid is therefore looked up by phone number in the current user's
                    // record.
                    if(usersIDs == null || usersIDs.equals("")){
                        DatabaseReference userkey = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
                        // Keyed by the "currentUserID" preference read at the start of this tap.
                        DatabaseReference userkeyinner = userkey.child(currentUserId);

                        // Read once. If none of partner1 to partner6 holds the entry's number, or
                        // the read is cancelled, the tap opens nothing.
                        userkeyinner.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // Partner slots are checked in order. The first partner whose
                                // number matches opens the chat, and later partners are skipped.
                                if(dataSnapshot.hasChild("partner1")){

                                    // randomid becomes the chat partner id. Both children are
                                    // turned into strings with toString once the partner node is
                                    // known to exist.
                                    String user_id = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner1").child("number").getValue().toString();

                                    // Exact string equality, so the same phone stored as
                                    // "054-111-2222" in the database and "0541112222" in the entry
                                    // does not match.
                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        // Stores 0 under "URC_" plus the partner id. commit writes
                                        // synchronously, so the value is on disk before
                                        // ChatActivity starts.
                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        // ChatActivity receives the partner id, the slot's saved
                                        // name and the slot's saved image. An unset name arrives
                                        // as "", not as the number shown in the row.
                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName1);
                                        messageIntent.putExtra("visit_image", savedImage1);
                                        context.startActivity(messageIntent);
                                        // Stops the scan so a later partner slot with the same
                                        // number cannot start a second chat.
                                        return;
                                    }
                                }
                                // Reached when partner1 is absent or holds a different number; the
                                // steps repeat with the partner2 node.
                                if(dataSnapshot.hasChild("partner2")){

                                    String user_id = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner2").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName1);
                                        messageIntent.putExtra("visit_image", savedImage1);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                // partner3, checked only if partner1 and partner2 did not open a
                                // chat.
                                if(dataSnapshot.hasChild("partner3")){

                                    String user_id = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner3").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName1);
                                        messageIntent.putExtra("visit_image", savedImage1);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                // partner4, same steps and the same first-slot name and image.
                                if(dataSnapshot.hasChild("partner4")){

                                    String user_id = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner4").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName1);
                                        messageIntent.putExtra("visit_image", savedImage1);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                // partner5, same steps.
                                if(dataSnapshot.hasChild("partner5")){

                                    String user_id = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner5").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName1);
                                        messageIntent.putExtra("visit_image", savedImage1);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                // partner6 is the last node checked, so no return is needed after
                                // starting the chat.
                                if(dataSnapshot.hasChild("partner6")){
                                    String user_id = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner6").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName1);
                                        messageIntent.putExtra("visit_image", savedImage1);
                                        context.startActivity(messageIntent);
                                    }
                                }
                            }

                            // A cancelled read is ignored; the tap then has no visible effect
                            // beyond the vibration.
                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                            }
                        });
                    }
                    else {
                        // With a user id, the entry already names the chat partner. The chat opens
                        // at once, with no database read, using the slot's saved name and image.
                        Intent messageIntent = new Intent(context, ChatActivity.class);
                        Log.i("MESSAGESPAGE_NAME_", usersIDs);

                        // The same counter reset as in the partner path, keyed here by the entry's
                        // own user id.
                        preferences.edit().putInt("URC_"+usersIDs, 0).commit();

                        messageIntent.putExtra("visit_user_id", usersIDs);
                        messageIntent.putExtra("visit_user_name",savedName1);
                        messageIntent.putExtra("visit_image", savedImage1);
                        context.startActivity(messageIntent);
                    }

                }
                else if(numberPhonePartner0.equals(savedNumber1)){ //SAVED CONTACT 1
                    // Second slot: autoImage2 and autoName2, paired with autoSave1. The rest of
                    // this branch repeats the first slot's logic with these values.
                    savedImage2 = preferences.getString("autoImage2","");
                    savedName2 = preferences.getString("autoName2","");

                    if(usersIDs == null || usersIDs.equals("")){
                        DatabaseReference userkey = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
                        // The same current-user record as in the first slot; only the name and
                        // image passed on differ.
                        DatabaseReference userkeyinner = userkey.child(currentUserId);

                        userkeyinner.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if(dataSnapshot.hasChild("partner1")){

                                    String user_id = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner1").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        // Slot two's saved name and image are sent whichever
                                        // partner node matched; the database supplies only the id.
                                        messageIntent.putExtra("visit_user_name",savedName2);
                                        messageIntent.putExtra("visit_image", savedImage2);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner2")){

                                    String user_id = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner2").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName2);
                                        messageIntent.putExtra("visit_image", savedImage2);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner3")){

                                    String user_id = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner3").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName2);
                                        messageIntent.putExtra("visit_image", savedImage2);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner4")){

                                    String user_id = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner4").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName2);
                                        messageIntent.putExtra("visit_image", savedImage2);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner5")){

                                    String user_id = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner5").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName2);
                                        messageIntent.putExtra("visit_image", savedImage2);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner6")){
                                    String user_id = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner6").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName2);
                                        messageIntent.putExtra("visit_image", savedImage2);
                                        context.startActivity(messageIntent);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                            }
                        });
                    }
                    else{
                        // Entry with a user id in slot two: the chat opens directly with autoName2
                        // and autoImage2.
                        Intent messageIntent = new Intent(context, ChatActivity.class);
                        Log.i("MESSAGESPAGE_NAME_", usersIDs);

                        preferences.edit().putInt("URC_"+usersIDs, 0).commit();

                        messageIntent.putExtra("visit_user_id", usersIDs);
                        messageIntent.putExtra("visit_user_name",savedName2);
                        messageIntent.putExtra("visit_image", savedImage2);
                        context.startActivity(messageIntent);
                    }
                }
                else if(numberPhonePartner0.equals(savedNumber2)){ //SAVED CONTACT 2
                    // Third slot: autoImage3 and autoName3, paired with autoSave2, searched
                    // through the same partner nodes.
                    savedImage3 = preferences.getString("autoImage3","");
                    savedName3 = preferences.getString("autoName3","");

                    if(usersIDs == null || usersIDs.equals("")){
                        DatabaseReference userkey = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
                        DatabaseReference userkeyinner = userkey.child(currentUserId);

                        userkeyinner.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if(dataSnapshot.hasChild("partner1")){

                                    String user_id = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner1").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        // Slot three's saved name goes out as is, possibly "".
                                        messageIntent.putExtra("visit_user_name",savedName3);
                                        messageIntent.putExtra("visit_image", savedImage3);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner2")){

                                    String user_id = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner2").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName3);
                                        messageIntent.putExtra("visit_image", savedImage3);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner3")){

                                    String user_id = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner3").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName3);
                                        messageIntent.putExtra("visit_image", savedImage3);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner4")){

                                    String user_id = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner4").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName3);
                                        messageIntent.putExtra("visit_image", savedImage3);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner5")){

                                    String user_id = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner5").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName3);
                                        messageIntent.putExtra("visit_image", savedImage3);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner6")){
                                    String user_id = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner6").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName3);
                                        messageIntent.putExtra("visit_image", savedImage3);
                                        context.startActivity(messageIntent);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                            }
                        });
                    }
                    else{
                        // Entry with a user id in slot three: direct open with the saved name and
                        // image.
                        Intent messageIntent = new Intent(context, ChatActivity.class);
                        Log.i("MESSAGESPAGE_NAME_", usersIDs);

                        preferences.edit().putInt("URC_"+usersIDs, 0).commit();

                        messageIntent.putExtra("visit_user_id", usersIDs);
                        messageIntent.putExtra("visit_user_name",savedName3);
                        messageIntent.putExtra("visit_image", savedImage3);
                        context.startActivity(messageIntent);
                    }
                }
                else if(numberPhonePartner0.equals(savedNumber3)){ //SAVED CONTACT 3
                    // Fourth slot: autoImage4 and autoName4, paired with autoSave3.
                    savedImage4 = preferences.getString("autoImage4","");
                    savedName4 = preferences.getString("autoName4","");

                    if(usersIDs == null || usersIDs.equals("")){
                        DatabaseReference userkey = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
                        DatabaseReference userkeyinner = userkey.child(currentUserId);

                        userkeyinner.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if(dataSnapshot.hasChild("partner1")){

                                    String user_id = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner1").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName4);
                                        messageIntent.putExtra("visit_image", savedImage4);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner2")){

                                    String user_id = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner2").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName4);
                                        messageIntent.putExtra("visit_image", savedImage4);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner3")){

                                    String user_id = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner3").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName4);
                                        messageIntent.putExtra("visit_image", savedImage4);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner4")){

                                    String user_id = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner4").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName4);
                                        messageIntent.putExtra("visit_image", savedImage4);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner5")){

                                    String user_id = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner5").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName4);
                                        messageIntent.putExtra("visit_image", savedImage4);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner6")){
                                    String user_id = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner6").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName4);
                                        messageIntent.putExtra("visit_image", savedImage4);
                                        context.startActivity(messageIntent);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                            }
                        });
                    }
                    else{
                        // Entry with a user id in slot four: direct open, no database read.
                        Intent messageIntent = new Intent(context, ChatActivity.class);
                        Log.i("MESSAGESPAGE_NAME_", usersIDs);

                        preferences.edit().putInt("URC_"+usersIDs, 0).commit();

                        messageIntent.putExtra("visit_user_id", usersIDs);
                        messageIntent.putExtra("visit_user_name",savedName4);
                        messageIntent.putExtra("visit_image", savedImage4);
                        context.startActivity(messageIntent);
                    }
                }
                else if(numberPhonePartner0.equals(savedNumber4)){ //SAVED CONTACT 4
                    // Fifth slot: autoImage5 and autoName5, paired with autoSave4.
                    savedImage5 = preferences.getString("autoImage5","");
                    savedName5 = preferences.getString("autoName5","");

                    if(usersIDs == null || usersIDs.equals("")){
                        DatabaseReference userkey = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
                        DatabaseReference userkeyinner = userkey.child(currentUserId);

                        userkeyinner.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if(dataSnapshot.hasChild("partner1")){

                                    String user_id = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner1").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName5);
                                        messageIntent.putExtra("visit_image", savedImage5);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner2")){

                                    String user_id = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner2").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName5);
                                        messageIntent.putExtra("visit_image", savedImage5);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner3")){

                                    String user_id = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner3").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName5);
                                        messageIntent.putExtra("visit_image", savedImage5);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner4")){

                                    String user_id = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner4").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName5);
                                        messageIntent.putExtra("visit_image", savedImage5);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner5")){

                                    String user_id = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner5").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName5);
                                        messageIntent.putExtra("visit_image", savedImage5);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner6")){
                                    String user_id = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner6").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName5);
                                        messageIntent.putExtra("visit_image", savedImage5);
                                        context.startActivity(messageIntent);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                            }
                        });
                    }
                    else{
                        // Entry with a user id in slot five: direct open with autoName5 and
                        // autoImage5.
                        Intent messageIntent = new Intent(context, ChatActivity.class);
                        Log.i("MESSAGESPAGE_NAME_", usersIDs);

                        preferences.edit().putInt("URC_"+usersIDs, 0).commit();

                        messageIntent.putExtra("visit_user_id", usersIDs);
                        messageIntent.putExtra("visit_user_name",savedName5);
                        messageIntent.putExtra("visit_image", savedImage5);
                        context.startActivity(messageIntent);
                    }
                }
                else if(numberPhonePartner0.equals(savedNumber5)){ //SAVED CONTACT 5
                    // Sixth slot: autoImage6 and autoName6, paired with autoSave5. It is the last
                    // slot before the non-saved path.
                    savedImage6 = preferences.getString("autoImage6","");
                    savedName6 = preferences.getString("autoName6","");

                    if(usersIDs == null || usersIDs.equals("")){
                        DatabaseReference userkey = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
                        DatabaseReference userkeyinner = userkey.child(currentUserId);

                        userkeyinner.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if(dataSnapshot.hasChild("partner1")){

                                    String user_id = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner1").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName6);
                                        messageIntent.putExtra("visit_image", savedImage6);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner2")){

                                    String user_id = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner2").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName6);
                                        messageIntent.putExtra("visit_image", savedImage6);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner3")){

                                    String user_id = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner3").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName6);
                                        messageIntent.putExtra("visit_image", savedImage6);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner4")){

                                    String user_id = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner4").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName6);
                                        messageIntent.putExtra("visit_image", savedImage6);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner5")){

                                    String user_id = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner5").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName6);
                                        messageIntent.putExtra("visit_image", savedImage6);
                                        context.startActivity(messageIntent);
                                        return;
                                    }
                                }
                                if(dataSnapshot.hasChild("partner6")){
                                    String user_id = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                                    String user_number_fireb = dataSnapshot.child("partner6").child("number").getValue().toString();

                                    if(user_number_fireb.equals(numberPhonePartner0)){

                                        Intent messageIntent = new Intent(context, ChatActivity.class);
                                        Log.i("MESSAGESPAGE_NAME_", user_id);

                                        preferences.edit().putInt("URC_"+user_id, 0).commit();

                                        messageIntent.putExtra("visit_user_id", user_id);
                                        messageIntent.putExtra("visit_user_name",savedName6);
                                        messageIntent.putExtra("visit_image", savedImage6);
                                        context.startActivity(messageIntent);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                            }
                        });
                    }
                    else{
                        // Entry with a user id in slot six: direct open with autoName6 and
                        // autoImage6.
                        Intent messageIntent = new Intent(context, ChatActivity.class);
                        Log.i("MESSAGESPAGE_NAME_", usersIDs);

                        preferences.edit().putInt("URC_"+usersIDs, 0).commit();

                        messageIntent.putExtra("visit_user_id", usersIDs);
                        messageIntent.putExtra("visit_user_name",savedName6);
                        messageIntent.putExtra("visit_image", savedImage6);
                        context.startActivity(messageIntent);
                    }
                }
                else if(!usersIDs.equals("")){
                    // Not a saved contact: take name and image from the user's own database entry.
                    // An entry with neither a saved slot nor a user id opens nothing.
                    DatabaseReference userkey = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
                    // The record of the entry's own user id, not of the current user as in the
                    // slot branches.
                    DatabaseReference userkeyinner = userkey.child(usersIDs);

                    userkeyinner.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // A missing record opens nothing. A present one opens the chat even
                            // when it has neither a name nor an image.
                            if(dataSnapshot.exists()){

                                // Writes into shared fields, reset first. A record without a name
                                // passes "Emergency Contact", and one without an image passes "".
                                displayName = "Emergency Contact";
                                userImages[0] = "";
                                if(dataSnapshot.hasChild("name")){
                                    // Any value type is turned into text with toString before it
                                    // becomes the chat title.
                                    displayName = dataSnapshot.child("name").getValue().toString();
                                }
                                if(dataSnapshot.hasChild("image")){
                                    userImages[0] = dataSnapshot.child("image").getValue().toString();
                                }

                                Intent messageIntent = new Intent(context, ChatActivity.class);
                                Log.i("MESSAGESPAGE_NAME_", usersIDs);

                                // The same "URC_" counter reset, keyed by the entry's user id,
                                // written synchronously before the chat starts.
                                preferences.edit().putInt("URC_"+usersIDs, 0).commit();

                                messageIntent.putExtra("visit_user_id", usersIDs);
                                // Passes the values set a few lines up inside this same callback,
                                // so the chat gets this record's name and image.
                                messageIntent.putExtra("visit_user_name",displayName);
                                messageIntent.putExtra("visit_image", userImages[0]);
                                context.startActivity(messageIntent);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {
                        }
                    });

                }
            }
        });

        // The listener attached above stays with this holder for its whole life, across every
        // rebind to other entries.
        return holder;
    }


    // Short haptic feedback on tap
    public void vibrate(){
        // Any exception is swallowed, such as a SecurityException when the app lacks the VIBRATE
        // permission, so a tap still goes on to open the chat.
        try {
            // The null checks below cover a missing vibrator service; without one, the tap simply
            // gives no feedback.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists from API 26, Android O; older releases fall back to the
            // duration-only overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    // A 10 ms one-shot pulse at the device's default amplitude.
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    // The same 10 ms pulse through the older duration-only call.
                    vibrator.vibrate(10);
                }
            }
        }catch (Exception e){
        }
    }

}
