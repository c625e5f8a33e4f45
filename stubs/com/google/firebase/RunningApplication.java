// Part of the Firebase stand-ins in stubs/ (not a Firebase class): the application of the running process, which
// the stand-ins keep their files and prefs in, as the real SDK finds it through its own init provider.
package com.google.firebase;

import android.content.Context;

public final class RunningApplication {

    private RunningApplication() {
    }

    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
