// Stand-in for Facebook Audience Network's AdSize: the banner sizes.
package com.facebook.ads;

public class AdSize {
    // The 320 x 50 dp banner.
    public static final AdSize a = new AdSize();

    private AdSize() {
    }
}
