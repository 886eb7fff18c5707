// Stand-in for Google Mobile Ads' AdRequest under its obfuscated name: AdRequest holds the logic.
package com.google.android.gms.ads;

public class c extends AdRequest {

    // AdRequest.Builder under its obfuscated name.
    public static class a extends AdRequest.Builder {
        // Narrows the return type only: callers keep the builder as a c.a.
        @Override
        public a b(String deviceId) {
            super.b(deviceId);
            return this;
        }
    }
}
