/*
 * Exercises the home screen MainActivity, built directly with Robolectric against the prepared
 * sample database and the BiblePreferences store. It covers the three book tabs and the swipes
 * between them, with the saved lastTab and lastBook, and opening a book's chapters and a chapter's
 * verses. It also covers every options menu item and the ones that settings hide, night mode and
 * the exit dialog. The notification permission flow and the run counter with its tool and rate
 * dialogs are tested too. home(from) sets the ushamefZykru origin extra, which decides whether a
 * start counts as a run.
 */
package bible.women;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.AppUtils;

import bible.women.activities.BookActivity;
import bible.women.activities.FavoritesActivity;
import bible.women.activities.HighlightsActivity;
import bible.women.common.SettingsActivity;
import bible.women.ironstaye.PreciouAbout;
import bible.women.ironstaye.PriesNostril;
import bible.women.ironstaye.SpreadZechar;
import bible.women.ironstaye.ThousanBesough;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Home (MainActivity): tabs, books, menu, exit dialog, notification permission, run counting. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Tests seed this store with commit, which writes synchronously, so the values are in place
     * before the activity is built.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // reset returns the context; the store is opened in private mode 0.
        prefs = TestApp.reset().getSharedPreferences("BiblePreferences", 0);
        TestApp.prepareDatabase();
    }

    private static ActivityController<MainActivity> home(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A null from leaves the extra unset, which is treated as an arrival that is not from the
        // launcher.
        if (from != null) intent.putExtra("ushamefZykru", from);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Waits for the grid to hold count books, then for the scroll that selectTab posts. */
    private static void showsBooks(GridView grid, int count, String first) throws InterruptedException {
        TestApp.waitFor(() -> grid.getAdapter().getCount() == count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(count, grid.getAdapter().getCount());
        // Builds the first cell fresh from the adapter and compares its rhqjxfFetter text with the
        // expected first book.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(first, ((TextView) cell.findViewById(R.id.rhqjxfFetter)).getText().toString());
    }

    /**
     * A three-event horizontal drag at y = 300 lasting 40 ms. Dragging 300 to 20 takes the 27-book
     * tab to all 66 books, and 20 to 300 brings the 27 back.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void tabsAndSwipesSwitchTheBooksSaveTheTabAndScrollToTheLastBook() throws InterruptedException {
        // lastBook holds a book _id, not a grid position: 45 shows as selected both among all 66
        // books and in the 27-book tab, where no position 45 exists.
        prefs.edit().putInt("lastBook", 45).commit();
        MainActivity main = home(null).get();
        GridView grid = main.findViewById(R.id.qyieldeReadin);
        TextView title = main.getSupportActionBar().getCustomView().findViewById(R.id.cchaldAdvers);
        assertEquals("Bible for Women", title.getText().toString());

        showsBooks(grid, 66, "Genesis");
        assertEquals(45, grid.getSelectedItemId());
        // kcymbaJiyn lists 39 books from Genesis and is saved as lastTab; the grid opens at its
        // top.
        main.findViewById(R.id.kcymbaJiyn).performClick();
        showsBooks(grid, 39, "Genesis");
        assertEquals("kcymbaJiyn", prefs.getString("lastTab", null));
        assertEquals(0, grid.getFirstVisiblePosition());
        main.findViewById(R.id.jfalselRegion).performClick();
        showsBooks(grid, 27, "Matthew");
        assertEquals(45, grid.getSelectedItemId());
        // The chosen tab's label takes the exahzkDigged colour.
        assertEquals(main.getColor(R.color.exahzkDigged), ((TextView) main.findViewById(R.id.jfalselRegion)).getCurrentTextColor());

        // Discards any start left from set-up, so the null check below sees only starts caused by
        // the swipes.
        started();
        swipe(grid, 300, 20);
        showsBooks(grid, 66, "Genesis");
        assertEquals("bwayanConsent", prefs.getString("lastTab", null));
        swipe(grid, 20, 300);
        showsBooks(grid, 27, "Matthew");
        assertEquals("jfalselRegion", prefs.getString("lastTab", null));
        // A swipe is not taken as a tap on the book under the finger.
        assertNull(started());
        // lastBook is still 45, confirming the swipes opened no book.
        assertEquals(45, prefs.getInt("lastBook", 0));

        // A new home restores the saved 27-book tab and selects book 45 again.
        GridView reopened = home(null).get().findViewById(R.id.qyieldeReadin);
        showsBooks(reopened, 27, "Matthew");
        assertEquals(45, reopened.getSelectedItemId());
    }

    @Test
    public void aBookOpensItsChaptersAndAChapterOpensWithItsVerses() throws InterruptedException {
        GridView grid = home(null).get().findViewById(R.id.qyieldeReadin);
        showsBooks(grid, 66, "Genesis");
        // Position 42 holds book 43, John; the click saves 43 as lastBook and starts BookActivity.
        grid.performItemClick(grid.getAdapter().getView(42, null, grid), 42, grid.getAdapter().getItemId(42));
        assertEquals(43, prefs.getInt("lastBook", 0));
        Intent book = started();
        assertEquals(BookActivity.class.getName(), screen(book));

        BookActivity chapters = Robolectric.buildActivity(BookActivity.class, book).setup().get();
        assertEquals("John", ((TextView) chapters.findViewById(R.id.chapter_title)).getText().toString());
        GridView chapterGrid = chapters.findViewById(R.id.chapter_grid);
        assertEquals(2, chapterGrid.getAdapter().getCount());
        // Position 1 in the chapter grid is chapter 2, passed to PriesNostril as Chap 2 with Book
        // 43.
        chapterGrid.performItemClick(chapterGrid.getAdapter().getView(1, null, chapterGrid), 1, 1);
        Intent chapter = started();
        assertEquals(PriesNostril.class.getName(), screen(chapter));
        assertEquals(43, chapter.getIntExtra("Book", 0));
        assertEquals(2, chapter.getIntExtra("Chap", 0));

        PriesNostril reader = Robolectric.buildActivity(PriesNostril.class, chapter).setup().get();
        ListView verses = reader.findViewById(android.R.id.list);
        // The verse list is filled after set-up; in the sample, John 2 holds 25 verses.
        TestApp.waitFor(() -> verses.getAdapter() != null && verses.getAdapter().getCount() == 25);
        assertEquals(25, verses.getAdapter().getCount());
        assertTrue(text(verses.getAdapter().getView(0, null, verses))
                .contains("And the third day there was a marriage in Cana of Galilee"));
    }

    /**
     * Joins the text of every TextView in the view tree, each followed by '|', so a check can find
     * a verse wherever the row layout places it.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The menu as the activity builds it. */
    private static Menu menu(MainActivity main) {
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, so titles and
        // visibility can be read without an action bar.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.qyieldeReadin)).getMenu();
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    private static Intent pick(MainActivity main, int item) {
        // A fresh menu is built for each pick, so titles and visibility follow the current
        // preferences.
        main.onOptionsItemSelected(menu(main).findItem(item));
        return started();
    }

    @Test
    public void menuItemsOpenTheirScreensAndAddresses() {
        MainActivity main = home("Splash").get();
        // Drops any start home made while a Splash-origin run was set up, so each pick reads only
        // its own start.
        started();
        assertEquals("Random", pick(main, R.id.menu_random).getStringExtra("ushamefZykru"));
        assertEquals(SpreadZechar.class.getName(), screen(pick(main, R.id.menu_notes)));
        assertEquals(HighlightsActivity.class.getName(), screen(pick(main, R.id.menu_high)));
        assertEquals(FavoritesActivity.class.getName(), screen(pick(main, R.id.menu_fav)));
        assertEquals(SettingsActivity.class.getName(), screen(pick(main, R.id.menu_settings)));
        assertEquals(ThousanBesough.class.getName(), screen(pick(main, R.id.menu_ads)));
        // More apps and Rate open market URIs instead of activities; the rate item also sets
        // rateMeNow to 1, which the last test shows stops the rate dialog.
        assertEquals("market://search?q=pub:Bible%20Apps", pick(main, R.id.menu_more).getDataString());
        // The store and video items are told apart by the whoUrl extra, str or vid.
        assertEquals("str", pick(main, R.id.menu_store).getStringExtra("whoUrl"));
        Intent video = pick(main, R.id.menu_video);
        assertEquals(PreciouAbout.class.getName(), screen(video));
        assertEquals("vid", video.getStringExtra("whoUrl"));

        // Share and feedback go through a chooser: the title sits on the outer intent, and the
        // send intent is carried inside EXTRA_INTENT.
        Intent share = pick(main, R.id.menu_share);
        assertEquals("Share the app", share.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Read the Bible every day with this app:\n https://play.google.com/store/apps/details?id=bible.women",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Intent feedback = pick(main, R.id.menu_feedback);
        assertEquals("Send feedback", feedback.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback: bible.women", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals("market://details?id=bible.women", pick(main, R.id.menu_rateus).getDataString());
        assertEquals(1, prefs.getInt("rateMeNow", 0));
    }

    @Test
    public void storeAndVideoFollowTheirSettings() {
        // Both items show while enabled_str and enabled_vid are unset; setting either to false
        // hides only its own item.
        prefs.edit().putBoolean("enabled_str", false).commit();
        MainActivity main = home(null).get();
        Menu menu = menu(main);
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());
        prefs.edit().putBoolean("enabled_vid", false).putBoolean("enabled_str", true).commit();
        menu = menu(main);
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());
    }

    @Test
    public void nightModeFlipsModTypeRecreatesHomeAndRetitlesItsItem() {
        // After recreation, controller.get() returns the new instance, which is how the test tells
        // the recreated home from the destroyed one.
        ActivityController<MainActivity> controller = home(null);
        MainActivity day = controller.get();
        assertEquals("Night mode", menu(day).findItem(R.id.menu_night).getTitle().toString());

        day.onOptionsItemSelected(menu(day).findItem(R.id.menu_night));
        shadowOf(Looper.getMainLooper()).idle();
        // modType 2 goes with the title Day mode and 1 with Night mode, so the item always names
        // the mode it would switch to.
        assertEquals(2, prefs.getInt("modType", 0));
        MainActivity night = controller.get();
        assertTrue(day.isDestroyed() && night != day);
        assertEquals("Day mode", menu(night).findItem(R.id.menu_night).getTitle().toString());

        night.onOptionsItemSelected(menu(night).findItem(R.id.menu_night));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals("Night mode", menu(controller.get()).findItem(R.id.menu_night).getTitle().toString());
    }

    @Test
    public void backAsksBeforeLeavingNoAndCloseStayYesAndMoreLeave() {
        // Each button gets a fresh home, since yes and more finish the one they close.
        for (int button : new int[] {R.id.no, R.id.aknowlePlayi, R.id.yes, R.id.more}) {
            MainActivity main = home(null).get();
            started();
            main.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            exit.findViewById(button).performClick();
            assertFalse(exit.isShowing());
            boolean leaves = button == R.id.yes || button == R.id.more;
            assertEquals(leaves, main.isFinishing());
            // Only more starts anything; for the other buttons started() gives null.
            Intent more = started();
            assertEquals(button == R.id.more ? "market://search?q=pub:Bible%20Apps" : null,
                    more == null ? null : more.getDataString());
        }
    }

    @Test
    public void notificationPermissionIsAskedThroughTheRationaleDialogAndItsResultHandedBack() {
        String permission = "android.permission.POST_NOTIFICATIONS";
        // With a rationale required, home first shows its own fcorrecEgypt dialog and requests
        // nothing until its positive button is pressed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(permission, true);
        MainActivity main = home(null).get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.fcorrecEgypt),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(main).getLastRequestedPermission());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 20 is handed back with a denial to run the result path.
        assertEquals(20, request.requestCode);
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        main.onRequestPermissionsResult(20, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        // Once granted it is never asked again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        MainActivity again = home(null).get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    /**
     * Returns null when no dialog has been shown or the latest one is closed, so asserts can check
     * that no prompt is up.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void runsFromTheLauncherAreCountedAndOfferTheToolAndRateDialogs() {
        // Splash counts as a run: numRun goes to 1 and the eight-entry dailyVerse is stored, with
        // no dialog on the first run.
        home("Splash");
        assertEquals(1, prefs.getInt("numRun", 0));
        assertEquals(8, AppUtils.INSTANCE.loadStringList(RuntimeEnvironment.getApplication(), "dailyVerse").size());
        assertNull(dialogMessage());

        // IntroActivity also counts. Run 2 shows the tool_message dialog, and accepting it sets
        // rateMeTool to 1 and opens the market search.
        home("IntroActivity");
        assertEquals(2, prefs.getInt("numRun", 0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tool_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("rateMeTool", 0));
        assertEquals("market://search?q=pub:Bible%20Apps", started().getDataString());

        // Run 3 offers the rate dialog.
        home("Splash");
        assertEquals(3, prefs.getInt("numRun", 0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_message), dialogMessage());
    }

    @Test
    public void otherArrivalsAreNotCountedAndFollowedDialogsAndTodaysTasksAreNotRepeated() {
        // Main and a missing origin are not launcher arrivals, so numRun stays 0 and no dailyVerse
        // is written.
        home("Main");
        home(null);
        assertEquals(0, prefs.getInt("numRun", 0));
        assertEquals("", prefs.getString("dailyVerse", ""));

        home("Splash");
        String daily = prefs.getString("dailyVerse", "");
        // With dailyVerse overwritten by [] and run 1 and rateMeTool already set, the next Splash
        // run still counts to 2. It leaves [] in place and shows no tool dialog.
        prefs.edit().putString("dailyVerse", "[]").putInt("numRun", 1).putInt("rateMeTool", 1).commit();
        home("Splash");
        assertEquals(2, prefs.getInt("numRun", 0));
        assertEquals("[]", prefs.getString("dailyVerse", ""));
        assertNull(dialogMessage());
        // With rateMeNow 1, run 3 offers no rate dialog either.
        prefs.edit().putInt("rateMeNow", 1).commit();
        home("Splash");
        assertEquals(3, prefs.getInt("numRun", 0));
        assertNull(dialogMessage());
        // The first Splash run did store a verse, so the [] left unchanged above comes from
        // today's task not being repeated, not from no verse being chosen.
        assertFalse(daily.isEmpty());
    }
}
