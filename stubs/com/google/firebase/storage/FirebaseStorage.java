// Stand-in for Firebase Storage (com.google.firebase.storage, not served): files are "uploaded" by copying
// them under the app's files dir (files/storage/<path>); see StorageReference and UploadTask.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;
import com.google.firebase.RunningApplication;

public class FirebaseStorage {

    private static FirebaseStorage instance;
    final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseStorage getInstance() {
        Context app = RunningApplication.get();
        // one instance per application: a new application (a new process) starts from its own files
        if (instance == null || instance.context != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File file(String path) {
        return new File(new File(context.getFilesDir(), "storage"), path);
    }
}
