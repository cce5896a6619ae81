/*
 * Every subclass gets its helpers in onCreate. The fields come in pairs or triples of aliases that
 * point at the same objects. The database is opened in onCreate and closed in onDestroy, so a
 * subclass must call super.onCreate before using any of these fields.
 */
package bible.women;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AnalyticsTracker;
import app.data.AppUtils;
import app.data.BibleDatabase;

/**
 * The screens' common base: the shared helpers under the names the screens use, and the Bible
 * database kept open for the activity's life.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context, appContext;
    protected AppUtils utils, appUtils, utilities;
    protected AnalyticsTracker analytics, tracker;
    protected BibleDatabase db, database;
    protected SharedPreferences prefs, preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = appContext = this;
        // All aliases share one object, so state changed through utils is seen through appUtils
        // and utilities alike.
        utils = appUtils = utilities = AppUtils.INSTANCE;
        analytics = tracker = AnalyticsTracker.INSTANCE;
        db = database = BibleDatabase.getInstance(getApplicationContext());
        prefs = preferences = utils.getPreferences(this);
        // Done before super.onCreate, so the database is already open while the framework's own
        // creation steps run.
        db.openDatabase();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed only after the framework has torn the screen down, so anything it runs during
        // super.onDestroy still finds the database open.
        db.closeDatabase();
    }

    /** The action bar's up arrow closes the screen, where the screen does not handle it itself. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** Records the screen mode the screen runs in (1 for the intro, 0 for the lists). */
    public void setScreenMode(int mode) {
        AppState.screenMode = mode;
    }
}
