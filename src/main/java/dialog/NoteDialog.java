/*
 * show looks the verse up by its id, reads its book, chapter and number, fetches any note for it
 * and builds the dialog. Save, delete and cancel each close the dialog; save and delete then start
 * the calling screen again through bringBack.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.data.BibleDatabase;
import bible.women.R;

/**
 * Edits the note of one verse. Saving or deleting brings the calling screen back with extra
 * "ushamefZykru" 1 (saved) or 2 (deleted). mode tells the caller: 0 the chapter, 1 the
 * favourites, 2 the notes; the chapter and the notes show the message in onNewIntent, the
 * favourites list is opened anew.
 */
public class NoteDialog extends BaseDialog {
    public static final NoteDialog INSTANCE = new NoteDialog();

    public void show(final Context context, int verseId, final int mode) {
        dismiss();
        final BibleDatabase db = BibleDatabase.getInstance(context.getApplicationContext());
        Cursor verse = db.getVerseById(verseId);
        // An unknown id returns without showing anything, closing the cursor if one came back.
        if (verse == null || verse.getCount() == 0) {
            if (verse != null) verse.close();
            return;
        }
        // Read without moving the cursor, which works only if getVerseById returns it already on
        // its row.
        final int libro = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        verse.close();
        // Note lookups and writes use this converted book number, while the reference label below
        // uses libro.
        final int book = db.getBookNumber(libro);
        // Stored as "text|date|id".
        String stored = db.getNoteText(book, chapter, number);

        View view = LayoutInflater.from(context).inflate(R.layout.note_dialog, null);
        TextView reference = view.findViewById(R.id.note_reference);
        final EditText text = view.findViewById(R.id.note_text);
        Button save = view.findViewById(R.id.note_save);
        Button delete = view.findViewById(R.id.note_delete);
        Button cancel = view.findViewById(R.id.note_cancel);
        reference.setText(db.getBookNameById(libro) + " " + chapter + ":" + number);

        final int noteId;
        if (stored != null) {
            // The id follows the last '|', and the text ends at the '|' before that. Example:
            // "kind words|d|12" gives noteId 12 and text "kind words"; a '|' inside the text
            // survives because the search runs from the end.
            int idStart = stored.lastIndexOf('|');
            noteId = Integer.parseInt(stored.substring(idStart + 1));
            text.setText(stored.substring(0, stored.lastIndexOf('|', idStart - 1)));
        } else {
            // With no stored note the id stays 0 and delete is hidden, so deleteNote is never
            // called for a missing note.
            noteId = 0;
            delete.setVisibility(View.GONE);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = text.getText().toString().trim();
                // A blank note is ignored and the dialog stays open; removing a note goes through
                // delete instead.
                if (note.isEmpty()) {
                    return;
                }
                db.saveNote(book, chapter, number, note);
                bringBack(context, mode, 1);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteNote(noteId);
                bringBack(context, mode, 2);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.setContentView(view);
        showDialog(context);
    }

    private void bringBack(Context context, int mode, int result) {
        dismiss();
        // A new intent for the same class as the calling context, so that screen is started again.
        Intent intent = new Intent(context, context.getClass());
        if (context instanceof Activity) {
            // Carries over the extras the screen was opened with, such as its book and chapter, so
            // it comes back to the same place.
            intent.putExtras(((Activity) context).getIntent());
        } else {
            // A context that is not an Activity needs a new task to start an activity from.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Set after the copy, so it replaces any earlier ushamefZykru value.
        intent.putExtra("ushamefZykru", result);
        // Mode 1 uses CLEAR_TOP alone, which recreates the favourites screen; the other modes add
        // SINGLE_TOP, so an instance already on top receives onNewIntent instead.
        intent.addFlags(mode == 1 ? Intent.FLAG_ACTIVITY_CLEAR_TOP
                : Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
