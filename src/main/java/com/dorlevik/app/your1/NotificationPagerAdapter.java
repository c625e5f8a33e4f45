/*
 * Gives a fragment pager a RecentNotification page at position 0 and a HistoryNotification page at
 * position 1, each built with the stored context.
 */
package com.dorlevik.app.your1;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class NotificationPagerAdapter extends FragmentPagerAdapter{

    Context context;

    /**
     * getCount returns the caller's pageCount, and getItem returns null for any position above 1,
     * so pageCount should be at most 2.
     */
    int pageCount;
    public NotificationPagerAdapter(Context ctx, FragmentManager fm, int pageCount)
    {
        super(fm);
        this.context = ctx;
        this.pageCount = pageCount;
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new RecentNotification(context);
            case 1:
                return new HistoryNotification(context);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
