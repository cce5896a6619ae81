// Stand-in for the anjlab in-app billing library (com.anjlab.android.iab.v3.BillingProcessor).
// It bills nothing: the billing service is never available and nothing is ever purchased.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

public class BillingProcessor {

    private static boolean acceptPurchasesForTests;

    public BillingProcessor(Context context, String licenseKey, String merchantId,
            IBillingHandler handler) {
    }

    public static boolean isIabServiceAvailable(Context context) {
        return false;
    }

    /**
     * Exists only so that a test can report a purchase through the handler and have
     * {@link #isValidPurchaseInfo} accept it. Nothing in the app calls it; it is false
     * by default, and then no purchase is ever valid.
     */
    public static void acceptPurchasesForTests(boolean accept) {
        acceptPurchasesForTests = accept;
    }

    public void initialize() {
        // The service is never available, so onBillingInitialized is never called.
    }

    public boolean isInitialized() {
        return false;
    }

    public boolean isSubscriptionUpdateSupported() {
        return false;
    }

    public boolean subscribe(Activity activity, String productId) {
        return false;
    }

    /**
     * The library checks the purchase signature against the license key; this stub checks only the
     * test switch and that the argument is not null.
     */
    public boolean isValidPurchaseInfo(PurchaseInfo purchaseInfo) {
        return acceptPurchasesForTests && purchaseInfo != null;
    }

    public void release() {
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
