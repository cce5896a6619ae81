// Stand-in for Facebook Audience Network (com.facebook.ads.AudienceNetworkAds).
// Nothing is started and no ads are served.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    /**
     * Starts nothing, unlike the real call, which starts the SDK.
     */
    public static void initialize(Context context) {
    }
}
