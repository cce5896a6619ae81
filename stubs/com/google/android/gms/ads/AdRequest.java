// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest).
// A request carries nothing; the stand-in never serves an ad.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
