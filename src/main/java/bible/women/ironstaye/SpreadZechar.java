/*
 * Shows a list of verses loaded from the notes content URI and lets the user highlight, bookmark,
 * annotate, copy and share each one. A CursorLoader with id 112 fills a VerseCursorAdapter whose
 * overridden getView colors each row from the cursor's mark column and adds commentary and note
 * text fetched from the database. A long press or a row's menu icon opens a context menu handled
 * in onContextItemSelected. Choosing to highlight an unmarked verse stores that verse's details in
 * SharedPreferences and opens a bottom sheet; gobedienItham then acts on a tapped view and reads
 * those same preferences back. Bookmark and highlight actions, and a nonzero note result delivered
 * through onNewIntent, restart loader 112 so the list redraws, while onPause and onDestroy cancel
 * the delayed message and close the sheet.
 */
package bible.women.ironstaye;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.women.AppState;
import bible.women.BaseActivity;
import bible.women.MainActivity;
import bible.women.R;
import bible.women.activities.FavoritesActivity;
import bible.women.activities.HighlightsActivity;
import bible.women.common.SettingsActivity;
import bible.women.common.BookUris;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import dialog.NoteDialog;
import adapter.VerseCursorAdapter;

/**
 * The activity is its own loader callback: onCreateLoader builds the notes query, onLoadFinished
 * hands the cursor to verseAdapter, and onLoaderReset detaches it and closes it again.
 */
