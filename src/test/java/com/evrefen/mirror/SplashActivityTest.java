/*
 * Robolectric tests of how SplashActivity moves on to MainActivity. The interstitial load reports
 * failure on a callback posted to the main looper, so idling the looper delivers it.
 * assertOpenedMain then expects MainActivity started, Wi-Fi on and the splash finishing. The
 * second test also checks that each route opens MainActivity only once. A splash that is paused
 * when the failure arrives waits until it resumes.
 */
package com.evrefen.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Shared by both tests; only the first turns Wi-Fi off before the splash starts.
     */
    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

    @Test
    public void launchShowsSplashThenTurnsWifiOnAndOpensMainWhenTheAdFails() {
        wifi.setWifiEnabled(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Mirror", splash.get().miracast_view.getText().toString());
        splash.get().miracast_view.performClick();
        // Clicking the title view shows the Loading toast.
        assertEquals("Loading", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertOpenedMain(splash);
    }

    @Test
    public void timerEndOrAPauseOpensMainOnceWhenTheAdFailsLater() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        // The timer task is run at once instead of after its delay, so the timer route opens
        // MainActivity without waiting.
        splash.get().new WaitTimerTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpenedMain(splash);
        // The ad failure that the idle delivered must not open MainActivity a second time.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().pause();
        // The failure arrives while the splash is paused, so nothing starts until it resumes.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        assertOpenedMain(splash);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    private void assertOpenedMain(ActivityController<SplashActivity> splash) {
        splash.pause();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Wi-Fi is checked here, so each route must turn Wi-Fi on as well as open MainActivity.
        assertTrue(wifi.isWifiEnabled());
        assertTrue(splash.get().isFinishing());
    }
}
