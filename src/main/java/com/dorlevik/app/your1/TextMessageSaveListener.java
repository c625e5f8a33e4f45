/*
 * Once the sender-side sentTime write finishes, copies the same map to the mirrored path
 * SafetyAppMessages/receiverId/senderId, so both sides of the conversation carry one sentTime.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class TextMessageSaveListener implements OnCompleteListener {
    final Map usersMessageMap;
    final TextMessageSender sender;

    TextMessageSaveListener(TextMessageSender sender, Map usersMessageMap) {
        this.sender = sender;
        this.usersMessageMap = usersMessageMap;
    }

    @Override
    public void onComplete(Task task) {
        // onComplete runs whether the first write succeeded or failed, because the task result is
        // not checked before this second write.
        sender.contacts.rootDbRef.child("SafetyAppMessages")
                .child(sender.receiverId)
                .child(sender.senderId)
                .updateChildren(usersMessageMap)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {

                    }
                });
    }
}