public class SpreadZechar extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The color sheet opened by saveVerseAndShowSheet, or null; gobedienItham, onPause and
     * onDestroy each dismiss, cancel and null it before going on.
     */
    private BottomSheetDialog bottomSheet;
    private ViewGroup rootView;
    private VerseCursorAdapter verseAdapter;
    private ListView verseList;
    private AppCompatActivity activity;
    /**
     * Last cursor taken from the adapter, refreshed in getView and in onContextItemSelected, and
     * closed in onDestroy.
     */
    private Cursor cursor;
    /**
     * View holder of the most recently bound row, overwritten on every getView call and cleared in
     * onDestroy.
     */
    private VerseCursorAdapter.ViewHolder tagHolder;
    private RelativeLayout loadingLayout;
    /**
     * Background of an unmarked row, loaded in onCreate; the context menu treats a row whose
     * background equals this color as unhighlighted and offers to mark it.
     */
    private int highlightColor;
    private TextView headerText;
    /**
     * Parallel to columnIds: the entry at each index names the cursor column for the view id at
     * the same index, so both arrays keep five entries in the same order and are passed together
     * to the adapter.
     */
    String[] columnNames = {"texto", "numero", "capitulo", "notas", "date"};
    int[] columnIds = {R.id.csaintBeliev, R.id.nkeeperPreach, R.id.dfurnacHearken, R.id.ycometMulti, R.id.ycoveriPerso};
    /**
     * Font size preference read in onCreate and turned into a configuration font scale in
     * onResume.
     */
    private int fontSize;
    /**
     * Set whenever a note dialog is opened from this screen; onDestroy dismisses the shared
     * NoteDialog only when it is true.
     */
    private boolean notesChanged;

    /**
     * Posts the delayed result message from onNewIntent; pendingRunnable remembers that post so
     * onPause and onDestroy can remove it before it runs.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private Runnable pendingRunnable;

    /**
     * List position to scroll to once the list is laid out, taken from the Ver extra; zero, also
     * the value when the extra is missing, skips the scroll.
     */
    private int initialVerse;

    /**
     * Handler holding only a weak reference to the activity, so the handler object does not keep
     * the activity strongly reachable while a posted runnable waits in the queue.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<SpreadZechar> activityRef;

        public WeakHandler(SpreadZechar activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
    /**
     * Acts on one tapped view: the ten color ids toggle a highlight, and the rest bookmark, open a
     * note, copy, share as text or share as an image. The target verse comes from the preferences
     * that saveVerseAndShowSheet writes, so that method must run first; without it the defaults
     * apply, such as row id "1", list position 0 and an empty verse text.
     */
    public void gobedienItham(View v) {
        //VISTA DE BOTTOM SHEET
        if (bottomSheet != null) {
            // Any open sheet is closed before acting, and the field is nulled so onPause and
            // onDestroy find nothing left to dismiss.
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        //DATOS DEL POPUP
        String dato = prefs.getString("ver_id_color", "1");
        // These keys mirror the ones saveVerseAndShowSheet writes; prior_color falls back to
        // highlightColor when no earlier color was saved.
        String num_vers = prefs.getString("nkeeperPreachber", "1");
        String vers = prefs.getString("ver_text", "");
        String nombre_libro = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int prior_color = prefs.getInt("ver_prior_color", highlightColor);
        int cap = prefs.getInt("ver_capitulo", 0);
        int id_libro = prefs.getInt("ver_id_libro", 0);

        // Looks up the row view for the saved list position, which counts the header, so its
        // background can be animated in place.
        View v2 = utils.getViewByPosition(position, verseList);

        // The plain share text is built once from the saved book name, chapter, verse number and
        // text, but only the text-share branch uses it.
        String versAll = utils.buildShareText(context, "Other",nombre_libro, String.valueOf(cap) , num_vers, vers);

        // Every color branch has the same shape: when toggleHighlight returns true the row
        // animates from prior_color to the chosen color and a confirmation message appears; when
        // it returns false the row animates from the chosen color back to prior_color with no
        // message. Only the color name differs between branches, and the name goes both to
        // getColorCode for the database and to getColorByName for the on-screen color.
        if(v.getId() == R.id.gray){
            if(db.toggleHighlight(dato, utils.getColorCode("bwovenIpekm"))){
                int colorFrom = utils.getColorByName(context,"bwovenIpekm");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"bwovenIpekm");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.blue){
            if(db.toggleHighlight(dato, utils.getColorCode("xfiftietShealt"))){
                int colorFrom = utils.getColorByName(context,"xfiftietShealt");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"xfiftietShealt");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.pink){
            if(db.toggleHighlight(dato, utils.getColorCode("iwrittDreams"))){
                int colorFrom = utils.getColorByName(context,"iwrittDreams");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"iwrittDreams");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.skyblue){
            if(db.toggleHighlight(dato, utils.getColorCode("oamariReprov"))){
                int colorFrom = utils.getColorByName(context,"oamariReprov");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"oamariReprov");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.marineblue){
            if(db.toggleHighlight(dato, utils.getColorCode("tmdtsrRachel"))){
                int colorFrom = utils.getColorByName(context,"tmdtsrRachel");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"tmdtsrRachel");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.yellow){
            if(db.toggleHighlight(dato, utils.getColorCode("pdevisinAffirm"))){
                int colorFrom = utils.getColorByName(context,"pdevisinAffirm");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"pdevisinAffirm");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.orange){
            if(db.toggleHighlight(dato, utils.getColorCode("cjeriothSayingg"))){
                int colorFrom = utils.getColorByName(context,"cjeriothSayingg");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"cjeriothSayingg");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.violet){
            if(db.toggleHighlight(dato, utils.getColorCode("tochraValley"))){
                int colorFrom = utils.getColorByName(context,"tochraValley");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"tochraValley");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.green){
            if(db.toggleHighlight(dato, utils.getColorCode("fsteadHorns"))){
                int colorFrom = utils.getColorByName(context,"fsteadHorns");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"fsteadHorns");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.brown){
            if(db.toggleHighlight(dato, utils.getColorCode("zmidstGave"))){
                int colorFrom = utils.getColorByName(context,"zmidstGave");
                utils.animateBackground(context, v2, prior_color, colorFrom, 300, 0);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.oomyvnCallet)),"SHORT", 3);
            }else{
                int colorTo = utils.getColorByName(context,"zmidstGave");
                utils.animateBackground(context, v2, colorTo, prior_color, 300, 0);
            }
        }else if(v.getId() == R.id.cmarredNoise){
            if(analytics!=null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            // The saved row id string is the database key for the bookmark, the same id the
            // context menu uses.
            if(db.toggleBookmark(dato)){
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.cexpectaGraven)),"SHORT", 1);
            }else{
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.treedsAmminad)),"SHORT", 1);
            }
        }else if(v.getId() == R.id.hrenowForeign){
            if(analytics!=null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            // Opens the note editor for the saved row id, which must hold digits or parseInt
            // throws; notesChanged lets onDestroy dismiss that dialog later.
            NoteDialog.INSTANCE.show(context, Integer.parseInt(dato), 2);
            notesChanged = true;
        }else if(v.getId() == R.id.bforceDeal){
            if(analytics!=null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }
            // Copies vers itself, not the versAll text built from the book name, chapter and verse
            // number; nothing is copied when the clipboard service is unavailable.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vers);
                clipboard.setPrimaryClip(clip);
                utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.idovesEntic)),"SHORT", 0);
            }
        }else if(v.getId() == R.id.hmoneychRauot){
            if(analytics!=null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }
            // Sends versAll as plain text through a chooser, so the user picks the receiving app
            // each time.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lpinsAbide));
            intent.putExtra(Intent.EXTRA_TEXT, versAll);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.gwonderfForthwi)));
        } else if (v.getId() == R.id.ibegetQjtdc) {
            if(analytics!=null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            // The image share needs the book's chapter count, looked up by the saved book id,
            // along with the verse text, book name, verse number and chapter.
            int num_capitulos = db.getChapterCount(id_libro);
            utils.shareAsImage(context, "Verse",  num_capitulos, vers, nombre_libro, num_vers, cap, id_libro, utils.getShareImageStyle(context));
        }
        // Marks the tapped view selected and restarts loader 112 after any branch, so a changed
        // highlight or bookmark is redrawn from fresh data.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the notes URI with no projection, selection or sort order, so every column and
        // row the provider returns is loaded; onLoadFinished then swaps the result into the
        // adapter.
        Uri notesUri = BookUris.getInstance().notesUri;
        return new CursorLoader(context, notesUri, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Resolves the long-pressed row. The list has one header view at position 0, so list
        // position p maps to cursor row p - 1; for example the first verse, at list position 1, is
        // cursor row 0.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int position = info.position;
        cursor = verseAdapter.getCursor();
        cursor.moveToPosition(position - 1);

        // An empty cursor has no row to act on, so the default menu handling runs instead.
        if (cursor.getCount() == 0) {
            return super.onContextItemSelected(item);
        }
        if (cursor != null) {
            // Values come from the row's view holder, so they are the texts getView displayed; the
            // chapter view shows a trailing colon, which is removed, turning "3:" into "3" before
            // it is parsed as a number.
            LinearLayout ll_selected = (LinearLayout) info.targetView;
            VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) ll_selected
                    .getTag();
            TextView numero = viewHolder.numberView;
            TextView texto = viewHolder.textView;
            TextView nota = viewHolder.commentView;
            TextView nota_texto = viewHolder.noteView;
            TextView capitulo = viewHolder.chapterView;
            TextView libro = viewHolder.bookView;

            // info.id is the adapter's row id for the pressed row and serves as the database key
            // for the bookmark, note and highlight calls below.
            String rowId = String.valueOf(info.id);
            String numero_versiculo = String.valueOf(numero.getText());
            String capitulo_versiculo = String.valueOf(capitulo.getText()).replace(":", "");
            String texto_versiculo = String.valueOf(texto.getText());
            String nombre_libro = String.valueOf(libro.getText());
            String texto_note = String.valueOf(nota.getText());
            String nota_texto_versiculo = String.valueOf(nota_texto.getText());

            // Three share texts are built from the same four values, one for each target format:
            // the Facebook quote, the generic share and copy text, and WhatsApp.
            String versFB = utils.buildShareText(context, "FB",nombre_libro, capitulo_versiculo, numero_versiculo, texto_versiculo);
            String versAll = utils.buildShareText(context, "Other",nombre_libro, capitulo_versiculo, numero_versiculo, texto_versiculo);
            String versWA = utils.buildShareText(context, "WA",nombre_libro, capitulo_versiculo, numero_versiculo, texto_versiculo);

            switch (item.getItemId()) {
                case R.id.fav:
                    // Toggles the bookmark, shows one of two messages depending on the result, and
                    // reloads the list so the new state is drawn.
                    if(db.toggleBookmark(rowId)){
                        utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.cexpectaGraven)),"SHORT", 1);
                    }else{
                        utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.treedsAmminad)),"SHORT", 1);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;

                case R.id.share:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lpinsAbide));
                    intent.putExtra(Intent.EXTRA_TEXT, versAll);
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.gwonderfForthwi)));
                    return true;

                case R.id.whats:
                    //WhatsApp
                    if(utils.isWhatsAppInstalled(context)) {
                        // Sends only when WhatsApp is installed; if its share activity cannot be
                        // found the exception is caught and dropped, and the item still counts as
                        // handled.
                        try {
                            if(analytics!=null) {
                                analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                            }
                            Intent whatsIntent = new Intent();
                            whatsIntent.setAction(Intent.ACTION_SEND);
                            whatsIntent.setPackage("com.whatsapp");
                            whatsIntent.putExtra(Intent.EXTRA_TEXT, versWA);
                            whatsIntent.setType("text/plain");
                            startActivity(whatsIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                        }
                    }
                    return true;

                case R.id.face:
                    if(analytics!=null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                    }
                    // Builds a Facebook link share whose quote is the verse and whose link is the
                    // app's store page, with this package name used both as the id and as the
                    // referrer term.
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(versFB)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))
                            .build();
                    ShareDialog shareDialog = new ShareDialog(SpreadZechar.this);
                    shareDialog.show(linkContent);
                    return true;
                case R.id.note:
                    // Same note flow as the bottom sheet, using the pressed row's id; that id must
                    // be numeric for parseInt.
                    NoteDialog.INSTANCE.show(context, Integer.parseInt(rowId), 2);
                    notesChanged = true;
                    return true;
                case R.id.copy:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), versAll);
                        clipboard.setPrimaryClip(clip);
                        utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.idovesEntic)),"SHORT", 0);
                    }
                    return true;
                case R.id.copycom:
                    // Copies the commentary shown under the verse, and does nothing when that view
                    // is empty.
                    if(!texto_note.equals("")) {
                        ClipboardManager clipboard2 = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
                        if (clipboard2 != null) {
                            ClipData clip2 = ClipData.newPlainText(getResources().getText(R.string.app_name), texto_note);
                            clipboard2.setPrimaryClip(clip2);
                            utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.idovesEntic)), "SHORT", 0);
                        }
                    }
                    return true;
                // Matches the extra item that onCreateContextMenu adds with id 7777 only for
                // verses that have note text; it copies the note exactly as displayed, including
                // the added quote marks.
                case 7777:
                    ClipboardManager clipboard3 = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
                    if (clipboard3 != null) {
                        ClipData clip3 = ClipData.newPlainText(getResources().getText(R.string.app_name), nota_texto_versiculo);
                        clipboard3.setPrimaryClip(clip3);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.idovesEntic)), "SHORT", 0);
                    }

                    return true;
                case R.id.mark:
                    // The row's current background color becomes prior_color for the sheet's
                    // animation; the cast requires a plain ColorDrawable background, which getView
                    // gives each row through setBackgroundColor.
                    ColorDrawable viewColor = (ColorDrawable) ll_selected.getBackground();
                    int colorId = viewColor.getColor();
                    String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                    String libro1 = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                    int nlibro = Integer.parseInt(libro1);

                    // A mark of "0" means no highlight, so the verse details are saved and the
                    // color sheet opens; any other value clears the highlight by storing 0 and
                    // fades the row back to highlightColor with a message.
                    if (mark.equals("0")) {
                        saveVerseAndShowSheet(rowId, position, colorId, numero_versiculo, texto_versiculo, nombre_libro, Integer.parseInt(capitulo_versiculo), nlibro);
                    } else {
                        db.toggleHighlight(rowId, 0);
                        utils.animateBackground(context, ll_selected, colorId, highlightColor, 300, 0);
                        utils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.umoneyDamas)),"SHORT", 3);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                case R.id.share_as_img:
                    if(analytics!=null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                    }
                    // The book id from the cursor's libro column gives the chapter count that the
                    // image share needs.
                    String libro11 = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                    int nlibro1 = Integer.parseInt(libro11);
                    int num_capitulos = db.getChapterCount(nlibro1);
                    utils.shareAsImage(context, "Verse",  num_capitulos, texto_versiculo, nombre_libro, numero_versiculo, Integer.parseInt(capitulo_versiculo), nlibro1, utils.getShareImageStyle(context));
                    return true;
            }

            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls that follow, since the list and
        // the content root are looked up from that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.palace_benjam);

        activity = SpreadZechar.this;
        utils.applyWindowStyle(context, getWindow());

        // Replaces the action bar title with a custom view whose text view is kept as headerText
        // and set to the screen title just below.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            @SuppressLint("InflateParams") View customView = LayoutInflater.from(SpreadZechar.this).inflate(R.layout.faithf_enemies, null);
            headerText = customView.findViewById(R.id.cchaldAdvers);
            ab.setCustomView(customView);
            ab.setDisplayShowCustomEnabled(true);
        }

        // Resets the shared counter in AppState every time this screen is created.
        AppState.counter = 0;
        if(analytics!=null) {
            analytics.logScreen(SpreadZechar.this, "Notes");
        }

        headerText.setText(getResources().getString(R.string.qhonorShameb));
        // The font size default is a number held in a string resource and parsed as an int; the
        // text key read next is what getView uses to decode each verse's text.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pdayswiSinging)));
        AppState.textKey = prefs.getString("vlearnPassed", "DEFAULT");

        // 112 is the only loader id in this class, and every restartLoader call reuses it;
        // forceLoad starts the query right away.
        LoaderManager.getInstance(SpreadZechar.this).initLoader(112, null, this).forceLoad();

        highlightColor = getResources().getColor(R.color.yheshbonPiece);

        rootView = findViewById(android.R.id.content);
        //DATOS PASADOS POR INTENT
        Bundle data = getIntent().getExtras();
        // Ver is read only when extras exist; a missing key yields 0, which leaves the list at its
        // top.
        if (data != null) {
            initialVerse = data.getInt("Ver");
        }
        //LISTA DE VERSIL
        verseList = findViewById(R.id.jsafelyFoolish);
        // Single choice mode lets a tapped row stay selected, which the item click listener below
        // relies on.
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A full-screen overlay with a large indeterminate progress bar, 100 by 100 pixels and
        // centered, is added over the content root and hidden in onLoadFinished.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.yheshbonPiece));
        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pb.setIndeterminate(true);
        verseList.setEmptyView(pb);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(pb, params);
        rootView.addView(loadingLayout);
        // A non-selectable header that repeats the screen title; because it occupies list position
        // 0, every verse position is shifted by one, which onContextItemSelected undoes.
        TextView mTextView = new TextView(this);
        mTextView.setText(getResources().getString(R.string.qhonorShameb));
        mTextView.setTextSize(34);
        mTextView.setTextColor(getResources().getColor(R.color.vresidueAbram));
        mTextView.setPadding(utils.dpToPx(context, 15), utils.dpToPx(context, 15), 0, utils.dpToPx(context, 15));
        mTextView.setGravity(Gravity.START);
        // A newly created TextView has no layout params yet, so the else branch normally supplies
        // ListView-compatible ones of full width and wrapped height.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) mTextView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mTextView.setLayoutParams(layoutParams);
        verseList.addHeaderView(mTextView, null, false);

        // Rows use the given layout and the column-to-view mapping above; the adapter starts with
        // no cursor until the loader delivers one.
        verseAdapter = new VerseCursorAdapter(this, R.layout.measure_villa, null, columnNames, columnIds, 2, 2) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The mark, bis and libro columns below are read from this cursor after
                // super.getView has bound the row.
                cursor = getCursor();

                View v = super.getView(position, convertView, parent);
                tagHolder = (VerseCursorAdapter.ViewHolder) v.getTag();
                final TextView tv_texto = tagHolder.textView;
                final TextView tv_numero = tagHolder.numberView;
                TextView tv_capitulo = tagHolder.chapterView;
                TextView tv_cap_nombre = tagHolder.bookView;
                final TextView tv_note = tagHolder.commentView;
                final TextView tv_note_text = tagHolder.noteView;
                ImageView popup_menu = tagHolder.menuButton;
                ImageView share_image = tagHolder.shareButton;
                String capit = tv_capitulo.getText().toString();
                String numVers = tv_numero.getText().toString();
                // Verse text is decoded with the key loaded in onCreate and then rendered as HTML
                // into the same view.
                final String texto = utils.decodeText(tv_texto.getText().toString(), AppState.textKey);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // Chapter, verse number and book id must all parse as integers; they key the
                // commentary, note and chapter lookups further down.
                int capitulo_versiculo = Integer.parseInt(capit);
                int num_versiculo = Integer.parseInt(numVers);
                final String libro = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int nlibro = Integer.parseInt(libro);
                // The book id is mapped to a book number for the commentary and note lookups and
                // to a display name for the row and for sharing.
                int numero_libro = db.getBookNumber(nlibro);
                final String nombre_libro = db.getBookNameById(nlibro);
                tv_texto.setText(Html.fromHtml(texto));
                tv_cap_nombre.setText(nombre_libro);
                // Appends a colon after the chapter number, which onContextItemSelected strips
                // again before parsing.
                tv_capitulo.setText(String.format("%s:", capit));

                // A nonzero mark is a color code, turned into a color name and then into the row's
                // background; icon and label tints change only when the saved modType equals night
                // mode.
                if (!mark.equals("0")) {
                    int fillColor = utils.getColorByName(context, utils.getColorName(Integer.parseInt(mark)));
                    v.setBackgroundColor(fillColor);
                    if(prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        //modo noche
                        share_image.setColorFilter(context.getResources().getColor(R.color.tmidnigFashio));
                        popup_menu.setColorFilter(context.getResources().getColor(R.color.exahzkDigged));
                        tv_capitulo.setTextColor(context.getResources().getColor(R.color.exahzkDigged));
                        tv_numero.setTextColor(context.getResources().getColor(R.color.exahzkDigged));
                        tv_cap_nombre.setTextColor(context.getResources().getColor(R.color.exahzkDigged));
                    }
                } else {
                    // Unmarked rows get highlightColor, and the tints are set here as well because
                    // recycled views may still carry a marked row's colors.
                    v.setBackgroundColor(highlightColor);
                    share_image.setColorFilter(context.getResources().getColor(R.color.dehvotSmitet));
                    popup_menu.setColorFilter(context.getResources().getColor(R.color.vresidueAbram));
                    tv_capitulo.setTextColor(context.getResources().getColor(R.color.tmidnigFashio));
                    tv_numero.setTextColor(context.getResources().getColor(R.color.tmidnigFashio));
                    tv_cap_nombre.setTextColor(context.getResources().getColor(R.color.tmidnigFashio));
                }
                // A bis value of "1" sets italics; the else branch resets recycled rows back to
                // normal text.
                if(bis.equals("1")){
                    tv_texto.setTypeface(null, Typeface.ITALIC);
                }else{
                    tv_texto.setTypeface(null, Typeface.NORMAL);
                }

                //SI TIENE COMENTARIO...
                String alter_text = getResources().getString(R.string.cgatheBulloc);
                // A string resource equal to "1" switches commentary on; with any other value, or
                // no commentary found, the view is hidden and its text cleared so a recycled row
                // shows no old commentary.
                if(alter_text.equals("1")) {
                    String com_dato = db.getCommentary(numero_libro, capitulo_versiculo, num_versiculo);
                    if (com_dato != null) {
                        //tiene comentario
                        tv_note.setVisibility(View.VISIBLE);
                        tv_note.setText(Html.fromHtml(com_dato));
                    }else{
                        //no tiene comentario
                        tv_note.setVisibility(View.GONE);
                        tv_note.setText("");
                    }
                }else{
                    tv_note.setVisibility(View.GONE);
                    tv_note.setText("");
                }

                //SI TIENE NOTA...
                String alter_text2 = getResources().getString(R.string.bcontendCourts);
                // The same switch for personal notes, controlled by its own string resource.
                if(alter_text2.equals("1")) {
                    String note_dato = db.getNoteText(numero_libro, capitulo_versiculo, num_versiculo);
                    if (note_dato != null) {
                        //tiene nota
                        tv_note_text.setVisibility(View.VISIBLE);
                        // Only the part before the first | is shown, wrapped in quotes: "read
                        // again|x" is displayed as "read again" with quote marks, and a note
                        // without | is shown whole.
                        String nota_entre_comillas = "\"" +  note_dato.split("\\|")[0] +  "\"";
                        tv_note_text.setText(String.format("%s", nota_entre_comillas));
                    }else{
                        //no tiene nota
                        tv_note_text.setVisibility(View.GONE);
                    }
                }else{
                    tv_note_text.setVisibility(View.GONE);
                }

                // Tapping a row opens its chapter at this verse, passing the book's chapter count
                // and the source tag Note.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        utils.openChapter(context, nombre_libro,capitulo_versiculo, nlibro, num_versiculo, db.getChapterCount(nlibro), 0, "Note");
                    }
                });
                // The row's menu icon opens the same context menu as a long press.
                popup_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                // The share icon posts a Facebook link share built from the displayed chapter, the
                // verse number and the decoded text.
                share_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String contenido = utils.buildShareText(context, "FB",nombre_libro,capit, numVers, texto);
                        if(analytics!=null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(contenido)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(SpreadZechar.this);
                        shareDialog.show(linkContent);
                    }
                });

                return v;
            }
        };

        verseList.setAdapter(verseAdapter);
        // Registering the list makes long presses call onCreateContextMenu and then
        // onContextItemSelected.
        this.registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                view.setSelected(true);
            }
        });
        // The scroll is posted so it runs after the list has been laid out; the value is a list
        // position, header included.
        if (initialVerse != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(initialVerse);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the menu for one row, hiding or renaming items from that row's displayed texts,
        // its background color and the bookmark stored in the database.
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profa_joshu, contextMenu);
        MenuItem fav = contextMenu.findItem(R.id.fav);
        MenuItem mark = contextMenu.findItem(R.id.mark);
        MenuItem whats = contextMenu.findItem(R.id.whats);
        MenuItem note = contextMenu.findItem(R.id.note);
        MenuItem copy = contextMenu.findItem(R.id.copycom);
        MenuItem listen = contextMenu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout ll_selected = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) ll_selected.getTag();
        TextView nota = viewHolder.commentView;
        TextView nota_texto = viewHolder.noteView;


        String rowId = String.valueOf(info.id);
        String texto_note = String.valueOf(nota.getText());
        String nota_texto_versiculo = String.valueOf(nota_texto.getText());

        listen.setVisible(false); //ocultar opción para escuchar

        //si se ocultó la opción de comentarios
        if(getResources().getString(R.string.cgatheBulloc).equals("0")) {
            copy.setVisible(false);
        }
        //si no tiene comentario
        if(texto_note.equals("") || texto_note.contentEquals(context.getResources().getText(R.string.idovesEntic))){
            copy.setVisible(false);
        }
        //si se ocultó la opción de notas
        if(getResources().getString(R.string.bcontendCourts).equals("0")) {
            note.setVisible(false);
        }else{ //se mostró la opción y...
            // When note text is shown, the note item gets a different title and an extra item with
            // id 7777 and order 9 is added, which onContextItemSelected handles as copying the
            // note.
            if(!nota_texto_versiculo.equals("") ) { //si tiene nota
                note.setTitle(getResources().getText(R.string.fsardiusLightth));
                contextMenu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.tloavePrivi));
            }
        }
        //Si tiene instalado WhatsApp
        whats.setVisible(utils.isWhatsAppInstalled(context));
        //bookmarked
        boolean bma = db.isBookmarked(rowId);
        // A bookmarked row gets a different title on the favorite item; otherwise the inflated
        // title stays.
        if(bma){
            fav.setTitle(getResources().getText(R.string.qchronDistinc));
        }
        ColorDrawable viewColor = (ColorDrawable) ll_selected.getBackground();
        // A background equal to highlightColor means the row is unmarked, so the item offers to
        // mark it; any other color gives it the other title.
        if (viewColor.getColor() == highlightColor) {
            mark.setTitle(getResources().getText(R.string.bbeloveRiblah));
        }else{
            mark.setTitle(getResources().getText(R.string.vlackinPlaces));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are enabled before inflating; store and video appear only when their
        // features are enabled, and the notes item is always hidden on this screen.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.goeth_sojou, menu);

        MenuItem notes = menu.findItem(R.id.menu_notes);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if(!utils.isEnabled(context,"str")){
            store.setVisible(false);
        }
        if(!utils.isEnabled(context,"vid")){
            video.setVisible(false);
        }
        notes.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs in order: drop the pending message, detach the cursor from the adapter,
        // close the field cursor, detach the adapter, then dismiss the note dialog and the sheet.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if(verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }
        if(cursor != null) {
            cursor.close();
        }
        if(verseList != null){
            verseList.setAdapter(null);
        }
        if(tagHolder != null){
            tagHolder = null;
        }
        if(notesChanged){
            NoteDialog.INSTANCE.dismiss();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle data = intent.getExtras();
        if (data != null) {
            // Result code from the note flow: 0 or missing does nothing, 1 shows one message and
            // any other value shows another, and every nonzero value reloads the list.
            int noteResult = data.getInt("ushamefZykru");
            if (noteResult != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                int msgResID = 0;
                if (noteResult == 1) {
                    msgResID = R.string.zgileadPrais;
                } else {
                    msgResID = R.string.nhusbanEpaphr;
                }

                final int finalMsgResID = msgResID;
                // The message is posted 300 ms later and kept in pendingRunnable so onPause or
                // onDestroy can cancel it before it runs.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(finalMsgResID)), "LONG", 0);
                    }
                };
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that set intent fall through to the single startActivity at the end; store,
        // video, the ads case with an empty string, the up button and unknown ids return early
        // instead.
        int id = item.getItemId();
        Intent intent;

        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Feedback");
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.mtestiShelah)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vrefugeGsxdw) + ": " + getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, getResources().getString(R.string.cabedneTresp));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Store");
            }
            //Abrir store
            utils.openProduct(context, "str");
            return true;

        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Video");
            }
            utils.openProduct(context, "vid");
            return true;

        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Remove ads");
            }
            // If either of these two string resources is empty the item is consumed and nothing
            // opens.
            if(context.getResources().getString(R.string.ufasteHearin).equals("") || context.getResources().getString(R.string.pbetweeInward).equals("")){
                return true;
            }else{
                intent = new Intent(this, ThousanBesough.class);
            }
        } else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Home");
            }
            intent = new Intent(this, MainActivity.class);

        } else if (id == android.R.id.home) {
            // The up button behaves like back, and the result of the superclass handler is
            // returned.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the delayed message and closes the sheet, so neither appears after the screen
        // stops being in the foreground.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is 1 plus fontSize tenths, written as text. For example, fontSize 5 gives
        // "1.5f", read as 1.5, and fontSize 12 gives "2.2f", read as 2.2. Float.parseFloat accepts
        // the trailing f.
        String formatFont = (1 + fontSize / 10f) + "f";
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(formatFont));
        // Stores an empty ExtraData preference on every resume.
        prefs.edit().putString("ExtraData","").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the chosen verse under the keys gobedienItham reads back, then opens the color sheet.
     * It runs on the UI thread because it inflates and shows a dialog; apply writes to disk
     * asynchronously, but the in-memory preferences already hold the new values when gobedienItham
     * reads them.
     */
    public void saveVerseAndShowSheet(final String id_del_Versiculo, final int position, final int prior_color, final String num_vers, final String vers, final String nombre_libro, final int cap, final int nlibro) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //PREFERENCIAS
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id_del_Versiculo);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", prior_color);
                editor.putInt("ver_capitulo", cap);
                editor.putInt("ver_id_libro", nlibro);
                editor.putString("nkeeperPreachber", num_vers);
                editor.putString("ver_text", vers);
                editor.putString("ver_nombre_libro", nombre_libro);
                editor.apply();

                int res;
                // Chooses one of two sheet layouts depending on whether the device runs Lollipop
                // or newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    res = R.layout.servant_sabbath;
                } else {
                    res = R.layout.forbidd_theret;
                }

                View bottomMenuSheetLayout = getLayoutInflater().inflate(res, null);
                bottomSheet = new BottomSheetDialog(SpreadZechar.this);
                bottomSheet.setContentView(bottomMenuSheetLayout);
                // Use the activity to show the BottomSheet
                if (activity != null && !activity.isFinishing()) {
                    // The sheet is shown only while the activity exists and is not finishing,
                    // since a dialog window needs a live activity to attach to.
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // The loading overlay is hidden first, so even a null or closed cursor leaves the list
        // visible; only an open cursor is swapped into the adapter.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (c != null && !c.isClosed()) {
            verseAdapter.swapCursor(c);

            // Manejar el caso en que no se encontraron resultados
            if (c.getCount() == 0) {
                // An empty result shows a long message, and the empty cursor stays attached to the
                // adapter.
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.scausetMicaia)), "LONG", 0);
                return;
            }
        }
    }

    @Override
    public void onLoaderReset(@androidx.annotation.NonNull Loader<Cursor> loader) {
        // When the loader resets, the adapter lets go of its cursor and the returned old cursor is
        // closed.
        if (verseAdapter != null) {
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

}
