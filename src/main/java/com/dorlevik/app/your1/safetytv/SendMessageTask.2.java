package com.dorlevik.app.your1.safetytv;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes one chat message into both users' SafetyAppMessages folders, then leaves the notification
 * to SendMessageCallback.
 */
class SendMessageTask implements Runnable {

    final STV_MySubs_Activity owner;
    final String fromUid;
    final String toUid;
    final String message;
    final String type;

    SendMessageTask(STV_MySubs_Activity owner, String fromUid, String toUid, String message, String type) {
        this.owner = owner;
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        String date = dateFormat.format(cal.getTime());

        // 12-hour clock with AM/PM, so timestamp starts like "03:45 PM" plus two spaces and the
        // date; realtime uses 24-hour "15:45" for the same moment.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm a");
        String time = dateFormat2.format(cal.getTime());

        String timestamp = time + "  " + date;

        SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd MMM yyyy");
        String realdate = dateFormat3.format(cal.getTime());

        SimpleDateFormat dateFormat4 = new SimpleDateFormat("HH:mm");
        String realtime = dateFormat4.format(cal.getTime());

        // Milliseconds since the epoch; the same string goes into sentTime and the message's
        // senttime.
        String sendtime = String.valueOf(System.currentTimeMillis());

        Map<String, Object> sentTimeMap = new HashMap<>();

        sentTimeMap.put("sentTime", sendtime);

        SimpleDateFormat dateFormat6 = new SimpleDateFormat("HH:mm MMM dd, yyyy");
        dateFormat6.format(cal.getTime());

        owner.databaseReference.child("SafetyAppMessages").child(fromUid)
                .child(toUid).updateChildren(sentTimeMap).addOnCompleteListener(new MessageSaveListener(this, sentTimeMap));

        String msgOrderPathFrom = "SafetyAppMessages/" +
                fromUid +
                "/" +
                toUid;

        String msgOrderPathTo = "SafetyAppMessages/" +
                toUid +
                "/" +
                fromUid;

        // msgkey must exist before messageMap is built, because it is stored inside the message
        // and names both copies.
        String msgkey =
                owner.databaseReference
                        .child("SafetyAppMessages").child(fromUid).child(toUid)
                        .push()
                        .getKey();

        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("message", message);
        messageMap.put("msgkey", msgkey);
        messageMap.put("type", type);
        messageMap.put("from", fromUid);
        messageMap.put("timestamp", timestamp);
        messageMap.put("time", realtime);
        messageMap.put("date", realdate);
        messageMap.put("senttime", sendtime);
        messageMap.put("touid", toUid);

        Map<String, Object> updateMap = new HashMap<>();
        // The same map under the same key in both folders, so sender and receiver hold matching
        // copies.
        updateMap.put(msgOrderPathFrom + "/" + msgkey, messageMap);
        updateMap.put(msgOrderPathTo + "/" + msgkey, messageMap);

        String yourName = STV_MySubs_Activity.prefs.getString("yourName", "");

        owner.databaseReference.updateChildren(updateMap).addOnCompleteListener(new SendMessageCallback(this, updateMap, messageMap,
                msgkey, yourName, realtime, realdate));
    }
}
