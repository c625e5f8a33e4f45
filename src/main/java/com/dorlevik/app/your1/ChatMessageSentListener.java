package com.dorlevik.app.your1;

import java.util.Map;

/**
 * After a successful two-sided update, this clears both maps, refreshes the contact list and sends
 * one notification chosen by type.
 */
class ChatMessageSentListener implements com.google.android.gms.tasks.OnCompleteListener {
    final ChatMessageTask task;
    final Map updates;
    final Map messageData;
    final String msgKey;
    final String myName;
    final String time;
    final String date;

    ChatMessageSentListener(ChatMessageTask task, Map map, Map map2, String str, String str2, String str3, String str4) {
        this.task = task;
        this.updates = map;
        this.messageData = map2;
        this.msgKey = str;
        this.myName = str2;
        this.time = str3;
        this.date = str4;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            // Both maps are emptied only on success. messageData is the same object stored under
            // both keys of updates.
            this.updates.clear();
            this.messageData.clear();
            this.task.outer.setupContactList();
            // Media types send a fixed label instead of the content, while "text" sends the
            // message itself. Any other type sends no notification, but the contact list is still
            // refreshed.
            if (this.task.type.equals("audio")) {
                SelectContactMessenger messenger = this.task.outer;
                String str = this.task.fromId;
                String str2 = this.task.toId;
                String str3 = this.msgKey;
                String str4 = this.task.type;
                String str5 = this.myName;
                String str6 = this.time;
                String str7 = this.date;
                // These labels are fixed English strings, whatever app language is chosen.
                messenger.sendNormalChatNotification(str, str2, str3, str4, str5, "Audio Recording", str6, str7);
            } else if (this.task.type.equals("video")) {
                SelectContactMessenger messenger2 = this.task.outer;
                String str8 = this.task.fromId;
                String str9 = this.task.toId;
                String str10 = this.msgKey;
                String str11 = this.task.type;
                String str12 = this.myName;
                String str13 = this.time;
                String str14 = this.date;
                messenger2.sendNormalChatNotification(str8, str9, str10, str11, str12, "Video", str13, str14);
            } else if (this.task.type.equals("image")) {
                SelectContactMessenger messenger3 = this.task.outer;
                String str15 = this.task.fromId;
                String str16 = this.task.toId;
                String str17 = this.msgKey;
                String str18 = this.task.type;
                String str19 = this.myName;
                String str20 = this.time;
                String str21 = this.date;
                messenger3.sendNormalChatNotification(str15, str16, str17, str18, str19, "Photo", str20, str21);
            } else if (this.task.type.equals("text")) {
                SelectContactMessenger messenger4 = this.task.outer;
                String str22 = this.task.fromId;
                String str23 = this.task.toId;
                String str24 = this.msgKey;
                String str25 = this.task.type;
                String str26 = this.myName;
                String str27 = this.task.message;
                String str28 = this.time;
                String str29 = this.date;
                messenger4.sendNormalChatNotification(str22, str23, str24, str25, str26, str27, str28, str29);
            }
        }
    }
}
