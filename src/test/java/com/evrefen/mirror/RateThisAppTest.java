/*
 * Each test builds MainActivity repeatedly so that each start feeds RateThisApp's counter, then
 * reads the latest dialog from ShadowAlertDialog. If the same dialog object comes back after more
 * starts, no new prompt appeared. Dialog buttons are clicked and the main looper idled so that the
 * posted click runs and writes its preference.
 */
package com.evrefen.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rating prompt as MainActivity's starts drive it: Config(3, 5) is 3 days or 5 starts. */
@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {
    private MainActivity activity;

    /** Starts MainActivity the given number of times and returns the latest dialog shown so far. */
    private AlertDialog startTimes(int times) {
        for (int i = 0; i < times; i++) {
            // Each setup() counts one start; the field keeps the last activity so its started
            // intents can be read.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Returns null while no dialog has been shown in this test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fifthStartShowsThePromptAndLaterStartsTheCountAgain() {
        // Four starts stay below the threshold of five.
        assertNull(startTimes(4));
        AlertDialog prompt = startTimes(1);
        assertNotNull(prompt);
        click(prompt, AlertDialog.BUTTON_NEUTRAL);
        // Later removes the date and the count, so four more starts show nothing new and the fifth
        // shows a new prompt.
        assertSame(prompt, startTimes(4));
        assertNotSame(prompt, startTimes(1));
    }

    @Test
    public void startThreeDaysAfterTheFirstShowsThePromptUntilNoThanks() {
        startTimes(1);
        // Backdating the first start by exactly three days makes the next start's days value 3,
        // which meets the threshold after only two starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L).apply();
        AlertDialog prompt = startTimes(1);
        assertNotNull(prompt);
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        // After No, thanks the opt-out flag ends every check early, so five more starts show no
        // new dialog.
        assertSame(prompt, startTimes(5));
    }

    @Test
    public void rateNowOpensTheStorePageAndAsksNoMore() {
        AlertDialog prompt = startTimes(5);
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        // Rate now opens the market URI for this package and sets the opt-out flag.
        assertEquals("market://details?id=com.evrefen.mirror", shadowOf(activity).getNextStartedActivity().getDataString());
        assertSame(prompt, startTimes(5));
    }
}
