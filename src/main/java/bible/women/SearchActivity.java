/*
 * The button hands the trimmed query to search. search walks every book and chapter, asks the
 * database for matches in each, and fills results with one String array per verse: book number,
 * book name, chapter, verse number, verse text. The adapter and the click listener both read that
 * list by position. The array's order is therefore fixed, since indexes 0, 2 and 3 are parsed back
 * into numbers when a row is tapped.
 */
package bible.women;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A word searched through the whole Bible, chapter by chapter. Each result shows its reference and
 * the verse with the match marked; tapping it opens its chapter at the verse. The query is searched
 * for as typed, brackets included. As in the chapter's filter, a query shorter than two letters
 * searches nothing.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Filled only by search and cleared at the start of each search, so a new query replaces the
     * old results instead of adding to them.
     */
    private final List<String[]> results = new ArrayList<>();
    private TextView message;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_screen);
        utils.applyWindowStyle(context, getWindow());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tracker.logScreen(this, "Search");
        final EditText query = findViewById(R.id.search_query);
        Button button = findViewById(R.id.search_button);
        message = findViewById(R.id.search_message);
        ListView list = findViewById(R.id.search_results);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return results.size();
            }

            @Override
            public Object getItem(int position) {
                return results.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    // A recycled row is reused as is; both of its text views are overwritten
                    // below, so no previous result shows through.
                    view = LayoutInflater.from(context).inflate(R.layout.search_row, parent, false);
                }
                // The reference is built from indexes 1, 2 and 3, for example "Name 3:16". The
                // verse goes through Html.fromHtml, so markup in the stored text, such as the mark
                // on the match, shows as formatting.
                String[] result = results.get(position);
                ((TextView) view.findViewById(R.id.search_reference)).setText(result[1] + " " + result[2] + ":" + result[3]);
                ((TextView) view.findViewById(R.id.search_text)).setText(Html.fromHtml(result[4]));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] result = results.get(position);
                // The verse number is passed so the chapter opens at it, together with the book's
                // chapter count, 0 in the daily position and "Search" as the source.
                int book = Integer.parseInt(result[0]);
                utils.openChapter(context, result[1], Integer.parseInt(result[2]), book,
                        Integer.parseInt(result[3]), db.getChapterCount(book), 0, "Search");
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are trimmed before the length test, so " a " counts as one letter and
                // searches nothing.
                search(query.getText().toString().trim());
            }
        });
    }

    private void search(String word) {
        results.clear();
        // Example: "a" only shows the short-query message, while "ab" runs the full search.
        if (word.length() > 1) {
            int books = db.getBookCount();
            // Book ids are walked from 1 up to getBookCount, and chapters likewise from 1 up to
            // each book's count.
            for (int book = 1; book <= books; book++) {
                String bookName = db.getBookNameById(book);
                int chapters = db.getChapterCount(book);
                for (int chapter = 1; chapter <= chapters; chapter++) {
                    Cursor found = db.searchVerses(book, chapter, word);
                    // A cursor that comes back already closed is skipped without being read.
                    if (found.isClosed()) {
                        continue;
                    }
                    for (found.moveToFirst(); !found.isAfterLast(); found.moveToNext()) {
                        results.add(new String[]{String.valueOf(book), bookName, String.valueOf(chapter),
                                found.getString(found.getColumnIndexOrThrow("numero")),
                                found.getString(found.getColumnIndexOrThrow("texto"))});
                    }
                    // Each chapter's cursor is closed once its rows are copied, so only the
                    // strings remain in results.
                    found.close();
                }
            }
            // The count is passed twice: once to pick the plural form, and again as a format
            // argument, together with the word.
            message.setText(results.isEmpty() ? getString(R.string.search_none, word)
                    : getResources().getQuantityString(R.plurals.search_found, results.size(), results.size(), word));
        } else {
            message.setText(R.string.search_short);
        }
        // Runs in both branches, so a too-short query also clears the previous results from the
        // list.
        adapter.notifyDataSetChanged();
    }
}
