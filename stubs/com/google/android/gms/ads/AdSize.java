// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize).
// It only stands for a size; no ad is ever served.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * The width and height are dropped, while the real AdSize keeps them.
     */
    public AdSize(int width, int height) {
    }
}
