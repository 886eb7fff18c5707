// Stand-in for Google Mobile Ads' AdListener (play-services-ads): the ad events, each empty until
// a subclass overrides it. The obfuscated names call the plain ones, so an override of either
// name hears the event.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    // Obfuscated name of onAdClosed.
    public void a() {
        onAdClosed();
    }

    // Obfuscated name of onAdFailedToLoad; the ads report through it.
    public void a(int errorCode) {
        onAdFailedToLoad(errorCode);
    }
}
