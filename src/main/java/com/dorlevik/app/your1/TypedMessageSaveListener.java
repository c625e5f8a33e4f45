/*
 * Mirrors the sentTime map written by TypedMessageSender onto
 * SafetyAppMessages/receiverId/senderId once the sender-side write completes, so both conversation
 * nodes hold the same value.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class TypedMessageSaveListener implements OnCompleteListener {
    final Map usersMessageMap1;
    final TypedMessageSender sender;

    TypedMessageSaveListener(TypedMessageSender sender, Map usersMessageMap1) {
        this.sender = sender;
        this.usersMessageMap1 = usersMessageMap1;
    }

    @Override
    public void onComplete(Task task) {
        // The task result is not checked, so this copy is attempted even when the first write
        // failed.
        sender.contacts.rootDbRef.child("SafetyAppMessages")
                .child(sender.receiverId)
                .child(sender.senderId)
                .updateChildren(usersMessageMap1)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {

                    }
                });
    }
}
