/*
 * Runs a subscription purchase through the anjlab BillingProcessor. onCreate reads stored
 * preferences, builds and initializes the processor, and wires the buy button and a link to the
 * store's subscription page. onBillingInitialized sets billingReady, which the buy button requires
 * along with several other checks. onProductPurchased checks the result, stores an encoded
 * purchase record and flags in preferences, and calls MarriedComin's update. It then shows a
 * dialog that schedules a relaunch of DecreasLioness and ends the process. The processor is
 * released on both pause and destroy.
 */
package bible.women.ironstaye;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bible.women.BaseActivity;
import bible.women.AppState;
import bible.women.R;
import bible.women.forsolooketh.MarriedComin;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

public class ThousanBesough extends BaseActivity implements BillingProcessor.IBillingHandler
{
    /**
     * Static, and set from a string resource on every onCreate; both the buy button and the
     * subscription-page link read it.
     */
    private static String sku = null;
    /**
     * Read from the "fontSize" preference with a default parsed from a string resource; onResume
     * turns it into a font scale.
     */
    private int fontSize = 0;
    private AppCompatActivity activity = null;
    /**
     * Only onBillingInitialized sets this, and nothing here sets it back to false.
     */
    private boolean billingReady = false;
    /**
     * Becomes the first field of the stored purchase record.
     */
    private String accountId = null;
    /**
     * Created in onCreate and released and set to null in onPause and onDestroy; onResume does not
     * recreate it, so after a pause the buy button's null check skips the purchase until onCreate
     * runs again.
     */
    private BillingProcessor billingProcessor = null;

    /**
     * The dialog cannot be cancelled, so its restart button is the only way out; it is shown only
     * while the activity is not finishing.
     */
    private void showRestartDialog()
    {
        final android.app.Dialog dialog = new android.app.Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.strong_mountai, null);
        final android.widget.Button restart = linearLayout.findViewById(R.id.jbeseechIawbr);
        restart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                dialog.dismiss();
                // Restart the App.
                final Intent mStartActivity = new Intent(ThousanBesough.this, DecreasLioness.class);
                // A fixed request code with FLAG_CANCEL_CURRENT replaces any pending intent left
                // by an earlier tap.
                final int mPendingIntentId = 3432456;

                final int flag;
                // From API 31 a PendingIntent must declare its mutability, so the immutable flag
                // is added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag =  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
                } else {
                    flag = PendingIntent.FLAG_CANCEL_CURRENT;
                }

                final PendingIntent mPendingIntent = PendingIntent.getActivity(ThousanBesough.this, mPendingIntentId, mStartActivity, flag);
                final AlarmManager mgr = (AlarmManager) ThousanBesough.this.getSystemService(Context.ALARM_SERVICE);

                if (mgr != null) {
                    // The RTC alarm fires 100 ms later to launch DecreasLioness after the process
                    // has exited; when there is no AlarmManager, the app exits without a relaunch.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                }

                // The process ends at once, so the relaunch depends on the alarm set above.
                System.exit(0);
            }
        });
        dialog.setContentView(linearLayout);
        dialog.setCancelable(false);

        if (this.activity != null && (!this.activity.isFinishing())) {
            dialog.show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingInitialized() {
        // This is the billing readiness signal the buy click checks.
        this.billingReady = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reques_justic);

        AppState.counter = 0;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.activity = this;

        utils.applyWindowStyle(context, getWindow());

        if (tracker != null) tracker.logScreen(this,"Subscription");

        sku = context.getResources().getString(R.string.ufasteHearin);
        final String android_id = context.getResources().getString(R.string.pbetweeInward);

        // The buy button is disabled when already purchased or when "canbuy" is 0, which is also
        // its value when the key is absent.
        final boolean isPurchased = prefs.getBoolean("isPurchased", false);
        final int canBuy = prefs.getInt("canbuy", 0);
        this.accountId = utils.getAccountId(context);
        this.fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pdayswiSinging)));

        // The application context is passed so the processor does not hold this activity.
        this.billingProcessor = new BillingProcessor(context.getApplicationContext(), "YOUR_LICENSE_KEY", android_id, this);
        this.billingProcessor.initialize();

        final Button buy = findViewById(R.id.buy);
        if (isPurchased || canBuy == 0) {
            buy.setEnabled(false);
        }

        /** ON BUTTON CLICK LISTENERS */
        buy.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View p1)
            {
                // All six conditions must pass; if any fails, the click does nothing and shows no
                // message.
                if (billingProcessor != null && utils.isNetworkAvailable(context) && billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext()) && billingProcessor.isInitialized() && billingProcessor.isSubscriptionUpdateSupported()) {
                    billingProcessor.subscribe(activity, sku);
                }
            }
        });

        final TextView howTo = findViewById(R.id.rhordesSwcyr);
        howTo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (utils.isNetworkAvailable(context)) {
                    // Opens the store's subscription page with the sku and package name as query
                    // parameters, and only when the network is available.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + context.getPackageName())));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (this.billingProcessor != null)
        {
            this.billingProcessor.release();
            this.billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int id = menuItem.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Up goes through onBackPressed, so it behaves the same as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause()
    {
        // The processor is released before super.onPause.
        if (this.billingProcessor != null)
        {
            this.billingProcessor.release();
            this.billingProcessor = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fontSize of 2 gives "1.2f", a scale of 1.2, and 15 gives 2.5. The trailing "f" is
        // accepted by Float.parseFloat.
        final String fontstring = (1 + this.fontSize / 10f) + "f";
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontstring));

        // "ExtraData" is reset to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onProductPurchased(final String productId, final PurchaseInfo details) {
        // Only a non-null result that passes the isValidPurchaseInfo check is stored. Anything else shows the error
        // toast.
        if (details != null && (this.billingProcessor.isValidPurchaseInfo(details))) {
            long purchaseTime = details.purchaseData.purchaseTime.getTime();
            // The fields are pipe-joined: orderId, purchaseTime as its Date string, the same time
            // in milliseconds, signature, productId, purchaseToken, and 1 or 0 for autoRenewing.
            final String purchaseData = details.purchaseData.orderId + "|" + details.purchaseData.purchaseTime + "|" + purchaseTime + "|" + details.signature + "|" + details.purchaseData.productId + "|" + details.purchaseData.purchaseToken + "|" + (details.purchaseData.autoRenewing ? 1 : 0);

            final android.content.SharedPreferences.Editor editor = prefs.edit();
            // The record accountId|productId|purchaseData goes through utils.encode before it is
            // stored, and the flags are saved together with apply.
            editor.putString("purchaseInfo", utils.encode(this.accountId + "|" + productId + "|" + purchaseData));
            editor.putBoolean("isPurchased", true);
            editor.putInt("removeAds", 1);
            editor.apply();
            MarriedComin.getInstance().update(context);

            if (tracker != null) tracker.logEvent(context, "Subscription", "Result", "Success");

            showRestartDialog();
        } else {
            if (tracker != null) tracker.logEvent(context, "Subscription", "Result", "Error: Invalid market");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cjrnzRyxgu), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBillingError(final int p1, final Throwable errorThrowable) {
        // The error code p1 is not used; string concatenation logs the throwable's text, or "null"
        // when none is given.
        if (tracker != null) tracker.logEvent(context, "Subscription", "Result", "Error: " + errorThrowable);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.cjrnzRyxgu), Toast.LENGTH_LONG).show();
    }
}
