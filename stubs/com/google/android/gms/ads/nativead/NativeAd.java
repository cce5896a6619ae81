// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd).
// The stand-in never serves an ad, so no instance of this class is ever handed out.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
