/*
 * A plain bean of nine string properties: the database fills it through the no-argument
 * constructor and the setters, and the chat lists read it back through the getters, while
 * WriteToUs writes the same nine keys as a map.
 */
package com.dorlevik.app.your1;

/**
 * One chat message as stored under SafetyAppMessages (and the other message roots): the writers
 * put these nine string children, and the database maps them back through the setters.
 */
public class Messages {

    /**
     * Each field is matched to a child key by its getter and setter name. msgkey holds the push
     * key the message is stored under, senttime holds the send time in epoch milliseconds as text,
     * and timestamp holds an "hh:mm a" time and the date joined by two spaces.
     */
    private String message, msgkey, type, from, timestamp, time, date, senttime, touid;

    /**
     * The database needs this constructor to create the object before it calls the setters, and
     * any child that is absent leaves its field null.
     */
    public Messages() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMsgkey() {
        return msgkey;
    }

    public void setMsgkey(String msgkey) {
        this.msgkey = msgkey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSenttime() {
        return senttime;
    }

    public void setSenttime(String senttime) {
        this.senttime = senttime;
    }

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }
}
