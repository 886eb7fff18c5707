// Stand-in for Google Mobile Ads' AdView (play-services-ads): a banner view in which no ad ever
// fills, so each load tells its listener "no fill" (error 3) and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    // The answer comes later on the main thread, as an ad server's would.
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    // No ad is shown, so there is nothing to refresh.
    public void resume() {
    }

    // No ad is shown, so there is nothing to stop.
    public void pause() {
    }

    // Drops an answer still on its way.
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
