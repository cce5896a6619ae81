/*
 * Gives the Robolectric tests their shared setup. reset clears the static state one test would
 * otherwise leak into the next. prepareDatabase builds the database through its singleton and
 * blocks until it reports ready, and waitFor polls a condition while pumping the main looper.
 * Tests call reset first and prepareDatabase second.
 */
package bible.women;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import app.data.BibleDatabase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers. Robolectric gives every test a new application and data folder but keeps the
 * statics, so each test starts with reset(): a new database singleton, fresh shared state and no
 * AppCompat delegates or Snackbars of earlier tests.
 */
public final class TestApp {
    private TestApp() {
    }

    public static Context reset() throws ReflectiveOperationException {
        // Nulling the private instance field makes the next getInstance build a database on this
        // test's application.
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // AppCompat keeps the delegates of earlier tests' activities, which a night mode change
        // would recreate on a looper that is gone.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // The global default night mode is set back too, so new activities don't start in a mode
        // an earlier test chose.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The Snackbar queue would still hold an earlier test's Snackbar, whose timeout is gone.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        AppState.textKey = "DEFAULT";
        // Cleared so that the wait in prepareDatabase cannot succeed on a flag an earlier test
        // left true.
        AppState.databaseReady = false;
        AppState.blessingAttempts = 0;
        AppState.admobEnabled = true;
        AppState.facebookEnabled = true;
        AppState.openedFromDaily = false;
        AppState.appInForeground = false;
        AppState.counter = 0;
        AppState.screenMode = 0;
        AppState.backPressCount = 0;
        AppState.lastOrientation = 0;
        AppState.chapterViewCount = 0;
        return RuntimeEnvironment.getApplication();
    }

    /** Copies the sample database as the launcher does and waits until it is ready. */
    public static BibleDatabase prepareDatabase() throws InterruptedException {
        BibleDatabase db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.prepareDatabase();
        waitFor(() -> AppState.databaseReady);
        return db;
    }

    /** Runs the main looper, its clock included, until the condition holds or 5 s have passed. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about 5 s. The sleep gives background threads real
        // time, and idleFor moves the looper clock so delayed messages run. It returns quietly on
        // timeout, so callers check the condition again afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
