// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads): a full-screen ad that never
// fills: each load tells its listener "no fill" (error 3), it never counts as loaded, and show
// has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    // The answer comes later on the main thread, as an ad server's would.
    public void loadAd(AdRequest request) {
        // This loads even with no ad unit id set, where the library throws.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    // Only a loaded ad would open; none ever loads.
    public void show() {
    }
}
