// Stand-in for Google's mobile ads library, which is not served here: the ad callbacks that the
// app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
