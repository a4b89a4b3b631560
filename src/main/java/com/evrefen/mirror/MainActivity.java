/*
 * Shows device details, opens a Wi-Fi display or cast settings screen, and offers store, rating
 * and sharing buttons, with banner ads at the top and bottom. Many user actions call
 * interstitialAd, which races an interstitial load against a Timer. A load that wins shows the ad;
 * a timer expiry or failed load restarts the activity through restartActivity.
 * interstitialCanceled and count are shared by the lifecycle callbacks, the ad listener and the
 * timer task. After the timer fires, onResume restarts the activity instead of waiting, and after
 * back is pressed count is 0, so no restart happens.
 */
package com.evrefen.mirror;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    TextView modelTextView, productTextView, osTextView, sdkTextView;
    /**
     * Intent action used for the first of the four attempts in wifidisplay.
     */
    public static final String ACTION_WIFI_DISPLAY_SETTINGS = "android.settings.WIFI_DISPLAY_SETTINGS";
    WifiManager wifi;
    private Button btn_rateus, btn_shareapp;
    Button btn_startwifi, btn_moreapp;
    private TextView widiconnection;
    private AdView mAdView,mAdViewfooter;
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    private Timer waitTimer;
    /**
     * Delay in milliseconds, read only when interstitialAd schedules the timer. Every caller of
     * interstitialAd in this class sets it to 15000 just before the call.
     */
    private int WAIT_TIME=30000;
    /**
     * Set to true by the timer task and never reset in this instance. Once it is true, onResume
     * restarts the activity whenever no interstitial is loaded.
     */
    private boolean interstitialCanceled = false;
    DeviceSpecs device;
    SharedPreferences app_preferences;
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * restartActivity acts only while this is 1. onBackPressed sets it to 0 and nothing sets it
     * back, so after back is pressed no pending timer or failed load can relaunch the screen.
     */
    int count=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        app_preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        device = new DeviceSpecs();
        modelTextView = this.findViewById(R.id.modelName);
        productTextView = this.findViewById(R.id.productName);
        osTextView = this.findViewById(R.id.osVersionName);
        sdkTextView = this.findViewById(R.id.versionSDKVersion);
        modelTextView.setText("Model    :"+device.getModel());
        productTextView.setText("Product    :"+device.getProductName());
        osTextView.setText("Version :"+device.getOSVersion());
        sdkTextView.setText("API        :"+device.getSDKVersion());
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        btn_startwifi = findViewById(R.id.startwifi_btn);
        btn_startwifi.setOnClickListener(this);
        btn_moreapp = findViewById(R.id.moreapp_btn);
        btn_moreapp.setOnClickListener(this);
        btn_rateus = findViewById(R.id.rateusBtn);
        btn_rateus.setOnClickListener(this);
        btn_shareapp = findViewById(R.id.shareapp_btn);
        btn_shareapp.setOnClickListener(this);
        widiconnection = findViewById(R.id.widiconnection);
        widiconnection.setText("Brand    :"+device.getBrand());
        RateThisApp.init(new RateThisApp.Config(3, 5));
        mAdView = findViewById(R.id.adView_mainheader);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //--------for fotter -------------
        mAdViewfooter = findViewById(R.id.adView_mainfotter);
        mAdViewfooter.loadAd(adRequest);
        interstitial = new InterstitialAd(this);
        // Only the ad unit is set here. No listener is attached and nothing loads until
        // interstitialAd runs.
        interstitial.setAdUnitId(getString(R.string.full_main));

    }
    /**
     * Races the ad load against the timer. A load first cancels the timer and shows the ad. Timer
     * expiry first sets interstitialCanceled and restarts the activity. Each call cancels the previous
     * Timer, creates a new one and replaces the listener.
     */
    public void interstitialAd(){
        interstitial.setAdListener(new InterstitialListener());
        interstitial.loadAd(new AdRequest.Builder().build());
        // A cancelled Timer cannot schedule again, so the old one is cancelled and a fresh one
        // created. This leaves only the latest race able to fire.
        if(waitTimer != null) {
            waitTimer.cancel();
        }
        waitTimer = new Timer();
        waitTimer.schedule(new WaitTimerTask(), WAIT_TIME);
    }

    /**
     * Both branches open the display settings; Wi-Fi is switched on first only when it is off.
     */
    public void enablingWiFiDisplay() {
        if(wifi.isWifiEnabled()){
           wifidisplay();
        }else {
            wifi.setWifiEnabled(true);
            wifidisplay();
        }
    }

    /**
     * Tries four targets in order: the Wi-Fi display settings action, a Samsung launch intent, the
     * cast settings action, and an HTC launch intent. Any exception from one attempt moves on to
     * the next, and the toast appears only when all four throw.
     */
    public void wifidisplay(){
        try {
            Intent intent = new Intent ( ACTION_WIFI_DISPLAY_SETTINGS );
            startActivity ( intent );
        } catch ( ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                Log.d("DEBUG", "open WiFi display settings in Samsung");
                Intent i = getPackageManager ().getLaunchIntentForPackage("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG");
                startActivity ( i );
            } catch ( Exception ee) {
                try {
                    Intent i = new Intent("android.settings.CAST_SETTINGS");
                    startActivity ( i );
                } catch ( Exception eee){
                    eee.printStackTrace();
                    try {
                        Intent i = getPackageManager ().getLaunchIntentForPackage("com.htc.wifidisplay.CONFIGURE_MODE_NORMAL");
                        startActivity ( i );
                    } catch ( Exception eeee) {
                        eeee.printStackTrace();
                        Toast.makeText(this, "No compatible device were found on your network.", Toast.LENGTH_LONG).show();

                    }
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       WAIT_TIME=15000;
        interstitialAd();
        int id = item.getItemId();


        if (id == R.id.action_help) {
            WAIT_TIME=15000;
            interstitialAd();
            showHelpDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.startwifi_btn:
                    enablingWiFiDisplay();
                break;

            case R.id.moreapp_btn:
                i = new Intent ( Intent.ACTION_VIEW );
                i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
                startActivity ( i );

                break;

            case R.id.rateusBtn:
                WAIT_TIME=15000;
                interstitialAd();
                // The interstitial race starts whether or not the network is up; only the rate
                // dialog depends on it.
                if (MiracastUtils.isNetAvailable(MainActivity.this)){
                    RateThisApp.showRateDialog(MainActivity.this);
                } else {
                    MiracastUtils.displayToast(MainActivity.this,"Network not available. Please check your network settings and try again.");
                }
            break;

            case R.id.shareapp_btn:
                WAIT_TIME=15000;
                interstitialAd();
                // With both storage permissions held it shares at once. Otherwise the system
                // prompt appears, and onRequestPermissionsResult calls shareApp if both are
                // granted.
                if (!checkPermission()) {
                    requestPermission();
                } else {
                    shareApp();
                }
               break;
        }
    }
    /**
     * A failed icon copy is only logged, and sharing still goes ahead without it.
     */
    private void shareApp() {
        if (MiracastUtils.isNetAvailable(MainActivity.this)) {
            try {
                MiracastUtils.copyAppIconFromAssetsToSdcard(MainActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            MiracastUtils.shareTheApp(MainActivity.this);
        } else {
            MiracastUtils.displayToast(MainActivity.this,"Network not available. Please check your network settings and try again.");
        }
    }

    /**
     * True only when READ and WRITE are both granted; one missing permission is enough to trigger
     * a new request.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(MainActivity.this, READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(MainActivity.this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // The order of this array fixes which grantResults index onRequestPermissionsResult reads
        // for each permission.
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Indices follow the array order in requestPermission: [0] is READ and [1] is
                // WRITE. An empty array is ignored.
                if (grantResults.length > 0) {

                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (readAccepted && writeAccepted) {
                        MiracastUtils.displayToast(MainActivity.this, "Permission Granted, Now you can access storage.");
                            shareApp();
                    } else {
                        MiracastUtils.displayToast(MainActivity.this, "Permission Denied, You cannot access storage.");
                        // The explanation dialog appears only on API 23 and above, and only when
                        // the system says a rationale is due for READ. Otherwise the denial toast
                        // is all the user sees.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                                    // Asks again with the same request code, so the
                                                    // answer comes back through this method.
                                                    requestPermissions(new String[]{READ_EXTERNAL_STORAGE,
                                                                    WRITE_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The Cancel button has a null listener, so it only dismisses the dialog and asks for nothing
     * again.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

   public void showHelpDialog() {
                    String message = "Help instructions:\n\n1. Enable the TV Miracast\n2. Tap on the Start WIFI of the application.\n3. TV and Phone Should be on Same wifi network.\n4. Miracast application should be enable.\n5. Make Sure WIFI coonection should be enable.\n6. Both will connect automatically to each other then you can enjoy the Miracast.";
                   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                   alertDialogBuilder.setMessage(message);
                   alertDialogBuilder.setPositiveButton("Ok",
                           new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface arg0, int arg1) {
                                   // Closing help with Ok starts another ad race.
                                   WAIT_TIME=15000;
                                   interstitialAd();
                               }
                           });

           AlertDialog alertDialog = alertDialogBuilder.create();
           alertDialog.show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Only mAdView is null-checked; the footer is assumed to have been set in onCreate along
        // with it.
        if (mAdView != null) {
            mAdView.resume();
            mAdViewfooter.resume();
        }
        // A loaded interstitial is shown on each resume, including one whose load arrived after
        // the timer fired. If none is loaded and the timer has already fired, the screen restarts
        // instead.
        if(interstitial.isLoaded()){
            interstitial.show();
        }else if(interstitialCanceled){
            restartActivity();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
            mAdViewfooter.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdViewfooter.destroy();
        }
        // Deletes hdassets.png from the external storage root, if present, when the activity is
        // destroyed.
        File fileToDelete = new File(Environment.getExternalStorageDirectory(), "hdassets.png");

        if (fileToDelete.exists()) {
            fileToDelete.delete();
            // The scan broadcast for the removed path lets the media index drop its entry.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(fileToDelete)));
        }

        super.onDestroy();

    }
    /**
     * Relaunches with this activity's own intent. FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK clears
     * the existing task, and finish closes this instance.
     */
    public void restartActivity(){
        if(count==1) {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // Blocks restarts before the exit dialog opens, so a timer that fires while the dialog is
        // showing cannot relaunch the screen.
        count=0;
        backToPrevious();
    }

    private void backToPrevious() {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Are you want to close this application?");
            builder1.setCancelable(true);

            builder1.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            WAIT_TIME = 15000;
                            // Yes finishes without starting a race; the WAIT_TIME value set here
                            // is never used by a timer.
                            finish();
                            dialog.cancel();
                        }
                    });

            builder1.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // count stays 0 after No, so this race can still show an ad but can no
                            // longer restart the activity.
                            WAIT_TIME = 15000;
                            interstitialAd();
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();

    }

    /**
     * Shows the ad only if the timer has not fired yet. A failed load cancels the timer and
     * restarts the activity at once.
     */
    class InterstitialListener extends AdListener {

        @Override
        public void onAdLoaded() {
            // An ad that loads after the timeout is not shown here, but it stays loaded, so the
            // next onResume shows it.
            if(!interstitialCanceled) {
                waitTimer.cancel();
                interstitial.show();
            }
        }
        @Override
        public void onAdFailedToLoad(int error) {
            waitTimer.cancel();
            restartActivity();
        }
    }

    /**
     * Runs on the Timer's own background thread. It sets the flag there and posts the restart to
     * the UI thread, because starting and finishing activities must happen on the main thread.
     */
    class WaitTimerTask extends TimerTask {

        @Override
        public void run(){
            interstitialCanceled = true;
            runOnUiThread(new RestartRunnable());
        }
        class RestartRunnable implements Runnable {
            public void run() {
                restartActivity();
            }
        }

    }
}
