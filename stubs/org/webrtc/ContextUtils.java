// Stand-in for WebRTC's ContextUtils (calling library with a native engine). The app never calls initialize(),
// so the application context is taken from the running application.
package org.webrtc;

import android.content.Context;

public final class ContextUtils {

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
