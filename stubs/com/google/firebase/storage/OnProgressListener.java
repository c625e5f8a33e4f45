// Stand-in for Firebase Storage's OnProgressListener: called on the main looper as an upload advances.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
