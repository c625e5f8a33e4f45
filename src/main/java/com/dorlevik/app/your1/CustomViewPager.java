package com.dorlevik.app.your1;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private SwipeDirection allowedSwipeDirection = SwipeDirection.all;
    Context context;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private float touchStartX;
    public void setCustomContext(Context context){this.context = context;}

    public void setPagingEnabled(boolean enabled) {}

    /**
     * Decides per event. "all" and "none" ignore the event; other directions compare the finger's
     * x with its ACTION_DOWN position.
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        if (this.allowedSwipeDirection == SwipeDirection.all) return true;

        if (this.allowedSwipeDirection == SwipeDirection.none) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is recorded only here, so a gesture that began while the direction
            // was "all" or "none" is measured from a stale x.
            touchStartX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float currentX = event.getX();
                float distanceX = currentX - touchStartX;

                //here direction right and left indicate direction of fingers move.

                //so here if direction is right, it means your fingures are sliding right.
                if (distanceX > 0 && this.allowedSwipeDirection == SwipeDirection.right) {
                    return false;
                }

                //here if direction is left, it means your fingures are sliding left.
                else if (distanceX < 0 && this.allowedSwipeDirection == SwipeDirection.left) {
                    // Only an OnboardingActivity passed to setCustomContext gets the shake. Any
                    // other or unset context ends in the logged exception, and the swipe is still
                    // blocked.
                    try {
                        ((OnboardingActivity) context).shakePermissionButton();
                    }
                    catch (Exception e)
                    {
                        Log.i("CustomViewPager_", "onInterceptTouchEvent Exception "+e.toString());
                    }
                    return false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit: a blocked swipe never reaches the pager, so it neither intercepts nor
        // pages.
        return this.isSwipeAllowed(event) && super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.allowedSwipeDirection = direction;
    }
}
