/*
 * Records the current user under their partner in the database: when the received snapshot has no
 * DownloadTracked child and both ids are non-empty, it stores "1" at
 * DownloadTracker/partnerId/currentUserId, then sets the user's DownloadTracked flag to "Yes".
 */
package com.dorlevik.app.your1.oneview;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class DownloadTrackListener10 implements ValueEventListener {
    final PartnerLinkListener partnerLink;
    DownloadTrackListener10(final PartnerLinkListener partnerLink) {
        this.partnerLink = partnerLink;
    }
    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        if (!dataSnapshot.hasChild("DownloadTracked") && !this.partnerLink.scope.activity.currentUserId.equals("") && !this.partnerLink.partnerId.equals("")) {
            // A user whose id equals the partner id is never recorded against themselves; in that
            // case nothing is written and the flag stays unset.
            if (!this.partnerLink.scope.activity.currentUserId.equals(this.partnerLink.partnerId)) {
                this.partnerLink.scope.activity.databaseRef.child("DownloadTracker").child(this.partnerLink.partnerId).child(this.partnerLink.scope.activity.currentUserId).setValue("1");
                this.partnerLink.scope.activity.userDatabase.child(this.partnerLink.scope.activity.currentUserId).child("DownloadTracked").setValue("Yes");
            }
        }
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
    }
}
