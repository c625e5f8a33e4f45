package com.dorlevik.app.your1;

import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Background job that stores an uploaded video as a chat message between sender and receiver and
 * refreshes both notification entries. It reads databaseRef, pushId and prefs from the activity.
 */
class ChatMessageTask implements Runnable {
    final VideoActivity1 activity;
    final String receiverId;
    final String senderId;
    final String videoUrl;

    ChatMessageTask(VideoActivity1 activity,String receiverId, String senderId, String videoUrl) {
            this.activity= activity;
            this.receiverId= receiverId;
            this.senderId= senderId;
            this.videoUrl= videoUrl;
    }
    @Override
    public void run() {
        String time;    // "HH:mm"
        String date;    // "dd MMM yyyy"

        String date_req;    // full timestamp, stored in db


        Calendar currentTime = Calendar.getInstance();
        // These formats use the default locale, so month names follow the language set by
        // setLanguage.
        SimpleDateFormat sdfi = new SimpleDateFormat("dd MMM yyyy");        // Stores date
        date = sdfi.format(currentTime.getTime());
        SimpleDateFormat sdfi2 = new SimpleDateFormat("HH:mm");          // Stores time
        time = sdfi2.format(currentTime.getTime());
        SimpleDateFormat sdfi3 = new SimpleDateFormat("dd MMM yyyy");              // Stores date request
        date_req = sdfi3.format(currentTime.getTime());
        SimpleDateFormat sdfi4 = new SimpleDateFormat("hh:mm a");       // Stores full timestamp
        // date_req becomes the 12-hour time with AM/PM, two spaces, then the dd MMM yyyy date, as
        // in "09:05 PM  " followed by the date.
        date_req = sdfi4.format(currentTime.getTime()) +"  "+ date_req;

        // Epoch milliseconds as a string. The same value goes to both notification entries, both
        // conversation entries and the message itself.
        String sentTime= String.valueOf(System.currentTimeMillis());
        Map sentTimeMap = new HashMap();
        sentTimeMap.put("sentTime",sentTime);

        // Update sentTime under the receiver's notification entry
        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(receiverId).child(activity.pushId).updateChildren(sentTimeMap);
        // Update sentTime under the sender's notification entry
        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(senderId).child(activity.pushId).updateChildren(sentTimeMap);


        SimpleDateFormat sds = new SimpleDateFormat("HH:mm MMM dd, yyyy");
        String date42 = sds.format(currentTime.getTime());


        // Last message details for both notification entries
        HashMap<String, Object> lastMessage = new HashMap<String, Object>();
        // The same map is written into both users' Details entries.
        lastMessage.put("lastMsgSent", "Video Recorded");           // storing last sent message
        lastMessage.put("lastMsgFrom", senderId); // storing the last message owner
        lastMessage.put("time", time); // storing the time when message was sent
        lastMessage.put("date", date); // storing the date when message was sent

        // Details for the receiver's entry
        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(receiverId).child(activity.pushId).child("Details").updateChildren(lastMessage);
        // Details for the sender's entry
        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(senderId).child(activity.pushId).child("Details").updateChildren(lastMessage);







        // The sender side is updated first. VolunMsgSaveListener then writes the receiver side.
        activity.databaseRef.child("EAPPVolunUserMsg").child(senderId).child(receiverId).updateChildren(sentTimeMap).addOnCompleteListener(new VolunMsgSaveListener(this,sentTimeMap));


            String sender = "EAPPVolunUserMsg/" + senderId + "/" + receiverId ;
            String receiver = "EAPPVolunUserMsg/" + receiverId + "/" + senderId;

            // Message key shared between the sender's and the receiver's copies

        String messageKey = activity.databaseRef.child("EAPPVolunUserMsg").child(senderId).child(receiverId).push().getKey();
        Map messageBodyDetails = new HashMap();
        messageBodyDetails.put("message", videoUrl);
        messageBodyDetails.put("msgkey", messageKey);
        messageBodyDetails.put("type", "video");
        messageBodyDetails.put("from", senderId);
        messageBodyDetails.put("timestamp", date_req);
        messageBodyDetails.put("time", time);
        messageBodyDetails.put("date", date);
        messageBodyDetails.put("senttime", sentTime);
        messageBodyDetails.put("touid", receiverId);

        Map messageBody2Details = new HashMap();
        // A single multi-path updateChildren applies both copies together: either both are written
        // or neither is.
        messageBody2Details.put(sender + "/" + messageKey, messageBodyDetails);
        messageBody2Details.put(receiver + "/" + messageKey, messageBodyDetails);

        // Used as the notification title. It is empty if no name was ever saved.
        String senderName= activity.prefs.getString("yourName","");

            activity.databaseRef.updateChildren(messageBody2Details).addOnCompleteListener(new PushSendListener(this,messageKey,senderName,time,date));



    }
}
