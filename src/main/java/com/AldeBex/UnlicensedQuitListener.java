/*
 * Quit button listener for the unlicensed dialog; pressing it finishes the activity passed in.
 */
package com.AldeBex;

import android.content.DialogInterface;

class UnlicensedQuitListener implements DialogInterface.OnClickListener {
    final AldeBex activity;

    UnlicensedQuitListener(AldeBex activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
