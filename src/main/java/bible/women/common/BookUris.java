package bible.women.common;

import android.net.Uri;

/** The Uris that BookProvider serves to the screens' loaders. */
public class BookUris {
    public static final String AUTHORITY = "bible.women.provider";
    private static final Uri BASE = Uri.parse("content://" + AUTHORITY);
    private static BookUris instance;

    // All books, the Old Testament, the New Testament.
    public final Uri uriTabOne = Uri.withAppendedPath(BASE, "books");
    public final Uri uriTabTwo = Uri.withAppendedPath(BASE, "books/old");
    public final Uri uriTabThree = Uri.withAppendedPath(BASE, "books/new");
    public final Uri favoritesUri = Uri.withAppendedPath(BASE, "favorites");
    public final Uri notesUri = Uri.withAppendedPath(BASE, "notes");
    public final Uri versesUri = Uri.withAppendedPath(BASE, "verses");
    public final Uri highlightsUri = Uri.withAppendedPath(BASE, "highlights");

    /**
     * Synchronized, so two threads cannot each create an instance; all callers share one set of
     * Uri fields.
     */
    public static synchronized BookUris getInstance() {
        if (instance == null) {
            instance = new BookUris();
        }
        return instance;
    }
}
