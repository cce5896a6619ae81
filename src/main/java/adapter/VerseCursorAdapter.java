/*
 * Lists saved verses with their book and chapter, binding cursor columns through
 * SimpleCursorAdapter and attaching a ViewHolder to every new row, so the favourites and notes
 * screens fill its views without repeated lookups. The holder is made once per inflated row in
 * newView and travels with the row whenever the list recycles it.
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

/**
 * Verses listed with their book and chapter (the favourites and notes lists). Each row carries a
 * ViewHolder with the views the lists fill.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {
    public static class ViewHolder {
        public final TextView textView, numberView, chapterView, bookView, commentView, noteView;
        public final ImageView menuButton, shareButton;

        /**
         * Any id missing from the row layout leaves that field null, so a caller must check before
         * using it.
         */
        ViewHolder(View row) {
            textView = row.findViewById(R.id.csaintBeliev);
            numberView = row.findViewById(R.id.nkeeperPreach);
            chapterView = row.findViewById(R.id.dfurnacHearken);
            bookView = row.findViewById(R.id.book_name);
            commentView = row.findViewById(R.id.verse_comment);
            noteView = row.findViewById(R.id.ycometMulti);
            menuButton = row.findViewById(R.id.verse_menu);
            shareButton = row.findViewById(R.id.verse_share);
        }
    }

    /** listType is 0 for the favourites list and 2 for the notes list; both rows hold the same views. */
    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int listType) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        row.setTag(new ViewHolder(row));
        return row;
    }
}
