/*
 * The activity only hosts SettingsFragment in android.R.id.content. The fragment inflates
 * R.xml.pref and, while it is resumed, listens to the shared preferences its preference manager
 * writes.
 */
package bible.women.common;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import app.data.AppUtils;
import bible.women.BaseActivity;
import bible.women.R;

/** The settings of R.xml.pref, kept in the default preferences that the screens read. */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tracker.logScreen(this, "Settings");
        // On recreation the fragment manager restores the fragment itself; adding another here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /** A new daily verse time moves the reminder to it. */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered in onResume and removed in onPause, so changes are acted on only while
            // the screen is in front, and the listener is never left attached after it leaves.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Every other key is stored without further action; only the daily verse time
            // reschedules the reminder.
            if ("verTime".equals(key)) {
                AppUtils.INSTANCE.scheduleDailyReminder(requireContext());
            }
        }
    }
}
