/*
 * Lists four swipe direction values: all, left, right and none.
 */
package com.dorlevik.app.your1;

public enum SwipeDirection {
    all, left, right, none;
}
