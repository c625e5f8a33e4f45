/*
 * Backs a list view of manual entries, each row showing only the entry's name, and narrows the
 * shown entries with a case-insensitive substring search. The constructor keeps the caller's list
 * as the live, displayed list and copies its current items into a separate master list.
 * filterByName rebuilds the live list from that master copy and tells the view to redraw. getView
 * recycles row views through a holder stored in each view's tag, so the name field is looked up
 * once per inflated row.
 */
package com.dorlevik.app.your1;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ManualContentAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's own list object, not a copy. getCount, getItem and getView read it, and
     * filterByName clears and refills it, so the caller sees the filtered contents too.
     */
    List<ManualContent> manualContents;
    LayoutInflater inflater;
    /**
     * Master copy, filled once in the constructor. Items the caller adds to its list later are not
     * part of it, so the next filterByName call drops them from the display.
     */
    ArrayList<ManualContent> allContents = new ArrayList<ManualContent>();
    /**
     * Opened on the same preference file, My_numbers, that MessagesAdapter reads the current user
     * ID from.
     */
    SharedPreferences prefs;

    public ManualContentAdapter(Context ctx, List<ManualContent> manualContents){
        context = ctx;
        this.manualContents = manualContents;
        inflater = LayoutInflater.from(context);
        this.allContents.addAll(manualContents);
        prefs = ctx.getSharedPreferences("My_numbers", ctx.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return this.manualContents.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the current filtered list, so the same entry gets a
        // different id once a search changes what comes before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is attached as the tag. Otherwise the holder from an earlier inflation is reused,
        // and only the text is reset below.
        if (convertView == null){
            holder = new ViewHolder();
            // Inflating without a parent means layout parameters declared on the row layout's root
            // are not applied.
            convertView = inflater.inflate(R.layout.model_item_ssa, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Must be set on every call, recycled or not, because a reused row still shows the name it
        // was last bound to.
        holder.nameView.setText(manualContents.get(position).getName());

        if (manualContents.get(position).getName().equals("First Aid Kit")
                ||manualContents.get(position).getName().equals("Anaphylactic shock")
                ||manualContents.get(position).getName().equals("Asthma Attack")
                ||manualContents.get(position).getName().equals("Bleeding from the mouth")
                ||manualContents.get(position).getName().equals("Burns")
                ||manualContents.get(position).getName().equals("Bleeding, Cuts and Scrapes")
                ||manualContents.get(position).getName().equals("Breathing Problems and Choking")
                ||manualContents.get(position).getName().equals("Fainting")
                ||manualContents.get(position).getName().equals("Fractures, Sprains and Strains")
                ||manualContents.get(position).getName().equals("Head, Neck and Spine Injury")
                ||manualContents.get(position).getName().equals("Heart Attack")
                ||manualContents.get(position).getName().equals("Heatstroke")
                ||manualContents.get(position).getName().equals("Nosebleed")
                ||manualContents.get(position).getName().equals("Non-Bleeding Wounds")
                ||manualContents.get(position).getName().equals("Recognize the signs of dehydration")
                ||manualContents.get(position).getName().equals("Safety Guide Review")
                ||manualContents.get(position).getName().equals("Stroke")
                ||manualContents.get(position).getName().equals("Cyclone")
                ||manualContents.get(position).getName().equals("Earthquake")
                ||manualContents.get(position).getName().equals("Fire Safety")
                ||manualContents.get(position).getName().equals("Floods")
                ||manualContents.get(position).getName().equals("Gas leaks")
                ||manualContents.get(position).getName().equals("Wildfire")
                ||manualContents.get(position).getName().equals("Animals as signs of water")
                ||manualContents.get(position).getName().equals("How to retain fluids")
                ||manualContents.get(position).getName().equals("Snake and spider bites")
                ||manualContents.get(position).getName().equals("Someone's Following?")
                ||manualContents.get(position).getName().equals("Swallowed poisons")
                ||manualContents.get(position).getName().equals(
                        prefs.getString("autoName1", ""))
                ||manualContents.get(position).getName().equals(
                        prefs.getString("autoName2", ""))
                ||manualContents.get(position).getName().equals(
                        prefs.getString("autoName3", ""))
                ||manualContents.get(position).getName().equals(
                        prefs.getString("autoName4", ""))
                ||manualContents.get(position).getName().equals(
                        prefs.getString("autoName5", ""))
                ||manualContents.get(position).getName().equals(
                        prefs.getString("autoName6", ""))){

        }

        return convertView;
    }

    public class ViewHolder {
        TextView nameView;
    }

    @Override
    public ManualContent getItem(int i) {
        return manualContents.get(i);
    }

    /**
     * Lowercases the query and each name with the default locale and keeps entries whose name
     * contains the query. For example, "STRO" becomes "stro" and keeps "Heatstroke" and "Stroke"
     * but not "Burns". An empty query restores every master entry in its original order. A null
     * query throws before the list is touched.
     */
    public void filterByName(String newText) {
        newText = newText.toLowerCase(Locale.getDefault());
        // Cleared first so that matches replace the previous result instead of being appended to
        // it.
        manualContents.clear();

        if (newText.length() == 0) {
            manualContents.addAll(allContents);
        } else {
            for (ManualContent manualContent : allContents) {
                if (manualContent.getName().toLowerCase(Locale.getDefault())
                        .contains(newText)) {
                    manualContents.add(manualContent);
                }
            }
        }

        // Makes the list view re-read getCount and rebind its rows for the new contents.
        notifyDataSetChanged();
    }
}
