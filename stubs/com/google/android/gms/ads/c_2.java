// Stand-in for Google Mobile Ads' AdRequest under a second obfuscated name: AdRequest holds the
// logic.
package com.google.android.gms.ads;

public class c_2 extends c {

    // AdRequest.Builder under its second obfuscated name.
    public static class a extends c.a {
    }
}
