/*
 * Checks what the activity does at launch, before any screen opens: the screens it registers, the
 * unlicensed dialog that launch leaves showing, and the error dialog that LicenseResultHandler
 * raises. Each test reads the latest dialog from ShadowDialog and presses its buttons.
 */
package com.AldeBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.b.state.StateManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The launch, the licence check and its dialogs. */
public class LaunchTest extends GameTest {

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper after the click lets the work the button's handler posted, such as
     * starting the store or finishing, happen before the asserts.
     */
    void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchRegistersTheScreensAndARefusalShowsTheUnlicensedDialogWhoseBuyOpensTheStore() {
        Map states = ReflectionHelpers.getField(StateManager.getInstance(), "states");
        // Nine screens are registered, yet none is current: "NULL" is reported until the licence
        // step lets the splash open.
        assertEquals(9, states.size());
        assertEquals("NULL", screen());
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(dialog()).getTitle());

        click(DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.AldeBex", store.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quitOnTheUnlicensedDialogFinishes() {
        click(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApplicationErrorShowsTheErrorDialogWithItsCode() {
        // The dialog left by launch is removed first, so the latest dialog afterwards is the one
        // applicationError shows.
        activity.removeDialog(0);

        new LicenseResultHandler(activity).applicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);

        assertEquals(activity.getString(R.string.application_error), shadowOf(dialog()).getTitle());
        assertEquals("Application error: NOT_MARKET_MANAGED", shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
