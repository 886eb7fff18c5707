// Stand-in for Facebook Audience Network's AdListener: the banner's events.
package com.facebook.ads;

public interface AdListener {

    void onAdClicked(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onLoggingImpression(Ad ad);
}
