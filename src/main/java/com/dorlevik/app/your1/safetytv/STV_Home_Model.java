/*
 * Holds the fields of one video entry, each stored as a String, including counts such as likes,
 * views and reports, and flags such as likedbyme. @Keep stops code shrinking from removing or
 * renaming the class and its members, so access by name still finds them. Every field has a plain
 * getter and setter, and there is an empty constructor as well as one that takes all fields.
 */
package com.dorlevik.app.your1.safetytv;

import androidx.annotation.Keep;

@Keep
public class STV_Home_Model {

    /**
     * A String, not an image object.
     */
    String bitmap;
    /**
     * Counts are text, so they must be parsed before any arithmetic.
     */
    String cmtcount;
    String cmtstatus;
    String durationString;
    /**
     * Flag held as text rather than a boolean.
     */
    String likedbyme;
    String likes;
    String name;
    String reports;
    String captiontext;
    String uid;
    String userimage;
    String username;
    String videoid;
    String videourl;
    String views;

    /**
     * Leaves every field null until its setter runs.
     */
    public STV_Home_Model() {
    }

    /**
     * Takes fifteen String parameters in field order; because they all share one type, swapping
     * two arguments still compiles and silently stores values in the wrong fields.
     */
    public STV_Home_Model(String bitmap, String cmtcount, String cmtstatus, String durationString, String likedbyme, String likes, String name, String reports, String captiontext, String uid, String userimage, String username, String videoid, String videourl, String views) {
        this.bitmap = bitmap;
        this.cmtcount = cmtcount;
        this.cmtstatus = cmtstatus;
        this.durationString = durationString;
        this.likedbyme = likedbyme;
        this.likes = likes;
        this.name = name;
        this.reports = reports;
        this.captiontext = captiontext;
        this.uid = uid;
        this.userimage = userimage;
        this.username = username;
        this.videoid = videoid;
        this.videourl = videourl;
        this.views = views;
    }

    /**
     * Getters return fields as stored, which may be null after the empty constructor.
     */
    public String getBitmap() {
        return bitmap;
    }

    public String getCaptiontext() {
        return captiontext;
    }

    public String getCmtcount() {
        return cmtcount;
    }

    public String getCmtstatus() {
        return cmtstatus;
    }

    public String getDurationString() {
        return durationString;
    }

    public String getLikedbyme() {
        return likedbyme;
    }

    public String getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }

    public String getReports() {
        return reports;
    }

    public String getUid() {
        return uid;
    }

    public String getUserimage() {
        return userimage;
    }

    public String getUsername() {
        return username;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getViews() {
        return views;
    }

    /**
     * Setters replace the value with no checks.
     */
    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public void setCaptiontext(String captiontext) {
        this.captiontext = captiontext;
    }

    public void setCmtcount(String cmtcount) {
        this.cmtcount = cmtcount;
    }

    public void setCmtstatus(String cmtstatus) {
        this.cmtstatus = cmtstatus;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public void setLikedbyme(String likedbyme) {
        this.likedbyme = likedbyme;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReports(String reports) {
        this.reports = reports;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
