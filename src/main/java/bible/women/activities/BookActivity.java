/*
 * Reads the book number (1 if the intent lacks it) and the book name from the intent. It shows
 * ChapterDialog's chapter grid as the whole screen, with "Book" as the source handed on to the
 * chapter screen.
 */
package bible.women.activities;

import android.os.Bundle;

import bible.women.BaseActivity;
import dialog.ChapterDialog;

/** A book's chapters, as the chapter dialog lists them; the chapter tapped opens on the chapter screen. */
public class BookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int book = getIntent().getIntExtra("Book", 1);
        final String bookName = getIntent().getStringExtra("BookName");
        // The chapter count comes from the database, which super.onCreate has already opened.
        setContentView(ChapterDialog.INSTANCE.chapterView(this, book, db.getChapterCount(book), bookName, "Book"));
        utils.applyWindowStyle(context, getWindow());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(bookName);
        tracker.logScreen(this, "Chapters");
    }
}
