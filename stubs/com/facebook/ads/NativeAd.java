// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAd).
// It serves no ads: loads report NO_FILL (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Binds no views and tracks no clicks, unlike the real method.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView adIconView,
            List<View> clickableViews) {
    }
}
