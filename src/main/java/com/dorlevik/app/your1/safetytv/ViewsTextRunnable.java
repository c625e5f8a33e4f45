/*
 * Formats a cached view-count string into a cell's view-count text, picking singular or plural.
 */
package com.dorlevik.app.your1.safetytv;

class ViewsTextRunnable implements Runnable {
    final VideoAdapter adapter;
    final String views;
    final STV_MySubs_Activity.VideoViewHolder holder;

    ViewsTextRunnable(VideoAdapter adapter, String views, STV_MySubs_Activity.VideoViewHolder holder) {
        this.adapter = adapter;
        this.views = views;
        this.holder = holder;
    }

    @Override
    public void run() {
        // Values below one become zero: "0.4" gives 0.0 and " View", "1" stays 1.0 with " View",
        // and "2" gives " Views". Non-numeric input makes Double.valueOf throw
        // NumberFormatException.
        Double countValue = Double.valueOf(views);
        if (countValue < 1.0d) {
            countValue = 0.0d;
        }
        if (countValue < 2.0d) {
            adapter.activity.formatCount(countValue, holder.viewsCountText, " View");
        } else {
            adapter.activity.formatCount(countValue, holder.viewsCountText, " Views");
        }
    }
}
