/*
 * Tests the consent dialog that MainActivity shows on start. While the stored status is UNKNOWN a
 * form appears, and a button click stores the chosen status. Once a choice is stored, a later
 * start shows no new form. The menu's consent item resets the status to UNKNOWN and shows a new
 * form. start() builds a full activity each time, and status() reads the stored status through the
 * application context, so the value carries across activities within a test.
 */
package com.gmail.z3r0app.autose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void formShowsWhileUnknownAndAChoiceIsKept() {
        start();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted to the main looper, so the dialog has been dismissed and
        // the choice stored before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isShowing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, status());

        start();
        // If the second start had shown a form, the latest dialog would be a new object; getting
        // the same one shows that a stored choice skips the form.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuResetsConsentAndAsksAgain() {
        MainActivity activity = start();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentStatus.PERSONALIZED, status());

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_consent)));
        assertEquals(ConsentStatus.UNKNOWN, status());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog object shows that the reset made a new form rather than leaving the
        // first one in place.
        assertNotSame(first, again);
        assertTrue(again.isShowing());
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ConsentStatus status() {
        return ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus();
    }
}
