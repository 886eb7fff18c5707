/*
 * Ad listener whose callbacks are all empty, and whose failure switch has no cases, so no ad event
 * causes any action. It keeps the Context it was given.
 */
package ixlara.fastcharger.batterysaver;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class AdEventListener extends AdListener {
    private Context context;

    public AdEventListener(Context context) {
        this.context = context;

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        switch (errorCode) {

        }
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdOpened() {

    }

}
