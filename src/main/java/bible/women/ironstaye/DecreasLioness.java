/*
 * onCreate stores any ExtraData, refreshes the ad flags, starts preparing the database and posts
 * openNext to the main thread. openNext reposts itself every 100 ms until AppState.databaseReady
 * is true, then starts the next screen and finishes this one. onDestroy removes any pending post,
 * so a launcher closed early starts nothing afterwards.
 */
package bible.women.ironstaye;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppUtils;
import app.data.BibleDatabase;
import bible.women.AppState;
import bible.women.MainActivity;
import bible.women.forsolooketh.MarriedComin;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher. It prepares the Bible database, waits until it is ready, then opens the intro
 * until the intro has been completed, and home after that. A screen asked for by a notification
 * ("ExtraData") is handed on to home through the preference of that name.
 */
public class DecreasLioness extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable openNext = new Runnable() {
        @Override
        public void run() {
            if (!AppState.databaseReady) {
                // Polls every 100 ms on the main thread, with no upper limit, until the flag turns
                // true.
                handler.postDelayed(this, 100);
                return;
            }
            SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(DecreasLioness.this);
            Intent intent;
            // Without the stored completion flag, the intro (JackalsReward) opens on every launch.
            if (prefs.getBoolean("IntroActivityCompleted", false)) {
                intent = new Intent(DecreasLioness.this, MainActivity.class);
                intent.putExtra("ushamefZykru", "Splash");
            } else {
                // Lower-cased so the comparisons below ignore the manufacturer string's case.
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                boolean xiaomi = manufacturer.equals("xiaomi");
                intent = new Intent(DecreasLioness.this, JackalsReward.class);
                // The intro is given the current state of each permission as booleans, so it can
                // decide what to ask for.
                intent.putExtra("Perm_Location", EasyPermissions.hasPermissions(DecreasLioness.this, "android.permission.ACCESS_COARSE_LOCATION"));
                intent.putExtra("Perm_State", EasyPermissions.hasPermissions(DecreasLioness.this, "android.permission.READ_PHONE_STATE"));
                // canDrawOverlays exists only from API 23 (M); on older versions the extra is
                // false.
                intent.putExtra("Perm_Overlay", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(DecreasLioness.this));
                intent.putExtra("Is_Xiaomi", xiaomi);
                // True for any of a fixed list of manufacturer names, the first of which also sets
                // Is_Xiaomi.
                intent.putExtra("Is_Chinese", xiaomi || manufacturer.equals("huawei") || manufacturer.equals("oppo")
                        || manufacturer.equals("vivo") || manufacturer.equals("meizu"));
            }
            startActivity(intent);
            // Finished, so the back key from the next screen does not return to the launcher.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("ExtraData");
        if (extra != null) {
            // apply writes in the background; the value is in the in-memory preferences at once,
            // before the next screen reads it.
            AppUtils.INSTANCE.getPreferences(this).edit().putString("ExtraData", extra).apply();
        }
        // Run before anything opens, so the ad flags match the stored purchase when the first
        // screen appears.
        MarriedComin.getInstance().update(this);
        BibleDatabase.getInstance(getApplicationContext()).prepareDatabase();
        handler.post(openNext);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openNext);
        super.onDestroy();
    }
}
