/*
 * Formats a freshly fetched view count into a cell's view-count text on AsyncTask's default
 * executor, choosing singular or plural.
 */
package com.dorlevik.app.your1.safetytv;

class ViewsCountRunnable implements Runnable {
    final ThumbnailLoadListener thumbnailLoad;
    final STV_Home_Model model;

    ViewsCountRunnable(ThumbnailLoadListener thumbnailLoad, STV_Home_Model model) {
        this.thumbnailLoad = thumbnailLoad;
        this.model = model;
    }

    @Override
    public void run() {
        // Counts below one are raised to one: "0" gives 1.0 and " View", while "1500" stays 1500.0
        // with " Views". A non-numeric string makes Double.valueOf throw NumberFormatException.
        Double countValue = Double.valueOf(model.getViews());
        if (countValue < 1.0d) {
            countValue = 1.0d;
        }
        if (countValue < 2.0d) {
            thumbnailLoad.adapter.activity.formatCount(countValue, thumbnailLoad.holder.viewsCountText, " View");
        } else {
            thumbnailLoad.adapter.activity.formatCount(countValue, thumbnailLoad.holder.viewsCountText, " Views");
        }
    }
}
