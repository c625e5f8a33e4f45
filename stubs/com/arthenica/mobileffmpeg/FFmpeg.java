// Stand-in for mobile-ffmpeg's FFmpeg (native encoder library): encodes nothing; copies the "-i" input file to the
// output path (the last argument) and reports 0 on success, 1 on failure, to the callback on the main looper.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class FFmpeg {

    private static long lastExecutionId;

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = ++lastExecutionId;
        int input = Arrays.asList(arguments).indexOf("-i") + 1;
        int returnCode = 1;
        if (input > 0 && input < arguments.length - 1) {
            try (InputStream in = new FileInputStream(arguments[input]);
                 OutputStream out = new FileOutputStream(arguments[arguments.length - 1])) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                returnCode = 0;
            } catch (IOException e) {
                returnCode = 1;
            }
        }
        int rc = returnCode;
        new Handler(Looper.getMainLooper()).post(() -> callback.apply(executionId, rc));
        return executionId;
    }
}
