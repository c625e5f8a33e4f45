/*
 * Plain data holder for a user record of nine strings: name, email, status, number0 to number3,
 * mlat and mlng. Fields are set only by the nine-argument constructor and read through getters.
 * With no setters, an instance from the empty constructor keeps every field null unless something
 * fills it by reflection.
 */
package com.dorlevik.app.your1;

import androidx.annotation.Keep;

/**
 * Keeps the class and its members from being removed or renamed by code shrinking, so reflection
 * still finds them by name.
 */
@Keep
public class User {

    private String username;
    private String email;
    private String status;
    private String number0;
    private String number1;
    private String number2;
    private String number3;
    private String mlat;
    private String mlng;


    public User() {
    }


    public User(String username, String email, String status, String number0, String number1, String number2, String number3, String mlat, String mlng) {
        this.username = username;
        this.email = email;
        this.status = status;
        this.number0 = number0;
        this.number1 = number1;
        this.number2 = number2;
        this.number3 = number3;
        this.mlat = mlat;
        this.mlng = mlng;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }


    public String getStatus() {
        return status;
    }

    public String getNumber0() {
        return number0;
    }

    public String getNumber1() {
        return number1;
    }

    public String getNumber2() {
        return number2;
    }

    public String getNumber3() {
        return number3;
    }

    public String getMlat() {
        return mlat;
    }

    public String getMlng() {
        return mlng;
    }
}
