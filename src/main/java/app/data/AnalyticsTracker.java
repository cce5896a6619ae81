/*
 * Events become info-level log lines such as "Admob / Interstitial / Error: …" under one tag;
 * callers reach it through the single INSTANCE.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * No analytics service runs here: events and screens are written to the log.
 */
public class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static final String TAG = "Analytics";

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    /**
     * Only the screen name is logged; the activity is not read.
     */
    public void logScreen(Activity activity, String screen) {
        Log.i(TAG, "Screen: " + screen);
    }
}
