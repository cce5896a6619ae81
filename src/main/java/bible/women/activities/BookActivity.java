package bible.women.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bible.women.BaseActivity;
import bible.women.R;

/** A book's chapters; the chapter tapped opens on the chapter screen. */
public class BookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_chapters);
        utils.applyWindowStyle(context, getWindow());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final int book = getIntent().getIntExtra("Book", 1);
        final String bookName = getIntent().getStringExtra("BookName");
        final int chapterCount = db.getChapterCount(book);
        setTitle(bookName);
        ((TextView) findViewById(R.id.chapter_title)).setText(bookName);
        tracker.logScreen(this, "Chapters");

        List<String> chapters = new ArrayList<>();
        for (int chapter = 1; chapter <= chapterCount; chapter++) {
            chapters.add(String.valueOf(chapter));
        }
        GridView grid = findViewById(R.id.chapter_grid);
        grid.setAdapter(new ArrayAdapter<>(this, R.layout.chapter_cell, R.id.chapter_number, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                utils.openChapter(context, bookName, position + 1, book, 0, chapterCount, 0, "Book");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
