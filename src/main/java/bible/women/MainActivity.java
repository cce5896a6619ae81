/*
 * Shows the main screen of the reading app: a grid of books that can be filtered by three tabs,
 * with an options menu, an exit dialog and startup prompts. onCreate restores saved state from
 * preferences: last tab, last book, font size, night mode and a pending launch target. It then
 * selects the saved tab, which sets currentUri, and starts the cursor loader. The loader queries
 * currentUri, and onLoadFinished feeds the resulting rows to bookAdapter. Tab clicks and swipes
 * change currentUri, save the tab name and restart the same loader (id 112). onResume applies the
 * font scale and forwards any pending target to another activity.
 */
package bible.women;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import app.data.SwipeListener;

import bible.women.common.BookUris;
import bible.women.common.SettingsActivity;
import bible.women.activities.BookActivity;
import bible.women.verse.VerseActivity;
import bible.women.activities.HighlightsActivity;
import bible.women.activities.FavoritesActivity;
import bible.women.ironstaye.PriesNostril;
import bible.women.ironstaye.SpreadZechar;
import bible.women.ironstaye.ThousanBesough;

import adapter.ColumnCursorAdapter;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback for the book cursor and as the EasyPermissions callback. Click
 * handlers and lifecycle methods share the tab, scroll and dialog fields below.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * Set in onCreate by parsing a string resource, so that resource must hold an integer.
     * selectTab uses it as the boundary for scroll offsets in tabs two and three.
     */
    public static int oldTestamentBookCount;
    /**
     * Set to this in onCreate before any loader or dialog call uses it. Handlers use it for
     * LoaderManager and for isFinishing checks.
     */
    private AppCompatActivity activity;
    // Content Uri of the selected tab.
    private Uri currentUri;
    /**
     * Holds the name cell of the most recently tapped grid item. Its text becomes the BookName
     * extra.
     */
    private TextView selectedBookView;
    /**
     * Created once in onCreate from prefs. Click handlers reuse it to persist lastTab and
     * lastBook.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Read from "lastBook" once in onCreate. The grid click stores new ids only in preferences, so
     * a new value takes effect on the next onCreate.
     */
    private int lastBook;
    /**
     * Loaded in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * An AppCompatDelegate night mode constant. It is loaded from "modType", applied in onCreate
     * and toggled in the menu.
     */
    private int nightMode;
    /**
     * Kept as fields so onDestroy can dismiss whichever dialogs were created. Each may still be
     * null.
     */
    private Dialog exitDialog, promoDialog, toolDialog;
    private TextView tabOne, tabTwo, tabThree;
    /**
     * Value of the "ExtraData" preference. When non-empty, onResume starts the matching screen and
     * then clears it.
     */
    private String pendingExtra;
    private GridView bookGrid;
    private ColumnCursorAdapter bookAdapter;
    /**
     * Set from the launching intent's "ushamefZykru" extra. It falls back to "nulo" when the extra
     * is missing or empty, so later equals checks never see null.
     */
    private String launchSource = "nulo";


    /**
     * If no tab has set currentUri yet, it defaults to tab one. The query passes no projection,
     * selection or sort order, so it returns all columns of the provider's default result.
     */
    private CursorLoader createBookLoader() {
        if (currentUri == null) currentUri = BookUris.getInstance().uriTabOne;
        return new CursorLoader(activity, currentUri, null,
                null, null, null);
    }


    /**
     * Request code passed to EasyPermissions for the notification permission request. The result
     * comes back through onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 20;


    /**
     * Builds an EasyPermissions request with the app's rationale text, button labels and dialog
     * theme. When needed, the library shows the rationale before the system prompt.
     */
    private PermissionRequest buildPermissionDialog(int code, String permission) {
        return new PermissionRequest.Builder(this, code, permission)
                .setRationale(appContext.getString(R.string.fcorrecEgypt))
                .setPositiveButtonText(appContext.getString(R.string.cimpoverBalaam))
                .setNegativeButtonText(appContext.getString(R.string.gmagnifiBelie))
                .setTheme(R.style.slordSince)
                .build();
    }

    /**
     * A denial takes no action, so the screen keeps working without the permission.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * A grant needs no follow-up here either.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }



    /**
     * Ignores id and args. Every (re)start of loader 112 builds a fresh query on whatever
     * currentUri holds at that moment.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {return createBookLoader();}

    /**
     * Scrolls after a 500 ms delay, presumably so the grid has items to position against. The task
     * is kept in scrollTask so onPause and onDestroy can cancel it. Only the most recently posted
     * task is tracked.
     */
    public void scrollToPosition(GridView grid, int i) {

        if (grid != null) {
            // Example with i = 6: select position 5, then smooth-scroll position 4 to the top with
            // no offset over 120 ms. With i = 0 nothing moves.
            scrollTask = new Runnable() {
                @Override
                public void run() {
                    int adjustAmt = 0;
                    if (i > 0) {
                        grid.setSelection(i-1);
                        grid.smoothScrollToPositionFromTop(i - 2, adjustAmt, 120);

                    }
                }
            };
            grid.postDelayed(scrollTask, 500);
        }

    }


    /**
     * Highlights the chosen tab, resets the other two and points currentUri at that tab's content.
     * It then schedules a scroll toward lastBook. It does not reload data: callers restart loader
     * 112 after it. Any name other than the two handled cases, including the default
     * "bwayanConsent", selects tab one.
     */
    public void selectTab(String tabName, GridView grid) {

        int scrollAmount;
        switch (tabName) {
            case "jfalselRegion":
                tabThree.setBackgroundResource(R.drawable.jfkat_mounta);
                tabOne.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);
                tabOne.setTextColor(Color.WHITE);
                tabThree.setTextColor(getResources().getColor(R.color.exahzkDigged));
                tabTwo.setTextColor(Color.WHITE);
                // Must be set before the caller restarts the loader, because createBookLoader
                // reads this field.
                currentUri = BookUris.getInstance().uriTabThree;
                // Tab three scrolls to lastBook minus oldTestamentBookCount, or to 0 while
                // lastBook is below it. With oldTestamentBookCount 39 and lastBook 45 it scrolls
                // to 6. Both branches below make the same call.
                scrollAmount = (lastBook < oldTestamentBookCount) ? 0 : lastBook - oldTestamentBookCount;
                if (lastBook < oldTestamentBookCount) {
                    scrollToPosition(grid, scrollAmount);
                    break;
                }
                scrollToPosition(grid, scrollAmount);
                break;
            case "kcymbaJiyn":
                tabTwo.setBackgroundResource(R.drawable.jfkat_mounta);
                tabThree.setBackgroundResource(0);
                tabOne.setBackgroundResource(0);
                tabOne.setTextColor(Color.WHITE);
                tabThree.setTextColor(Color.WHITE);
                tabTwo.setTextColor(getResources().getColor(R.color.exahzkDigged));
                // Example with oldTestamentBookCount 39: lastBook 12 scrolls to 12, while lastBook
                // 45 scrolls to 0.
                currentUri = BookUris.getInstance().uriTabTwo;
                // Tab two scrolls to lastBook itself, or to 0 once lastBook is above
                // oldTestamentBookCount. lastBook equal to oldTestamentBookCount still scrolls.
                scrollAmount = (lastBook > oldTestamentBookCount) ? 0 : lastBook;
                if (lastBook > oldTestamentBookCount) {
                    scrollToPosition(grid, scrollAmount);
                    break;
                }
                scrollToPosition(grid, scrollAmount);
                break;
            default:
                tabOne.setBackgroundResource(R.drawable.jfkat_mounta);
                tabThree.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);
                tabOne.setTextColor(getResources().getColor(R.color.exahzkDigged));
                tabThree.setTextColor(Color.WHITE);
                tabTwo.setTextColor(Color.WHITE);
                currentUri = BookUris.getInstance().uriTabOne;
                // Tab one uses lastBook unchanged as the grid position.
                scrollAmount = lastBook;
                scrollToPosition(grid, scrollAmount);
                break;
        }
    }


    /**
     * Replaces the default back behaviour with a confirmation dialog. A new dialog is built on
     * every press and overwrites exitDialog, so onDestroy only dismisses the latest one.
     */
    @Override
    public void onBackPressed() {

        exitDialog = new Dialog(this, R.style.slordSince);
        //We remove the title bar
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back or an outside tap can still close the dialog without exiting.
        exitDialog.setCancelable(true);

        LinearLayout myView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.unders_believe, null);
        final Button yesBtn = (Button) myView.findViewById(R.id.yes);
        final Button moreBtn = (Button) myView.findViewById(R.id.more);
        Button noBtn = (Button) myView.findViewById(R.id.no);
        ImageView closeIcon = (ImageView) myView.findViewById(R.id.aknowlePlayi);


        exitDialog.setContentView(myView);
        // Showing a dialog on a finishing activity would fail with a window token error, so it is
        // shown only while the activity is alive. The listeners below are attached either way.
        if(activity!=null && !activity.isFinishing()) exitDialog.show();


        yesBtn.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        exitDialog.cancel();
                        // Clears the running flag before finishAffinity, which closes this
                        // activity and the rest of its task affinity.
                        appUtils.setAppRunning(getApplicationContext(), false);
                        finishAffinity();
                    }
                });

        moreBtn.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        exitDialog.cancel();
                        // Logs the choice, then opens the URL from a string resource in a viewer
                        // app and exits the same way as the yes button.
                        analytics.logEvent(appContext, "Exit menu", "Button", "More");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.pjudgmeSeemeth)));
                        startActivity(intent);
                        appUtils.setAppRunning(getApplicationContext(), false);
                        finishAffinity();
                    }
                });

        noBtn.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only closes the dialog; the user stays on this screen.
                        exitDialog.dismiss();
                    }
                });

        closeIcon.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exitDialog != null) exitDialog.dismiss();
                    }
                });
    }



    /**
     * Assigned only when the action bar exists.
     */
    private TextView titleView;

    /**
     * Order matters here. Preferences are read before selectTab, and selectTab sets currentUri
     * before initLoader, so the first query targets the saved tab.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.therein_salvati);
        activity = this;
        // The window style is applied after setContentView, once the window has its content.
        appUtils.applyWindowStyle(appContext,getWindow());
        tabOne = (TextView) findViewById(R.id.bwayanConsent);
        tabTwo = (TextView) findViewById(R.id.kcymbaJiyn);
        tabThree = (TextView) findViewById(R.id.jfalselRegion);
        // A non-numeric resource value would throw NumberFormatException here and abort the
        // launch.
        oldTestamentBookCount = Integer.parseInt(appContext.getString(R.string.xgrapeArray));
        LinearLayout tabsLayout  = (LinearLayout) findViewById(R.id.ywatersCkasx);
        // With fewer than 30 Old Testament books the tab bar is hidden, and only the saved tab's
        // content is shown.
        if (oldTestamentBookCount<30) {
            tabsLayout.setVisibility(View.GONE);
        }
        final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "DEFAULT" is used when no text setting was saved. The value is applied later through
        // applyUserSetting.
        AppState.textKey = prefs.getString("vlearnPassed", "DEFAULT");

        // The default font value is also parsed from a resource string and must be numeric.
        int defaultFont = Integer.parseInt(appContext.getString(R.string.pdayswiSinging));

        fontSize = prefs.getInt("fontSize", defaultFont);

        lastBook = prefs.getInt("lastBook", 0);
        // The stored tab names match the names that selectTab switches on.
        String lastTab = prefs.getString("lastTab", "bwayanConsent");

        int numRun = prefs.getInt("numRun", 0);
        prefs.getInt("isAlarm",0);
        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        defaultPreferences.getString("verTime", appUtils.defaultVersionTime());
        pendingExtra = prefs.getString("ExtraData", "");

        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);

        // Current grants are checked so they can be mirrored into the default preferences below.
        final boolean perm_location = EasyPermissions.hasPermissions(activity.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
        final boolean perm_state = EasyPermissions.hasPermissions(activity.getApplicationContext(), "android.permission.READ_PHONE_STATE");
        // Overlay permission only exists from Android M, so older versions record false.
        final boolean perm_overlay = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.canDrawOverlays(appContext);

        defaultPreferences.edit().putBoolean("pref_perm_location",perm_location).apply();
        defaultPreferences.edit().putBoolean("pref_perm_state",perm_state).apply();
        defaultPreferences.edit().putBoolean("pref_perm_overlay",perm_overlay).apply();

        // With readAgain false, defaults from the XML are written only the first time, so the
        // user's saved values are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        prefsEditor = prefs.edit();


        // Applies the stored night mode before the action bar and menu are set up.
        AppCompatDelegate.setDefaultNightMode(nightMode);

        Bundle extras = getIntent().getExtras();
        // Find out which screen launched this activity.
        if (extras != null && !extras.isEmpty()) {
            // The same extra key is set on outgoing intents, "Main" from the grid and "Random"
            // from the menu, so other screens can tell where they were launched from.
            launchSource = extras.getString("ushamefZykru");
        }

        if (launchSource == null || launchSource.isEmpty()) {
            launchSource = "nulo";
        }

        if (analytics != null) {
            analytics.logScreen(activity, "Home");
        }

        // Only launches from "Splash" or "IntroActivity" count as a new run and trigger startup
        // work.
        if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")) {
            numRun = numRun + 1;
            prefs.edit().putInt("numRun", numRun).apply();
            if (appUtils.shouldRunStartup(appContext)) appUtils.runStartupTasks(appContext);

            // The tool dialog is offered on even run counts from 2 (2, 4, 6 and so on) until
            // rateMeTool becomes non-zero.
            if ((rateMeTool == 0) && (numRun >= 2) && (numRun % 2 == 0)) {
                toolDialog = appUtils.createDialog(appContext, "tool");
            }

            // Decide whether to show the dialog based on number of runs.
            if ((rateMeNow == 0) && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45)) {
                // The promo dialog is created only when rateMeNow is 0, the run count is in the
                // list, canShowPromo allows it and analytics exists. For example, run 5 qualifies
                // but run 4 does not.
                if (appUtils.canShowPromo(appContext)) {
                    if (launchSource != null) {
                        if (analytics != null) {
                            promoDialog = appUtils.createPromoDialog(appContext, activity);
                        }
                    }
                }
            }
        }

        final ActionBar bar = getSupportActionBar();

        if (bar != null) {
            // Swaps the default title for a custom view. titleView stays null if the activity has
            // no action bar.
            View viewActionBar = LayoutInflater.from(this).inflate(R.layout.faithf_enemies, null);
            titleView = (TextView) viewActionBar.findViewById(R.id.cchaldAdvers);
            bar.setDisplayShowTitleEnabled(false);
            bar.setCustomView(viewActionBar);
            bar.setDisplayShowCustomEnabled(true);
            bar.setElevation(0);
            titleView.setText(getResources().getString(R.string.sgodInstrum));

        }

        bookGrid = findViewById(R.id.qyieldeReadin);

        bookGrid.setTextFilterEnabled(true);
        // Single-choice mode keeps the tapped cell marked through v.setSelected in the click
        // handler.
        bookGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        selectTab(lastTab, bookGrid);

        // Loader 112 is the only loader id used. The tab handlers restart it under the same id so
        // the data follows currentUri.
        LoaderManager.getInstance(activity).initLoader(112,null,this);

        // The adapter starts with no cursor and gets one in onLoadFinished. fromColumns and
        // toViewIds are declared lower down, but field initializers run at construction, so they
        // are filled before onCreate runs. The "nombre" column is bound to the rhqjxfFetter text
        // view.
        bookAdapter = new ColumnCursorAdapter(appContext, R.layout.nothing_jebusit, null, fromColumns, toViewIds, ColumnCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };


        bookGrid.setAdapter(bookAdapter);

        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three tab handlers follow the same sequence. First scroll to the top, then
                // save the tab name, update the highlight and currentUri, and finally restart the
                // loader so it queries the new URI.
                appUtils.smoothScrollToTop(bookGrid, 1000);
                prefsEditor.putString("lastTab", "bwayanConsent").apply();
                selectTab("bwayanConsent", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112,null,MainActivity.this);
            }
        });
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.smoothScrollToTop(bookGrid, 1000);
                prefsEditor.putString("lastTab", "kcymbaJiyn").apply();
                selectTab("kcymbaJiyn", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112,null,MainActivity.this);
            }
        });
        tabThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.smoothScrollToTop(bookGrid, 1000);
                prefsEditor.putString("lastTab", "jfalselRegion").apply();
                selectTab("jfalselRegion", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112,null,MainActivity.this);
            }
        });

        // The adapter-reported id is cast to int. It is stored as lastBook for the next launch's
        // scroll and passed to BookActivity as the "Book" extra.
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView a, View v, int position, long id) {

                selectedBookView = (TextView) v.findViewById(R.id.rhqjxfFetter);
                String name = selectedBookView.getText().toString();
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();
                v.setSelected(true);
                Intent intent = new Intent(MainActivity.this, BookActivity.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", name);
                intent.putExtra("ushamefZykru", "Main");
                startActivity(intent);
            }

        });

        // Tapping the custom title logs the tap and creates a promo dialog on demand.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                analytics.logEvent(appContext, "Home title", "Click", "Play");
                promoDialog = appUtils.createPromoDialog(appContext, activity);

            }
        });

        // Swiping over the grid switches to the neighbouring tab.
        bookGrid.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeNext() {
                clickAdjacentTab("next");
            }

            @Override
            public void onSwipePrevious() {
                clickAdjacentTab("prev");
            }
        });

        appUtils.applyUserSetting(AppState.textKey);

        // POST_NOTIFICATIONS became a runtime permission in Android 13 (TIRAMISU), so it is
        // requested only there and only when not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !EasyPermissions.hasPermissions(appContext, "android.permission.POST_NOTIFICATIONS")) {
            PermissionRequest dialog = buildPermissionDialog(REQUEST_CODE_PERMISSIONS, "android.permission.POST_NOTIFICATIONS");
            EasyPermissions.requestPermissions(dialog);
        }



    }




    /**
     * The store and video items are hidden unless their flags are enabled. While night mode is on,
     * the night item shows the alternate title from resources.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.lachis_corne, menu);

        MenuItem item_store = menu.findItem(R.id.menu_store);
        MenuItem item_video = menu.findItem(R.id.menu_video);
        MenuItem item_night = menu.findItem(R.id.menu_night);

        if (!appUtils.isEnabled(appContext, "str")) item_store.setVisible(false);

        if (!appUtils.isEnabled(appContext, "vid")) item_video.setVisible(false);

        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) item_night.setTitle(getResources().getString(R.string.arefresDesol));

        return true;
    }


    /**
     * Releases what this screen holds: it detaches and empties the adapter, dismisses any dialogs
     * and cancels a pending scroll. It also clears "ExtraData" in the "BiblePreferences" file so a
     * later launch is not redirected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        appUtils.setActivityVisible(false, this);
        pendingExtra = null;
        if (bookGrid != null)  {
            bookGrid.setAdapter(null);
        }
        if (bookAdapter != null)  {
           bookAdapter.swapCursor(null);
        }
        if (itemListener != null) {
            itemListener = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        if (bookGrid != null) {
            if (scrollTask != null) bookGrid.removeCallbacks(scrollTask);
        }

        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        SharedPreferences mainprefs = contextWrapper.getSharedPreferences("BiblePreferences", AppCompatActivity.MODE_MULTI_PROCESS);
        mainprefs.edit().putString("ExtraData", "").apply();

    }

    /**
     * The most recent runnable posted by scrollToPosition.
     */
    private Runnable scrollTask;
    /**
     * Cursor column names and view ids are paired by index: column 0 fills view 0.
     */
    private final String[] fromColumns = {"nombre"};
    private final int[] toViewIds = {R.id.rhqjxfFetter};
    private ColumnCursorAdapter.Listener itemListener;

    /**
     * Each branch either finishes its own work and returns, or sets intent and falls through to
     * the single startActivity at the end. This means intent is always assigned before that call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        int id = item.getItemId();
        if (id == R.id.menu_random) {
            if (analytics != null)   {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            }
            intent = new Intent(this, VerseActivity.class);
            intent.putExtra("ushamefZykru", "Random");
        }
        else if (id == R.id.menu_night) {
            if (analytics != null)  {
                analytics.logEvent(appContext, "Home menu", "Click", "Night");
            }
            // Every mode other than MODE_NIGHT_NO, including follow-system, switches to NO; only
            // NO switches to YES. For example, MODE_NIGHT_FOLLOW_SYSTEM becomes MODE_NIGHT_NO.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else  {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            prefs.edit().putInt("modType", nightMode).apply();
            // Recreating the activity applies the new mode and rebuilds the menu, so the night
            // item's title changes.
            if (activity!=null && !activity.isFinishing()) activity.recreate();

            return true;
        }
        else if (id == R.id.menu_notes) {
            if (analytics != null)   {
                analytics.logEvent(appContext, "Home menu", "Click", "Notes");
            }
            intent = new Intent(this, SpreadZechar.class);

        }
        else if (id == R.id.menu_high) {
            if (analytics != null)  {
                analytics.logEvent(appContext, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);

        }
        else if (id == R.id.menu_fav) {
            if (analytics != null)  {
                analytics.logEvent(appContext, "Home menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);

        }
        else if (id == R.id.menu_daily) {
            if (analytics != null)  {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            }
            // A non-empty stored list must have at least eight entries, with integers at 0, 2, 5
            // and 7. Index 6 is not read. If the list is empty, the item falls back to a random
            // verse.
            final ArrayList<String> dailyList = appUtils.loadStringList(appContext, "dailyVerse");
            if (dailyList.size() > 0) {
                final int chapMax = Integer.parseInt(dailyList.get(0));
                final String dailyVerse = dailyList.get(1);
                final int b_id = Integer.parseInt(dailyList.get(2));
                final String b_name = dailyList.get(3);
                final String verse_id = dailyList.get(4);
                final int c_number = Integer.parseInt(dailyList.get(5));
                final int imgBg = Integer.parseInt(dailyList.get(7));

                appUtils.shareAsImage(appContext, "Main", chapMax, dailyVerse, b_name, verse_id, c_number, b_id, imgBg);
                return true;

            } else {
                intent = new Intent(this, VerseActivity.class);
                intent.putExtra("ushamefZykru", "Random");

            }
        }
        else if (id == R.id.menu_share) {
            if (analytics != null)  {
                analytics.logEvent(appContext, "Home menu", "Click", "Share app");
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gbetherDivide));
            // The share text ends with a store link built from this app's package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.juswarFurnace) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            sendIntent.setType("text/plain");
            intent = Intent.createChooser(sendIntent, getResources().getString(R.string.yfruitsLions));
        }
        else if (id == R.id.menu_feedback) {
            if (analytics != null)   {
                analytics.logEvent(appContext, "Home menu", "Click", "Feedback");
            }
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.mtestiShelah)});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.vrefugeGsxdw) + ": "+ getPackageName());
            // The message/rfc822 type narrows the chooser to mail-capable apps.
            mailIntent.setType("message/rfc822");
            intent = Intent.createChooser(mailIntent, getResources().getString(R.string.cabedneTresp));

        }
        else if (id == R.id.menu_rateus) {
            if (analytics != null)   {
                analytics.logEvent(appContext, "Home menu", "Click", "Rate Us");
            }
            appUtils.openRateDialog(appContext);
            return true;

        }
        else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);

        }
        else if (id == R.id.menu_ads) {
            if (analytics != null)   {
                analytics.logEvent(appContext, "Home menu", "Click", "Remove ads");
            }
            // If either of these resource strings is empty, the item does nothing.
            if (getResources().getString(R.string.ufasteHearin).equals("") || getResources().getString(R.string.pbetweeInward).equals("")) {
                return true;
            }
            intent = new Intent(this, ThousanBesough.class);

        }
        else if (id == R.id.menu_more) {
            if (analytics != null)   {
                analytics.logEvent(appContext, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.pjudgmeSeemeth)));
        }
        else if (id == R.id.menu_store) {
            if (analytics != null)   {
                analytics.logEvent(appContext, "Home menu", "Click", "Store");
            }
            appUtils.openProduct(appContext, "str");
            return true;

        }
        else if (id == R.id.menu_video) {
            if (analytics != null)   {
                analytics.logEvent(appContext, "Home menu", "Click", "Video");
            }
            appUtils.openProduct(appContext, "vid");
            return true;

        } else {
            // Unknown item ids are still reported as handled.
            return true;
        }
        startActivity(intent);
        return true;
    }



    /**
     * Cancels a pending delayed scroll so it does not run while the screen is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (bookGrid != null) {
            if (scrollTask != null) bookGrid.removeCallbacks(scrollTask);
        }


    }



    /**
     * Steps through the tabs in a cycle: next goes one to two, two to three, three to one;
     * previous goes the other way. The Uri comparison is by reference, which matches because
     * currentUri is only ever assigned from the BookUris fields. An unknown direction or unmatched
     * URI does nothing.
     */
    public void clickAdjacentTab(String direction) {
        TextView tab_next = null;
        TextView tab_prev;
        switch (direction) {
            case "prev":
                tab_prev = null;
                if (currentUri == BookUris.getInstance().uriTabOne) {
                    tab_prev = tabThree;
                } else if (currentUri == BookUris.getInstance().uriTabTwo) {
                    tab_prev = tabOne;
                } else if (currentUri == BookUris.getInstance().uriTabThree) {
                    tab_prev = tabTwo;
                }
                if (tab_prev != null) tab_prev.performClick();
                break;
            case "next":
                tab_next = null;
                if (currentUri == BookUris.getInstance().uriTabOne) {
                    tab_next = tabTwo;
                } else if (currentUri == BookUris.getInstance().uriTabTwo) {
                    tab_next = tabThree;
                } else if (currentUri == BookUris.getInstance().uriTabThree) {
                    tab_next = tabOne;
                }
                if (tab_next != null) tab_next.performClick();
                break;

        }
    }


    /**
     * When the check reports the screen as blocked, finish is called. It then applies the font
     * scale and handles a pending launch target.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (appUtils.isBlocked(this)) {
            finish();
        }


        // The scale is built as text, 1 plus fontSize tenths: 2 gives 1.2, 15 gives 2.5, 0 gives
        // 1.0. Float.parseFloat accepts the trailing f.
        String f_size = (1 + fontSize / 10f) + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(f_size));

        // Each known target builds an intent. Once one is built, both the field and the stored
        // "ExtraData" are cleared, so it fires only once. An unknown value builds nothing, clears
        // nothing and is checked again on the next resume.
        if (pendingExtra != null && !pendingExtra.equals("")) {

            Intent intent = null;
            switch (pendingExtra) {
                case "Daily":
                    intent = new Intent(appContext, VerseActivity.class);
                    final String path = "dailyVerse";
                    ArrayList<String> list = appUtils.loadStringList(appContext, path);
                    // An empty list still launches VerseActivity, just without these extras. A
                    // non-empty list needs integers at indices 0, 2, 4, 5 and 7.
                    if (list.size() > 0) {
                        int chapMax = Integer.parseInt(list.get(0));
                        String verseIncluded = list.get(1);
                        int b_id = Integer.parseInt(list.get(2));
                        String b_name = list.get(3);
                        int verse_id = Integer.parseInt(list.get(4));
                        int c_number = Integer.parseInt(list.get(5));
                        int imgBg = Integer.parseInt(list.get(7));

                        intent.putExtra("ChapQuant", chapMax);
                        intent.putExtra("v_text", verseIncluded);
                        intent.putExtra("b_name", b_name);
                        intent.putExtra("v_number", verse_id);
                        intent.putExtra("c_number", c_number);
                        intent.putExtra("b_id", b_id);
                        intent.putExtra("imgBg", imgBg);

                        intent.putExtra("ushamefZykru", "Daily");
                    }
                    break;

                case "Random":
                    intent = new Intent(appContext, VerseActivity.class);
                    break;

                case "Remember":
                    intent = new Intent(appContext, PriesNostril.class);

                    final String rem_path = "rememberVerse";
                    ArrayList<String> rem_list = appUtils.loadStringList(appContext, rem_path);
                    // Reads indices 0, 2, 3, 4 and 5 of the stored list. The Daily extra is set to
                    // 0 for this path.
                    if (rem_list.size() > 0) {
                        int chapMax = Integer.parseInt(rem_list.get(0));
                        int b_id = Integer.parseInt(rem_list.get(2));
                        String b_name = rem_list.get(3);
                        int c_number = Integer.parseInt(rem_list.get(5));
                        int v_number = Integer.parseInt(rem_list.get(4));

                        intent.putExtra("Book", b_id);
                        intent.putExtra("Chap", c_number);
                        intent.putExtra("Ver", v_number);
                        intent.putExtra("ChapQuant", chapMax);
                        intent.putExtra("BookName", b_name);
                        intent.putExtra("Daily", 0);
                        intent.putExtra("ushamefZykru", "Remember");
                    }
                    break;

                case "Settings":
                    intent = new Intent(appContext, SettingsActivity.class);
                    break;
                case "Favorites":
                    intent = new Intent(appContext, FavoritesActivity.class);
                    break;

                case "Notes":
                    intent = new Intent(appContext, SpreadZechar.class);
                    break;
            }
            if (intent != null) {
                pendingExtra = null;
                prefs.edit().putString("ExtraData", "").apply();
                // NEW_TASK is added before starting the intent built from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }


    /**
     * Repeats the blocked check on every start and calls finish if it fails.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (appUtils.isBlocked(this)) {
            finish();
        }

    }



    @Override
    public void onStop() {
        super.onStop();

    }



    /**
     * A null or already-closed cursor is ignored, and the adapter keeps its previous rows.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            bookAdapter.swapCursor(cursor);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions turns the result into the onPermissionsGranted or onPermissionsDenied
        // callbacks above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * When the loader's data goes away, the adapter gives back its old cursor, which is then
     * closed.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (bookAdapter != null)  {
            final Cursor cursor = bookAdapter.swapCursor(null);
            if (cursor != null)  {
                cursor.close();
            }
        }
    }

}
