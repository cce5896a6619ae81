// Stand-in for Google Mobile Ads (com.google.android.gms.ads.LoadAdError).
// The stand-in never serves an ad; every load ends with one of these ("no fill").
package com.google.android.gms.ads;

/**
 * There are no getters here, unlike the real getCode and getMessage.
 */
public class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
