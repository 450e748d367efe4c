/*
 * Handles a dialog button press by opening the store listing whose id is the held activity's
 * package name, ignoring which button was pressed.
 */
package com.AldeBex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class BuyButtonListener implements DialogInterface.OnClickListener {
    final AldeBex activity;

    BuyButtonListener(AldeBex activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Open the store's page for this application
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Launched from the held activity rather than from the dialog.
        activity.startActivity(marketIntent);
    }
}
