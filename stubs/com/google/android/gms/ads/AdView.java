// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView).
// It serves no ads: every load reports "no fill" to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size and unit id are ignored and never checked by loadAd, while the real view needs both
     * set before it loads.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // The listener is read when the post runs, so one set after loadAd is still told.
        new Handler(Looper.getMainLooper()).post(() -> AdListener.noFill(adListener));
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * A load posted before this call then reports to no listener.
     */
    public void destroy() {
        adListener = null;
    }
}
