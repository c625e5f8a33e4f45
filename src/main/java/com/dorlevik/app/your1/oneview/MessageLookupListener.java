package com.dorlevik.app.your1.oneview;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the inviter's conversation with the placeholder account an invite made
 * (SafetyAppMessages/<inviter>/<placeholder id>) and moves it to the user who opened the invite:
 * the messages go under SafetyAppMessages/<inviter>/<me> and <me>/<inviter>, addressed to me, and the
 * placeholder's copies are removed (its account is removed by DynamicLinkListener too).
 */
class MessageLookupListener implements ValueEventListener {

    final DynamicLinkListener scope;
    final String inviterUid;
    final String placeholderUid;

    MessageLookupListener(DynamicLinkListener scope, String inviterUid, String placeholderUid) {
        this.scope = scope;
        this.inviterUid = inviterUid;
        this.placeholderUid = placeholderUid;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        String me = scope.activity.currentUserId;
        if (!snapshot.exists() || me.equals("")) return;
        Map<String, Object> moved = new HashMap<>();
        for (DataSnapshot message : snapshot.getChildren()) {
            Object value = message.getValue();
            if (value instanceof Map) {
                Map<String, Object> copy = new HashMap<>((Map<String, Object>) value);
                if (placeholderUid.equals(copy.get("touid"))) copy.put("touid", me);
                value = copy;
            }
            moved.put(inviterUid + "/" + me + "/" + message.getKey(), value);
            moved.put(me + "/" + inviterUid + "/" + message.getKey(), value);
        }
        moved.put(inviterUid + "/" + placeholderUid, null);
        moved.put(placeholderUid + "/" + inviterUid, null);
        DatabaseReference messages = scope.activity.databaseRef.child("SafetyAppMessages");
        messages.updateChildren(moved);
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
