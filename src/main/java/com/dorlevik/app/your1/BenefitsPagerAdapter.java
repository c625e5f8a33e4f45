/*
 * Supplies the pages of a ViewPager. Each page is built from the same index of three parallel
 * lists: an image resource id loaded through Glide, a title and a description. Only the image list
 * sets the page count, so the title and description lists must be at least as long, or
 * instantiateItem throws an index error. Each page is inflated when the pager asks for it, added
 * to the container, and removed again when the pager destroys it. This adapter saves and restores
 * no state.
 */
package com.dorlevik.app.your1;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.util.ArrayList;

public class BenefitsPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Integer> imageIds;
    private ArrayList<String> descriptions;
    private ArrayList<String> titles;

    public BenefitsPagerAdapter(Context context, ArrayList<Integer> imageIds, ArrayList<String> descriptions, ArrayList<String> titles) {
        this.context = context;
        this.imageIds = imageIds;
        this.descriptions = descriptions;
        this.titles = titles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public boolean isViewFromObject(View itemView, Object objectValue) {
        // The key object returned by instantiateItem is the page view itself, so equality alone
        // matches a view to its page.
        return itemView.equals(objectValue);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false);

        ImageView imageView = imageLayout.findViewById(R.id.image);
        TextView titleTextView = imageLayout.findViewById(R.id.benefitTitle);
        TextView descriptionTextView = imageLayout.findViewById(R.id.benefitDescription);

        Glide.with(context)
                .load(imageIds.get(position))
                .into(new DrawableImageViewTarget(imageView));
        titleTextView.setText(titles.get(position));
        descriptionTextView.setText(descriptions.get(position));

        // The inflated view is added to the container and also returned as the key, which the
        // pager later passes back to isViewFromObject and destroyItem.
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved here, which matches the empty restoreState above.
        return null;
    }
}
