/*
 * Handles a click by giving a brief vibration through the activity reached from the partner link's
 * scope, then dismissing the dialog it was built with; both references are fixed at construction.
 */
package com.dorlevik.app.your1.oneview;

import android.app.Dialog;
import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
    final PartnerLinkListener partnerLink;
    final Dialog partnerLinkDialog;
    DismissClickListener2(final PartnerLinkListener partnerLink, final Dialog partnerLinkDialog) {
        this.partnerLink = partnerLink;
        this.partnerLinkDialog = partnerLinkDialog;
    }

    @Override
    public void onClick(final View view) {
        this.partnerLink.scope.activity.vibrateBriefly();
        this.partnerLinkDialog.dismiss();
    }
}
