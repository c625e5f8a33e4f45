/*
 * Turns a cached view-count string into a number and hands it to the activity's formatCount with a
 * singular or plural suffix.
 */
package com.dorlevik.app.your1.safetytv;

class LikedViewsTextRunnable implements Runnable {
    final LikedVideoSnapshotListener listener;
    final String viewsText;

    LikedViewsTextRunnable(LikedVideoSnapshotListener listener, String viewsText) {
        this.listener = listener;
        this.viewsText = viewsText;
    }

    @Override
    public void run() {
        Double sv = Double.valueOf(viewsText);
        // Values below 1 become 0, so "0.5" is passed as 0 with " View", as is "1"; "2" and above
        // get " Views".
        if (sv < 1) sv = 0d;
        if (sv < 2) {
            listener.adapter.activity.formatCount(sv, listener.holder.viewsCountText, " View");
        }else {
            listener.adapter.activity.formatCount(sv, listener.holder.viewsCountText, " Views");
        }
    }
}
