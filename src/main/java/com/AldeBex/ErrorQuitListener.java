/*
 * Quit button listener for the license error dialog; pressing it finishes the activity it was
 * given.
 */
package com.AldeBex;

import android.content.DialogInterface;

class ErrorQuitListener implements DialogInterface.OnClickListener {
    final AldeBex activity;

    ErrorQuitListener(AldeBex activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
