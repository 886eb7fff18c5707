// Stand-in for Facebook Audience Network's Ad: what the ad callbacks name as their source.
package com.facebook.ads;

public interface Ad {
}
