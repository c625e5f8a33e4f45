/*
 * Carries out a confirmed delete for the row kept by a DeleteClickListener. It splits the entry at
 * that position into user id and number and finds the first local slot whose saved number matches.
 * The adapter clears that slot, and then the entry is removed from the shared list. Finally the
 * list is saved to ContactStorage and the host MyEmergencyContacts activity is restarted. Cancel
 * changes nothing.
 */
package com.dorlevik.app.your1;

import android.util.Log;
import android.view.View;

class DeleteConfirmListener implements ContactListAdapter.DialogCallback {

    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onConfirm() {
        // The position comes from bind time, so if the list has changed since, a different entry
        // is deleted.
        final String item = clickListener.adapter.contacts.get(clickListener.position);
        final String userID = item.substring(0, item.indexOf(","));
        final String number = item.substring(item.indexOf(",") + 1, item.length());

        // The slot numbers are read again from prefs so the match uses current values. Slot 1's
        // key is autoSave, and slots 2 to 6 use autoSave1 to autoSave5.
        clickListener.adapter.savedNumber1 = clickListener.adapter.prefs.getString("autoSave", "");
        clickListener.adapter.savedNumber2 = clickListener.adapter.prefs.getString("autoSave1", "");
        clickListener.adapter.savedNumber3 = clickListener.adapter.prefs.getString("autoSave2", "");
        clickListener.adapter.savedNumber4 = clickListener.adapter.prefs.getString("autoSave3", "");
        clickListener.adapter.savedNumber5 = clickListener.adapter.prefs.getString("autoSave4", "");
        clickListener.adapter.savedNumber6 = clickListener.adapter.prefs.getString("autoSave5", "");

        Log.i("DELETE_0", number);
        Log.i("DELETE_1", "autoSave: " + clickListener.adapter.savedNumber1);
        Log.i("DELETE_2", "autoSave1: " + clickListener.adapter.savedNumber2);
        Log.i("DELETE_3", "autoSave2: " + clickListener.adapter.savedNumber3);
        Log.i("DELETE_4", "autoSave3: " + clickListener.adapter.savedNumber4);
        Log.i("DELETE_5", "autoSave4: " + clickListener.adapter.savedNumber5);
        Log.i("DELETE_6", "autoSave5: " + clickListener.adapter.savedNumber6);

        // Only the first matching slot is cleared. If no slot matches, clearContactSlot isn't
        // called and no database entries change, but the entry is still removed from the list
        // below.
        if (number.equals(clickListener.adapter.savedNumber1)) {
            clickListener.adapter.clearContactSlot("contact1", userID);
        } else if (number.equals(clickListener.adapter.savedNumber2)) {
            clickListener.adapter.clearContactSlot("contact2", userID);
        } else if (number.equals(clickListener.adapter.savedNumber3)) {
            clickListener.adapter.clearContactSlot("contact3", userID);
        } else if (number.equals(clickListener.adapter.savedNumber4)) {
            clickListener.adapter.clearContactSlot("contact4", userID);
        } else if (number.equals(clickListener.adapter.savedNumber5)) {
            clickListener.adapter.clearContactSlot("contact5", userID);
        } else if (number.equals(clickListener.adapter.savedNumber6)) {
            clickListener.adapter.clearContactSlot("contact6", userID);
        }

        try {
            // Removal, notifications, saving and the restart run in one try. An exception stops
            // the steps after it and is only logged.
            clickListener.adapter.contacts.remove(clickListener.position);
            clickListener.adapter.notifyItemRemoved(clickListener.position);
            // Asks for the rows from position onward to be bound again, so the positions they kept
            // match the shorter list.
            clickListener.adapter.notifyItemRangeChanged(clickListener.position, clickListener.adapter.contacts.size());
            clickListener.holder.itemView.setVisibility(View.GONE);

            // The list is saved under "myEmergencyContacts" in the default preferences, which
            // ContactStorage uses.
            new ContactStorage(clickListener.adapter.context).putStringList("myEmergencyContacts", clickListener.adapter.contacts);

            // The new adapter shares this list object with the current adapter and is only stored
            // in refreshedAdapter.
            clickListener.adapter.refreshedAdapter = new ContactListAdapter(clickListener.adapter.contacts, clickListener.adapter.context);
            clickListener.adapter.refreshedAdapter.notifyDataSetChanged();

            // When one contact remains, the remove button is hidden on this holder too.
            if (clickListener.adapter.contacts.size() == 1) {
                clickListener.holder.removeButton.setVisibility(View.INVISIBLE);
            } else {
                clickListener.holder.removeButton.setVisibility(View.VISIBLE);
            }

            ((MyEmergencyContacts) clickListener.adapter.context).restartActivity();
        } catch (Exception e) {
            Log.i("DELETE_0", String.valueOf(e));
        }
    }


    @Override
    public void onCancel() {

    }
}
