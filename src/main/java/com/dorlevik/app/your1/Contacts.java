package com.dorlevik.app.your1;

import androidx.annotation.Keep;

/**
 * Kept through code shrinking so field and accessor names survive. Every value is a String,
 * coordinates included.
 */
@Keep
public class Contacts {

    private String name, image, status, uid, uNum1, uNum2, uNum3, uNum4, uNum5, uNum6, device_token, mylat, mylng, mapVisibility;

    /**
     * Public no-argument constructor for tools that create the object empty and then fill it
     * through the setters.
     */
    public Contacts() {
    }

    /**
     * Parameter order differs from field order (device_token first, uid after mylng). All are
     * Strings, so swapped arguments still compile.
     */
    public Contacts(String device_token, String name, String status, String image, String mylat, String mylng, String uid, String uNum1, String uNum2, String uNum3, String uNum4, String uNum5, String uNum6, String mapVisibility) {
        this.device_token = device_token;
        this.name = name;
        this.status = status;
        this.image = image;
        this.mylat = mylat;
        this.mylng = mylng;
        this.uid = uid;
        this.uNum1 = uNum1;
        this.uNum2 = uNum2;
        this.uNum3 = uNum3;
        this.uNum4 = uNum4;
        this.uNum5 = uNum5;
        this.uNum6 = uNum6;
        this.mapVisibility = mapVisibility;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getImage() {
        return image;
    }

    public String getMapVisibility() {
        return mapVisibility;
    }

    /**
     * Coordinate as text, matching LocationUpdateService, which writes String.valueOf of a double
     * under the same key.
     */
    public String getMylat() {
        return mylat;
    }

    public String getMylng() {
        return mylng;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getuNum1() {
        return uNum1;
    }

    public String getuNum2() {
        return uNum2;
    }

    public String getuNum3() {
        return uNum3;
    }

    public String getuNum4() {
        return uNum4;
    }

    public String getuNum5() {
        return uNum5;
    }

    public String getuNum6() {
        return uNum6;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMapVisibility(String mapVisibility) {
        this.mapVisibility = mapVisibility;
    }

    public void setMylat(String mylat) {
        this.mylat = mylat;
    }

    public void setMylng(String mylng) {
        this.mylng = mylng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setuNum1(String uNum1) {
        this.uNum1 = uNum1;
    }

    public void setuNum2(String uNum2) {
        this.uNum2 = uNum2;
    }

    public void setuNum3(String uNum3) {
        this.uNum3 = uNum3;
    }

    public void setuNum4(String uNum4) {
        this.uNum4 = uNum4;
    }

    public void setuNum5(String uNum5) {
        this.uNum5 = uNum5;
    }

    public void setuNum6(String uNum6) {
        this.uNum6 = uNum6;
    }
}
