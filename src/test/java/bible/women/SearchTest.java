/*
 * Exercises the Bible-wide word search screen on the sample database. Each search types a word,
 * taps the search button and reads the result message straight away, so the search is expected to
 * finish within the click. Results are read through the list adapter, which checks the references
 * in order, the coloured marks on each match and the chapter screen a tapped row opens. The empty,
 * bracketed and too-short queries are covered as well.
 */
package bible.women;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bible.women.ironstaye.PriesNostril;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A word searched through the whole Bible. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Application app;
    private SearchActivity screen;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestApp.reset();
        TestApp.prepareDatabase();
        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        results = screen.findViewById(R.id.search_results);
    }

    private String search(String word) {
        ((EditText) screen.findViewById(R.id.search_query)).setText(word);
        screen.findViewById(R.id.search_button).performClick();
        return ((TextView) screen.findViewById(R.id.search_message)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter, so rows can be read whether or not the list has
     * laid them out yet.
     */
    private View row(int position) {
        return results.getAdapter().getView(position, null, results);
    }

    @Test
    public void aWordListsItsVersesThroughTheBibleAndATapOpensTheChapter() {
        assertEquals("7 verses contain \"darkness\".", search("darkness"));
        String[] references = {"Genesis 1:2", "Genesis 1:4", "Genesis 1:5", "Genesis 1:18", "John 1:5", "1 John 1:5", "1 John 1:6"};
        assertEquals(references.length, results.getAdapter().getCount());
        for (int i = 0; i < references.length; i++) {
            assertEquals(references[i], ((TextView) row(i).findViewById(R.id.search_reference)).getText().toString());
        }
        // "And the light shineth in darkness; and the darkness ...": each match is marked in colour.
        Spanned text = (Spanned) ((TextView) row(4).findViewById(R.id.search_text)).getText();
        ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Two spans for the two occurrences in John 1:5 show that every match in a verse is
        // marked, not only the first.
        assertEquals(2, marks.length);
        for (ForegroundColorSpan mark : marks) {
            assertEquals("darkness", text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());
        }

        // Position 4 is John 1:5 in the list above, so the chapter screen gets book 43, chapter 1,
        // verse 5 and a chapter count of 2.
        results.performItemClick(row(4), 4, 4);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PriesNostril.class.getName(), opened.getComponent().getClassName());
        assertEquals("43 1:5 of 2", opened.getIntExtra("Book", 0) + " " + opened.getIntExtra("Chap", 0) + ":"
                + opened.getIntExtra("Ver", 0) + " of " + opened.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void aWordNotFoundOrShorterThanTwoLettersListsNothingAndSaysSo() {
        assertEquals("No verse contains \"zebra\".", search("zebra"));
        assertEquals(0, results.getAdapter().getCount());
        // A search that finds verses refills the list, so the checks that follow show that later
        // searches replace it.
        search("light");
        assertTrue(results.getAdapter().getCount() > 0);
        // The words typed are searched for, brackets included.
        assertEquals("1 verse contains \"(For\".", search("(For"));
        assertEquals("1 John 1:2", ((TextView) row(0).findViewById(R.id.search_reference)).getText().toString());
        // A single letter gets the search_short message and also empties the list left by the
        // previous search.
        assertEquals(app.getString(R.string.search_short), search("l"));
        assertEquals(0, results.getAdapter().getCount());
    }
}
