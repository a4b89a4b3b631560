/*
 * Shows a splash screen while an interstitial loads, then opens MainActivity, switching Wi-Fi on
 * first if it is off. The ad load, a 5000 ms timer and the onPause/onResume callbacks race, and
 * interstitialCanceled records that the wait is over. If the timer expires or the load fails
 * before then, MainActivity opens. If the load wins, the ad is shown, and the resume that follows
 * moves on.
 */
package com.evrefen.mirror;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    TextView miracast_view;
    private static final int WAIT_TIME=5000;
    private InterstitialAd interstitial;
    private Timer waitTimer;
    private boolean interstitialCanceled = false;
    WifiManager wifi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        miracast_view = findViewById(R.id.miracast_view);
        miracast_view.setOnClickListener(this);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.full_splash));
        // The listener is attached before the load starts, so no load callback is missed.
        interstitial.setAdListener(new InterstitialListener());
        interstitial.loadAd(new AdRequest.Builder().build());
        waitTimer = new Timer();
        waitTimer.schedule(new WaitTimerTask(), WAIT_TIME);
    }
    @Override
    public void onPause() {
        // Stopping the timer and setting the flag keeps a later load from showing over another
        // screen, and a later failure from opening MainActivity again. Closing a shown ad resumes
        // this activity, and onResume then moves on.
        waitTimer.cancel();
        interstitialCanceled = true;
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate the flag is still false, so nothing happens unless
        // the ad has already loaded.
        if(interstitial.isLoaded()){
            interstitial.show();
        }else if(interstitialCanceled){
            startMainActivity();
        }
    }
    /**
     * Both branches open MainActivity and finish this screen, so back from MainActivity does not
     * return here. They differ only in switching Wi-Fi on first.
     */
    private void startMainActivity() {
        if(wifi.isWifiEnabled()){
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }else{
            wifi.setWifiEnabled(true);
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.miracast_view:
                // Tapping the view only shows a toast; it does not skip the wait.
                Toast.makeText(this, "Loading", Toast.LENGTH_LONG).show();
                break;
        }

    }

    class InterstitialListener extends AdListener {

        @Override
        public void onAdLoaded() {
            if(!interstitialCanceled) {
                waitTimer.cancel();
                interstitial.show();
            }
        }
        @Override
        public void onAdFailedToLoad(int error) {
            // After a timeout or a pause, the timer or onResume opens MainActivity instead.
            if(!interstitialCanceled) {
                startMainActivity();
            }
        }
    }

    class WaitTimerTask extends TimerTask {

        @Override
        public void run(){
            // Setting the flag first stops a load that arrives later from showing its ad through
            // onAdLoaded.
            interstitialCanceled = true;
            runOnUiThread(new StartMainRunnable());
        }
        class StartMainRunnable implements Runnable {

            @Override
            public void run() {

                startMainActivity();
            }
        }

    }
}
