// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener).
// The stand-in never serves an ad: only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    /** The stand-ins' answer to every load: "no fill", told to the listener if there is one. */
    static void noFill(AdListener listener) {
        if (listener != null) {
            listener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        }
    }
}
