// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAdBase).
// It serves no ads: every load reports NO_FILL to the listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

    /**
     * The context and placement id are ignored, while the real constructor keeps them for loading.
     */
    public NativeAdBase(Context context, String placementId) {
    }

    // Nothing is ever loaded, so there is no text to give.
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /**
     * Does nothing here, unlike the real method, which unbinds the registered views.
     */
    public void unregisterView() {
    }

    @Override
    public void destroy() {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /**
     * A config with no listener, or one not made by buildLoadAdConfig, is dropped silently.
     */
    public void loadAd(NativeLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAdListener listener = config instanceof LoadConfig
                    ? ((LoadConfig) config).listener : null;
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public interface NativeLoadAdConfig {
    }

    public interface NativeAdLoadConfigBuilder {
        NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener);

        NativeLoadAdConfig build();
    }

    private static final class LoadConfig implements NativeLoadAdConfig {

        final NativeAdListener listener;

        LoadConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    private static final class LoadConfigBuilder implements NativeAdLoadConfigBuilder {

        private NativeAdListener listener;

        @Override
        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public NativeLoadAdConfig build() {
            return new LoadConfig(listener);
        }
    }
}
