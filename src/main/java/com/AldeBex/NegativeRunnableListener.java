/*
 * Dismisses the dialog, then posts the optional Runnable to AldeBex.mainHandler so it runs after
 * the click returns; a null Runnable only dismisses.
 */
package com.AldeBex;

import android.content.DialogInterface;

class NegativeRunnableListener implements DialogInterface.OnClickListener {

    private final Runnable runnable;

    NegativeRunnableListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (runnable != null) {
            AldeBex.mainHandler.post(runnable);
        }
    }
}
