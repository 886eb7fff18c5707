// Stand-in for Google Mobile Ads' InterstitialAd under its obfuscated name: InterstitialAd holds
// the logic.
package com.google.android.gms.ads;

import android.content.Context;

public class g extends InterstitialAd {

    public g(Context context) {
        super(context);
    }
}
