/*
 * Writes a file message from one user to another into the database when run. It stamps the
 * sender's conversation node with the send time, and chains FileWriteListener to copy that stamp
 * to the receiver's node. It then stores one record under both users' conversation paths in a
 * single update whose result goes to FileUpdateListener. The record carries 24-hour time and date
 * fields but no timestamp field.
 */
package com.dorlevik.app.your1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class FileMessageTask implements Runnable {
    final ReplyToQueriesChatActivity activity;
    final String fromUid;
    final String toUid;
    final String message;

    FileMessageTask(ReplyToQueriesChatActivity activity, String fromUid, String toUid, String message) {
        this.activity = activity;
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.message = message;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy");
        final String Date = date.format(calendar.getTime());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        final String Time = time.format(calendar.getTime());

        // Shared by the sentTime stamp and the record's senttime field.
        String millis = String.valueOf(System.currentTimeMillis());
        Map<String, Object> sentMap = new HashMap<>();
        sentMap.put("sentTime", millis);
        activity.writeToUsRef.child(fromUid).child(toUid).updateChildren(sentMap);

        SimpleDateFormat s1 = new SimpleDateFormat("HH:mm MMM dd, yyyy");
        String currentDateandTime = s1.format(calendar.getTime());

        // Write the sent time under EAPPWriteToUs for both users
        activity.rootDbRef.child("EAPPWriteToUs").child(fromUid).child(toUid).updateChildren(sentMap).addOnCompleteListener(new FileWriteListener(this, sentMap));

        final String sendUserRef = "EAPPWriteToUs/" + fromUid + "/" + toUid;
        final String receiverUserRef = "EAPPWriteToUs/" + toUid + "/" + fromUid;

        // Generates a unique key locally without writing. Both copies of the record are stored
        // under it.
        final String msgkey = activity.rootDbRef.child("EAPPWriteToUs").child(fromUid).child(toUid).push().getKey();

        Map messageMap = new HashMap();
        messageMap.put("message", message);
        messageMap.put("msgkey", msgkey);
        messageMap.put("type", "file");
        messageMap.put("from", fromUid);
        messageMap.put("time", Time);
        messageMap.put("date", Date);
        messageMap.put("senttime", millis);
        messageMap.put("touid", toUid);

        // The keys are whole paths, so one root update writes both copies, which succeed or fail
        // together. For ids A and B and key K, they are EAPPWriteToUs/A/B/K and
        // EAPPWriteToUs/B/A/K.
        Map msgUserMap = new HashMap();
        msgUserMap.put(sendUserRef + "/" + msgkey, messageMap);
        msgUserMap.put(receiverUserRef + "/" + msgkey, messageMap);

        activity.rootDbRef.updateChildren(msgUserMap).addOnCompleteListener(new FileUpdateListener(this, msgUserMap, messageMap, msgkey, Time, Date));
    }
}
