// Stand-in for Facebook Audience Network's AdListener: the banner's events. onError keeps its
// name; the others are obfuscated.
package com.facebook.ads;

public interface AdListener {

    // The ad was clicked.
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    // The ad loaded.
    void b(Ad ad);

    // The ad's impression was logged.
    void c(Ad ad);
}
