/*
 * show and BookActivity both build their content through chapterView. show wraps that view in a
 * new Dialog after dismissing any earlier one, and passes "Chapters" as the source. The grid holds
 * the strings "1" to chapterCount, so a tap at position p opens chapter p + 1.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.data.AppUtils;
import bible.women.R;

/** Lists a book's chapters; the one tapped opens on the chapter screen. BookActivity shows the same view. */
public class ChapterDialog extends BaseDialog {
    public static final ChapterDialog INSTANCE = new ChapterDialog();

    public void show(final Context context, final int book, final int chapterCount, final String bookName) {
        // Any dialog this singleton is still holding is closed first, so at most one is ever open.
        dismiss();
        View view = chapterView(context, book, chapterCount, bookName, "Chapters");
        dialog = new Dialog(context);
        dialog.setContentView(view);
        showDialog(context);
    }

    /** The book's name over its chapters; the chapter tapped opens on the chapter screen from source. */
    public View chapterView(final Context context, final int book, final int chapterCount, final String bookName,
                            final String source) {
        // Inflated without a parent; the caller attaches the view, either as a dialog's content or
        // as a whole screen.
        View view = LayoutInflater.from(context).inflate(R.layout.book_chapters, null);
        ((TextView) view.findViewById(R.id.chapter_title)).setText(bookName);
        GridView grid = view.findViewById(R.id.chapter_grid);
        List<String> chapters = new ArrayList<>();
        // A chapterCount of 0 or less leaves the grid empty.
        for (int chapter = 1; chapter <= chapterCount; chapter++) {
            chapters.add(String.valueOf(chapter));
        }
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.chapter_cell, R.id.chapter_number, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // From BookActivity no dialog is held, so this does nothing and only the chapter
                // opens.
                dismiss();
                // Verse 0 and daily 0 are passed; the chapter's number is the tapped position plus
                // one.
                AppUtils.INSTANCE.openChapter(context, bookName, position + 1, book, 0, chapterCount, 0, source);
            }
        });
        return view;
    }
}
