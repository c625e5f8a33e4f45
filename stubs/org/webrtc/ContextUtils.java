// Stand-in for WebRTC's ContextUtils (calling library with a native engine): the application context the call
// host hands it in initialize(), for the call screen's later getApplicationContext() calls.
package org.webrtc;

import android.content.Context;

public final class ContextUtils {

    private static Context applicationContext;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application context cannot be null for ContextUtils.initialize.");
        }
        applicationContext = context.getApplicationContext();
    }

    /** The context given to initialize(), or null before it. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
