// Stand-in for Firebase Storage's StorageReference: a path under the app's files dir (files/storage/<path>).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Copies the content at uri to this reference's file; progress and completion come on the main looper. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    /** The stored file's Uri (file://...), or a failed task when nothing was stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = storage.file(path);
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }

    /** Removes the stored file, or fails when nothing was stored here. */
    public Task<Void> delete() {
        File file = storage.file(path);
        return file.delete() ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new FileNotFoundException("Object does not exist at location: " + path));
    }
}
