// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoOptions).
// It holds nothing; no ad or video is ever served.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        /**
         * The flag is dropped, unlike the real builder.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
