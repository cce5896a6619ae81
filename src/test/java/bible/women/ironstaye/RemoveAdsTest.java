/*
 * Exercises the remove-ads screen ThousanBesough: when its buy button is enabled, what its how-to
 * link opens, and what a reported purchase stores. Each test starts from TestApp.reset and a
 * prepared database, then reads and writes the same preferences the app uses. Values set in one
 * step, such as canbuy and isPurchased, therefore carry into the next screen built in that test.
 * tearDown turns the static billing acceptance switch off again, so a purchase accepted here
 * cannot pass the check in a later test.
 */
package bible.women.ironstaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Button;

import app.data.AppUtils;
import bible.women.AppState;
import bible.women.R;
import bible.women.TestApp;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestApp.reset();
        TestApp.prepareDatabase();
        // The preferences come from the reset app, so edits made here are the ones each newly
        // built screen sees.
        prefs = AppUtils.INSTANCE.getPreferences(app);
    }

    @After
    public void tearDown() {
        // The switch is static, so it outlives the test unless it is reset here.
        BillingProcessor.acceptPurchasesForTests(false);
    }

    @Test
    public void buyIsEnabledOnlyWhenBuyingIsAllowedAndATapBuysNothing() {
        // With no canbuy value stored, the button starts disabled.
        ThousanBesough screen = Robolectric.buildActivity(ThousanBesough.class).setup().get();
        assertFalse(((Button) screen.findViewById(R.id.buy)).isEnabled());

        prefs.edit().putInt("canbuy", 1).apply();
        // A new screen is built after each preference change, so the stored value is read as that
        // screen starts.
        screen = Robolectric.buildActivity(ThousanBesough.class).setup().get();
        Button buy = screen.findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        // Billing is never initialised, so the tap stores no purchase and starts no activity, not
        // even a store page.
        buy.performClick();
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertNull(shadowOf(app).getNextStartedActivity());

        // An existing purchase disables the button even though canbuy is still 1.
        prefs.edit().putBoolean("isPurchased", true).apply();
        screen = Robolectric.buildActivity(ThousanBesough.class).setup().get();
        assertFalse(((Button) screen.findViewById(R.id.buy)).isEnabled());
    }

    @Test
    public void howToOpensTheStoreSubscriptionPageOfTheSku() {
        ThousanBesough screen = Robolectric.buildActivity(ThousanBesough.class).setup().get();
        screen.findViewById(R.id.rhordesSwcyr).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL carries the product id remove_ads and the package bible.women as query values.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=remove_ads&package=bible.women",
                page.getDataString());
    }

    @Test
    public void aReportedPurchaseIsStoredOnlyWhenTheBillingCheckAcceptsIt() {
        PurchaseInfo info = new PurchaseInfo("{\"orderId\":\"GPA.1\",\"productId\":\"remove_ads\","
                + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"tok\",\"autoRenewing\":true}", "sig");
        ThousanBesough screen = Robolectric.buildActivity(ThousanBesough.class).setup().get();
        // With the switch off, the purchase is rejected: only the cjrnzRyxgu toast appears,
        // nothing is stored and AdMob stays enabled.
        screen.onProductPurchased("remove_ads", info);
        assertEquals(app.getString(R.string.cjrnzRyxgu), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertTrue(AppState.admobEnabled);

        BillingProcessor.acceptPurchasesForTests(true);
        screen.onProductPurchased("remove_ads", info);
        assertTrue(prefs.getBoolean("isPurchased", false));
        assertEquals(1, prefs.getInt("removeAds", 0));
        // purchaseInfo is stored Base64-encoded; decoded, it is one pipe-separated record.
        String record = new String(Base64.decode(prefs.getString("purchaseInfo", ""), Base64.DEFAULT));
        // The pattern pins each field's place: product id, order id GPA.1, one field left
        // unchecked, the raw purchase time 1700000000000, signature, product id again, token, then
        // a final 1.
        assertTrue(record, record.matches(".*\\|remove_ads\\|GPA\\.1\\|.*\\|1700000000000\\|sig\\|remove_ads\\|tok\\|1"));
        // An accepted purchase turns off both ad flags in AppState and shows a dialog that
        // contains jbeseechIawbr.
        assertFalse(AppState.admobEnabled);
        assertFalse(AppState.facebookEnabled);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.jbeseechIawbr) != null);
    }
}
