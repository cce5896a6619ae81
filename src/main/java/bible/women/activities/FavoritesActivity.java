/*
 * Lists the user's bookmarked verses, read through a CursorLoader on BookUris.favoritesUri and
 * drawn by an anonymous VerseCursorAdapter subclass that decodes each verse, looks up its book
 * name, commentary and note, and colours the row by its "mark" column. A long press or a row's
 * menu button opens a context menu for bookmarking, sharing, copying, notes and highlighting.
 * Highlighting an unmarked verse writes that verse's details to SharedPreferences and opens a
 * bottom sheet, and the sheet's buttons call gobedienItham, which reads those details back. Most
 * actions end by restarting loader 112 so the list requeries and redraws. The bottom sheet and
 * note dialog opened here are closed again in onPause and onDestroy.
 */
package bible.women.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.VerseCursorAdapter;

import bible.women.AppState;
import bible.women.BaseActivity;
import bible.women.MainActivity;
import bible.women.R;
import bible.women.common.BookUris;
import bible.women.common.SettingsActivity;
import bible.women.ironstaye.SpreadZechar;
import bible.women.ironstaye.ThousanBesough;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialog.NoteDialog;

public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Paired by index with toViews, so column "texto" goes to the first view id, "numero" to the
     * second and "capitulo" to the third. getView reads these bound values back as text before
     * replacing them.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};

    int[] toViews = {R.id.csaintBeliev, R.id.nkeeperPreach, R.id.dfurnacHearken};

    private ListView listView;
    private TextView headerText;
    /**
     * Taken from the "Ver" extra in onCreate. When it is not 0, the list is scrolled to that list
     * position once laid out, and that position counts the header row.
     */
    private int initialVerse;
    /**
     * Full-screen overlay with a spinner, added over the content view in onCreate and hidden in
     * onLoadFinished.
     */
    private RelativeLayout loadingLayout;
    private ViewGroup rootView;
    /**
     * The colour-picker sheet opened by saveVerseAndShowSheet, or null when none is open. Each
     * place that closes it also nulls it, so a later close path skips it.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Becomes true once a note dialog is shown from this screen, and stays true for the rest of
     * the activity's life.
     */
    private boolean ChangedNote;

    private AppCompatActivity activity;
    /**
     * Holder of the row most recently bound in getView. It is overwritten on every bind and only
     * cleared in onDestroy.
     */
    private VerseCursorAdapter.ViewHolder lastHolder;
    /**
     * Refreshed from adapter.getCursor() in getView and onContextItemSelected, so it holds the
     * adapter's current cursor. onDestroy closes it.
     */
    private Cursor cursor;
    private VerseCursorAdapter adapter;
    /**
     * Plain row background. getView paints unmarked rows with it, unhighlighting fades to it, and
     * onCreateContextMenu treats a row drawn in exactly this colour as unmarked.
     */
    private int highlightColor;
    /**
     * Read once from prefs in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /** What an empty list says. */
    protected int emptyMessage = R.string.dfeedinHeavenl;

    /**
     * Click handler for the bottom-sheet buttons. It acts on the verse that saveVerseAndShowSheet
     * stored in prefs, so it is only meaningful after that method has run. With nothing stored,
     * the defaults apply: id "1", empty text, position and chapter 0. It closes the sheet, reads
     * the stored verse and branches on the clicked view's id. The branches cover ten colour
     * buttons, bookmark, note, copy, plain share and share as image. Every branch ends in the same
     * reload.
     */
    public void gobedienItham(View view) {
        // dismiss and cancel are both called, then the field is nulled, so onPause and onDestroy
        // later find nothing to close.
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }

        // These keys and defaults mirror what saveVerseAndShowSheet writes. The prior colour falls
        // back to highlightColor, so a missing value animates from the plain row colour.
        String ver_id_color = prefs.getString("ver_id_color", "1");
        String ver_numero = prefs.getString("nkeeperPreachber", "1");
        String ver_text = prefs.getString("ver_text", "");
        String ver_lib_name = prefs.getString("ver_nombre_libro", "");
        int ver_position_color = prefs.getInt("ver_position_color", 0);
        int ver_prior_color = prefs.getInt("ver_prior_color", highlightColor);
        int ver_capitulo = prefs.getInt("ver_capitulo", 0);
        int ver_id_libro = prefs.getInt("ver_id_libro", 0);

        // The stored position was taken from the context menu's AdapterContextMenuInfo, which
        // counts the header row, and the row view is found with it.
        View v1 = utils.getViewByPosition(ver_position_color, listView);
        // This "Other" style text is used only by the plain share branch below. The copy branch
        // copies the raw verse text instead.
        String lib_cap_ver_text = utils.buildShareText(context, "Other", ver_lib_name, String.valueOf(ver_capitulo), ver_numero, ver_text);

        // Each colour button follows the same rule. If db.toggleHighlight succeeds, the row fades from
        // its prior colour to the new one and a snackbar confirms. If it fails, the row fades from
        // the new colour back to the prior one.
        if (view.getId() == R.id.gray) {
            // Each colour name is used twice: getColorCode gives the value stored as the verse's
            // mark, and getColorByName gives the colour drawn on screen. A new colour button must
            // use a name both helpers accept.
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("bwovenIpekm"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "bwovenIpekm"), 300, 0);
                utils.showMessage(context, rootView,  String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "bwovenIpekm"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.blue) {
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("xfiftietShealt"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "xfiftietShealt"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "xfiftietShealt"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.pink) {
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("iwrittDreams"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "iwrittDreams"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "iwrittDreams"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.skyblue) {
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("oamariReprov"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "oamariReprov"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "oamariReprov"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.marineblue) {
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("tmdtsrRachel"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "tmdtsrRachel"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "tmdtsrRachel"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.yellow) {
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("pdevisinAffirm"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "pdevisinAffirm"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "pdevisinAffirm"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.orange) {
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("cjeriothSayingg"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "cjeriothSayingg"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "cjeriothSayingg"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.violet) {
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("tochraValley"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "tochraValley"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "tochraValley"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.green) {
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("fsteadHorns"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "fsteadHorns"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "fsteadHorns"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.brown) {
            if (db.toggleHighlight(ver_id_color, utils.getColorCode("zmidstGave"))) {
                utils.animateBackground(context, v1, ver_prior_color, utils.getColorByName(context, "zmidstGave"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oomyvnCallet)), "SHORT", 3);
            } else {
                utils.animateBackground(context, v1, utils.getColorByName(context, "zmidstGave"), ver_prior_color, 300, 0);
            }
        } else if (view.getId() == R.id.cmarredNoise) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            // The boolean from toggleBookmark only chooses which of the two messages appears. The
            // list itself is refreshed by the loader restart at the end of the method.
            if (db.toggleBookmark(ver_id_color) ) {
                utils.showMessage(context, rootView,  String.valueOf(getResources().getText(R.string.cexpectaGraven)), "SHORT", 1);
            } else {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.treedsAmminad)), "SHORT", 1);
            }
        } else if (view.getId() == R.id.hrenowForeign) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            // The stored id must be numeric, or parseInt throws. ChangedNote makes onDestroy
            // dismiss() the note dialog once.
            NoteDialog.INSTANCE.show(context, Integer.parseInt(ver_id_color), 1);
            ChangedNote = true;
        } else if (view.getId() == R.id.bforceDeal) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Menu", "Copy");
            }

            // Unlike the context menu's copy item, which copies the full share text with book and
            // reference, this copies only the stored verse text.
            android.content.ClipboardManager copy = (android.content.ClipboardManager) getSystemService(Context
                    .CLIPBOARD_SERVICE);
            if (copy != null) {
                copy.setPrimaryClip(android.content.ClipData.newPlainText(getResources().getText(R.string
                        .app_name), ver_text));
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.idovesEntic)), "SHORT", 0);
            }
        } else if (view.getId() == R.id.hmoneychRauot) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Menu", "Share");
            }

            // Plain-text send through a chooser. The subject and the chooser title both come from
            // string resources.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lpinsAbide));
            i.putExtra(Intent.EXTRA_TEXT, lib_cap_ver_text);
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, getResources().getString(R.string
                    .gwonderfForthwi)));
        } else if (view.getId() == R.id.ibegetQjtdc) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            // The chapter count is looked up for the stored book id, which is 0 when nothing was
            // stored.
            utils.shareAsImage(context, "Verse", db.getChapterCount(ver_id_libro), ver_text, ver_lib_name, ver_numero, ver_capitulo, ver_id_libro, utils.getShareImageStyle(context));
        }
        view.setSelected(true);
        // Runs after every button, including those that change nothing in the database, so the
        // list always requeries and rows repaint from the current "mark" and bookmark state.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The projection, selection, selection args and sort order are all null, so the columns
        // and order are whatever the provider returns for this URI. The adapter and menus need the
        // columns "texto", "numero", "capitulo", "mark" and "libro" to exist in it.
        Uri baseUri = BookUris.getInstance().favoritesUri;
        String[] projection = null;

        String selection = null;

        String[] selectionArgs = null;

        return new CursorLoader(context, baseUri,
                projection, selection, selectionArgs, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int posicion2 = info.position;
        cursor = adapter.getCursor();
        // position 0 is the list header
        cursor.moveToPosition(posicion2 - 1);

        if (cursor == null || cursor.getCount() == 0) {
            return super.onContextItemSelected(item);
        }

        LinearLayout highlightableLayout = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) highlightableLayout.getTag();
        TextView v1 = viewHolder.numberView;
        TextView v2 = viewHolder.textView;
        TextView v3 = viewHolder.commentView;
        TextView v4 = viewHolder.noteView;
        TextView v5 = viewHolder.chapterView;
        TextView v6 = viewHolder.bookView;

        String ID = String.valueOf(info.id);
        String number = String.valueOf(v1.getText());
        // getView displays the chapter as "N:", so the colon is stripped here; "12:" becomes "12".
        // The mark and share-as-image branches later pass it to Integer.parseInt.
        String chapter = String.valueOf(v5.getText()).replace(":", "");
        String text = String.valueOf(v2.getText());
        String lib_name = String.valueOf(v6.getText());
        // getView sets the commentary view to "" when there is no commentary, and the copycom
        // branch tests for exactly that empty string.
        String note = String.valueOf(v3.getText());
        String partOfNote = String.valueOf(v4.getText());
        String OtherShareString = utils.buildShareText(context, "Other", lib_name, chapter, number, text);
        String fbShareString = utils.buildShareText(context, "FB", lib_name, chapter, number, text);
        String WAShareString = utils.buildShareText(context, "WA", lib_name, chapter, number, text);

        int itemId = item.getItemId();
        if (itemId == R.id.fav) {
            // Same toggle-and-message pattern as the sheet's bookmark button, but followed by an
            // immediate reload and return.
            if (db.toggleBookmark(ID) ) {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.cexpectaGraven)), "SHORT", 1);
            } else {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.treedsAmminad)), "SHORT", 1);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        }
        if (itemId == R.id.share) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lpinsAbide));
            i.putExtra(Intent.EXTRA_TEXT, OtherShareString);
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, getResources().getString(R.string
                    .gwonderfForthwi)));
            return true;
        }
        if (itemId == R.id.whats) {
            // The intent is pinned to package com.whatsapp and sent only when
            // utils.isWhatsAppInstalled agrees. If the activity still cannot be found, the
            // exception is swallowed. The item is reported as handled either way.
            if (utils.isWhatsAppInstalled(context)) {
                try {
                    if (tracker != null) {
                        tracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent waIntent = new Intent();
                    waIntent.setAction(Intent.ACTION_SEND);
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, WAShareString);
                    waIntent.setType("text/plain");
                    startActivity(waIntent);
                } catch (ActivityNotFoundException e) {
                    //wa not installed
                }
            }
            return true;
        }
        if (itemId == R.id.face) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Menu", "Facebook");
            }

            // Link share built with the Facebook SDK: the verse text is the quote, and the content
            // URL is the app's store page, with the package name added again as a referrer term.
            ShareLinkContent content = new ShareLinkContent.Builder().setQuote(fbShareString)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                            + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);
            return true;
        }
        if (itemId == R.id.note) {
            // info.id is a long turned into a string here, then parsed back with Integer.parseInt,
            // so ids beyond the int range would throw.
            NoteDialog.INSTANCE.show(context, Integer.parseInt(ID), 1);
            ChangedNote = true;
            return true;
        }
        if (itemId == R.id.copy) {
            // This copies the full "Other" share text, not the bare verse text.
            android.content.ClipboardManager copy = (android.content.ClipboardManager) getSystemService(Context
                    .CLIPBOARD_SERVICE);
            if (copy != null) {
                copy.setPrimaryClip(android.content.ClipData.newPlainText(getResources().getText(R.string
                        .app_name), OtherShareString));
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.idovesEntic)), "SHORT", 0);
            }
            return true;
        }
        if (itemId == R.id.copycom) {
            // Nothing is copied when the commentary is empty, and the item still reports as
            // handled.
            if (!(note.equals(""))) {
                android.content.ClipboardManager copy1 = (android.content.ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (copy1 != null) {
                    copy1.setPrimaryClip(android.content.ClipData.newPlainText(getResources().getText(R.string
                            .app_name), note));
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.idovesEntic)), "SHORT", 0);
                }
            }
            return true;
        }
        // 7777 is the id of the extra item that onCreateContextMenu adds when a note part is
        // shown. This branch copies that note part.
        if (itemId == 7777) {
            android.content.ClipboardManager copy1 = (android.content.ClipboardManager) getSystemService(Context
                    .CLIPBOARD_SERVICE);
            if (copy1 != null) {
                copy1.setPrimaryClip(android.content.ClipData.newPlainText(getResources().getText(R.string
                        .app_name), partOfNote));
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.idovesEntic)), "SHORT", 0);
            }
            return true;
        }
        if (itemId == R.id.mark) {
            // The row's drawn colour is read back. The cast holds because getView always sets the
            // background with setBackgroundColor, which installs a ColorDrawable.
            int t = ((ColorDrawable) highlightableLayout.getBackground()).getColor();
            int noMark = 0;
            // The "mark" value decides the action. "0" means unmarked, so the verse is saved and
            // the colour sheet is offered. Any other value clears the highlight by storing 0 and
            // fading the row back to highlightColor.
            String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            String libro = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
            int ver_id_libro = Integer.parseInt(libro);
            if (mark.equals(String.valueOf(noMark))) {
                // posicion2 still counts the header, matching how gobedienItham later finds the
                // row view. The chapter is parsed from the colon-stripped text.
                saveVerseAndShowSheet(ID, posicion2, t, number, text, lib_name, Integer.parseInt(chapter), ver_id_libro);
            } else {
                db.toggleHighlight(ID, noMark);
                utils.animateBackground(context, highlightableLayout, t, highlightColor, 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.umoneyDamas)), "SHORT", 3);
            }
            // The reload also runs when the sheet has only just opened and no colour has been
            // picked yet.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);

            return true;
        }
        if (itemId == R.id.share_as_img) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Menu", "Share with img");
            }
            // The book id comes from the "libro" column of the cursor moved to this row, not from
            // the displayed book name.
            int ver_id_libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            utils.shareAsImage(context, "Verse", db.getChapterCount(ver_id_libro), text, lib_name, number, Integer.parseInt(chapter), ver_id_libro, utils.getShareImageStyle(context));
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen: the action bar header, preferences, the loader, the loading overlay,
        // the list header, the adapter and the click handling. onLoadFinished needs adapter and
        // loadingLayout, which are assigned further down. Loader results come back through the
        // main thread, so they reach onLoadFinished only after this method returns.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.burntof_recor);
        AppState.screenMode = 0;
        activity = this;
        // utils.applyWindowStyle is given the window before anything else is built.
        utils.applyWindowStyle(context, getWindow());

        // The title is drawn by a custom action-bar view. headerText is only assigned inside this
        // block.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.faithf_enemies, null);
            headerText = (TextView) customView.findViewById(R.id.cchaldAdvers);
            ab.setCustomView(customView);
            ab.setDisplayShowCustomEnabled(true);
        }

        if (tracker != null) {
            tracker.logScreen(this, "Favorites");
        }

        headerText.setText(getResources().getString(R.string.fhimseRdjat));

        // The default font size is a string resource parsed as an int, so that resource must hold
        // digits.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pdayswiSinging)));
        // This key must be set before any row binds, because getView passes it to utils.decodeText
        // for every verse.
        AppState.textKey = prefs.getString("vlearnPassed", "DEFAULT");

        // forceLoad starts a query right away instead of relying on a cached result.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        highlightColor = getResources().getColor(R.color.yheshbonPiece);
        rootView = (ViewGroup) findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialVerse = extras.getInt("Ver");
        }
        listView = (ListView) findViewById(R.id.jsafelyFoolish);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The overlay has the same background as the rows and a 100-pixel spinner centred in it.
        // It is added to android.R.id.content, so it covers the whole screen until the first load
        // finishes.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.yheshbonPiece));
        int loadingSize = 100;
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(loadingSize, loadingSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);

        // The list header repeats the screen title in large text.
        TextView tv = new TextView(this);
        tv.setText(getResources().getString(R.string.fhimseRdjat));
        tv.setTextSize(34);
        tv.setTextColor(getResources().getColor(R.color.vresidueAbram));
        tv.setPadding(utils.dpToPx(context, 15), utils.dpToPx(context, 15), 0, utils.dpToPx(context, 15));
        tv.setGravity(Gravity.START);
        // A freshly created TextView has no layout params, so the else branch runs. It supplies
        // AbsListView.LayoutParams, the params type a ListView gives its children.
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        if(lp != null){
            lp.width = AbsListView.LayoutParams.MATCH_PARENT;
            lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        tv.setLayoutParams(lp);
        // Add text view to top of list
        listView.addHeaderView(tv,null,false);
        // The adapter starts with no cursor. onLoadFinished supplies one later through swapCursor,
        // and getView runs only once rows exist.
        adapter = new VerseCursorAdapter(this, R.layout.ysozj_because, null, fromColumns,
                toViews, 0, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                cursor = this.getCursor();
                View view = super.getView(position, convertView, parent);
                lastHolder = (VerseCursorAdapter.ViewHolder) view.getTag();
                TextView tv_texto = lastHolder.textView;
                TextView tv_numero = lastHolder.numberView;
                TextView tv_capitulo = lastHolder.chapterView;
                TextView tv_cap_nombre = lastHolder.bookView;
                TextView tv_note = lastHolder.commentView;
                TextView tv_note_text = lastHolder.noteView;
                ImageView popup_menu = lastHolder.menuButton;
                ImageView share_image = lastHolder.shareButton;

                String numero_cap = tv_capitulo.getText().toString();
                String num_ver = tv_numero.getText().toString();
                String texto_versiculo = utils.decodeText(tv_texto.getText().toString(), AppState.textKey);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                // The freshly bound chapter and verse texts must be plain integers. The ":" suffix
                // is only added after this parse.
                int chapterNumAsInt = Integer.parseInt(numero_cap);
                int numAsInt = Integer.parseInt(num_ver);
                int col_libro = cursor.getColumnIndexOrThrow("libro");
                String id_libro = cursor.getString(col_libro);
                int nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
                int ver_id_libro = Integer.parseInt(id_libro);
                int numero_libro_ver;
                // Commentary and note lookups take the book number from db.getBookNumber.
                // openChapter and getChapterCount take the raw "libro" id.
                numero_libro_ver = db.getBookNumber(ver_id_libro);

                String ver_nombre_libro;
                ver_nombre_libro = db.getBookName(ver_id_libro);

                tv_texto.setText(Html.fromHtml(texto_versiculo));
                tv_cap_nombre.setText(ver_nombre_libro);
                tv_capitulo.setText(String.format("%s:", numero_cap));
                int markAsInt = Integer.parseInt(mark);

                // A mark of "0" is unmarked and gets the default row colour and icon tints. Any
                // other value is turned into a colour through utils.getColorName. The parseInt
                // above throws on a non-numeric mark.
                if (!mark.equals("0")) {
                    view.setBackgroundColor(utils.getColorByName(context, utils.getColorName(markAsInt)));
                    // Icon and text tints for marked rows change only when the "modType"
                    // preference equals MODE_NIGHT_YES.
                    if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                        share_image.setColorFilter(context.getResources().getColor(R.color.tmidnigFashio));
                        popup_menu.setColorFilter(context.getResources().getColor(R.color.exahzkDigged));
                        tv_capitulo.setTextColor(context.getResources().getColor(R.color.exahzkDigged));
                        tv_numero.setTextColor(context.getResources().getColor(R.color.exahzkDigged));
                        tv_cap_nombre.setTextColor(context.getResources().getColor(R.color.exahzkDigged));
                    }
                } else {
                    view.setBackgroundColor(highlightColor);
                    share_image.setColorFilter(context.getResources().getColor(R.color.dehvotSmitet));
                    popup_menu.setColorFilter(context.getResources().getColor(R.color.vresidueAbram));
                    tv_capitulo.setTextColor(context.getResources().getColor(R.color.tmidnigFashio));
                    tv_numero.setTextColor(context.getResources().getColor(R.color.tmidnigFashio));
                    tv_cap_nombre.setTextColor(context.getResources().getColor(R.color.tmidnigFashio));
                }

                // A string resource equal to "1" turns the commentary line on. Otherwise, or when
                // db returns null, the view is hidden and emptied.
                if (getResources().getString(R.string.cgatheBulloc).equals("1")) {
                    String note = db.getCommentary(numero_libro_ver, chapterNumAsInt, numAsInt);
                    if (note != null) {
                        tv_note.setVisibility(View.VISIBLE);
                        tv_note.setText(Html.fromHtml(note));
                    } else {
                        tv_note.setVisibility(View.GONE);
                        tv_note.setText("");
                    }
                } else {
                    tv_note.setVisibility(View.GONE);
                    tv_note.setText("");
                }

                // A second string resource flag controls the note line in the same way.
                if (getResources().getString(R.string.bcontendCourts).equals("1")) {
                    String partOf = db.getNoteText(numero_libro_ver, chapterNumAsInt, numAsInt);
                    if (partOf != null) {
                        tv_note_text.setVisibility(View.VISIBLE);

                        // split takes a regex, so the bar is escaped. Only the first part is
                        // shown; "abc|def" displays "abc".
                        String[] partOfPart = partOf.split("\\|");
                        String partOfText = partOfPart[0];
                        tv_note_text.setText(partOfText);
                    } else {
                        tv_note_text.setVisibility(View.GONE);
                        tv_note_text.setText("");
                    }
                } else {
                    tv_note_text.setVisibility(View.GONE);
                }

                // These values are captured by the row click listener below.
                final int finalNumAsInt = numAsInt;
                final int finalVer_id_libro1 = ver_id_libro;
                final String finalVer_nombre_libro1 = ver_nombre_libro;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap opens the chapter at this verse. It passes the book's chapter
                        // count from db, then 0 and "Fav" as the last two arguments.
                        utils.openChapter(context, finalVer_nombre_libro1, chapterNumAsInt, finalVer_id_libro1, finalNumAsInt, db.getChapterCount(finalVer_id_libro1), 0, "Fav");
                    }
                });

                popup_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request travels up to the ListView registered for context menus, so
                        // the same per-row menu opens as with a long press.
                        openContextMenu(v);
                    }
                });

                // This button shares the verse to Facebook with a store
                // link carrying the package name as referrer.
                share_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String fbShareString = utils.buildShareText(context, "FB", finalVer_nombre_libro1, numero_cap, num_ver, texto_versiculo);

                        if (tracker != null) {
                            tracker.logEvent(context, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent content = new ShareLinkContent.Builder().setQuote(fbShareString)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                        + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(FavoritesActivity.this);
                        shareDialog.show(content);
                    }
                });

                return view;
            }
        };

        listView.setAdapter(adapter);

        // Turns on long-press context menus for the list's rows.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
                // Marks the tapped row selected in single-choice mode and restarts the loader.
                v.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, FavoritesActivity.this);
            }
        });

        if(initialVerse != 0){
            // Posted so the selection runs after the list has been laid out.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profa_joshu, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsMenuItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copycomMenuItem = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout highlightableLayout = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) highlightableLayout.getTag();
        TextView v3 = viewHolder.commentView;
        TextView v4 = viewHolder.noteView;

        String ID = String.valueOf(info.id);
        String note = String.valueOf(v3.getText());
        String partOfNote = String.valueOf(v4.getText());

        listen.setVisible(false);

        if (getResources().getString(R.string.cgatheBulloc).equals("0")) {
            copycomMenuItem.setVisible(false);
        }
        if ((note.equals("")) || (note.contentEquals(context.getResources().getText(R.string.idovesEntic)))) {
            copycomMenuItem.setVisible(false);
        }

        //if part of another note is turned off
        if (getResources().getString(R.string.bcontendCourts).equals("0")) {
            noteItem.setVisible(false);
        } else {
            if (!partOfNote.equals("") && !partOfNote.contentEquals(context.getResources().getText(R.string.kimportuObscuri))) {
                noteItem.setTitle(getResources().getText(R.string.fsardiusLightth));
                // Group 0, id 7777, order 9. onContextItemSelected matches this same 7777 to copy
                // the note part.
                menu.add(0, 7777, 9, context.getResources().getText(R.string.tloavePrivi));
            }
        }

        if (utils.isWhatsAppInstalled(context)) {
            whatsMenuItem.setVisible(true);
        } else {
            whatsMenuItem.setVisible(false);
        }

        // Bookmark state is read from db by the row's id, so the title reflects the stored state.
        if (db.isBookmarked(ID)) {
            favItem.setTitle(getResources().getText(R.string.qchronDistinc));
        }

        // Marked state is judged from the drawn colour. Only a row painted exactly highlightColor
        // gets the first title.
        int t = ((ColorDrawable) highlightableLayout.getBackground()).getColor();
        if (t == highlightColor) {
            markItem.setTitle(getResources().getText(R.string.bbeloveRiblah));
        } else {
            markItem.setTitle(getResources().getText(R.string.vlackinPlaces));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.goeth_sojou, menu);
        MenuItem menu_fav = menu.findItem(R.id.menu_fav);
        MenuItem menu_store = menu.findItem(R.id.menu_store);
        MenuItem menu_video = menu.findItem(R.id.menu_video);


        if (!utils.isEnabled(context, "str")) {
            menu_store.setVisible(false);
        }
        if (!utils.isEnabled(context, "vid")) {
            menu_video.setVisible(false);
        }

        menu_fav.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }

        if (listView != null) {
            listView.setAdapter(null);
        }
        if (lastHolder != null) {
            lastHolder = null;
        }

        // dismiss() at most once per screen, and only if a note dialog was opened here.
        if (ChangedNote) {
            NoteDialog.INSTANCE.dismiss();
        }

        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        String subj;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_home) {
            if (tracker != null) {
                tracker.logEvent(context, "Fav menu", "Click", "Home");
            }
            i = new Intent(this, MainActivity.class);
            startActivity(i);
        } else if (itemId == R.id.menu_ads) {
            if (tracker != null) {
                tracker.logEvent(context, "Fav menu", "Click", "Remove ads");
            }

            // Both string resources must be non-empty before the ThousanBesough screen is opened.
            if ((context.getResources().getString(R.string.ufasteHearin).equals("")) || (context.getResources()
                    .getString(R.string.pbetweeInward).equals(""))) {
                return true;
            } else {
                i = new Intent(this, ThousanBesough.class);
                startActivity(i);
            }
        } else if (itemId == R.id.menu_store) {

            if (tracker != null) {
                tracker.logEvent(context, "Fav menu", "Click", "Store");
            }
            utils.openProduct(context, "str");

        } else if (itemId == R.id.menu_video) {
            if (tracker != null) {
                tracker.logEvent(context, "Fav menu", "Click", "Video");
            }
            utils.openProduct(context, "vid");
        } else if (itemId == R.id.menu_notes) {
            //show all notes from the book
            if (tracker != null) {
                tracker.logEvent(context, "Fav menu", "Click", "Notes");
            }
            i = new Intent(this, SpreadZechar.class);
            startActivity(i);
        } else if (itemId == R.id.menu_high) {
            //show all highlights from the book
            if (tracker != null) {
                tracker.logEvent(context, "Fav menu", "Click", "Marked");
            }
            i = new Intent(this, HighlightsActivity.class);
            startActivity(i);
        } else if (itemId == R.id.menu_settings) {
            if (tracker != null) {
                tracker.logEvent(context, "Fav menu", "Click", "Settings");
            }
            i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        } else if (itemId == R.id.menu_feedback) {
            if (tracker != null) {
                tracker.logEvent(context, "Fav menu", "Click", "Feedback");
            }

            String toS = getResources().getString(R.string.mtestiShelah);
            // The subject is a resource string followed by ": " and the package name. The
            // recipient also comes from a resource.
            subj = getResources().getString(R.string.vrefugeGsxdw) + ": " + getPackageName();

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toS});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);

            // The MIME type message/rfc822 is set before the chooser is built from this intent.
            emailIntent.setType("message/rfc822");

            i = Intent.createChooser(emailIntent,
                    getResources().getString(R.string.cabedneTresp));
            startActivity(i);

        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        // Closing the sheet here means its buttons cannot call gobedienItham while the activity is
        // paused.
        super.onPause();
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the scale as 1 plus fontSize tenths, and Float.parseFloat accepts the trailing f.
        // For example, 2 gives 1.2, 9 gives 1.9 and 10 gives 2.0.
        String saved = (1 + fontSize / 10f) + "f";
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(saved));

        // The "ExtraData" preference is emptied on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Stores one verse's details so the bottom sheet's handler can act on them, then shows the
     * sheet. Every key written here is read back by gobedienItham under the same name, so the two
     * must change together. apply() updates the in-memory preferences at once and writes to disk
     * later, so a button tap sees the new values.
     */
    public void saveVerseAndShowSheet(final String verseId, final int verPos, final int verColor, final String verNum,
                                      final String verText, final String verLibName, final int verCap,
                                      final int verLibId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", verPos);
                editor.putInt("ver_prior_color", verColor);
                editor.putInt("ver_capitulo", verCap);
                editor.putInt("ver_id_libro", verLibId);
                // This key name differs from the others but must stay identical to the one
                // gobedienItham reads for the verse number.
                editor.putString("nkeeperPreachber", verNum);
                editor.putString("ver_text", verText);
                editor.putString("ver_nombre_libro", verLibName);

                editor.apply();

                View bottomShee;
                // API 21 and above inflate one sheet layout and older versions another. Both must
                // contain the button ids that gobedienItham checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomShee = getLayoutInflater().inflate(R.layout.servant_sabbath, null);
                } else {
                    bottomShee = getLayoutInflater().inflate(R.layout.forbidd_theret, null);
                }

                mBottomSheetDialog = new BottomSheetDialog(FavoritesActivity.this);
                mBottomSheetDialog.setContentView(bottomShee);
                // The sheet is created every time but shown only while the activity is not
                // finishing, and the field keeps it either way.
                if (activity != null && !activity.isFinishing()) {
                    mBottomSheetDialog.show();
                }
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            adapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(emptyMessage)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // The cursor that swapCursor hands back is closed here, and the adapter is left holding
        // nothing.
        if (adapter != null) {
            Cursor oldCursor;
            oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
