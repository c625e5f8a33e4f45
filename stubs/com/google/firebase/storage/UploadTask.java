// Stand-in for Firebase Storage's UploadTask: copies the content at a Uri (ContentResolver) to the reference's
// file under the app's files dir, one 64 KiB chunk per main-looper message, reporting real byte counts.
package com.google.firebase.storage;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final StorageReference reference;
    private final Uri uri;
    private final byte[] buffer = new byte[64 * 1024];
    private InputStream in;
    private OutputStream out;
    private long transferred;
    private long total = -1;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        this.uri = uri;
        main.post(this::step);
    }

    /**
     * Opening the streams, reading and writing all happen on the main thread, one chunk per
     * message, whereas the real upload does its I/O off the main thread.
     */
    private void step() {
        try {
            if (in == null) {
                ContentResolver resolver = reference.storage.context.getContentResolver();
                try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
                    total = fd.getLength();
                } catch (Exception unknownLength) {
                    // total stays -1, as for a stream of unknown size
                }
                in = resolver.openInputStream(uri);
                File file = reference.storage.file(reference.path);
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
            }
            int n = in.read(buffer);
            if (n < 0) {
                close();
                total = transferred;
                source.setResult(new TaskSnapshot());
                return;
            }
            out.write(buffer, 0, n);
            transferred += n;
            progress(new TaskSnapshot());
            main.post(this::step);
        } catch (IOException | RuntimeException e) {
            close();
            source.setException(e);
        }
    }

    private void close() {
        try {
            if (in != null) in.close();
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
    }

    /** The upload's state when it was taken. */
    public class TaskSnapshot {
        private final long bytes = transferred;
        private final long totalBytes = total;

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return totalBytes;
        }
    }
}
