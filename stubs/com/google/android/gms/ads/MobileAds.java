// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds).
// Nothing is started and no ads are served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Starts nothing, unlike the real SDK.
     */
    public static void initialize(Context context) {
    }
}
