package com.dorlevik.app.your1;

import androidx.annotation.Keep;

/**
 * Name is set once in the constructor and has no setter.
 */
@Keep
public class ManualContent {
    private String name;
    public ManualContent(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
