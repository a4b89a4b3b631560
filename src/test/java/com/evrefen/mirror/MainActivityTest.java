/*
 * Robolectric tests of MainActivity that drive its buttons, menu, back key, permission results and
 * destroy, then check the intents it started, its toasts, its dialogs and the icon file. Most
 * tests get the activity through start(), which calls setup() on the controller field. The
 * interstitial load reports failure on a callback posted to the main looper, so tests call idle()
 * to deliver it and then expect MainActivity to restart itself as a new task. noNetwork() clears
 * the active network so that the network checks before rating and sharing can be tested.
 */
package com.evrefen.mirror;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Compared as exact text with ShadowToast, so it must match MainActivity's toast word for
     * word.
     */
    private static final String NO_NETWORK = "Network not available. Please check your network settings and try again.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the path MiracastUtils copies the icon to: its asset name at the external storage
     * root.
     */
    private final File icon = new File(Environment.getExternalStorageDirectory(), "hdassets.png");
    /**
     * Built once per test instance; the destroy test reuses it to take the same activity through
     * pause, stop and destroy.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private MainActivity start() {
        return controller.setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void noNetwork() {
        // A null active network makes MiracastUtils.isNetAvailable return false.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asserts that the activity has started a fresh copy of itself as a new task and finished. */
    private static void assertRestarted(MainActivity activity) {
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are compared exactly, so any other flag on the restart intent fails this.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(activity.isFinishing());
    }

    /** Clicks a dialog's button; the dialog posts the click, so the main thread then runs it. */
    private static void clickDialog(AlertDialog dialog, int which) {
        // getButton returns a button only after the dialog has been shown.
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void showsTheDeviceDetails() {
        // These set the Build fields that DeviceSpecs reads; SDK_INT is left alone, so the API
        // line expects 35, the level this run uses.
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setProduct("tokay");
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setBrand("google");
        MainActivity activity = start();
        // The expected strings fix the label spacing exactly, including the uneven spaces before
        // each colon.
        assertEquals("Model    :Pixel 9", text(activity, R.id.modelName));
        assertEquals("Product    :tokay", text(activity, R.id.productName));
        assertEquals("Version :15", text(activity, R.id.osVersionName));
        assertEquals("API        :35", text(activity, R.id.versionSDKVersion));
        // The brand is shown in the view whose id is widiconnection.
        assertEquals("Brand    :google", text(activity, R.id.widiconnection));
    }

    @Test
    public void startWifiTurnsWifiOnAndOpensWifiDisplaySettings() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the assertion after the click shows that the click turned it on.
        wifi.setWifiEnabled(false);
        MainActivity activity = start();
        activity.btn_startwifi.performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(MainActivity.ACTION_WIFI_DISPLAY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void startWifiFallsBackToCastSettingsOrTellsThatNoneOpens() {
        // With checkActivities on, an intent that no activity resolves is not recorded as started.
        // Both settings screens are unresolvable at first, so the click starts nothing and a toast
        // reports it.
        shadowOf(app).checkActivities(true);
        MainActivity activity = start();
        activity.btn_startwifi.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No compatible device were found on your network.", ShadowToast.getTextOfLatestToast());

        ResolveInfo cast = new ResolveInfo();
        cast.activityInfo = new ActivityInfo();
        cast.activityInfo.packageName = "com.android.settings";
        cast.activityInfo.name = "CastSettings";
        // Only the cast settings action gets a resolver, so the second click falls back to it
        // while the Wi-Fi display action still resolves to nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.CAST_SETTINGS"), cast);
        activity.btn_startwifi.performClick();
        assertEquals("android.settings.CAST_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        MainActivity activity = start();
        activity.btn_moreapp.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=SampleStudio", page.getDataString());
    }

    @Test
    public void helpShowsTheInstructionsAndOkRequestsAnInterstitial() {
        MainActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_help));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(help).getMessage().toString().startsWith("Help instructions:"));
        // Draining posted work and clearing the recorded intents here means the restart checked
        // below can only come from the OK click.
        idle();
        shadowOf(activity).clearNextStartedActivities();

        // OK requests an interstitial, and its failure is delivered by the idle inside
        // clickDialog, which restarts the activity.
        clickDialog(help, AlertDialog.BUTTON_POSITIVE);
        assertRestarted(activity);
    }

    @Test
    public void backAsksToCloseNoStaysAndYesCloses() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you want to close this application?", shadowOf(close).getMessage().toString());
        clickDialog(close, AlertDialog.BUTTON_NEGATIVE);
        // With No chosen, even a direct interstitial request followed by idle must start nothing
        // and leave the activity running.
        activity.interstitialAd();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        clickDialog(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** Asserts that the timer was cancelled, so that it can't restart the task later: a cancelled Timer refuses new tasks. */
    private static void assertCancelled(Timer timer) {
        // The 60-second delay never elapses here; only the IllegalStateException from scheduling
        // on a cancelled Timer matters.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }

    @Test
    public void failedInterstitialOrTimerEndRestartsAsANewTask() {
        MainActivity activity = start();
        activity.interstitialAd();
        // waitTimer is private, so reflection reads it; the first Timer is kept to show that a
        // second request cancels it before replacing it.
        Timer first = ReflectionHelpers.getField(activity, "waitTimer");
        activity.interstitialAd();
        assertCancelled(first);
        // The idle delivers the failed load, which restarts the activity and leaves the current
        // timer cancelled as well.
        idle();
        assertRestarted(activity);
        assertCancelled(ReflectionHelpers.getField(activity, "waitTimer"));

        // A fresh activity shows that the timer task alone also restarts it; the task is run at
        // once rather than after its delay.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        next.new WaitTimerTask().run();
        assertRestarted(next);
    }

    @Test
    public void destroyDeletesTheSharedIconAndTellsTheMediaScanner() throws Exception {
        start();
        // createNewFile returns false if the file already exists, so this also asserts that no
        // icon was left over.
        assertTrue(icon.createNewFile());
        controller.pause().stop().destroy();
        assertFalse(icon.exists());
        // get(0) relies on the media scanner broadcast being the first one the app sent.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(icon), scan.getData());
    }

    @Test
    public void rateUsOpensTheRatingDialogOnlyWithANetwork() {
        MainActivity activity = start();
        activity.findViewById(R.id.rateusBtn).performClick();
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        idle();
        // Opening the rating dialog also leads to a restart once the posted work runs.
        assertRestarted(activity);

        // Clearing the recorded dialogs lets assertNull prove that no dialog appeared without a
        // network.
        ShadowAlertDialog.reset();
        noNetwork();
        activity.findViewById(R.id.rateusBtn).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
    }

    /** Asserts that the chooser opened to send the store link with the copied icon. */
    private void assertShared(MainActivity activity) {
        assertTrue(icon.exists());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.evrefen.mirror", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(icon), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareAppWithPermissionsSendsTheLinkAndIconOnlyWithANetwork() {
        // With both storage permissions granted in advance, the click copies the icon and shares
        // without asking.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        activity.findViewById(R.id.shareapp_btn).performClick();
        assertShared(activity);
        idle();
        assertRestarted(activity);

        noNetwork();
        activity.findViewById(R.id.shareapp_btn).performClick();
        // The chooser and restart intents were already taken from the queue above, so null means
        // the second click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppWithoutPermissionsAsksAndSharesOnceGranted() {
        MainActivity activity = start();
        activity.findViewById(R.id.shareapp_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        String[] both = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(both, asked.requestedPermissions);
        // A denied or pending request must not copy the icon yet.
        assertFalse(icon.exists());

        // Making the rationale show for READ_EXTERNAL_STORAGE leads the denied result to show the
        // dialog that asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(asked.requestCode, both, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied, You cannot access storage.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow access to both the permissions", shadowOf(again).getMessage().toString());
        clickDialog(again, AlertDialog.BUTTON_POSITIVE);
        // OK on that dialog issues a new permission request, a different object from the first.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        // Granting in the shadow as well keeps the platform's permission state in line with the
        // results passed next.
        shadowOf(app).grantPermissions(both);
        activity.onRequestPermissionsResult(asked.requestCode, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertShared(activity);
    }
}
