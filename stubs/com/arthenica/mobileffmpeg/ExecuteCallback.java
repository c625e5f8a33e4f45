// Stand-in for mobile-ffmpeg's ExecuteCallback (native encoder library): told the return code of an async run.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
