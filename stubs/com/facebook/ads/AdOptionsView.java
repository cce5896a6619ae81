// Stand-in for Facebook Audience Network (com.facebook.ads.AdOptionsView).
// An empty LinearLayout; the stand-in serves no ads, so there are no ad options to show.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    /**
     * The ad and layout are ignored and nothing is drawn, unlike the real view, which shows the ad
     * choices icon.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int color) {
    }

    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int sizeDp) {
    }
}
