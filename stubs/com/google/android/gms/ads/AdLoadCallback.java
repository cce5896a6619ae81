// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoadCallback).
// The stand-in never serves an ad: only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
