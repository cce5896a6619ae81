/*
 * getInstance creates the single instance on first use. update reads the two stored purchase
 * markers and sets both ad flags in AppState to the opposite of the result.
 */
package bible.women.forsolooketh;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.AppUtils;
import bible.women.AppState;

/** Brings the ad flags in line with the purchase stored by the remove-ads screen. */
public class MarriedComin {
    private static MarriedComin instance;

    public static synchronized MarriedComin getInstance() {
        if (instance == null) {
            instance = new MarriedComin();
        }
        return instance;
    }

    public void update(Context context) {
        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(context);
        // Either marker counts. Example: isPurchased false with removeAds 1 gives purchased true,
        // so both flags become false; with neither marker, both stay true.
        boolean purchased = prefs.getBoolean("isPurchased", false) || prefs.getInt("removeAds", 0) == 1;
        AppState.admobEnabled = !purchased;
        AppState.facebookEnabled = !purchased;
    }
}
