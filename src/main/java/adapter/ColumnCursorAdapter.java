/*
 * Fills grid cells from a cursor with SimpleCursorAdapter's own binding: each column named in from
 * fills the view whose id sits at the same position in to.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/** Binds a cursor's columns to the views of a grid cell, such as a book name. */
public class ColumnCursorAdapter extends SimpleCursorAdapter {

    /** What a screen listens for on the cells. */
    public interface Listener {
    }

    public ColumnCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
