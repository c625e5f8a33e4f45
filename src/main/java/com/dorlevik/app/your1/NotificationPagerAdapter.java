package com.dorlevik.app.your1;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager with two fixed pages: recent and history notifications.
 */
public class NotificationPagerAdapter extends FragmentPagerAdapter{

    Context context;

    int pageCount;
    /**
     * pageCount above 2 makes getItem return null for the extra pages.
     */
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
                RecentNotification tab1 = new RecentNotification(context);
                return tab1;
            case 1:
                HistoryNotification tab2 = new HistoryNotification(context);
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
