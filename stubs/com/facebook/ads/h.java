// Stand-in for Facebook Audience Network's InterstitialAd under its obfuscated name:
// InterstitialAd holds the logic.
package com.facebook.ads;

import android.content.Context;

public class h extends InterstitialAd {

    public h(Context context, String placementId) {
        super(context, placementId);
    }
}
