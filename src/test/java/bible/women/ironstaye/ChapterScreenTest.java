/*
 * Drives the chapter screen over the sample database under Robolectric, at a fixed 360x640dp
 * screen. Helpers open a chapter intent and wait until the ListView has child rows. They reach a
 * verse's row and VerseAdapter.ViewHolder by adapter position, and they drive the long-press menu,
 * the tap sheet and the action-bar menu. They read results back from the clipboard, the queue of
 * started activities, the AppUtils preferences and the bible.db file itself. Because switches
 * rebuild the list and rows are rebound, tests fetch rows again through holder after each shown or
 * await instead of keeping old views.
 */
package bible.women.ironstaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import adapter.VerseAdapter;
import app.data.AppUtils;
import app.data.BibleDatabase;
import bible.women.AppState;
import bible.women.MainActivity;
import bible.women.R;
import bible.women.TestApp;
import bible.women.activities.FavoritesActivity;
import bible.women.activities.HighlightsActivity;
import bible.women.common.SettingsActivity;
import bible.women.verse.VerseActivity;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The chapter screen (PriesNostril) over the sample database, as a reader uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChapterScreenTest {
    private Context app;
    /**
     * Holds the AppUtils preferences, where the display switches, the last-read chapter keys and
     * the font size are checked.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = TestApp.reset();
        TestApp.prepareDatabase();
        prefs = AppUtils.INSTANCE.getPreferences(app);
    }

    /** Opens a chapter with the intent AppUtils.openChapter builds, once its verses are shown. */
    private static ActivityController<PriesNostril> open(int book, int chapter, int verse, int chapters, String name,
                                                         int daily) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriesNostril.class)
                .putExtra("Book", book).putExtra("Chap", chapter).putExtra("Ver", verse)
                .putExtra("ChapQuant", chapters).putExtra("BookName", name).putExtra("Daily", daily)
                .putExtra("ushamefZykru", "Chapters");
        // The verses may appear only after setup returns, so callers get the controller once rows
        // exist.
        ActivityController<PriesNostril> controller = Robolectric.buildActivity(PriesNostril.class, intent).setup();
        shown(controller.get());
        return controller;
    }

    /** Waits until the verses are shown (again, once a switch rebuilt the list). */
    private static void shown(Activity a) throws InterruptedException {
        // Child count stays 0 until the list lays out its rows, which makes it the signal that
        // verses are on screen.
        await(() -> list(a).getChildCount() > 0);
    }

    private static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    private static View row(Activity a, int position) {
        // ListView children cover only visible rows, so the child index is the adapter position
        // minus the first visible position; for example, position 2 with first visible 0 gives
        // child 2. A row scrolled off screen gives null.
        return list(a).getChildAt(position - list(a).getFirstVisiblePosition());
    }

    private static VerseAdapter.ViewHolder holder(Activity a, int position) {
        return (VerseAdapter.ViewHolder) row(a, position).getTag();
    }

    private static int background(View v) {
        // Requires the row background to be a ColorDrawable; any other drawable fails the test
        // with a ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** Waits until the condition holds, and fails if it never does. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        TestApp.waitFor(condition);
        // The assertion turns a wait that gave up into a failure.
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started() {
        // Each call removes the oldest recorded start, so every action must be read exactly once.
        // Null means nothing was started, which the edge-of-Bible checks rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent shared(Intent chooser) {
        // Share actions send a chooser; the real send intent sits inside it under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String clip() {
        // Reads the first item of the primary clip, so it throws if nothing was ever copied.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /** A verse's column as the database holds it. */
    private long stored(String column, long id) {
        // A separate read-only connection, closed by try-with-resources, shows what was written to
        // the file rather than what the adapter displays. longForQuery takes the first column of
        // the first row and throws when no row has that id.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.longForQuery(db, "SELECT " + column + " FROM versiculos WHERE _id = " + id, null);
        }
    }

    /** The first view in a tree that passes the test, or null. */
    private static View find(View v, Predicate<View> test) {
        // The loop stops as soon as v itself passes. Otherwise it searches children in order,
        // depth first, so a match inside an earlier child wins over a later sibling.
        for (int i = 0; !test.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return test.test(v) ? v : null;
    }

    /** Whether a text (a Snackbar's) is on the screen. */
    private static boolean shows(Activity a, int text) {
        // Searching from the decor view also reaches Snackbars attached to the window.
        // contentEquals compares against the TextView's CharSequence, so styled text still
        // matches.
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView
                && a.getString(text).contentEquals(((TextView) v).getText())) != null;
    }

    /** Long-presses a verse and picks a context menu item by its title; returns the titles. */
    private static String contextMenu(Activity a, int position, String pick) {
        return contextMenu(a, position, pick, () -> { });
    }

    /** The same, with something that happens while the menu is open. */
    private static String contextMenu(Activity a, int position, String pick, Runnable meanwhile) {
        // The context menu shows as an AlertDialog. The meanwhile action runs between two idles,
        // so its effect lands while that dialog is open.
        a.openContextMenu(row(a, position));
        idle();
        meanwhile.run();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        StringBuilder titles = new StringBuilder();
        // Every title is collected, each followed by ';', while only the one equal to pick is
        // clicked. A null pick matches nothing and just lists the titles, and "X;" checks match
        // whole titles.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            String title = menu.getListView().getItemAtPosition(i).toString();
            titles.append(title).append(';');
            if (title.equals(pick)) {
                menu.getListView().performItemClick(null, i, 0);
            }
        }
        menu.dismiss();
        idle();
        return titles.toString();
    }

    /** Taps a verse; returns the latest dialog (the colour sheet for an unmarked verse). */
    private static Dialog tap(Activity a, int position) {
        ListView list = list(a);
        // Passes the row view and its adapter id, as a real tap would. The dialog returned is just
        // the latest one, which can be an earlier dialog when the tap opens none.
        list.performItemClick(row(a, position), position, list.getAdapter().getItemId(position));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The options menu as the action bar holds it. */
    private static Menu menu(Activity a) {
        a.openOptionsMenu();
        idle();
        // Opening the menu lays out the action bar's ActionMenuView. Its Menu stays usable after
        // closing, so items can be invoked later with performIdentifierAction, and their titles
        // re-read.
        Menu menu = ((ActionMenuView) find(a.getWindow().getDecorView(), v -> v instanceof ActionMenuView)).getMenu();
        a.closeOptionsMenu();
        idle();
        return menu;
    }

    @Test
    public void readingShowsTheChapterAndItsSwitchesToggleAndAreSaved() throws Exception {
        // Genesis 1 of a two-chapter Genesis has 31 verses. Verse 1 carries a subheading and a
        // comment, and verse 2 carries neither.
        PriesNostril a = open(1, 1, 0, 2, "Genesis", 0).get();
        assertEquals("Genesis 1", text(a.getSupportActionBar().getCustomView().findViewById(R.id.cchaldAdvers)));
        assertEquals(31, list(a).getAdapter().getCount());
        VerseAdapter.ViewHolder first = holder(a, 0);
        assertEquals("1", text(first.verseNumber));
        assertTrue(text(first.verseText).startsWith("In the beginning God created"));
        assertTrue(first.subheading.isShown() && first.comment.isShown());
        assertEquals("The Creation", text(first.subheading));
        assertTrue(text(first.comment).startsWith("Creation. God is the maker"));
        assertEquals("2", text(holder(a, 1).verseNumber));
        assertFalse(holder(a, 1).subheading.isShown() || holder(a, 1).comment.isShown());

        // The bar's buttons.
        a.findViewById(R.id.comments).performClick();
        shown(a);
        assertEquals(View.GONE, holder(a, 0).comment.getVisibility());
        assertFalse(prefs.getBoolean("showComments", true));
        // With no notes yet, the notes button only shows a Snackbar and writes no showNotes key.
        a.findViewById(R.id.notes).performClick();
        idle();
        assertTrue(shows(a, R.string.scausetMicaia));
        assertFalse(prefs.contains("showNotes"));
        // Hidden numbers become INVISIBLE rather than GONE, and the choice is stored as false.
        a.findViewById(R.id.numbers).performClick();
        shown(a);
        assertEquals(View.INVISIBLE, holder(a, 0).verseNumber.getVisibility());
        assertFalse(prefs.getBoolean("showNumbers", true));

        // The menu's items, whose titles follow.
        Menu menu = menu(a);
        assertEquals(a.getString(R.string.useekinWhatso), menu.findItem(R.id.comen).getTitle().toString());
        // The menu's numbers item flips the switch back on. Its title changes to the other string,
        // and showNumbers becomes true.
        menu.performIdentifierAction(R.id.numbers, 0);
        shown(a);
        assertEquals(View.VISIBLE, holder(a, 0).verseNumber.getVisibility());
        assertEquals(a.getString(R.string.ureturBurnt), menu.findItem(R.id.numbers).getTitle().toString());
        assertTrue(prefs.getBoolean("showNumbers", false));

        // The saved choice holds on the next chapter opened.
        PriesNostril next = open(1, 2, 0, 2, "Genesis", 0).get();
        assertEquals("The Seventh Day", text(holder(next, 0).subheading));
        assertEquals(View.GONE, holder(next, 0).comment.getVisibility());
    }

    @Test
    public void tappingAVerseMarksItWithTheChosenColourAndTappingItAgainClearsIt() throws Exception {
        PriesNostril a = open(1, 1, 0, 2, "Genesis", 0).get();
        // Adapter item ids are the verses' _id values, which stored() looks up.
        long id = list(a).getAdapter().getItemId(1);
        int pink = ContextCompat.getColor(a, R.color.iwrittDreams);
        int plain = ContextCompat.getColor(a, R.color.yheshbonPiece);

        // Pink is stored as mark 3, and the row turns pink only once it is rebound, hence the
        // await.
        tap(a, 1).findViewById(R.id.pink).performClick();
        idle();
        assertTrue(shows(a, R.string.oomyvnCallet));
        assertEquals(3, stored("mark", id));
        await(() -> background(row(a, 1)) == pink);

        // Tapping a verse that is already marked clears it straight away with a Snackbar and opens
        // no colour sheet.
        tap(a, 1);
        assertTrue(shows(a, R.string.umoneyDamas));
        assertEquals(0, stored("mark", id));
        await(() -> background(row(a, 1)) == plain);

        // The same through the context menu's Mark item.
        contextMenu(a, 2, a.getString(R.string.bbeloveRiblah));
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        idle();
        long id2 = list(a).getAdapter().getItemId(2);
        assertEquals(2, stored("mark", id2));
        int blue = ContextCompat.getColor(a, R.color.xfiftietShealt);
        await(() -> background(row(a, 2)) == blue);
        // On a marked verse the menu offers a clearing item instead, which sets mark back to 0.
        contextMenu(a, 2, a.getString(R.string.vlackinPlaces));
        assertEquals(0, stored("mark", id2));

        // Mark clears the verse pressed, though the rows are bound again while the menu is open.
        BibleDatabase.getInstance(app).toggleHighlight(String.valueOf(id), 3);
        PriesNostril again = open(1, 1, 0, 2, "Genesis", 0).get();
        contextMenu(again, 1, a.getString(R.string.vlackinPlaces),
                ((VerseAdapter) list(again).getAdapter())::notifyDataSetChanged);
        assertEquals(0, stored("mark", id));
    }

    @Test
    public void favouriteAndNoteFromTheContextMenuAndTheSheet() throws Exception {
        ActivityController<PriesNostril> controller = open(1, 1, 0, 2, "Genesis", 0);
        PriesNostril a = controller.get();
        long id = list(a).getAdapter().getItemId(0);

        // Adding a favourite stores 1 in the verse's bis column and shows a Snackbar.
        contextMenu(a, 0, a.getString(R.string.bw_add_favorite));
        assertTrue(shows(a, R.string.cexpectaGraven));
        assertEquals(1, stored("bis", id));
        // Once the verse is a favourite, the menu's first title becomes the other string, and the
        // sheet's favourites button sets bis back to 0.
        assertTrue(contextMenu(a, 0, null).startsWith(a.getString(R.string.qchronDistinc) + ";"));
        tap(a, 0).findViewById(R.id.txt_favorites).performClick();
        idle();
        assertEquals(0, stored("bis", id));

        contextMenu(a, 0, a.getString(R.string.bw_add_note));
        Dialog note = ShadowDialog.getLatestDialog();
        // The note dialog is titled with the verse reference, book, chapter:verse.
        assertEquals("Genesis 1:1", text(note.findViewById(R.id.note_reference)));
        ((TextView) note.findViewById(R.id.note_text)).setText("Light before the sun");
        note.findViewById(R.id.note_save).performClick();
        // Saving starts the chapter screen again for the same chapter, with ushamefZykru as the
        // int 1. Delivering it through newIntent reuses the open activity.
        Intent back = started();
        assertEquals("Genesis 1 1", chapter(back));
        assertEquals(1, back.getIntExtra("ushamefZykru", 0));
        controller.newIntent(back);
        await(() -> "Light before the sun".equals(text(holder(a, 0).note)) && holder(a, 0).note.isShown());
        // Advancing 300 ms lets delayed main-looper work run before the saved-note Snackbar is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(shows(a, R.string.zgileadPrais));

        // With a note the menu offers to edit and to copy it (item 7777).
        String titles = contextMenu(a, 0, a.getString(R.string.tloavePrivi));
        // With a note present, the menu lists an edit entry, and its copy item puts the note text
        // on the clipboard.
        assertTrue(titles.contains(a.getString(R.string.fsardiusLightth) + ";"));
        assertEquals("Light before the sun", clip());
        // Now the notes switch works.
        a.findViewById(R.id.notes).performClick();
        shown(a);
        assertFalse(prefs.getBoolean("showNotes", true));
        assertEquals(View.GONE, holder(a, 0).note.getVisibility());

        // The sheet's Note opens the dialog on the verse tapped.
        tap(a, 1).findViewById(R.id.txt_note).performClick();
        assertEquals("Genesis 1:2", text(ShadowDialog.getLatestDialog().findViewById(R.id.note_reference)));
    }

    @Test
    public void copyAndShareFromTheContextMenuAndTheSheet() throws Exception {
        PriesNostril a = open(1, 1, 0, 2, "Genesis", 0).get();
        String verse = text(holder(a, 0).verseText);
        // The share text is the quoted verse and its reference, then a blank line and a line with
        // the app's name and store link.
        String quote = "\"" + verse + "\" Genesis 1:1";
        String shareText = quote + "\n\nBible for Women: https://play.google.com/store/apps/details?id=bible.women";

        // Copy puts the whole share text on the clipboard, and with no such package installed the
        // package-specific share item is absent.
        String titles = contextMenu(a, 0, a.getString(R.string.bw_menu_copy));
        assertEquals(shareText, clip());
        assertFalse(titles.contains(a.getString(R.string.bw_menu_share_whatsapp)));
        contextMenu(a, 0, a.getString(R.string.bw_menu_copy_comment));
        assertTrue(clip().startsWith("Creation. God is the maker"));
        // Copy comment is offered only on verses with a comment; verse 2 has none.
        assertFalse(contextMenu(a, 1, null).contains(a.getString(R.string.bw_menu_copy_comment)));
        contextMenu(a, 0, a.getString(R.string.bw_share));
        // Share goes through a chooser whose inner intent carries the text and a subject string.
        Intent share = shared(started());
        assertEquals(shareText, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(a.getString(R.string.lpinsAbide), share.getStringExtra(Intent.EXTRA_SUBJECT));
        contextMenu(a, 0, a.getString(R.string.bw_menu_share_facebook));
        assertTrue(shared(started()).getStringExtra(Intent.EXTRA_TEXT).startsWith(quote));
        // Share as image starts VerseActivity with the verse number and text as extras.
        contextMenu(a, 0, a.getString(R.string.bw_menu_share_image));
        Intent image = started();
        assertEquals(VerseActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(1, image.getIntExtra("v_number", 0));
        assertEquals(verse, image.getStringExtra("v_text"));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package with that name makes its menu item appear. The share intent targets
        // that package, with the reference wrapped in asterisks on the first line and the verse
        // after it.
        shadowOf(a.getPackageManager()).installPackage(whatsApp);
        contextMenu(a, 0, a.getString(R.string.bw_menu_share_whatsapp));
        Intent wa = started();
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*\n" + verse));

        // The sheet copies the verse, shares it and opens it as an image.
        String second = text(holder(a, 1).verseText);
        // The sheet's copy puts only the verse text on the clipboard, unlike the menu's copy.
        tap(a, 1).findViewById(R.id.txt_copy).performClick();
        assertEquals(second, clip());
        tap(a, 1).findViewById(R.id.aanguiCasting).performClick();
        assertTrue(shared(started()).getStringExtra(Intent.EXTRA_TEXT).startsWith("\"" + second + "\" Genesis 1:2"));
        tap(a, 1).findViewById(R.id.txt_img).performClick();
        assertEquals(2, started().getIntExtra("v_number", 0));
    }

    @Test
    public void nextAndPreviousCrossBooksAndStopAtTheBiblesEnds() throws Exception {
        // Next from Genesis 2, its book's last chapter, goes to Exodus chapter 1 and stores "1"
        // under lastExodus.
        open(1, 2, 0, 2, "Genesis", 0).get().findViewById(R.id.next).performClick();
        assertEquals("Exodus 2 1", chapter(started()));
        assertEquals("1", prefs.getString("lastExodus", null));

        // Previous from Exodus 1 goes to Genesis 2, the previous book's last chapter, with its
        // chapter count of 2, and stores "2" under lastGenesis.
        open(2, 1, 0, 1, "Exodus", 0).get().findViewById(R.id.prev).performClick();
        Intent previous = started();
        assertEquals("Genesis 1 2", chapter(previous));
        assertEquals(2, previous.getIntExtra("ChapQuant", 0));
        assertEquals("2", prefs.getString("lastGenesis", null));

        PriesNostril first = open(1, 1, 0, 2, "Genesis", 0).get();
        // Genesis 1 has no previous chapter, and Revelation, book 66, has no next one, so neither
        // starts anything.
        first.findViewById(R.id.prev).performClick();
        assertNull(started());
        first.findViewById(R.id.next).performClick();
        assertEquals("Genesis 1 2", chapter(started()));
        open(66, 1, 0, 1, "Revelation", 0).get().findViewById(R.id.next).performClick();
        assertNull(started());
    }

    /** "BookName Book Chap" of a chapter screen's intent. */
    private static String chapter(Intent intent) {
        // Asserts the target class before reading extras; for example, Exodus, book 2, chapter 1
        // yields "Exodus 2 1".
        assertEquals(PriesNostril.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("BookName") + " " + intent.getIntExtra("Book", 0) + " " + intent.getIntExtra("Chap", 0);
    }

    @Test
    public void chapterAndFontDialogsAndTheMenuOpenTheirScreens() throws Exception {
        PriesNostril a = open(1, 1, 5, 2, "Genesis", 0).get();
        // Tapping the title opens a grid of chapters, and grid position 1 opens chapter 2.
        a.getSupportActionBar().getCustomView().findViewById(R.id.cchaldAdvers).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.chapter_grid);
        grid.performItemClick(null, 1, 1);
        assertEquals("Genesis 1 2", chapter(started()));

        a.findViewById(R.id.text).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals(a.getResources().getIntArray(R.array.font_size_values)[3], prefs.getInt("fontSize", -1));
        Intent font = started();
        assertEquals("Genesis 1 1", chapter(font));
        assertEquals(5, font.getIntExtra("Ver", 0));
        assertTrue(a.isFinishing());

        PriesNostril b = open(1, 1, 0, 2, "Genesis", 0).get();
        b.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        Menu menu = menu(b);
        // items and screens are paired by index, and each action must start exactly one activity,
        // because every started() call removes one. The last item, random verse, sends "Random" as
        // its origin.
        int[] items = {R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_settings,
                R.id.menu_ads, R.id.menu_random};
        Class<?>[] screens = {MainActivity.class, FavoritesActivity.class, SpreadZechar.class,
                HighlightsActivity.class, SettingsActivity.class, ThousanBesough.class, VerseActivity.class};
        Intent intent = null;
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            intent = started();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        assertEquals("Random", intent.getStringExtra("ushamefZykru"));
    }

    @Test
    public void backTenTimesInARowOffersTheExitDialog() throws Exception {
        // The back count carries over from one screen to the next through the static
        // AppState.backPressCount. The first nine presses just finish, and the tenth shows the
        // exit dialog.
        for (int i = 0; i < 9; i++) {
            PriesNostril screen = open(1, 1, 0, 2, "Genesis", 0).get();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
        PriesNostril last = open(1, 1, 0, 2, "Genesis", 0).get();
        last.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(last.isFinishing());
        // Declining exits anyway and resets the count to 0.
        exit.findViewById(R.id.no).performClick();
        assertTrue(last.isFinishing());
        assertEquals(0, AppState.backPressCount);
    }

    @Test
    public void searchFiltersTheChapterAndClearingRestoresIt() throws Exception {
        PriesNostril a = open(1, 1, 0, 2, "Genesis", 0).get();
        ListView list = list(a);
        // A switch turned first leaves the search working.
        a.findViewById(R.id.numbers).performClick();
        shown(a);
        Menu menu = menu(a);
        menu.findItem(R.id.hdedanWctrh).expandActionView();
        SearchView search = (SearchView) menu.findItem(R.id.hdedanWctrh).getActionView();

        // After sleeping and idling, the one-letter query still lists all 31 verses, so that query
        // was not applied.
        search.setQuery("l", false);
        Thread.sleep(200);
        idle();
        assertEquals(31, list.getAdapter().getCount());
        search.setQuery("light", false);
        // "light" leaves 8 verses, the first being verse 3, and the match inside it carries a
        // background colour span.
        await(() -> list.getAdapter().getCount() == 8);
        await(() -> "3".equals(text(holder(a, 0).verseNumber)));
        Spanned found = (Spanned) holder(a, 0).verseText.getText();
        BackgroundColorSpan mark = found.getSpans(0, found.length(), BackgroundColorSpan.class)[0];
        assertEquals("light", found.subSequence(found.getSpanStart(mark), found.getSpanEnd(mark)).toString());
        // The no-match text lies under the list while verses are listed, and shows without them.
        View none = a.findViewById(android.R.id.empty);
        ViewGroup parent = (ViewGroup) list.getParent();
        // The empty view comes before the list in its parent and lies within the list's height, so
        // the list covers it while verses are listed.
        assertTrue(list.isShown() && parent.indexOfChild(list) > parent.indexOfChild(none)
                && list.getHeight() >= none.getBottom());
        // A query with no match hides the list and shows the empty view, and an empty query brings
        // back all 31 verses.
        search.setQuery("zzz", false);
        await(() -> !list.isShown() && none.isShown());

        search.setQuery("", false);
        await(() -> list.getAdapter().getCount() == 31);
    }

    /** As on a device: the engine speaks until stopped, and a null text is refused. */
    @Implements(TextToSpeech.class)
    public static class DeviceTextToSpeech extends ShadowTextToSpeech {
        /**
         * Returning ERROR for null text lets the screen's handling of a refused utterance run.
         */
        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
        }

        /**
         * Reports speaking from the first spoken text until stop, so a second press can tell
         * playback is running.
         */
        @Implementation
        protected boolean isSpeaking() {
            return getLastSpokenText() != null && !isStopped();
        }
    }

    @Test
    @Config(shadows = DeviceTextToSpeech.class)
    public void listenReadsTheChapterOrAVerseAndStopsWhilePlaying() throws Exception {
        // Psalms 1 is read as 8 texts: the header, the subheading and six verses, with verse 6 at
        // index 7.
        PriesNostril a = open(19, 1, 0, 1, "Psalms", 0).get();
        a.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        TextToSpeech.OnInitListener engine = shadowOf(tts).getOnInitListener();
        // The init listener is invoked by hand, since the reading starts only after it.
        engine.onInit(TextToSpeech.SUCCESS);
        idle();
        java.util.List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Psalms 1", spoken.get(0));
        assertEquals("The Way of the Righteous", spoken.get(1));
        assertTrue(spoken.get(7).startsWith("For the LORD knoweth"));
        assertEquals(8, spoken.size());

        // Stopped after the first verse, the reading goes on at the second.
        UtteranceProgressListener progress = shadowOf(tts).getUtteranceProgressListener();
        // The listener is called directly with the ids of the utterances queued before verse 2, so
        // the screen records that verse 1 was finished.
        for (String done : new String[]{"Header", "Silence", "Chapter", "Silence"}) {
            progress.onDone(done);
        }
        a.findViewById(R.id.sound).performClick();
        assertTrue(shadowOf(tts).isStopped());
        // After a stop, pressing again starts from verse 2, appended at index 8. The third press
        // stops it before the menu's Listen.
        a.findViewById(R.id.sound).performClick();
        assertTrue(shadowOf(tts).getSpokenTextList().get(8).startsWith("But his delight"));
        a.findViewById(R.id.sound).performClick();

        // Listen on verse 2 speaks its reference, "Psalms 1 2", and then its text, which ends the
        // spoken list.
        contextMenu(a, 1, a.getString(R.string.bw_menu_listen));
        spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Psalms 1 2", spoken.get(spoken.size() - 2));
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("But his delight"));

        // The menu's listen item stops the engine while it is speaking.
        menu(a).performIdentifierAction(R.id.listen, 0);
        assertTrue(shadowOf(tts).isStopped());

        // A failed init shows the first string of the error array as a toast.
        engine.onInit(TextToSpeech.ERROR);
        assertEquals(a.getResources().getStringArray(R.array.hclothedInfla)[0], ShadowToast.getTextOfLatestToast());

        // A reading's error comes on the engine's own thread, where no toast can be made.
        ShadowToast.reset();
        // The error is raised on another thread and shows up only after the main looper idles, so
        // the screen hands the toast to the main thread.
        Thread engineThread = new Thread(() -> progress.onError("Verse"));
        engineThread.start();
        engineThread.join();
        idle();
        assertEquals(a.getResources().getStringArray(R.array.hclothedInfla)[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightModeFlipsRecreatesAndTheMenuTitleFollows() throws Exception {
        PriesNostril day = open(1, 1, 0, 2, "Genesis", 0).get();
        assertEquals(day.getString(R.string.bw_night_mode), menu(day).findItem(R.id.menu_night).getTitle().toString());

        // Night mode stores modType 2 and recreates the activity. The old instance is destroyed,
        // and the new one is found through resumed().
        menu(day).performIdentifierAction(R.id.menu_night, 0);
        idle();
        assertEquals(2, prefs.getInt("modType", 0));
        assertTrue(day.isDestroyed());
        PriesNostril night = resumed();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(day.getString(R.string.arefresDesol), menu(night).findItem(R.id.menu_night).getTitle().toString());

        menu(night).performIdentifierAction(R.id.menu_night, 0);
        idle();
        // Switching back stores modType 1 and restores the first title.
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(day.getString(R.string.bw_night_mode), menu(resumed()).findItem(R.id.menu_night).getTitle().toString());
    }

    private static PriesNostril resumed() throws InterruptedException {
        // The lifecycle monitor lists activities in the RESUMED stage. The chapter screen among
        // them is returned once its rows show, and the method throws when there is none.
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (resumed instanceof PriesNostril) {
                shown(resumed);
                return (PriesNostril) resumed;
            }
        }
        throw new AssertionError("no chapter screen resumed");
    }

    @Test
    public void theDailyVerseIsHighlightedSavedAsLastAndItsNotificationCancelled() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.createNotificationChannel(new NotificationChannel("daily", "daily", NotificationManager.IMPORTANCE_DEFAULT));
        // Posts notification 3010 on a "daily" channel. Opening with Daily 1 must cancel it,
        // leaving none.
        notifications.notify(3010, new Notification.Builder(app, "daily").setSmallIcon(R.drawable.people_garment).build());

        PriesNostril a = open(1, 2, 3, 2, "Genesis", 1).get();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The daily chapter is saved as the last one read, chapter "2" under lastGenesis and book
        // 1 under lastBook.
        assertEquals("2", prefs.getString("lastGenesis", null));
        assertEquals(1, prefs.getInt("lastBook", 0));
        ListView list = list(a);
        // getView with a null convertView binds a fresh row for position 2, verse 3, whatever is
        // on screen.
        View daily = list.getAdapter().getView(2, null, list);
        VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) daily.getTag();
        assertEquals("3", text(holder.verseNumber));
        // The daily row gets its own background colour while its text keeps the plain colour. The
        // next row keeps the plain background.
        assertEquals(ContextCompat.getColor(a, R.color.vresidueAbram), background(daily));
        assertEquals(ContextCompat.getColor(a, R.color.yheshbonPiece), holder.verseText.getCurrentTextColor());
        View plain = list.getAdapter().getView(3, null, list);
        assertEquals(ContextCompat.getColor(a, R.color.yheshbonPiece), background(plain));
        // The rows' Menu word reads on the daily row as on the others.
        for (View row : new View[] {daily, plain}) {
            // The Menu label is the second child of the verse mark's parent. Its colour must reach
            // a contrast ratio of at least 3 against each row's background.
            TextView menu = (TextView) ((ViewGroup) row.findViewById(R.id.verse_mark).getParent()).getChildAt(1);
            assertTrue(ColorUtils.calculateContrast(menu.getCurrentTextColor(), background(row)) >= 3);
        }
    }
}
