// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds).
// Nothing is started and no ads are served; initialize only notes that it was called.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
