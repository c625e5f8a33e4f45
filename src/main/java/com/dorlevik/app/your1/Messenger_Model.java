package com.dorlevik.app.your1;

import androidx.annotation.Keep;

/**
 * Row model of the FirebaseRecyclerAdapters that list the children of a node by key: conversations
 * under SafetyAppMessages/<me> (home.Messenger_Activity), comments of a video and liked videos
 * (safetytv). Every caller reads its row through getRef(position) and the row's key, never through
 * this object, so it carries no properties; the database ignores the children (sentTime, message
 * keys, comment fields) it has no property for.
 */
@Keep
public class Messenger_Model {

    public Messenger_Model() {
    }
}
