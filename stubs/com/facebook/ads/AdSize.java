// Stand-in for Facebook Audience Network's AdSize: the banner sizes.
package com.facebook.ads;

public class AdSize {
    // A banner 50 dp high, as wide as its container.
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
