/*
 * Checks under Robolectric that the settings screen's defaults and choices reach the rest of the
 * app. One test starts the home activity, reads the default shared preferences it leaves behind,
 * and then closes a settings screen through its home menu item. The other sets two list
 * preferences on the settings fragment. It then follows their effect into the alarm manager's next
 * scheduled alarm and into the speech engine that a chapter screen creates. Each test runs after
 * TestApp.reset and TestApp.prepareDatabase in setUp.
 */
package bible.women.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.Window;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Locale;

import bible.women.MainActivity;
import bible.women.R;
import bible.women.TestApp;
import bible.women.ironstaye.PriesNostril;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestApp.reset();
        TestApp.prepareDatabase();
    }

    /**
     * Builds the intent for chapter 2 of book 1, with a chapter count of 2 and the name "Genesis".
     * The spoken header checked later, "Genesis 2", is BookName followed by Chap.
     */
    private Intent chapter() {
        return new Intent(app, PriesNostril.class).putExtra("Book", 1).putExtra("Chap", 2)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Genesis").putExtra("ushamefZykru", "Book");
    }

    @Test
    public void homeAppliesTheDefaultsAndTheUpArrowClosesSettings() {
        // setup() drives create, start and resume. The test never writes "08:00" or "en" itself,
        // so those values must come from starting the home screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("08:00", settings.getString("verTime", null));
        assertEquals("en", settings.getString("pref_audio_lang", null));
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The home id arrives as an options-panel menu selection, the same path the toolbar's up
        // arrow takes; isFinishing then shows the screen closed itself.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVoiceLanguageAndReminderTimeChosenInSettingsAreTheOnesUsed() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings fragment is looked up in the activity's content container, so
        // findPreference reaches the preferences as they are shown.
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference language = fragment.findPreference("pref_audio_lang");
        // The values are written straight onto the preferences, with no dialog shown.
        language.setValue("es");
        ((ListPreference) fragment.findPreference("verTime")).setValue("20:00");
        // Only the hour of the soonest alarm is checked, because the day depends on when the test
        // runs: 20:00 gives HOUR_OF_DAY 20 whether the alarm falls today or tomorrow.
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));

        PriesNostril reading = Robolectric.buildActivity(PriesNostril.class, chapter()).setup().get();
        reading.findViewById(R.id.sound).performClick();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The listener is invoked by hand with SUCCESS, so the language and first utterance below
        // reflect what the screen does once the engine reports ready.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("es"), shadowOf(engine).getCurrentLanguage());
        // The first spoken text is the header, BookName plus Chap from the intent built in
        // chapter().
        assertEquals("Genesis 2", shadowOf(engine).getSpokenTextList().get(0));
    }
}
