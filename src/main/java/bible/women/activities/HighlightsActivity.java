/*
 * Inherits all of FavoritesActivity's behaviour and changes four things: the empty message, the
 * titles, the loader's Uri and the menu. The loader points at highlightsUri, which BookProvider
 * answers with getHighlightedVerses instead of the favourites cursor.
 */
package bible.women.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.women.R;
import bible.women.common.BookUris;

/** The marked verses, shown as the favourites list is, under their own title. */
public class HighlightsActivity extends FavoritesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already holds this screen's message while
        // the parent sets the screen up.
        emptyMessage = R.string.highlights_empty;
        super.onCreate(savedInstanceState);
        String title = getString(R.string.highlights_title);
        // The action bar may be missing or have no custom view; in either case only the list
        // header gets the title.
        if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.cchaldAdvers)).setText(title);
        }
        ListView list = findViewById(R.id.jsafelyFoolish);
        // Position 0 of the list is its title header.
        ((TextView) list.getAdapter().getView(0, null, list)).setText(title);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is passed; BookProvider uses those only for the
        // verses Uri.
        return new CursorLoader(this, BookUris.getInstance().highlightsUri, null, null, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super fills the menu first; this screen then shows the favourites item and hides its own
        // highlights item.
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_fav).setVisible(true);
        menu.findItem(R.id.menu_high).setVisible(false);
        return true;
    }

    /** The favourites item, hidden on the favourites screen, is offered here and opens it. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the parent's handling.
        if (item.getItemId() == R.id.menu_fav) {
            startActivity(new Intent(this, FavoritesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
