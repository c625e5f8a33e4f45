/*
 * Handles a row's remove button. It vibrates and rebinds all rows. With more than one contact it
 * opens the delete confirmation, whose confirm goes to DeleteConfirmListener, and with one contact
 * it only vibrates again. The adapter, the position from bind time and the holder are kept for
 * DeleteConfirmListener to read, and any exception in this path is swallowed.
 */
package com.dorlevik.app.your1;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

        final ContactListAdapter adapter;
        final int position;
        final ContactListAdapter.ContactViewHolder holder;

        DeleteClickListener(final ContactListAdapter adapter, final int position, final ContactListAdapter.ContactViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            adapter.vibrateDevice();
            try
            {
                adapter.notifyDataSetChanged();

                if(adapter.contacts.size() == 1) {
                    adapter.vibrateDevice();
                }
                else
                {
                    adapter.showConfirmDialog("Delete Emergency Contact?", "Are you sure you want to delete this emergency contact?", "Delete", "red", "Cancel", "default", new DeleteConfirmListener(DeleteClickListener.this));
                }

            }
            catch(Exception e)
            {}
        }
    }
