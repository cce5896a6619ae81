/*
 * Every query opens the database, picks a cursor by comparing the Uri with each of BookUris'
 * fields, and closes the database again in finally. An unknown Uri or a non-numeric argument
 * therefore still leaves it closed. The two testament tabs split on the number in
 * R.string.xgrapeArray: books 1 up to that number, and those after it up to getBookCount.
 */
package bible.women.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.data.BibleDatabase;
import bible.women.R;

/**
 * Serves BookUris from the Bible database. The verses Uri takes the chapter as its selection and
 * the book as its sort order.
 */
public class BookProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        BibleDatabase db = BibleDatabase.getInstance(getContext().getApplicationContext());
        BookUris uris = BookUris.getInstance();
        // With, say, 5 here and 8 books, uriTabTwo yields books 1 to 5 and uriTabThree books 6 to
        // 8.
        int oldTestament = Integer.parseInt(getContext().getString(R.string.xgrapeArray));
        Cursor cursor;
        db.openDatabase();
        try {
            // Uri.equals compares the whole Uri, so an extra path segment or a query part matches
            // nothing and ends in the exception below.
            if (uri.equals(uris.uriTabOne)) {
                cursor = db.getBooksInRange(1, db.getBookCount());
            } else if (uri.equals(uris.uriTabTwo)) {
                cursor = db.getBooksInRange(1, oldTestament);
            } else if (uri.equals(uris.uriTabThree)) {
                cursor = db.getBooksInRange(oldTestament + 1, db.getBookCount());
            } else if (uri.equals(uris.favoritesUri)) {
                cursor = db.getHighlightedVersesCursor();
            } else if (uri.equals(uris.notesUri)) {
                cursor = db.getNotesCursor();
            } else if (uri.equals(uris.versesUri)) {
                // Book first, then chapter. A null or non-numeric sortOrder or selection throws
                // NumberFormatException.
                cursor = db.getVersesCursor(Integer.parseInt(sortOrder), Integer.parseInt(selection));
            } else if (uri.equals(uris.highlightsUri)) {
                cursor = db.getHighlightedVerses();
            } else {
                throw new IllegalArgumentException("Unknown Uri " + uri);
            }
        } finally {
            db.closeDatabase();
        }
        if (cursor != null) {
            // Loaders watching this Uri reload when a change is notified on it. A null cursor is
            // returned as is.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only: insert, delete and update all throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
