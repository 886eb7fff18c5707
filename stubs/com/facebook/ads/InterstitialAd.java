// Stand-in for Facebook Audience Network's InterstitialAd: a full-screen ad that never fills, so
// it never counts as loaded and show has nothing to show. No caller gives it a listener, so a
// failed load tells no one.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    // Nothing comes back: the ad stays unloaded.
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    // Only a loaded ad would open; none ever loads.
    public boolean show() {
        return false;
    }

    // Nothing was loaded, so nothing is held to free.
    public void destroy() {
    }
}
