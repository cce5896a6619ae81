/*
 * Lists a chapter's verses with SimpleCursorAdapter's column-to-view binding, and tags each newly
 * inflated row with a ViewHolder that looks its views up once. Recycled rows keep their tag, so
 * code that fills a row reads getTag() instead of searching the row again.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.women.R;

/** The verses of a chapter. Each row carries a ViewHolder with the views the chapter screen fills. */
public class VerseAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public final TextView verseText, verseNumber, comment, note, subheading;
        public final ImageView markIcon, shareIcon;

        /**
         * An id absent from the row layout leaves its field null.
         */
        ViewHolder(View row) {
            verseText = row.findViewById(R.id.csaintBeliev);
            verseNumber = row.findViewById(R.id.vaccountAppletr);
            comment = row.findViewById(R.id.verse_comment);
            note = row.findViewById(R.id.verse_note);
            subheading = row.findViewById(R.id.verse_subheading);
            markIcon = row.findViewById(R.id.verse_mark);
            shareIcon = row.findViewById(R.id.verse_share);
        }
    }

    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        // newView runs only for fresh rows; a recycled row goes straight to binding with its
        // holder already attached.
        row.setTag(new ViewHolder(row));
        return row;
    }
}
