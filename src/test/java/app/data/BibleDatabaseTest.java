/*
 * Checks BibleDatabase queries against the sample database that TestApp prepares: reading a
 * chapter, book lookups, search within a chapter, highlights and bookmarks, notes, the rotating
 * blessing, subheadings and commentary. Every test gets a fresh context from TestApp.reset. It
 * then prepares the database and opens its own connection in setUp, and tearDown closes that
 * connection. Expected counts such as 31 verses in Genesis 1 or two chapters of John come from
 * that sample data.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;


import bible.women.AppState;
import bible.women.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BibleDatabaseTest {
    private Context context;
    private BibleDatabase db;

    @Before
    public void setUp() throws Exception {
        context = TestApp.reset();
        // prepareDatabase hands back the database object, but no query is made until openDatabase;
        // tearDown's closeDatabase pairs with this call.
        db = TestApp.prepareDatabase();
        db.openDatabase();
    }

    @After
    public void tearDown() {
        db.closeDatabase();
    }

    @Test
    public void prepareDatabaseCopiesTheAssetAndSetsReady() {
        // The static AppState.databaseReady flag and the bookTotal preference of 66 are both left
        // behind by preparation, next to the copied bible.db file.
        assertTrue(AppState.databaseReady);
        assertTrue(context.getDatabasePath("bible.db").isFile());
        assertEquals(66, AppUtils.INSTANCE.getPreferences(context).getInt("bookTotal", 0));
    }

    @Test
    public void chapterVersesComeBackInOrder() {
        // getVersesCursor takes book then chapter, so 1, 1 is Genesis 1.
        Cursor cursor = db.getVersesCursor(1, 1);
        assertEquals(31, cursor.getCount());
        cursor.moveToFirst();
        assertTrue(cursor.getString(cursor.getColumnIndexOrThrow("texto")).startsWith("In the beginning"));
        // The cursor advances in the update clause, so the check for verse n reads row n-1; numero
        // running 1 to 31 with no gap proves the rows are ordered by verse.
        for (int verse = 1; verse <= 31; verse++, cursor.moveToNext()) {
            assertEquals(verse, cursor.getInt(cursor.getColumnIndexOrThrow("numero")));
        }
    }

    @Test
    public void bookNameAndChapterCount() {
        // getBookName and getBookNameById both take the book _id: 43 is John and 19 Psalms. The
        // sample holds two chapters of John and only one of book 2.
        assertEquals("John", db.getBookName(43));
        assertEquals("Psalms", db.getBookNameById(19));
        assertEquals(2, db.getChapterCount(43));
        assertEquals(1, db.getChapterCount(2));
    }

    @Test
    public void searchInChapterMarksTheMatchOrHandsBackAClosedCursor() {
        // A match comes back as a cursor of the matching verses, with the found word wrapped in
        // span and font markup inside texto; in Genesis 1 only verse 21 holds it.
        Cursor found = db.searchVerses(1, 1, "whales");
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals(21, found.getInt(found.getColumnIndexOrThrow("numero")));
        assertTrue(found.getString(found.getColumnIndexOrThrow("texto")).contains(">whales</font></span>"));
        // Text, not a pattern: a bracket is looked for as it is.
        assertTrue(db.searchVerses(1, 1, "(light").isClosed());

        // No match yields a cursor that is already closed rather than an empty open one, so
        // callers must test isClosed, not only getCount.
        assertTrue(db.searchVerses(1, 1, "Jerusalem").isClosed());
    }

    @Test
    public void highlightAndBookmarkSetAndClear() {
        String id = firstVerseId();
        // toggleHighlight returns true when it sets a mark and false when the value 0 clears it;
        // getHighlightedVerses reports the stored value in its mark column.
        assertTrue(db.toggleHighlight(id, 4));
        Cursor marked = db.getHighlightedVerses();
        assertEquals(1, marked.getCount());
        assertEquals(4, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        assertFalse(db.toggleHighlight(id, 0));
        assertEquals(0, db.getHighlightedVerses().getCount());

        assertTrue(db.toggleBookmark(id));
        assertTrue(db.isBookmarked(id));
        // getHighlightedVersesCursor counts the bookmarked verse although its highlight was
        // cleared above, so it is not the same list as getHighlightedVerses.
        assertEquals(1, db.getHighlightedVersesCursor().getCount());
        assertFalse(db.toggleBookmark(id));
        assertFalse(db.isBookmarked(id));
    }

    @Test
    public void noteIsInsertedUpdatedListedAndDeleted() {
        // Saving again for the same book, chapter and verse updates the note in place, so
        // findNoteId gives back the same id; the nonzero check treats 0 as no note.
        db.saveNote(1, 1, 3, "first");
        int id = db.findNoteId(1, 1, 3);
        assertNotEquals(0, id);
        db.saveNote(1, 1, 3, "second");
        assertEquals(id, db.findNoteId(1, 1, 3));
        // getNoteText returns the text followed by a '|' and more, while the notes cursor holds
        // the bare text in notas and a date starting with a bracket.
        assertTrue(db.getNoteText(1, 1, 3).startsWith("second|"));

        Cursor notes = db.getNotesCursor();
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("second", notes.getString(notes.getColumnIndexOrThrow("notas")));
        assertEquals(3, notes.getInt(notes.getColumnIndexOrThrow("numero")));
        assertTrue(notes.getString(notes.getColumnIndexOrThrow("date")).startsWith("("));

        db.deleteNote(id);
        assertNull(db.getNoteText(1, 1, 3));
    }

    @Test
    public void blessingGivesFiveEntriesAndRotatesThroughLeastSent() {
        // The five strings are read as [0] verse, [1] book id, [2] chapter, [3] book name and [4]
        // verse text, each matched against getBookNameById and getVerseCursor.
        ArrayList<String> first = db.getBlessing();
        assertEquals(5, first.size());
        assertEquals(db.getBookNameById(Integer.parseInt(first.get(1))), first.get(3));
        Cursor verse = db.getVerseCursor(Integer.parseInt(first.get(1)), Integer.parseInt(first.get(2)), Integer.parseInt(first.get(0)));
        assertEquals(verse.getString(verse.getColumnIndexOrThrow("texto")), first.get(4));

        // The sample holds twelve blessings: each is given once before any comes again.
        Set<String> seen = new HashSet<>();
        seen.add(first.get(1) + ":" + first.get(2) + ":" + first.get(0));
        // Eleven calls after the first: Set.add returns false on a repeat, so any blessing given
        // twice before all twelve have been used fails the test.
        for (int i = 1; i < 12; i++) {
            ArrayList<String> next = db.getBlessing();
            assertTrue(seen.add(next.get(1) + ":" + next.get(2) + ":" + next.get(0)));
        }
    }

    @Test
    public void subheadingAndCommentaryAreFound() {
        // Only the verse that opens a section has a subheading: Genesis 1:1 does, 1:2 gives null.
        // Commentary behaves the same way for John 1:1 and 1:2.
        assertEquals("The Creation", db.getSubheading(1, 1, 1));
        assertNull(db.getSubheading(1, 1, 2));
        assertTrue(db.getCommentary(43, 1, 1).contains("Word"));
        assertNull(db.getCommentary(43, 1, 2));
    }

    /**
     * Reads the _id of Genesis 1:1 as the string that the highlight and bookmark calls take.
     */
    private String firstVerseId() {
        Cursor cursor = db.getVersesCursor(1, 1);
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndexOrThrow("_id"));
    }
}
