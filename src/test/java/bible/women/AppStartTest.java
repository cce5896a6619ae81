/*
 * Drives a cold start through the launcher activity DecreasLioness and checks where it sends the
 * user. On a new install it goes to the intro JackalsReward. After the intro has been paged to its
 * end, the next start goes to MainActivity with the book grid filled. launch() is the shared step:
 * it waits for the launcher's database preparation, lets the main looper run, then reads the next
 * started activity. The screens reached are printed.
 */
package bible.women;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import bible.women.ironstaye.DecreasLioness;
import bible.women.ironstaye.JackalsReward;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher as a person would and prints the screens it reaches:
 * `mvn -B -q test -Dtest=AppStartTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApp.reset();
    }

    static Intent launch() throws InterruptedException {
        // Clearing the flag first makes the wait below depend on this start's preparation, not on
        // one left over from an earlier launch.
        AppState.databaseReady = false;
        Robolectric.buildActivity(DecreasLioness.class).setup();
        TestApp.waitFor(() -> AppState.databaseReady);
        // Idling 200 ms of main-looper time lets any delayed hand-off from the launcher run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Robolectric returns null here if the launcher started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startOpensTheIntroUntilItIsCompletedThenHomeWithTheBooks() throws InterruptedException {
        Intent first = launch();
        assertEquals(JackalsReward.class.getName(), first.getComponent().getClassName());
        System.out.println("Start on a new install: " + first.getComponent().getShortClassName());

        JackalsReward intro = Robolectric.buildActivity(JackalsReward.class, first).setup().get();
        ViewPager pager = intro.findViewById(R.id.bpresentEnemy);
        Button next = intro.findViewById(R.id.button);
        // Each click moves the pager on, and the intro finishes itself after the last page; the
        // assert below proves the finish came on the final page and not earlier.
        while (!intro.isFinishing()) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());

        // The same launcher now picks home, so finishing the intro is what changes its target.
        Intent home = launch();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The launcher marks its hand-off by setting the ushamefZykru extra to Splash.
        assertEquals("Splash", home.getStringExtra("ushamefZykru"));
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        GridView grid = main.findViewById(R.id.qyieldeReadin);
        // The grid's adapter is filled after setup returns, so the test polls until it has rows.
        TestApp.waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(66, grid.getAdapter().getCount());

        StringBuilder books = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh cell for each position; rhqjxfFetter
            // is the view holding the book name.
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            books.append(i == 0 ? "" : ", ").append(((TextView) cell.findViewById(R.id.rhqjxfFetter)).getText());
        }
        assertTrue(books.toString().startsWith("Genesis, Exodus"));
        System.out.println("Next start: " + home.getComponent().getShortClassName() + ", title \""
                + main.getString(R.string.sgodInstrum) + "\", books: " + books);
    }
}
