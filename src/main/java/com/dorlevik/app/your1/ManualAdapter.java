/*
 * Feeds a list view with ManualContent names and narrows it by a search string. The constructor
 * keeps the caller's list as the visible items and copies its current contents into allItems as
 * the full set. filter clears the visible list, refills it from that copy and notifies the view.
 * Because the visible list is the same object the caller passed, filtering also changes the
 * caller's list.
 */
package com.dorlevik.app.your1;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ManualAdapter extends BaseAdapter {
    Context context;
    /**
     * Same list object the caller passed in; getCount, getItem and getView all read it, and filter
     * rewrites it in place.
     */
    List<ManualContent> items;
    /**
     * Snapshot taken at construction; items added to the caller's list afterwards are dropped at
     * the next filter call.
     */
    ArrayList<ManualContent> allItems;

    LayoutInflater inflater;
    public ManualAdapter(Context context, List<ManualContent> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        allItems = new ArrayList<>();
        allItems.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ManualContent getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an item's id changes whenever filtering shifts it.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when the list has no recycled view to reuse; a recycled view
        // already carries its holder as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.model_item_firstaid, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText((items.get(position).getName()));

        // The name checks below have no effect; every item gets the same color and size.
        if(!items.get(position).getName().equals("First Aid Kit")
                && !items.get(position).getName().equals("Anaphylactic shock")
                && !items.get(position).getName().equals("Asthma Attack")
                && !items.get(position).getName().equals("Bleeding from the mouth")
                && !items.get(position).getName().equals("Burns")
                && !items.get(position).getName().equals("Bleeding, Cuts and Scrapes")
                && !items.get(position).getName().equals("Breathing Problems and Choking")
                && !items.get(position).getName().equals("Fainting")
                && !items.get(position).getName().equals("Fractures, Sprains and Strains")
                && !items.get(position).getName().equals("Head, Neck and Spine Injury")
                && !items.get(position).getName().equals("Heart Attack")
                && !items.get(position).getName().equals("Heatstroke")
                && !items.get(position).getName().equals("Nosebleed")
                && !items.get(position).getName().equals("Non-Bleeding Wounds")
                && !items.get(position).getName().equals("Recognize the signs of dehydration")
                && !items.get(position).getName().equals("Safety Guide Review")
                && !items.get(position).getName().equals("Stroke")
                && !items.get(position).getName().equals("Cyclone")
                && !items.get(position).getName().equals("Earthquake")
                && !items.get(position).getName().equals("Fire Safety")
                && !items.get(position).getName().equals("Floods")
                && !items.get(position).getName().equals("Gas leaks")
        ) {
            items.get(position).getName().equals("Wildfire");
        }
        holder.nameView.setTextColor(Color.parseColor("#7f7f7f"));
        // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX to avoid scaling the
        // size a second time.
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._14sdp));
        return convertView;
    }
    /**
     * Holds the looked-up name view so findViewById runs once per inflated row rather than on
     * every bind.
     */
    public class ViewHolder {

        TextView nameView;
    }
    /**
     * Matching is a case-insensitive substring test in the default locale, so "bur" keeps "Burns".
     * An empty string restores every item, and a null string throws.
     */
    public void filter(String newText) {
        newText = newText.toLowerCase(Locale.getDefault());
        items.clear();
        if (newText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (ManualContent manualContent : allItems) {
                if (manualContent.getName().toLowerCase(Locale.getDefault()).contains(newText)) {
                    items.add(manualContent);
                }
            }
        }
        notifyDataSetChanged();
    }
}
