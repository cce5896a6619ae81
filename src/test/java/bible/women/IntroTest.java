/*
 * Drives the intro screen under Robolectric and records each page's title with the button label.
 * Each run starts the intro with a set of boolean extras and taps its single button until the
 * activity finishes. The test compares those sequences to show which pages the extras and the
 * saved find and state preferences keep or drop. It also checks the screen the intro starts when
 * it ends.
 */
package bible.women;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bible.women.ironstaye.JackalsReward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The intro (JackalsReward): the pages it chooses, its button, and its way home. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Before
    public void setUp() throws Exception {
        // reset must run before prepareDatabase, because it clears the database singleton and the
        // ready flag that prepareDatabase waits on.
        TestApp.reset();
        TestApp.prepareDatabase();
    }

    /** Starts the intro with these extras and taps its button to the end: "title/label" per page. */
    private static List<String> tapThrough(String... booleanExtras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JackalsReward.class);
        for (String extra : booleanExtras) intent.putExtra(extra, true);
        JackalsReward intro = Robolectric.buildActivity(JackalsReward.class, intent).setup().get();
        ViewPager pager = intro.findViewById(R.id.bpresentEnemy);
        PagerAdapter adapter = pager.getAdapter();
        Button next = intro.findViewById(R.id.button);
        List<String> seen = new ArrayList<>();
        // The cap of eight taps ends the loop if the intro never finishes, so the assertion below
        // fails instead of the test hanging.
        while (!intro.isFinishing() && seen.size() < 8) {
            // instantiateItem hands back the fragment the pager already holds for the current
            // position, so its view can be read.
            Fragment page = (Fragment) adapter.instantiateItem(pager, pager.getCurrentItem());
            seen.add(((TextView) page.requireView().findViewById(R.id.intro_title)).getText() + "/" + next.getText());
            next.performClick();
            // Runs the work the click posted, such as the page change or the finish, before the
            // next page is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(intro.isFinishing());
        return seen;
    }

    @Test
    public void pagesFollowThePermissionExtrasAndTheFindAndStateFlagsAndTheLastSaysStart() {
        assertEquals(Arrays.asList("Welcome/Next", "Your location/Next", "Your phone/Next", "Over other apps/Next",
                "Ready/Start"), tapThrough());
        // This is read right after the first run, so it is the activity that run started when the
        // intro finished.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("ushamefZykru"));
        // With the state and overlay extras set, the phone and overlay pages drop out, and the two
        // Is_ extras add the boot and autostart pages in their place.
        assertEquals(Arrays.asList("Welcome/Next", "Your location/Next", "Start on boot/Next", "Autostart/Next",
                "Ready/Start"), tapThrough("Perm_State", "Perm_Overlay", "Is_Chinese", "Is_Xiaomi"));
        // The location and state extras drop those two pages, and Perm_Chinese with Is_Chinese
        // adds no boot or autostart page, so only the overlay page sits between welcome and ready.
        assertEquals(Arrays.asList("Welcome/Next", "Over other apps/Next", "Ready/Start"),
                tapThrough("Perm_Location", "Perm_State", "Is_Chinese", "Perm_Chinese"));

        // With find and state stored as 0, even a run with no extras skips every permission page.
        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0).edit()
                .putInt("find", 0).putInt("state", 0).commit();
        assertEquals(Arrays.asList("Welcome/Next", "Ready/Start"), tapThrough());
    }
}
