package com.dorlevik.app.your1;

import androidx.annotation.Keep;

/**
 * Kept through shrinking. It has no fields, only a public no-argument constructor.
 */
@Keep
public class EmptyModel {

    public EmptyModel() {
    }

}
