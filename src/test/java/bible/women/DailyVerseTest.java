/*
 * Follows the day's verse from start-up to the screen. Starting home through the launcher stores
 * an eight-entry dailyVerse list, marks that verse as sent in the bless table and schedules one
 * daily reminder alarm. The Daily menu item on home and on the chapter screen PriesNostril then
 * opens that verse in VerseActivity. Firing the reminder posts a notification whose tap goes back
 * through the launcher, and home uses ExtraData to forward to the requested screen. The last test
 * drives that dispatch for every screen a notification can ask for.
 */
package bible.women;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import app.data.AppUtils;
import bible.women.activities.FavoritesActivity;
import bible.women.common.SettingsActivity;
import bible.women.ironstaye.DecreasLioness;
import bible.women.ironstaye.PriesNostril;
import bible.women.ironstaye.SpreadZechar;
import bible.women.verse.VerseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

/** The day's verse: chosen at start-up, opened from the menu, and from the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {
    private Application app;
    /**
     * AppUtils is reached through its INSTANCE field; it provides the preference lists, the
     * start-up check and reminder scheduling used here.
     */
    private final AppUtils utils = AppUtils.INSTANCE;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = (Application) TestApp.reset();
        // Marks the intro as done, so launches in these tests are expected to reach MainActivity,
        // which launchHome asserts.
        utils.getPreferences(app).edit().putBoolean("IntroActivityCompleted", true).apply();
    }

    private Intent nextStarted() {
        // Removes and returns one recorded activity start, or null when none is left; tests also
        // call it just to discard a start they do not check.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the app from its launcher with this intent and opens the home screen it goes to. */
    private MainActivity launchHome(Intent intent) throws InterruptedException {
        Robolectric.buildActivity(DecreasLioness.class, intent).setup();
        TestApp.waitFor(() -> AppState.databaseReady);
        // The launcher hands off to home after its preparation; 200 ms of looper time lets that
        // hand-off run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    /**
     * Binds args to the ? placeholders and returns column 0 of the first row, or null when no row
     * matches; try-with-resources closes the cursor either way.
     */
    private static String query(SQLiteDatabase bible, String sql, String... args) {
        try (Cursor c = bible.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Asserts that exactly one alarm is scheduled, that it repeats daily and that it fires at
     * hour:minute local time within the next day, then returns it for firing. The times are
     * compared without zero padding, so 8:00 is checked as "8:0".
     */
    private ShadowAlarmManager.ScheduledAlarm reminderAt(int hour, int minute) {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // Requiring ahead > 0 means that a time already past today must have been moved to the
        // same time tomorrow.
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
        return alarm;
    }

    @Test
    public void startupStoresTheDaysVerseWhichTheDailyItemsOpen() throws Exception {
        // An empty intent is a plain launcher start carrying no notification request.
        MainActivity home = launchHome(new Intent());

        ArrayList<String> daily = utils.loadStringList(app, "dailyVerse");
        assertEquals(8, daily.size());
        try (SQLiteDatabase bible = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            // As these queries read it, the list holds [0] the book's chapter count, [1] verse
            // text, [2] book id, [3] book name, [4] verse and [5] chapter.
            String book = daily.get(2), chapter = daily.get(5), verse = daily.get(4);
            // sent = 1 shows that start-up drew the verse from bless and counted it as given.
            assertEquals("1", query(bible, "SELECT sent FROM bless WHERE book = ? AND chapter = ? AND verse = ?", book, chapter, verse));
            assertEquals(daily.get(1), query(bible, "SELECT texto FROM versiculos WHERE libro = ? AND capitulo = ? AND numero = ?", book, chapter, verse));
            assertEquals(daily.get(3), query(bible, "SELECT nombre FROM libros WHERE _id = ?", book));
            assertEquals(daily.get(0), query(bible, "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = ?", book));
        }
        // No reminder time has been set in this test, so start-up scheduled the reminder for 8:00.
        reminderAt(8, 0);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        Intent opened = nextStarted();
        assertEquals(VerseActivity.class.getName(), opened.getComponent().getClassName());
        // Opened from home, the verse screen is told its origin through ushamefZykru as Main.
        assertEquals("Main", opened.getStringExtra("ushamefZykru"));
        VerseActivity screen = Robolectric.buildActivity(VerseActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = screen.findViewById(R.id.cdvwqeLiones);
        TextView text = screen.findViewById(R.id.tmovedZedeki);
        // The title is book name, then chapter:verse; for the entries John, 4, 1 used below it
        // would read John 1:4. The text is shown wrapped in double quotes.
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), title.getText().toString());
        assertEquals("\"" + daily.get(1) + "\"", text.getText().toString());
        // Out of random mode the button only changes the background; the verse stays.
        assertEquals(app.getString(R.string.amobtnTrans), ((TextView) screen.findViewById(R.id.imoabitSudden)).getText());
        screen.findViewById(R.id.rplayForefa).performClick();
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), title.getText().toString());

        // The chapter screen's Daily item opens the same verse.
        Intent chapter = new Intent(app, PriesNostril.class).putExtra("Book", 1).putExtra("Chap", 1).putExtra("Ver", 1)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Genesis");
        Robolectric.buildActivity(PriesNostril.class, chapter).setup().get()
                .onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        opened = nextStarted();
        assertEquals(VerseActivity.class.getName(), opened.getComponent().getClassName());
        // The chapter screen passes the stored verse's text on as v_text.
        assertEquals(daily.get(1), opened.getStringExtra("v_text"));

        // With no stored verse the Daily item opens a random one.
        utils.getPreferences(app).edit().remove("dailyVerse").apply();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        opened = nextStarted();
        assertEquals(VerseActivity.class.getName(), opened.getComponent().getClassName());
        // With no stored verse, Random becomes the origin marker.
        assertEquals("Random", opened.getStringExtra("ushamefZykru"));
    }

    @Test
    public void theReminderPostsTheVerseAndItsTapOpensItThroughTheLauncher() throws Exception {
        launchHome(new Intent());
        // Discards one pending start, if any, so the tap launch later reads the launcher's own
        // hand-off.
        nextStarted();
        // The reminder time is a settings value kept in the default shared preferences, separate
        // from AppUtils.getPreferences. Rescheduling replaces the 8:00 alarm, since reminderAt
        // still finds exactly one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "20:30").apply();
        utils.scheduleDailyReminder(app);
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAt(20, 30);

        // On a day the app has not been opened yet, the reminder chooses that day's verse first.
        utils.saveStringList(app, "dailyVerse", new ArrayList<>(Arrays.asList("2", "Yesterday", "43", "John", "4", "1", "", "0")));
        utils.getPreferences(app).edit().remove("startupDay").apply();
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> daily = utils.loadStringList(app, "dailyVerse");
        // After the alarm, shouldRunStartup is false, showing that the reminder did the day's
        // start-up work itself; dailyVerse is read back only after firing.
        assertFalse(utils.shouldRunStartup(app));
        // 3010 is the id the reminder posts under; its small icon and text are checked against the
        // verse just chosen.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3010);
        assertEquals(R.drawable.people_garment, posted.getSmallIcon().getResId());
        assertEquals(daily.get(1), posted.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        // getSavedIntent recovers the intent wrapped in the PendingIntent; the tap targets the
        // launcher, not the verse screen.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DecreasLioness.class.getName(), tap.getComponent().getClassName());
        // Home forwards the tapped reminder to the verse screen with origin Daily and the stored
        // text, then resets ExtraData to empty so a later start does not repeat it.
        launchHome(tap);
        Intent opened = nextStarted();
        assertEquals(VerseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Daily", opened.getStringExtra("ushamefZykru"));
        assertEquals(daily.get(1), opened.getStringExtra("v_text"));
        assertEquals("", utils.getPreferences(app).getString("ExtraData", null));

        VerseActivity screen = Robolectric.buildActivity(VerseActivity.class, opened).setup().get();
        // AppState.openedFromDaily is a static flag set when the Daily verse screen is created;
        // pressing back finishes the screen and clears the flag.
        assertTrue(AppState.openedFromDaily);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(AppState.openedFromDaily);
    }

    @Test
    public void homeDispatchesEachScreenANotificationAsksFor() throws Exception {
        // Only the database is prepared, and no launcher runs, so each home below is built
        // directly with no extras.
        TestApp.prepareDatabase();
        // rememberVerse follows the first six dailyVerse positions: book 43 at [2], verse 4 at
        // [4], chapter 1 at [5]. The Remember case checks these as Book 43, Chap 1, Ver 4.
        utils.saveStringList(app, "rememberVerse", new ArrayList<>(Arrays.asList("2", "", "43", "John", "4", "1")));
        // Each pair maps an ExtraData value to the screen that home must open for it.
        Object[][] cases = {{"Random", VerseActivity.class}, {"Remember", PriesNostril.class},
                {"Settings", SettingsActivity.class}, {"Favorites", FavoritesActivity.class}, {"Notes", SpreadZechar.class}};
        for (Object[] c : cases) {
            // Home reads ExtraData while it is being created, starts the matching screen and
            // resets the value to empty.
            utils.getPreferences(app).edit().putString("ExtraData", (String) c[0]).apply();
            // A fresh home is needed for each case because the dispatch happens during set-up.
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent opened = nextStarted();
            assertEquals(((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
            assertEquals("", utils.getPreferences(app).getString("ExtraData", null));
            if (c[0].equals("Remember")) {
                assertEquals(43, opened.getIntExtra("Book", 0));
                assertEquals(1, opened.getIntExtra("Chap", 0));
                assertEquals(4, opened.getIntExtra("Ver", 0));
            }
        }
    }
}
