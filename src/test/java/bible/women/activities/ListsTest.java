/*
 * Robolectric tests for the favourites, marked verses and notes list screens, run against the
 * sample database. Each test seeds bookmarks, highlights and notes straight through BibleDatabase,
 * opens a screen and waits for its rows to load. It then drives the row menu, the colour sheet,
 * the note dialog and the toolbar menu. The checks cover row text and colours, database changes,
 * clipboard contents and the intents the screens start. The helpers find rows, pick context menu
 * items by title and pop started intents from the application's shadow.
 */
package bible.women.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.data.AppUtils;
import app.data.BibleDatabase;
import bible.women.MainActivity;
import bible.women.R;
import bible.women.TestApp;
import bible.women.common.SettingsActivity;
import bible.women.ironstaye.PreciouAbout;
import bible.women.ironstaye.PriesNostril;
import bible.women.ironstaye.SpreadZechar;
import bible.women.ironstaye.ThousanBesough;
import bible.women.verse.VerseActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The favourites, notes and marked verses lists, their menus, colour sheet and note dialog. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The text of Genesis 1:1 in the sample database, which several screens show, copy or share.
     */
    private static final String GENESIS = "In the beginning God created the heaven and the earth.";
    private Application app;
    private BibleDatabase db;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestApp.reset();
        db = TestApp.prepareDatabase();
        // The tests seed rows through db directly, so it is opened here and closed in tearDown.
        db.openDatabase();
    }

    @After
    public void tearDown() {
        db.closeDatabase();
    }

    // Helpers

    private static ListView list(Activity a) {
        // All three list screens use this one list id. Child 0 is a header holding the screen's
        // title, so verse rows start at 1.
        return a.findViewById(R.id.jsafelyFoolish);
    }

    /** Starts a list screen and waits until it shows rows verses. */
    private <T extends Activity> T open(ActivityController<T> controller, int rows) throws InterruptedException {
        T a = controller.setup().get();
        // Waits until the rows plus the header are both in the adapter and laid out as children,
        // because rows load asynchronously and getChildAt needs them laid out. The assertion then
        // catches a timeout, which waitFor does not report.
        TestApp.waitFor(() -> list(a).getAdapter().getCount() == rows + 1 && list(a).getChildCount() == rows + 1);
        assertEquals(rows + 1, list(a).getChildCount());
        return a;
    }

    private <T extends Activity> T open(Class<T> screen, int rows) throws InterruptedException {
        return open(Robolectric.buildActivity(screen), rows);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden view reads as null, so a test can tell a row with no note or date from one
        // whose text is empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static int background(View row) {
        // Assumes the row background is a plain ColorDrawable; any other drawable fails with a
        // ClassCastException.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static int rows(Cursor cursor) {
        // The cursor is closed once counted, so callers can pass a query result straight in.
        try (cursor) {
            return cursor.getCount();
        }
    }

    private int markColour(int mark) {
        // Turns a mark number into its colour name and then into a colour. The tests below show
        // that mark 2 is the colour the blue sheet button sets.
        return AppUtils.INSTANCE.getColorByName(app, AppUtils.INSTANCE.getColorName(mark));
    }

    /** Every text the window shows, Snackbars included. */
    private static String shown(View view) {
        // Walks the view tree depth first and joins the text of every TextView with a '|', so a
        // Snackbar attached to the window is searched too.
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void waitForText(Activity a, String text) throws InterruptedException {
        // waitFor ends quietly on timeout, so the check is repeated as an assertion whose message
        // is the text sought.
        TestApp.waitFor(() -> shown(a.getWindow().getDecorView()).contains(text));
        assertTrue(text, shown(a.getWindow().getDecorView()).contains(text));
    }

    /** Taps the row's menu icon and hands back the context menu it opens. */
    private static AlertDialog contextMenu(Activity a, int position) {
        // Relies on the tap opening an AlertDialog at once; otherwise getLatestDialog would hand
        // back an older dialog.
        list(a).getChildAt(position).findViewById(R.id.verse_menu).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> titles(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItem(i).toString());
        }
        return titles;
    }

    private static void pick(Activity a, int position, String title) {
        AlertDialog menu = contextMenu(a, position);
        // indexOf gives -1 when the title is missing, and the assertion message then lists the
        // titles the menu did have.
        int index = titles(menu).indexOf(title);
        assertTrue(title + " in " + titles(menu), index >= 0);
        shadowOf(menu).clickOnItem(index);
        // Runs whatever the item posted to the main looper before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        // Pops the most recently started intent from the application's shadow. It is null when
        // nothing was started, which the note dialog test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The text a chooser hands on. */
    private static String sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits on the intent wrapped inside the chooser, not on the chooser
        // itself.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so it fails if nothing was copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        // Searches depth first and returns the first Toolbar found, or null when the tree has
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void favouritesListShowsItsVersesAndOpensThem() throws InterruptedException {
        // Verse id "195" is John 1:1 in the sample database. Verse 2 is marked but is not a
        // favourite, so the list holds only two rows.
        db.toggleBookmark("1");
        db.toggleHighlight("1", 3);
        db.saveNote(1, 1, 1, "Light first");
        db.toggleBookmark("195");
        db.toggleHighlight("2", 4);

        FavoritesActivity a = open(FavoritesActivity.class, 2);
        View genesis = list(a).getChildAt(1);
        View john = list(a).getChildAt(2);
        assertEquals("Favourites", ((TextView) list(a).getChildAt(0)).getText().toString());
        assertEquals("Genesis 1: 1", text(genesis, R.id.book_name) + " " + text(genesis, R.id.dfurnacHearken)
                + " " + text(genesis, R.id.nkeeperPreach));
        assertEquals(GENESIS, text(genesis, R.id.csaintBeliev));
        // Genesis carries mark 3 while John has no mark, so John shows the yheshbonPiece colour.
        assertEquals(markColour(3), background(genesis));
        assertTrue(text(genesis, R.id.verse_comment).startsWith("Creation. God is the maker"));
        assertEquals("Light first", text(genesis, R.id.ycometMulti));
        assertEquals("John 1: 1", text(john, R.id.book_name) + " " + text(john, R.id.dfurnacHearken)
                + " " + text(john, R.id.nkeeperPreach));
        assertEquals(a.getColor(R.color.yheshbonPiece), background(john));
        assertTrue(text(john, R.id.verse_comment).startsWith("The Word is the eternal Son"));
        // John has no note, so its note view is hidden and reads as null.
        assertNull(text(john, R.id.ycometMulti));

        john.performClick();
        Intent chapter = next();
        assertEquals(PriesNostril.class.getName(), screen(chapter));
        assertEquals("John 1:1 43", chapter.getStringExtra("BookName") + " " + chapter.getIntExtra("Chap", 0)
                + ":" + chapter.getIntExtra("Ver", 0) + " " + chapter.getIntExtra("Book", 0));

        // The menu follows the row. A marked verse offers Unmark and an unmarked one offers Mark.
        // A verse with a note offers to edit and copy it, while one without offers only Add note.
        List<String> genesisMenu = titles(contextMenu(a, 1));
        assertTrue(genesisMenu.containsAll(List.of("Remove from favourites", "Unmark", "Edit note", "Copy commentary", "Copy note")));
        List<String> johnMenu = titles(contextMenu(a, 2));
        assertTrue(johnMenu.containsAll(List.of("Remove from favourites", "Mark", "Add note")));
        assertFalse(johnMenu.contains("Copy note"));
        assertFalse(johnMenu.contains("Listen"));
    }

    /** Rows scrolled back into view reuse row views: one without a note offers no note to copy. */
    @Test
    public void favouritesRowReusedAfterScrollingOffersOnlyItsOwnNote() throws InterruptedException {
        // The 31 favourites plus the header make 32 adapter items, more than fit on screen, so
        // scrolling recycles row views.
        for (int verse = 1; verse <= 31; verse++) {
            db.toggleBookmark(String.valueOf(verse));
        }
        db.saveNote(1, 1, 1, "Light first");
        FavoritesActivity a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        TestApp.waitFor(() -> list(a).getAdapter().getCount() == 32);
        // Selecting 12 and then 24 scrolls the one verse with a note out of view. No row now shown
        // should offer Copy note, which a recycled view still holding verse 1's note would do.
        for (int position : new int[]{12, 24}) {
            list(a).setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < list(a).getChildCount(); i++) {
            List<String> menu = titles(contextMenu(a, i));
            assertFalse(text(list(a).getChildAt(i), R.id.nkeeperPreach) + " " + menu, menu.contains("Copy note"));
        }
    }

    @Test
    public void emptyListsShowTheirMessages() throws InterruptedException {
        // Each screen loads in the background, so the message is waited for rather than read at
        // once.
        waitForText(Robolectric.buildActivity(FavoritesActivity.class).setup().get(), "You have no favourites yet");
        waitForText(Robolectric.buildActivity(SpreadZechar.class).setup().get(), "You have no notes yet");
        waitForText(Robolectric.buildActivity(HighlightsActivity.class).setup().get(), "You have no marked verses yet");
    }

    @Test
    public void notesListShowsTheNotesAndComesBackWithTheSavedOrDeletedMessage() throws InterruptedException {
        db.saveNote(1, 1, 1, "Light first");
        db.saveNote(43, 1, 1, "The Word");
        // Each font level is a tenth more of the scale.
        AppUtils.INSTANCE.getPreferences(app).edit().putInt("fontSize", 12).apply();

        ActivityController<SpreadZechar> controller = Robolectric.buildActivity(SpreadZechar.class);
        SpreadZechar a = open(controller, 2);
        // Level 12 gives 1.0 plus twelve tenths, a font scale of 2.2.
        assertEquals(2.2f, a.getResources().getConfiguration().fontScale, 0.001f);
        View genesis = list(a).getChildAt(1);
        assertEquals("Notes", ((TextView) list(a).getChildAt(0)).getText().toString());
        assertEquals("Genesis 1: 1", text(genesis, R.id.book_name) + " " + text(genesis, R.id.dfurnacHearken)
                + " " + text(genesis, R.id.nkeeperPreach));
        assertEquals(GENESIS, text(genesis, R.id.csaintBeliev));
        // The notes list shows each note in quotes and its saved date in the locale's medium
        // format. That date is today, because saveNote has just run.
        assertEquals("\"Light first\"", text(genesis, R.id.ycometMulti));
        assertEquals("(" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()) + ")",
                text(genesis, R.id.ycoveriPerso));
        assertEquals("\"The Word\"", text(list(a).getChildAt(2), R.id.ycometMulti));

        genesis.performClick();
        assertEquals(PriesNostril.class.getName(), screen(next()));

        // Saving from the note dialog starts this same screen with extra 1 and SINGLE_TOP.
        // newIntent hands that intent to the running activity, which then shows the saved message
        // and reloads the list.
        pick(a, 1, "Edit note");
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.note_text)).setText("Light and life");
        note.findViewById(R.id.note_save).performClick();
        Intent back = next();
        assertEquals(SpreadZechar.class.getName(), screen(back));
        assertEquals(1, back.getIntExtra("ushamefZykru", 0));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.newIntent(back);
        waitForText(a, "Note saved");
        assertEquals("\"Light and life\"", text(list(a).getChildAt(1), R.id.ycometMulti));

        // Delete sends extra 2 instead. The row goes, and the adapter falls to the header plus one
        // note.
        pick(a, 2, "Edit note");
        ShadowDialog.getLatestDialog().findViewById(R.id.note_delete).performClick();
        back = next();
        assertEquals(2, back.getIntExtra("ushamefZykru", 0));
        controller.newIntent(back);
        waitForText(a, "Note deleted");
        TestApp.waitFor(() -> list(a).getAdapter().getCount() == 2);
        assertEquals(2, list(a).getAdapter().getCount());
        assertNull(db.getNoteText(43, 1, 1));
    }

    @Test
    public void markedVersesListShowsTheMarkedVersesInTheirColoursUnderItsOwnTitle() throws InterruptedException {
        // Verse 3 is only a favourite, so the marked list leaves it out and holds just the two
        // marked verses.
        db.toggleHighlight("1", 2);
        db.toggleHighlight("195", 9);
        db.toggleBookmark("3");

        HighlightsActivity a = open(HighlightsActivity.class, 2);
        assertEquals("Marked verses", ((TextView) list(a).getChildAt(0)).getText().toString());
        // The title appears both as the list header and in the action bar's custom view.
        TextView title = a.getSupportActionBar().getCustomView().findViewById(R.id.cchaldAdvers);
        assertEquals("Marked verses", title.getText().toString());
        assertEquals("Genesis", text(list(a).getChildAt(1), R.id.book_name));
        assertEquals(markColour(2), background(list(a).getChildAt(1)));
        assertEquals("John", text(list(a).getChildAt(2), R.id.book_name));
        assertEquals(markColour(9), background(list(a).getChildAt(2)));
    }

    /** Favourite and Mark through the context menu and the colour sheet, on both lists' own code. */
    @Test
    public void contextMenuFavouriteAndMarkChangeTheVerseAndReloadTheList() throws InterruptedException {
        db.toggleBookmark("1");
        db.toggleBookmark("195");
        db.saveNote(1, 1, 1, "Light first");
        db.saveNote(43, 1, 1, "The Word");
        Class<?>[] screens = {FavoritesActivity.class, SpreadZechar.class};
        // The same steps run on the favourites list and on the notes list, since both rows carry
        // these menu items.
        for (Class<?> screen : screens) {
            Activity a = open((Class<? extends Activity>) screen, 2);
            pick(a, 1, "Mark");
            BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            // The blue button sets mark 2, and the sheet closes as soon as a colour is chosen.
            sheet.findViewById(R.id.blue).performClick();
            assertFalse(sheet.isShowing());
            waitForText(a, "Verse marked");
            TestApp.waitFor(() -> background(list(a).getChildAt(1)) == markColour(2));
            assertEquals(markColour(2), background(list(a).getChildAt(1)));
            assertEquals(1, rows(db.getHighlightedVerses()));

            pick(a, 1, "Unmark");
            // Unmark clears the database at once, but the row colour changes only after the list
            // reloads, hence the wait below.
            assertEquals(0, rows(db.getHighlightedVerses()));
            TestApp.waitFor(() -> background(list(a).getChildAt(1)) == a.getColor(R.color.yheshbonPiece));
            assertEquals(a.getColor(R.color.yheshbonPiece), background(list(a).getChildAt(1)));

            pick(a, 2, "Remove from favourites");
            waitForText(a, "Removed from favourites");
            assertFalse(db.isBookmarked("195"));
            // Restores the favourite so the next screen in the loop starts from the same data.
            db.toggleBookmark("195");
        }
        // The favourites list drops the verse that is no longer a favourite.
        FavoritesActivity a = open(FavoritesActivity.class, 2);
        pick(a, 1, "Remove from favourites");
        // The adapter drops to the header plus John, which moves up to row 1.
        TestApp.waitFor(() -> list(a).getAdapter().getCount() == 2);
        assertEquals(2, list(a).getAdapter().getCount());
        assertEquals("John", text(list(a).getChildAt(1), R.id.book_name));
    }

    /** The colour sheet's own buttons act on the verse it was opened for, in both lists. */
    @Test
    public void colourSheetButtonsActOnItsVerse() throws InterruptedException {
        db.toggleBookmark("1");
        db.saveNote(1, 1, 1, "Light first");
        Class<?>[] screens = {FavoritesActivity.class, SpreadZechar.class};
        for (Class<?> screen : screens) {
            Activity a = open((Class<? extends Activity>) screen, 1);
            // Each button is tapped on a freshly opened sheet. Between them they copy the verse,
            // open the image screen, share the verse, open the note dialog and remove the
            // favourite, and the checks below look at each result.
            int[] buttons = {R.id.bforceDeal, R.id.hmoneychRauot, R.id.ibegetQjtdc, R.id.hrenowForeign, R.id.cmarredNoise};
            Dialog note = null;
            for (int button : buttons) {
                pick(a, 1, "Mark");
                ShadowDialog.getLatestDialog().findViewById(button).performClick();
                // Keeps the dialog opened by hrenowForeign, because later taps open newer dialogs
                // and getLatestDialog would no longer return it.
                note = button == R.id.hrenowForeign ? ShadowDialog.getLatestDialog() : note;
            }
            assertEquals(GENESIS, clipboard());
            // The latest opened screen comes first.
            Intent image = next();
            assertEquals(VerseActivity.class.getName(), screen(image));
            assertEquals(1, image.getIntExtra("b_id", 0));
            // The second intent popped is the chooser carrying the "Other" share text.
            assertEquals(AppUtils.INSTANCE.buildShareText(app, "Other", "Genesis", "1", "1", GENESIS), sent(next()));
            assertEquals("Light first", ((EditText) note.findViewById(R.id.note_text)).getText().toString());
            assertFalse(db.isBookmarked("1"));
            // Puts the favourite back for the next screen in the loop.
            db.toggleBookmark("1");
        }
    }

    /** Copy, share and the rest act on the row's verse in both lists. */
    @Test
    public void contextMenuCopiesAndSharesTheVerse() throws InterruptedException {
        db.toggleBookmark("1");
        db.saveNote(1, 1, 1, "Light first");
        // This is the share text built with the "Other" label, which both Copy and Share hand on.
        String other = AppUtils.INSTANCE.buildShareText(app, "Other", "Genesis", "1", "1", GENESIS);
        Class<?>[] screens = {FavoritesActivity.class, SpreadZechar.class};
        for (Class<?> screen : screens) {
            Activity a = open((Class<? extends Activity>) screen, 1);
            // The package-specific share item stays hidden until that package is installed below.
            assertFalse(titles(contextMenu(a, 1)).contains("Share on WhatsApp"));
            pick(a, 1, "Copy");
            assertEquals(other, clipboard());
            pick(a, 1, "Copy commentary");
            assertTrue(clipboard().startsWith("Creation. God is the maker"));
            pick(a, 1, "Copy note");
            assertTrue(clipboard().contains("Light first"));
            pick(a, 1, "Share");
            Intent share = next();
            assertEquals(other, sent(share));
            assertEquals(app.getString(R.string.lpinsAbide),
                    ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
            pick(a, 1, "Share on Facebook");
            // The "FB" share text is only a prefix of what is sent, so startsWith is used.
            assertTrue(sent(next()).startsWith(AppUtils.INSTANCE.buildShareText(app, "FB", "Genesis", "1", "1", GENESIS)));
            pick(a, 1, "Share as image");
            Intent image = next();
            assertEquals(VerseActivity.class.getName(), screen(image));
            assertEquals(GENESIS + " Genesis 1:1", image.getStringExtra("v_text") + " " + image.getStringExtra("b_name")
                    + " " + image.getIntExtra("c_number", 0) + ":" + image.getIntExtra("v_number", 0));
            pick(a, 1, "Edit note");
            assertEquals("Light first", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_text)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.note_cancel).performClick();
        }
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering the package with the shadow package manager makes the item appear. The share
        // then goes straight to that package rather than through a chooser.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        for (Class<?> screen : screens) {
            Activity a = open((Class<? extends Activity>) screen, 1);
            pick(a, 1, "Share on WhatsApp");
            Intent sent = next();
            assertEquals("com.whatsapp", sent.getPackage());
            assertEquals(AppUtils.INSTANCE.buildShareText(app, "WA", "Genesis", "1", "1", GENESIS),
                    sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void noteDialogAddsChangesAndDeletesTheVersesNote() throws InterruptedException {
        db.toggleBookmark("195");
        FavoritesActivity a = open(FavoritesActivity.class, 1);
        pick(a, 1, "Add note");
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("John 1:1", ((TextView) note.findViewById(R.id.note_reference)).getText().toString());
        assertEquals("", ((EditText) note.findViewById(R.id.note_text)).getText().toString());
        assertEquals(View.GONE, note.findViewById(R.id.note_delete).getVisibility());
        // Saving an empty note keeps the dialog open and starts nothing, so next() returns null.
        note.findViewById(R.id.note_save).performClick();
        assertTrue(note.isShowing());
        assertNull(next());
        ((EditText) note.findViewById(R.id.note_text)).setText("The Word");
        note.findViewById(R.id.note_save).performClick();
        assertFalse(note.isShowing());
        Intent back = next();
        assertEquals(FavoritesActivity.class.getName(), screen(back));
        assertEquals(1, back.getIntExtra("ushamefZykru", 0));
        // The favourites list comes back through CLEAR_TOP, where the notes list used SINGLE_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The stored note holds the text followed by '|' and more, so only the prefix is compared.
        assertTrue(db.getNoteText(43, 1, 1).startsWith("The Word|"));

        // Opened with the returned intent, the favourites list shows the note unquoted, where the
        // notes list quotes it.
        a = open(Robolectric.buildActivity(FavoritesActivity.class, back), 1);
        assertEquals("The Word", text(list(a).getChildAt(1), R.id.ycometMulti));
        pick(a, 1, "Edit note");
        note = ShadowDialog.getLatestDialog();
        assertEquals("The Word", ((EditText) note.findViewById(R.id.note_text)).getText().toString());
        ((EditText) note.findViewById(R.id.note_text)).setText("The Word of life");
        note.findViewById(R.id.note_save).performClick();
        assertTrue(db.getNoteText(43, 1, 1).startsWith("The Word of life|"));
        // Pops the return intent so that the delete's intent is the next one read.
        next();

        pick(a, 1, "Edit note");
        ShadowDialog.getLatestDialog().findViewById(R.id.note_delete).performClick();
        assertEquals(2, next().getIntExtra("ushamefZykru", 0));
        assertNull(db.getNoteText(43, 1, 1));
    }

    @Test
    public void optionsMenuOpensTheOtherScreensAndHidesTheScreensOwn() throws InterruptedException {
        // Pairs each screen with the menu item that opens it, which that screen hides.
        Object[][] screens = {
                {FavoritesActivity.class, R.id.menu_fav},
                {HighlightsActivity.class, R.id.menu_high},
                {SpreadZechar.class, R.id.menu_notes}};
        // Lists every item checked and the screen it opens; store and video both lead to
        // PreciouAbout.
        Object[][] items = {
                {R.id.menu_home, MainActivity.class}, {R.id.menu_notes, SpreadZechar.class},
                {R.id.menu_high, HighlightsActivity.class}, {R.id.menu_fav, FavoritesActivity.class},
                {R.id.menu_settings, SettingsActivity.class}, {R.id.menu_ads, ThousanBesough.class},
                {R.id.menu_store, PreciouAbout.class}, {R.id.menu_video, PreciouAbout.class}};
        for (Object[] screen : screens) {
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            // The 100 ms of looper time lets the toolbar menu be built and its items shown or
            // hidden before they are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Menu menu = toolbar(a.getWindow().getDecorView()).getMenu();
            for (Object[] item : items) {
                int id = (Integer) item[0];
                assertEquals(screen[0] + " " + a.getResources().getResourceEntryName(id),
                        id != (Integer) screen[1], menu.findItem(id).isVisible());
                if (menu.findItem(id).isVisible()) {
                    menu.performIdentifierAction(id, 0);
                    Intent opened = next();
                    assertEquals(((Class<?>) item[1]).getName(), screen(opened));
                    if (id == R.id.menu_video) {
                        assertEquals("vid", opened.getStringExtra("whoUrl"));
                    }
                }
            }
            // Feedback opens a chooser around a message/rfc822 mail intent, and its first
            // recipient is checked.
            menu.performIdentifierAction(R.id.menu_feedback, 0);
            Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("message/rfc822", mail.getType());
            assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
        // Turning off enabled_str and enabled_vid hides the store and video items on every screen.
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("enabled_str", false).putBoolean("enabled_vid", false).apply();
        for (Object[] screen : screens) {
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Menu menu = toolbar(a.getWindow().getDecorView()).getMenu();
            assertFalse(menu.findItem(R.id.menu_store).isVisible() || menu.findItem(R.id.menu_video).isVisible());
        }
    }
}
