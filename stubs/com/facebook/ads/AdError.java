// Stand-in for Facebook Audience Network's AdError: why a load failed.
package com.facebook.ads;

public class AdError {
    // No ad came back (the network's error 1001).
    static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
