// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAdListener).
// The stand-in serves no ads: only onError is ever called.
package com.facebook.ads;

public interface NativeAdListener {

    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
