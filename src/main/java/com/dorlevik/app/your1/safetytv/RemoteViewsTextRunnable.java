/*
 * Formats the view count of a remotely read model into the row's view-count text with a singular
 * or plural suffix.
 */
package com.dorlevik.app.your1.safetytv;

class RemoteViewsTextRunnable implements Runnable {
    final RemoteVideoModelListener remoteListener;
    final STV_Home_Model model;

    RemoteViewsTextRunnable(RemoteVideoModelListener remoteListener, STV_Home_Model model) {
        this.remoteListener = remoteListener;
        this.model = model;
    }

    @Override
    public void run() {
        Double sv = Double.valueOf(model.getViews());
        // Values below 1 are raised to 1, so "0" is passed as 1 with " View"; 2 or more get "
        // Views".
        if (sv < 1) sv = 1d;
        if (sv < 2) {
            remoteListener.listener.adapter.activity.formatCount(sv, remoteListener.listener.holder.viewsCountText, " View");
        }else{
            remoteListener.listener.adapter.activity.formatCount(sv, remoteListener.listener.holder.viewsCountText, " Views");
        }
    }
}
