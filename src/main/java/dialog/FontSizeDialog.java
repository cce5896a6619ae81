/*
 * Reads the stored level, defaulting to the number in R.string.pdayswiSinging, and checks the
 * matching entry. A choice stores its level, reopens the chapter with source "Font" and finishes
 * the calling screen. R.array.font_size_names and R.array.font_size_values are read by the same
 * index, so they must keep the same length and order.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.data.AppUtils;
import bible.women.R;

/**
 * Chooses the font level ("fontSize", the tenths of the font scale) and opens the chapter again at
 * the same verse, so that the new scale applies.
 */
public class FontSizeDialog extends BaseDialog {
    public static final FontSizeDialog INSTANCE = new FontSizeDialog();

    public void show(final Context context, final int verse, final int book, final int chapter,
                     final int chapterCount, final String bookName, final int daily) {
        dismiss();
        final int[] levels = context.getResources().getIntArray(R.array.font_size_values);
        int current = AppUtils.INSTANCE.getPreferences(context).getInt("fontSize",
                Integer.parseInt(context.getString(R.string.pdayswiSinging)));
        // If the stored level is in no entry, checked stays -1 and the list opens with nothing
        // selected.
        int checked = -1;
        for (int i = 0; i < levels.length; i++) {
            // No break, so if a level appears twice, the later entry is the one checked.
            if (levels[i] == current) checked = i;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.font_size_title)
                .setSingleChoiceItems(R.array.font_size_names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Stored before the chapter is reopened, so the new screen already reads
                        // the new level.
                        AppUtils.INSTANCE.getPreferences(context).edit().putInt("fontSize", levels[which]).apply();
                        dismiss();
                        AppUtils.INSTANCE.openChapter(context, bookName, chapter, book, verse, chapterCount, daily, "Font");
                        // The old screen is finished, so only the reopened chapter remains; a
                        // context that is not an Activity is left as it is.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .create();
        showDialog(context);
    }
}
