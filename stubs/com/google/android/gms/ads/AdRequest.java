// Stand-in for Google Mobile Ads' AdRequest (play-services-ads): a request that carries the test
// device ids its builder was given. No ad service is asked, so every load ends in "no fill".
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    // The error a load reports when no ad came back.
    static final int ERROR_CODE_NO_FILL = 3;

    final Set<String> testDevices = new HashSet<>();

    AdRequest() {
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            AdRequest request = new AdRequest();
            request.testDevices.addAll(testDevices);
            return request;
        }
    }
}
