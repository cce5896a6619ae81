/*
 * Shows one chapter of verses in a list and lets the reader mark, bookmark, annotate, copy, share
 * and listen to them. A CursorLoader with id 112 feeds the verse adapter. Every change to marks,
 * bookmarks or display flags restarts that loader, and the new rows are swapped into whichever
 * adapter is current. Text-to-speech runs on a static engine reference; a verse index counts how
 * far a chapter read has got, so a later read can pick up from there. Ads are tried through a
 * chain of AdMob native, AdMob banner and Facebook native banner, with a stage counter that ends
 * at a web banner. Chapter navigation starts a new instance of this activity with the neighbouring
 * chapter's extras.
 */
package bible.women.ironstaye;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.women.AppState;
import bible.women.BaseActivity;
import bible.women.MainActivity;
import bible.women.R;
import bible.women.activities.BookActivity;
import bible.women.activities.FavoritesActivity;
import bible.women.activities.HighlightsActivity;
import bible.women.common.SettingsActivity;
import bible.women.common.BookUris;
import bible.women.verse.VerseActivity;

import app.data.LinkMovementHelper;
import app.data.SwipeListener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialog.ChapterDialog;
import dialog.FontSizeDialog;
import dialog.NoteDialog;

import adapter.VerseAdapter;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is its own search-text listener and its own loader callback, so the search view and
 * loader 112 both call back into this instance.
 */
public class PriesNostril extends BaseActivity implements SearchView.OnQueryTextListener,LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Derived in startSpeech from integer preferences divided by ten. A stored 0 means unset and
     * becomes 1.1 for the rate and 0.8 for the pitch.
     */
    private double speechRate, speechPitch;
    private UtteranceProgressListener utteranceListener;
    /**
     * Static, so one engine is shared by every instance of this screen. It is a soft reference, so
     * each use checks both the reference and get() for null. releaseTts is the only place that
     * shuts it down and clears it.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    private TextView titleView,emptyView;
    private LinearLayout fbAdLayout;

    /**
     * speakIndex is the cursor position where the next chapter read starts. cursorCount is the row
     * count seen by that read, and onDone compares the two. dailyFlag is 1 when the screen was
     * opened for the daily verse, and bookKey is the database book number used for subheading,
     * commentary and note lookups.
     */
    private int bookNumber, chapterCount, chapterNumber, verseNumber,bookKey,bookTotal,textColor,commentColor,
            highlightColor,backgroundColor,highlightTextColor,cursorCount,speakIndex,fontSize,nightMode,dailyFlag;
    private ViewGroup rootView;
    private RelativeLayout loadingLayout;

    /**
     * searchActive blocks every speech start while the search view is open. configChanged stops
     * onResume from showing an interstitial. pageError is set and read by the web banner's client.
     */
    private boolean configChanged,showComments,showNotes,showNumbers,searchActive,pageError,isPurchased;
    /**
     * Each of the first three records that a singleton dialog was shown from here, so that onStop,
     * onPause or onDestroy can dismiss it. ttsReady becomes true only after the engine reports
     * SUCCESS in onInit.
     */
    private boolean notesOpened,chaptersOpened, textSizeOpened,ttsReady;

    /**
     * Holds the delayed message posted by onNewIntent, so onPause and onDestroy can remove it from
     * the handler before it runs.
     */
    private Runnable pendingRunnable;
    private ImageView commentsButton,soundButton,notesButton,numbersButton;
    /**
     * Set on every getView call, so it holds the holder of whichever row was bound last, not of a
     * chosen verse.
     */
    private VerseAdapter.ViewHolder currentHolder;
    private Menu optionsMenu;
    private Dialog exitDialog;
    /**
     * openSource is the string extra under the "ushamefZykru" key. onResume uses it to decide on
     * an interstitial, and onBackPressed uses it to decide whether to reopen the book screen.
     */
    private String bookName,openSource,audioLang,audioVoices;
    /**
     * Reassigned from several places, including getView, item clicks and the context menu, to
     * whatever cursor the adapter or list returned last.
     */
    private Cursor currentCursor;
    private ListView listView;
    private VerseAdapter verseAdapter;

    private AdView adMobBanner;
    private WebView webView;
    private BottomSheetDialog bottomSheet;
    private ProgressDialog progressDialog;
    private NativeAd adMobNativeAd;
    private NativeBannerAd fbBannerAd;
    private NativeAdView adView;
    private NativeAdLayout fbAdContainer;
    private LinearLayout adContainer,touchBar;

    private androidx.appcompat.app.AppCompatActivity hostActivity;
    /**
     * Counts ad attempts across the loader chain. Each failure or skip calls advanceAdStage, and
     * any loader that sees a value above maxAdStage goes straight to the web banner.
     */
    private int adStage = 1;
    /**
     * With the stage starting at 1, six advances bring it to 7. From then on every loader call
     * ends in loadWebBanner.
     */
    private final int maxAdStage = 6;

    /**
     * Loads an AdMob native ad into adContainer.
     *
     * Flow:
     * 1) If adStage is beyond maxAdStage, falls back to the web banner
     * 2) If AdMob is disabled or adContainer is missing, advances the stage and tries the Facebook banner
     * 3) If the native ad type is not 1, loads the AdMob banner instead
     * 4) When the ad is loaded and the activity is still alive:
     *    - Destroys the previous native ad
     *    - Inflates gentil_taskma and fills it with the ad
     *    - Puts the ad view into adContainer
     * 5) On failure removes the ad view, logs the error, advances the stage and loads the AdMob banner
     */
    @SuppressLint("InflateParams")
    private void loadAdMobNative() {
        // Once the stage passes the limit, the web banner ends the chain; it never calls back into
        // the other loaders.
        if (adStage <= maxAdStage) {
            // When AdMob is off or there is no container, this counts as one stage and control
            // moves to the Facebook loader, which in turn comes back here if it is also
            // unavailable.
            if (AppState.admobEnabled && adContainer != null ) {
                // Any native-ad type other than 1 goes to the AdMob banner without spending a
                // stage.
                if (appUtils.getNativeAdType(context) == 1) {
                    // The ad unit id comes from string resources, so each build can point at its
                    // own unit.
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.mshaphatThought));
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // A result that arrives once the activity is destroyed, finishing or
                            // being recreated is never added to the layout. destroy() is called on it
                            // and it is not kept.
                            if(isDestroyed() || isFinishing() || isChangingConfigurations()){
                                nativeAd.destroy();
                                return;
                            }
                            // Only one native ad is held in adMobNativeAd. The one it replaces
                            // gets the same destroy() call, and the container is cleared before adding,
                            // so exactly one ad view is shown.
                            if (adMobNativeAd != null) {
                                adMobNativeAd.destroy();
                            }
                            adMobNativeAd = nativeAd;

                            // Inflated with no parent; adView is kept in a field so the failure
                            // listener below can remove it from the container.
                            adView = (NativeAdView) getLayoutInflater().inflate(R.layout.gentil_taskma, null);
                            appUtils.populateNativeAdView(nativeAd, adView,false);
                            // Clearing first removes any older native view or banner, so the
                            // container never holds two ads after a successful native load.
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                        }
                    });

                    // Any video in the native ad starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

                    AdRequest.Builder builder1 = new AdRequest.Builder();

                    AdListener adListener = new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Removes whatever view adView held from an earlier successful load,
                            // then gives one stage to the banner attempt.
                            adContainer.removeView(adView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + adError);
                            advanceAdStage();
                            loadAdMobBanner();
                        }
                    };

                    // Loading is asynchronous; the result arrives in onNativeAdLoaded or in
                    // onAdFailedToLoad above, and this method returns at once.
                    builder.withAdListener(adListener).build().loadAd(builder1.build());
                } else {
                    loadAdMobBanner();
                }
            } else {
                advanceAdStage();
                loadFacebookNativeBanner();
            }
        }else {
            loadWebBanner();
        }
    }

    /**
     * Loads an AdMob banner into adContainer.
     *
     * Flow:
     * 1) If adStage is beyond maxAdStage, falls back to the web banner
     * 2) If AdMob is disabled or adContainer is missing, tries the Facebook banner
     * 3) Creates the banner with the adaptive size and the unit ID from resources
     * 4) Centers adContainer, adds the banner and loads it
     *
     * On failure the banner is removed, the error is logged, the stage advances
     * and the Facebook banner is tried.
     */
    private void loadAdMobBanner() {
        // Same stage guard as the native loader, so the banner attempt cannot extend the chain
        // past the limit.
        if (adStage <= maxAdStage) {
            if (AppState.admobEnabled && adContainer != null) {
                // A fresh AdView is built on each call; a failed one is removed and destroyed in
                // its listener.
                adMobBanner = new AdView(context);
                // The adaptive size is computed from hostActivity, which onCreate sets before any
                // ad loader can run.
                adMobBanner.setAdSize(appUtils.getAdSize(context, hostActivity));
                    adMobBanner.setAdUnitId(getString(R.string.epvxuWidows));
                    // The banner is narrower than the container, so centring keeps it in the
                    // middle of the row.
                    adContainer.setGravity(Gravity.CENTER);
                    AdRequest.Builder builder = new AdRequest.Builder();
                    adContainer.addView(adMobBanner);
                    adMobBanner.loadAd(builder.build());

                    AdListener adListener = new AdListener() {
                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Banner", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Banner", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // The failed banner is detached and destroyed before one stage is
                            // spent and the Facebook loader is tried.
                            adContainer.removeView(adMobBanner);
                            adMobBanner.destroy();
                            analytics.logEvent(context, "Admob", "Banner", "Error: " + adError);
                            advanceAdStage();
                            loadFacebookNativeBanner();
                        }
                    };

                    adMobBanner.setAdListener(adListener);
            }else {
                // Unlike the native loader, this disabled branch does not advance the stage before
                // moving on.
                loadFacebookNativeBanner();
            }
        }else {
            loadWebBanner();
        }

    }
    /**
     * The only code that changes adStage. It never goes down, so once the web banner is reached it
     * stays the fallback for the life of this activity.
     */
    private void advanceAdStage() {
        adStage++;
    }
    /**
     * Loads a web-based banner ad inside a WebView.
     * This is the final fallback when AdMob and Facebook ads fail.
     *
     * Flow:
     * 1) Checks that ads may be shown
     * 2) Finds WebView by ID (uwithhThird) and only proceeds if it exists in the layout
     * 3) Enables hardware acceleration
     * 4) Enables third-party cookies, JavaScript, pop-up windows, overview mode,
     *    plugins, DOM storage, high render priority and multiple windows
     * 5) If ad pop-ups are allowed, sets a WebChromeClient that opens new windows externally
     * 6) Sets a WebViewClient to monitor page load status and handle errors
     * 7) Loads the web banner URL from resources, with the package name
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Without a network connection nothing is loaded and the WebView keeps its layout
        // visibility.
        if (appUtils.isNetworkAvailable(context)) {
            webView = findViewById(R.id.uwithhThird);
            // Layouts without this view get no web banner at all.
            if(webView == null){
                return;
            }
            webView.setVisibility(View.VISIBLE);
            // Hardware Acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            WebSettings webSettings = webView.getSettings();
            // Third-party cookie control exists only from Lollipop on, so older systems keep the
            // default.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            // Enable JavaScript
            webSettings.setJavaScriptEnabled(true);

            // Together with multiple-window support below, this lets scripts in the banner ask for
            // new windows, which then reach onCreateWindow.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Tells the WebView to load pages in overview mode, that is, to zoom out the
            // content to fit on the screen by width. This setting is taken into account
            // when the content width is greater than the width of the WebView control.
            webSettings.setLoadWithOverviewMode(true);

            // Sets whether the WebView should enable plugins.
            webSettings.setPluginState(WebSettings.PluginState.ON);

            // Sets whether the DOM storage API is enabled.
            webSettings.setDomStorageEnabled(true);

            // Sets the priority of the Render thread.
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            webSettings.setSupportMultipleWindows(true);

            // Without pop-up permission no WebChromeClient is set, and window requests from the
            // page get no new WebView.
            if (appUtils.allowsAdPopups(context)) {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // A throwaway WebView is handed back through the transport message so the
                        // page's window request completes. Its client then hands the first URL it
                        // is asked to load to openUrl outside the app.
                        WebView newWebView = new WebView(view.getContext());
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();
                        newWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            @SuppressLint("NewApi")
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                return shouldOverrideUrlLoading(view, request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url != null && !url.isEmpty()) {
                                    appUtils.openUrl(context, url);
                                }
                                // Returning false lets the throwaway view go on loading; the URL
                                // has already been handed to openUrl.
                                return false;
                            }
                        });
                        // True tells WebView that a new window was created and supplied through
                        // resultMsg.
                        return true;
                    }
                });
            }

            // Sets the WebViewClient that will receive various notifications and requests.
            // This will replace the current handler.
            webView.setWebViewClient(new WebViewClient() {
                /**
                 * Opens http, https and market links externally, except the banner page itself.
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only http, https and market links are intercepted. Any other scheme returns
                    // false and loads inside the banner view.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                        if (!url.endsWith(".banner.html")) {
                            appUtils.openUrl(context, url);
                            return true;
                        }
                    } else return false;
                    return false;
                }

                /**
                 * Notify the host application that a page has started loading.
                 */
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Reset on every page start, so an error on an earlier load does not hide a
                    // later good page.
                    pageError = false;
                }

                /**
                 * Hides the banner if loading the page failed.
                 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    // INVISIBLE, not GONE, so the space the banner takes in the layout stays the
                    // same after a failure.
                    if (pageError) {
                        webView.setVisibility(View.INVISIBLE);
                    }
                }

                /**
                 * Report an error to the host application.
                 */
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // This is the older error overload; it marks the page so onPageFinished hides
                    // the banner.
                    pageError = true;
                }

                /**
                 * Notify the host application to update its visited links database.
                 */
                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }
            });

            // The URL is a base address from resources, then "a/", the package name and
            // ".banner.html". With package "p" it ends in "a/p.banner.html", which matches the
            // exclusion in shouldOverrideUrlLoading.
            webView.loadUrl(getResources().getString(R.string.xtriumphGriev) + "a/" + getPackageName() + ".banner.html");
        }
    }

    /**
     * optionType 1 flips comments, 2 flips notes and 3 flips verse numbers. Each case updates the
     * field, the toolbar button tint, the overflow menu title and the preference that onCreate
     * reads back.
     */
    private void toggleOption(final int optionType) {
        // The empty view may still show from a search, and it would cover the rebuilt list.
        emptyView.setVisibility(View.GONE);
        MenuItem commentsMenuItem = null;
        MenuItem notesMenuItem = null;
        MenuItem numbersMenuItem = null;
        // optionsMenu stays null until onCreateOptionsMenu runs, so the menu titles are updated
        // only when a menu exists.
        if (optionsMenu != null) {
            commentsMenuItem = optionsMenu.findItem(R.id.comen);
            notesMenuItem = optionsMenu.findItem(R.id.note);
            numbersMenuItem = optionsMenu.findItem(R.id.numbers);
        }

        switch (optionType) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.zkenitebDumb));
                    if(commentsMenuItem !=null) {
                        commentsMenuItem.setTitle(getResources().getString(R.string.useekinWhatso));
                    }
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
                    if(commentsMenuItem !=null) {
                        commentsMenuItem.setTitle(getResources().getString(R.string.upharaoForasmu));
                    }
                }
                // The key matches the onCreate read, so the choice survives a restart of the
                // screen.
                prefs.edit()
                        .putBoolean("showComments", showComments)
                        .apply();
                break;
            case 2:
                // The notes cursor is only counted and closed; its rows are not used.
                Cursor notesCheck = database.getNotesCursor();
                int noteCount = notesCheck.getCount();
                notesCheck.close();
                // With no notes saved, the flag stays as it was and a message is shown, but the
                // adapter below is still rebuilt.
                if (noteCount == 0) {
                    String text = String.valueOf(getResources().getText(R.string.scausetMicaia));
                    int duration = 2;
                    appUtils.showMessage(context, rootView, text,"LONG", duration);
                }else {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources().getColor(R.color.zkenitebDumb));
                        if(notesMenuItem !=null) {
                            notesMenuItem.setTitle(getResources().getString(R.string.pforgivDevour));
                        }
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
                        if(notesMenuItem !=null) {
                            notesMenuItem.setTitle(getResources().getString(R.string.kknowestGrain));
                        }
                    }
                    prefs.edit()
                            .putBoolean("showNotes", showNotes)
                            .apply();
                }
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.zkenitebDumb));
                    if(numbersMenuItem !=null){
                        numbersMenuItem.setTitle(getResources().getString(R.string.hnkimgTheean));
                    }
                } else {
                    showNumbers=true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
                    if(numbersMenuItem !=null){
                        numbersMenuItem.setTitle(getResources().getString(R.string.ureturBurnt));
                    }
                }
                prefs.edit()
                        .putBoolean("showNumbers", showNumbers)
                        .apply();
                break;
        }
        // The adapter captures the three flags as final values when it is built, so a toggle needs
        // a new adapter. That adapter starts with no cursor. Loader 112 is restarted, and its
        // result is swapped into whatever verseAdapter holds at that moment, which is why the
        // field is assigned first.
        // The search filter set in onCreate goes over to the new adapter.
        FilterQueryProvider searchFilter = verseAdapter.getFilterQueryProvider();
        listView.setAdapter(verseAdapter = createVerseAdapter(showComments,showNotes,showNumbers));
        verseAdapter.setFilterQueryProvider(searchFilter);
        LoaderManager.getInstance(hostActivity).restartLoader(112, null,  PriesNostril.this);
        // Runs a 650 ms list animation so the rebuilt rows do not just snap in.
        appUtils.animateListView(listView,650);
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the chapter aloud using Text-To-Speech, starting at speakIndex.
     * The header is spoken only when starting from the first verse.
     * Each verse is preceded by its subheading, if any.
     *
     * @param cursor The cursor holding the verses of the chapter
     */
    private void speakChapter(Cursor cursor) {
        // The chapter is logged as "name number", for example "John 3", even when speech then
        // cannot start.
        if (analytics != null) {
            analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        // Speech needs an initialised engine and no active search; otherwise the else branch shows
        // the first entry of the error string array.
        if (ttsReady && !searchActive) {
            try {
                if (ttsRef != null && ttsRef.get() != null) {
                    HashMap<String, String> chapterParams = buildUtteranceParams("Chapter");
                    HashMap<String, String> headerParams = buildUtteranceParams("Header");
                    HashMap<String, String> silenceParams = buildUtteranceParams("Silence");
                    // The hint is shown only when the user's setting allows it.
                    if (appUtils.isSpeechHintEnabled(context)) {
                        String text = String.valueOf(getResources().getText(R.string.ecoveretMinist));
                        int duration = 4;
                        appUtils.showMessage(context, rootView, text, "SHORT", duration);
                    }
                    // The active tint stays until onDone, onStop, onPause or releaseTts puts the
                    // normal tint back.
                    soundButton.setColorFilter(getResources().getColor(R.color.tmidnigFashio));
                    // The book name and chapter are spoken only when reading from the first verse.
                    // A read resumed at speakIndex 4 starts at the fifth row with no header.
                    if (speakIndex == 0) {
                        ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerParams);
                        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        // onDone compares the running verse count against this value to know when
                        // the chapter has ended.
                        cursorCount = cursor.getCount();
                        // If speakIndex is past the last row, moveToPosition fails and no verses
                        // are queued.
                        if (cursor.moveToPosition(speakIndex)) {
                            do {
                                // The verse number is parsed from the "numero" column. A
                                // non-numeric value throws NumberFormatException, which the catch
                                // below does not handle.
                                int number = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                                String sub = database.getSubheading(bookKey, chapterNumber, number);
                                if (sub != null && !sub.equals("")) {
                                    // The subheading is queued with no params, so it carries none
                                    // of the ids that onDone checks.
                                    ttsRef.get().speak(sub, TextToSpeech.QUEUE_ADD, null);
                                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
                                }
                                String verse = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                                if (verse != null && !verse.equals("")) {
                                    // Each verse is tagged "Chapter", so every finished verse
                                    // moves speakIndex on by one in onDone.
                                    ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, chapterParams);
                                    // Silences are tagged "Silence", which onDone never counts, so
                                    // only verses move the index.
                                    ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParams);
                                }
                            } while (cursor.moveToNext());
                        }
                        ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, chapterParams);
                    }
                }
            } catch (Resources.NotFoundException e) {
            }
        } else {
            // This message is the same one shown by the engine's onInit and onError paths.
            String text = getResources().getStringArray(R.array.hclothedInfla)[0];
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(hostActivity, text, duration).show();
        }
    }

    /**
     * Stops any ongoing Text-To-Speech playback.
     */
    private void stopSpeech() {
        // Only stops playback. The engine, ttsReady and speakIndex are kept, so the next tap
        // speaks again without a new onInit.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Initializes Text-To-Speech engine and starts playback based on mode.
     *
     * Flow:
     * 1) Shows a loading progress dialog
     * 2) Loads saved audio preferences (language, voice, speech rate, pitch)
     * 3) Initializes TextToSpeech engine with Google TTS
     * 4) Sets language, pitch, and speech rate from preferences
     * 5) On Android LOLLIPOP+, reconstructs saved Voice object if available
     * 6) Sets ttsReady flag to true and triggers appropriate speak action:
     *    - Mode 1: speaks entire chapter
     *    - Mode 2: speaks a single verse
     *    - Default: dismisses the progress dialog
     *
     * @param mode         Playback mode (1=Chapter, 2=Verse)
     * @param verseText    The verse text to speak in single verse mode
     * @param verseNumber  The verse number to speak in single verse mode
     *
     * UtteranceProgressListener callbacks:
     * - onStart       dismisses progress dialog
     * - onRangeStart  dismisses progress dialog
     * - onDone        dismisses progress, resets sound button color and speakIndex at the end, else advances speakIndex
     * - onError       resets speakIndex and ttsReady, dismisses progress, shows error toast
     */
    private void startSpeech(final int mode, String verseText, String verseNumber) {
        // An engine left from an earlier start is shut down before the new one is made.
        releaseTts();
        // A new dialog is made on each start, and every callback below dismisses this latest one.
        progressDialog = new ProgressDialog(context);
        // An empty verse number means a chapter read (mode 1) and picks the first title; a verse
        // read picks the second.
        if (verseNumber == null || verseNumber.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.lbetimesVengea));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.ejekameaDrive));
        }
        progressDialog.setMessage(getResources().getString(R.string.ipreacCounted));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // A dialog shown on a finishing activity would fail, so in that case it is built but not
        // shown.
        if(hostActivity != null && !hostActivity.isFinishing()) {
            progressDialog.show();
        }
        // A local read of the default shared preferences, separate from the prefs field used
        // elsewhere.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            audioLang = prefs.getString("pref_audio_lang", getString(R.string.ifreewiBethin));
            audioVoices = prefs.getString("pref_audio_voices", null);
            speechRate = prefs.getInt("pref_audio_speed", 0);
            speechPitch = prefs.getInt("pref_audio_voice", 0);
            // Worked values: a stored speed of 12 gives 12 / 10 = 1.2 and an unset 0 gives 1.1.
            // For pitch, 8 gives 0.8 and an unset 0 also gives 0.8.
            speechRate = speechRate == 0 ? 1.1 : (float) speechRate / 10.0f;
            speechPitch = speechPitch == 0 ? 0.8 : (float) speechPitch / 10.0f;

            // The engine is created on the application context and the "com.google.android.tts"
            // package. Initialisation is asynchronous, so the actual speaking happens in onInit,
            // not in this method.
            ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        try {
                            // onInit reads ttsRef, which is assigned only when this constructor
                            // returns, and releaseTts may have cleared it since; the null checks
                            // cover both cases.
                            if (ttsRef != null && ttsRef.get() != null) {
                                ttsRef.get().setLanguage(new Locale(audioLang));
                                ttsRef.get().setPitch((float) speechPitch);
                                ttsRef.get().setSpeechRate((float) speechRate);
                            }
                            // Voice objects exist only from Lollipop on; older systems keep the
                            // language, pitch and rate set above.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // The stored voice is a ";" list: name, locale as lang_country,
                                // quality, latency, requires-network flag, and features in
                                // brackets. For example "v;en_US;400;200;false;[a,b]" gives locale
                                // en_US and features {a,b}. A list with fewer than six fields
                                // throws ArrayIndexOutOfBoundsException here, which the
                                // NullPointerException catch does not handle.
                                if (audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1) {
                                    String[] voiceProps = audioVoices.split(";");
                                    if (voiceProps.length > 1) {
                                        // Reconstruct saved voice
                                        String[] langParams = voiceProps[1].split("_");
                                        String features = voiceProps[5];
                                        // Strips the surrounding brackets from the features field,
                                        // so "[a,b]" becomes "a,b".
                                        features = features.substring(1, features.length() - 1);
                                        Set<String> featuresSet = new HashSet<>(Arrays.asList(features.split(",")));
                                        // "female" is tested first because it contains "male"; the
                                        // other order would tag every female voice as male.
                                        if (voiceProps[0].contains("female")) {
                                            featuresSet.add("female");
                                        } else if (voiceProps[0].contains("male")) {
                                            featuresSet.add("male");
                                        }
                                        Voice selectedVoice = new Voice(voiceProps[0], new Locale(langParams[0], langParams[1]), Integer.parseInt(voiceProps[2]), Integer.parseInt(voiceProps[3]), Boolean.parseBoolean(voiceProps[4]), featuresSet);
                                        if (ttsRef != null && ttsRef.get() != null) {
                                            ttsRef.get().setVoice(selectedVoice);
                                        }
                                    }
                                }
                            }
                            // The flag is set before dispatching, because speakChapter and
                            // speakVerse both refuse to run while it is false.
                            ttsReady = true;
                            if (mode == 1) {
                                // Mode 1 reads the cursor the adapter holds at this moment, which
                                // may be a search result if the list is filtered.
                                speakChapter(verseAdapter.getCursor());
                            } else if (mode == 2) {
                                speakVerse(verseText, verseNumber);
                            } else {
                                // Any other mode only initialises the engine, so the spinner is
                                // closed here since no utterance will close it.
                                progressDialog.dismiss();
                            }
                        } catch (NullPointerException e) {
                        }
                    } else if (status == TextToSpeech.ERROR) {
                        ttsReady = false;
                        progressDialog.dismiss();
                        String text = getResources().getStringArray(R.array.hclothedInfla)[0];
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(hostActivity, text, duration).show();
                    }
                }
            },"com.google.android.tts"));

            // The listener is attached right after construction and before onInit, so it is in
            // place for the first utterance.
            if (ttsRef != null && ttsRef.get() != null) {
                utteranceListener = new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        // The spinner closes when the first utterance, usually the header, starts
                        // playing.
                        progressDialog.dismiss();
                    }


                    @Override
                    public void onRangeStart(String utteranceId, int start, int end, int frame) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        progressDialog.dismiss();
                        // Listener callbacks do not run on the main thread, so the button tint is
                        // posted to listView. speakIndex counts the chapter's verses read, and
                        // returns to 0 when it reaches cursorCount or when a single-verse read
                        // ends, so the next chapter read starts with the header again.
                        if (speakIndex == cursorCount || utteranceId.equals("Verse")) {
                            listView.post(new Runnable() {
                                public void run() {
                                    try {
                                        soundButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            speakIndex = 0;
                        } else if (utteranceId.equals("Chapter")) {
                            // Worked trace for a three-verse chapter read from 0: three finished
                            // "Chapter" utterances take speakIndex from 0 to 3. The next onDone,
                            // for any id, then matches cursorCount and resets it to 0.
                            speakIndex++;
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // After an error the engine counts as not ready, so the next request
                        // builds a new one through startSpeech.
                        speakIndex = 0;
                        ttsReady = false;
                        progressDialog.dismiss();
                        final String text = getResources().getStringArray(R.array.hclothedInfla)[0];
                        final int duration = Toast.LENGTH_LONG;
                        // Like onDone, this runs off the main thread, so the toast is posted.
                        listView.post(new Runnable() {
                            public void run() {
                                Toast.makeText(hostActivity, text, duration).show();
                            }
                        });
                    }
                };

                ttsRef.get().setOnUtteranceProgressListener(utteranceListener);
            }
    }

    /**
     * Reads a single verse aloud using Text-To-Speech.
     * Called when user long pressed a verse and selected Listen.
     *
     * Flow:
     * 1) Validates searchActive is false and ttsReady is true
     * 2) Checks TTS reference is valid, else shows the error toast
     * 3) Shows a hint message if enabled
     * 4) Sets sound button to active color
     * 5) Speaks book, chapter and verse number as header
     * 6) Plays short silence gap
     * 7) Looks up subheading for this verse and speaks it if available
     * 8) Speaks the verse text itself
     * 9) Catches Resources.NotFoundException silently
     *
     * @param verse  The verse text to speak
     * @param number The verse number used for subheading lookup and header
     */
    public void speakVerse(String verse, String number) {
        // Same guards as speakChapter; both failure branches show the same error toast.
        if (ttsReady && !searchActive) {
            if (ttsRef != null && ttsRef.get() != null) {
                try {
                    // The verse is tagged "Verse", which makes onDone reset speakIndex and the
                    // button tint when it ends.
                    HashMap<String, String> verseParams = buildUtteranceParams("Verse");
                    HashMap<String, String> headerParams = buildUtteranceParams("Header");
                    HashMap<String, String> silenceParams = buildUtteranceParams("Silence");
                    if (appUtils.isSpeechHintEnabled(context)) {
                        String text = String.valueOf(getResources().getText(R.string.ecoveretMinist));
                        int duration = 4;
                        appUtils.showMessage(context,rootView, text,"SHORT", duration);
                    }
                    soundButton.setColorFilter(getResources().getColor(R.color.tmidnigFashio));
                    // The header adds the verse number, for example "John 3 16", since a single
                    // verse is read out of context.
                    ttsRef.get().speak(bookName + " " + chapterNumber + " " + number, TextToSpeech.QUEUE_ADD, headerParams);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
                    // The verse number string is parsed for the subheading lookup; a non-numeric
                    // value throws NumberFormatException, which is not caught here.
                    String sub = database.getSubheading(bookKey, chapterNumber, Integer.parseInt(number));
                    if (sub != null && !sub.equals("")) {
                        ttsRef.get().speak(sub, TextToSpeech.QUEUE_ADD, null);
                        ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
                    }
                    ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, verseParams);
                    ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, verseParams);

                }catch (Resources.NotFoundException e){
                }
            } else {
                String text = getResources().getStringArray(R.array.hclothedInfla)[0];
                int duration = Toast.LENGTH_LONG;
                Toast.makeText(hostActivity, text, duration).show();
            }
        } else {
            String text = getResources().getStringArray(R.array.hclothedInfla)[0];
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(hostActivity, text, duration).show();
        }
    }

    /**
     * Creates and returns a customized VerseAdapter for the verse list.
     * Called on every toggle to reflect updated display preferences.
     *
     * getView:
     *    a) Stores the current cursor and view holder
     *    b) Renders the verse text as HTML
     *    c) Shows the subheading if subheadings are enabled
     *    d) Shows the commentary if commentary is enabled and shown, with clickable links
     *    e) Shows the first part of the note if notes are enabled and shown
     *    f) Highlights the daily verse, or applies the saved mark color
     *    g) Applies italic font if the bis flag is set
     *    h) Hides the verse number if numbers are not shown
     *    i) Note text opens the note dialog, the menu icon opens the context menu,
     *       the share icon shares the verse via Facebook
     *
     * @param showComments  Whether to display commentary below verses
     * @param showNotes     Whether to display notes below verses
     * @param showNumbers   Whether to display verse numbers
     * @return Configured VerseAdapter instance
     */
    public VerseAdapter createVerseAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        // Built with no cursor; onLoadFinished swaps in the loaded rows. The two arrays at the end
        // of the class bind "numero" and "texto" into the row's number and text views.
        return new VerseAdapter(context, R.layout.before_writte, null, columnNames, columnViewIds, 2) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Store the current cursor
                currentCursor = getCursor();
                // The superclass binds the raw column values into the row views, so the text read
                // next is the unformatted column text.
                View currentView = super.getView(position, convertView, parent);
                currentHolder = (VerseAdapter.ViewHolder) currentView.getTag();
                TextView verseTextView = currentHolder.verseText;
                TextView verseNumberView = currentHolder.verseNumber;
                TextView commentView = currentHolder.comment;
                TextView notesView = currentHolder.note;
                TextView subView =currentHolder.subheading;
                ImageView verseMarkView = currentHolder.markIcon;
                ImageView shareIconView = currentHolder.shareIcon;

                // Read before HTML formatting, so the share action below gets the raw column text.
                String verseContent = String.valueOf(verseTextView.getText());

                // Format verse text
                verseTextView.setText(Html.fromHtml(verseContent));

                verseMarkView.setColorFilter(context.getResources().getColor(R.color.vresidueAbram));
                shareIconView.setColorFilter(context.getResources().getColor(R.color.dehvotSmitet));

                // Both columns are read from the adapter cursor at its current row, which assumes
                // super.getView has left the cursor at this position.
                String verseMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")); //Highlight color
                String verseBis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis")); //Italics

                // The verse number comes back from the bound text, so the "numero" column must
                // hold digits or this throws.
                int verseNumber = Integer.parseInt(verseNumberView.getText().toString());
                // The row id from the adapter is later passed to the note dialog as the verse id.
                int currentItemId = (int) verseAdapter.getItemId(position);

                // A resource string equal to "1" turns subheadings on for this build; any other
                // value hides them on every row.
                if(context.getResources().getString(R.string.scrawlBegga).equals("1")){
                    String sub = database.getSubheading(bookKey,chapterNumber,verseNumber);
                    if(sub != null){
                        subView.setVisibility(View.VISIBLE);
                        subView.setText(sub);
                    }else {
                        subView.setVisibility(View.GONE);
                    }
                }else {
                    subView.setVisibility(View.GONE);
                }

                // Commentary needs the resource switch and the flag captured when this adapter was
                // built; the live field is checked again inside.
                if(context.getResources().getString(R.string.cgatheBulloc).equals("1") && showComments) {
                    commentView.setMovementMethod(LinkMovementHelper.getInstance());
                    String comment = database.getCommentary(bookKey, chapterNumber, verseNumber);
                    // When there is no commentary or the live flag is off, the view is hidden, so
                    // recycled rows never keep text from another verse.
                    if (comment == null || !PriesNostril.this.showComments) {
                        commentView.setVisibility(View.GONE);
                    } else {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setText(Html.fromHtml(comment));
                    }
                }else {
                    commentView.setVisibility(View.GONE);
                }

                // Notes follow the same two-level switch as commentary: resource flag and captured
                // flag, then the live field.
                if(context.getResources().getString(R.string.bcontendCourts).equals("1") && showNotes) {
                    String strippedText;
                    String noteText = database.getNoteText(bookKey, chapterNumber, verseNumber);
                    if (noteText == null || !PriesNostril.this.showNotes) {
                        notesView.setVisibility(View.GONE);
                    } else {
                        notesView.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown. A saved note "abc|def"
                        // shows as "abc".
                        strippedText = noteText.split("\\|")[0];
                        notesView.setText(strippedText);
                    }
                }else {
                    notesView.setVisibility(View.GONE);
                }

                // For a daily verse, the target verse gets inverted colours only when it has no
                // user mark; a marked target shows its mark colour instead.
                if (dailyFlag == 1 && verseNumber == PriesNostril.this.verseNumber && verseMark.equals("0")) {
                    currentView.setBackgroundColor(highlightColor);
                    verseTextView.setTextColor(backgroundColor);
                    verseNumberView.setTextColor(highlightTextColor);
                    verseMarkView.setColorFilter(highlightTextColor);
                    subView.setTextColor(highlightTextColor);
                    shareIconView.setColorFilter(context.getResources().getColor(R.color.mdiggeImlah));
                } else {
                    // Every other row first gets the default colours, so a recycled view does not
                    // keep highlight colours from another verse.
                    currentView.setBackgroundColor(backgroundColor);
                    verseTextView.setTextColor(textColor);
                    verseNumberView.setTextColor(highlightColor);
                    verseMarkView.setColorFilter(highlightColor);
                    subView.setTextColor(commentColor);
                    shareIconView.setColorFilter(context.getResources().getColor(R.color.dehvotSmitet));

                    // The mark code is parsed before the zero test, so a non-numeric "mark" value
                    // throws even for unmarked rows.
                    int markCode = Integer.parseInt(verseMark);
                    if (!verseMark.equals("0")) {
                        // The mark code is turned into a colour name and then a colour, both
                        // through appUtils.
                        currentView.setBackgroundColor(appUtils.getColorByName(context, appUtils.getColorName(markCode)));
                        // Marked rows in night mode use fixed contrast colours, so that the text,
                        // number and icons stay readable on the light mark colours.
                        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                            subView.setTextColor(context.getResources().getColor(R.color.exahzkDigged));
                            shareIconView.setColorFilter(context.getResources().getColor(R.color.tmidnigFashio));
                            verseMarkView.setColorFilter(context.getResources().getColor(R.color.exahzkDigged));
                            verseNumberView.setTextColor(context.getResources().getColor(R.color.exahzkDigged));
                        }
                    } else {
                        // In a non-daily open, the verse passed in the "Ver" extra gets its own
                        // background when it is unmarked; other rows get the default.
                        currentView.setBackgroundColor(verseNumber == PriesNostril.this.verseNumber ? getResources().getColor(R.color.vbesiegTryin) : backgroundColor);
                    }
                }

                // Set both ways because row views are recycled and would otherwise keep an earlier
                // row's italic style.
                if (verseBis.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }


                // The number column is hidden only when both the live field and the captured flag
                // are off; it then keeps a 10 dp slot so the text does not shift to the edge.
                if (!PriesNostril.this.showNumbers && !showNumbers) {
                    verseNumberView.setWidth(appUtils.dpToPx(context, 10.0F));
                    verseNumberView.setVisibility(View.INVISIBLE);
                }

                // Notes click listener
                notesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoteDialog.INSTANCE.show(context, currentItemId,0);
                        notesOpened = true;
                    }
                });

                verseMarkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mark icon opens the same context menu as a long press on the row.
                        openContextMenu(v);
                    }
                });

                // Final copies let the click listener below share the verse this row had when it
                // was bound.
                final int verseHolder = verseNumber;
                final String textHolder = verseContent;
                shareIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "FB" style of share text goes in the quote, and the content link
                        // points to this app's store page with a referrer made from the package
                        // name.
                        String shareString = appUtils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseHolder), textHolder);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setQuote(shareString)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(PriesNostril.this);
                        shareDialog.show(shareLinkContent);
                    }
                });
                return currentView;
            }
        };
    }

    /**
     * Displays a bottom sheet with color options for highlighting a verse.
     * Called when user tapped a verse or selected Mark in the context menu.
     *
     * Flow:
     * 1) Switches to UI thread via runOnUiThread
     * 2) Saves verse data to SharedPreferences so it can be used after the sheet is dismissed
     * 3) Selects the layout based on Android version (LOLLIPOP+ or older)
     * 4) Inflates and attaches the layout to a bottom sheet dialog
     * 5) Shows the bottom sheet if activity is still valid
     */
    public void showMarkSheet(final String verseId, final int verseIndex, final int verseColor, final String verseNumber, final String verseText) {
        // Posted to the UI thread so it also works when called from a non-UI callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Save values to prefs for use AFTER sheet is dismissed
                SharedPreferences.Editor editor = prefs.edit();
                // The sheet's buttons run later through gobedienItham, which reads these five
                // values back, so they must be written before any button can be tapped.
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", verseIndex);
                editor.putInt("ver_prior_color", verseColor);
                editor.putString("nkeeperPreachber", verseNumber);
                editor.putString("ver_text", verseText);
                editor.apply();

                // Init Marker dialog
                final int resId;
                // Lollipop and later get one sheet layout, older systems another; both are
                // expected to use the button ids that gobedienItham handles.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    resId = R.layout.servant_sabbath;
                } else {
                    resId = R.layout.forbidd_theret;
                }

                final View view = getLayoutInflater().inflate(resId, null);

                bottomSheet = new BottomSheetDialog(PriesNostril.this);
                bottomSheet.setContentView(view);
                // A sheet shown on a finishing activity would fail, so in that case it is built
                // but not shown.
                if(hostActivity != null && !hostActivity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // Hides the overlay added in onCreate, even when the cursor turns out to be unusable.
        loadingLayout.setVisibility(View.INVISIBLE);
        if(cursor !=null && !cursor.isClosed()) {
            cursor.moveToFirst();
            // swapCursor, not changeCursor, because the loader owns this cursor and closes it
            // itself.
            verseAdapter.swapCursor(cursor);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up takes the same path as Back, so it also releases speech, counts toward the exit
        // dialog and may reopen the book screen.
        onBackPressed();
        return true;
    }

    /**
     * Handles all option taps from the mark bottom sheet.
     * Reads saved verse data from SharedPreferences to ensure correct verse is updated.
     *
     * Flow:
     * 1) Dismisses the bottom sheet and sets it to null
     * 2) Reads verse data (id, number, text, position, prior color) from SharedPreferences
     * 3) Handles the tapped option:
     *    - Color buttons  updates the mark in the DB and animates the background;
     *                     shows a confirmation message when the mark was set
     *    - Favorites      toggles favorite status, shows message
     *    - Note           opens the note dialog
     *    - Copy           copies verse text to clipboard
     *    - Share as image triggers image sharing
     *    - Share          launches Android share sheet with verse reference
     *    - Close          dismisses the dialog
     * 4) Marks the view as selected
     * 5) Reloads cursor to reflect updated data
     */
    public void gobedienItham(View sender) {
        // The sheet is closed first, so any button, including a color, closes it.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The defaults ("1", position 0, the page background) apply only if the sheet was never
        // opened.
        String savedId = prefs.getString("ver_id_color", "1");
        String savedNumber = prefs.getString("nkeeperPreachber", "1");
        String savedText = prefs.getString("ver_text", "");
        int savedPosition = prefs.getInt("ver_position_color", 0);
        int savedColor = prefs.getInt("ver_prior_color", backgroundColor);
        // The row is found by its saved list position, because the view that was tapped may have
        // been recycled since.
        View targetView = appUtils.getViewByPosition(savedPosition, listView);
        // Built for every button, but only the Share branch uses it.
        String socialContent = appUtils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), savedNumber, savedText);

        int id = sender.getId();
        if (id == R.id.gray) {
            String selectedColorPref = "bwovenIpekm";
            // toggleHighlight's result picks the animation direction. True fades from the prior color to
            // the chosen one and shows the confirmation. False fades from the chosen color back to
            // the prior one. Every color button repeats this pattern and differs only in its color
            // key.
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.blue) {
            String selectedColorPref = "xfiftietShealt";
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.pink) {
            String selectedColorPref = "iwrittDreams";
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.skyblue) {
            String selectedColorPref = "oamariReprov";
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.marineblue) {
            String selectedColorPref = "tmdtsrRachel";
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.yellow) {
            String selectedColorPref = "pdevisinAffirm";
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.orange) {
            String selectedColorPref = "cjeriothSayingg";
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.violet) {
            String selectedColorPref = "tochraValley";
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.green) {
            String selectedColorPref = "fsteadHorns";
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.brown) {
            String selectedColorPref = "zmidstGave";
            if (!database.toggleHighlight(savedId, appUtils.getColorCode(selectedColorPref))) {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, selectedColorValue, savedColor, 300,dailyFlag);
            }else {
                int selectedColorValue = appUtils.getColorByName(context, selectedColorPref);
                appUtils.animateBackground(context,targetView, savedColor, selectedColorValue, 300,dailyFlag);
                String text = String.valueOf(getResources().getText(R.string.oomyvnCallet));
                int duration = 3;
                appUtils.showMessage(context,rootView, text,"SHORT", duration);
            }
        } else if (id == R.id.txt_favorites || id == R.id.cmarredNoise) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Bottom menu","Favorites");
            }
            // The boolean returned by the bookmark toggle picks which of the two messages is
            // shown.
            if (database.toggleBookmark(savedId)) {
                appUtils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.cexpectaGraven)),"SHORT", 1);
            } else {
                appUtils.showMessage(context,rootView,String.valueOf(getResources().getText(R.string.treedsAmminad)),"SHORT", 1);
            }
        } else if (id == R.id.txt_note || id == R.id.hrenowForeign) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Bottom menu","Notes");
            }
            // The saved id is parsed as an int for the dialog; a non-numeric value would throw
            // here.
            NoteDialog.INSTANCE.show(context, Integer.parseInt(savedId), 0);
            notesOpened = true;
        } else if (id == R.id.txt_copy || id == R.id.bforceDeal) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Menu","Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), savedText);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context,rootView, String.valueOf(getResources().getText(R.string.idovesEntic)),"SHORT", 0);
            }
        } else if (id == R.id.txt_img || id == R.id.ibegetQjtdc) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            // The image share gets this screen's chapter count, book number and chapter along with
            // the saved verse number and text.
            appUtils.shareAsImage(this.context, "Verse", this.chapterCount, savedText, this.bookName, savedNumber, this.chapterNumber, this.bookNumber, appUtils.getShareImageStyle(this.context));
        } else if (id == R.id.aanguiCasting || id == R.id.hmoneychRauot) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lpinsAbide));
            shareIntent.putExtra(Intent.EXTRA_TEXT, socialContent);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.gwonderfForthwi)));
        } else if (id == R.id.aknowlePlayi) {
            if (bottomSheet != null) {
                bottomSheet.dismiss();
                bottomSheet.cancel();
                bottomSheet = null;
            }
        }
        sender.setSelected(true);
        // Reloading the chapter redraws the rows with the new marks and bookmarks after any
        // button.
        LoaderManager.getInstance(hostActivity).restartLoader(112, null,  PriesNostril.this);
    }

    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        // The empty view shows while there is search text, so a search with no results shows it
        // instead of an empty list.
        if(newText !=null && !newText.equals("")){
            emptyView.setVisibility(View.VISIBLE);
        }
        // searchActive blocks speech while results are filtered.
        searchActive = true;
        // Clearing the query resets the filter, turns search off and reloads the full chapter
        // through loader 112.
        if (newText != null && newText.equals("")) {
            verseAdapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(hostActivity).restartLoader(112, null,  PriesNostril.this);
        } else {
            // The filter calls the FilterQueryProvider set in onCreate. One character returns the
            // whole chapter; two or more run a search, so "l" shows everything and "lo" searches.
            verseAdapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The chapter number goes in the selection slot and the book number in the sortOrder slot;
        // the provider behind versesUri reads them from there.
        Uri uri = BookUris.getInstance().versesUri;
        return new CursorLoader(context,uri, null, String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False leaves submit handling to the search view; filtering already happens in
        // onQueryTextChange.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The engine is static, so it is shut down on every Back, even when the exit dialog then
        // keeps the screen open.
        releaseTts();

        // backPressCount is static in AppState, so it accumulates across every chapter screen.
        // From the tenth press on, the exit dialog replaces the normal back navigation. Each
        // dialog button resets the count to 0.
        AppState.backPressCount++;

        // When the screen was opened from the reminder, Back also starts BookActivity for the same
        // book, before the normal back handling.
        if (openSource != null && openSource.equals("Remember")) {
            Intent bookIntent = new Intent(PriesNostril.this, BookActivity.class);
            bookIntent.putExtra("Book", bookNumber);
            bookIntent.putExtra("BookName", bookName);
            bookIntent.putExtra("ushamefZykru", "Remember");
            startActivity(bookIntent);
        }

        if(AppState.backPressCount >=10) {        // Display the exit dialog
            // The dialog is recreated on each Back press from the tenth on.
            exitDialog = new Dialog(this, R.style.slordSince); //Initializing dialog
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialoglayout = (LinearLayout) inflater.inflate(R.layout.unders_believe, null);
            Button but1 = dialoglayout.findViewById(R.id.yes);
            Button but2 = dialoglayout.findViewById(R.id.more);
            Button but3 = dialoglayout.findViewById(R.id.no);
            exitDialog.setContentView(dialoglayout);
            if(hostActivity != null && !hostActivity.isFinishing()) {
                exitDialog.show();
            }

            // The first button ends all activities in this task, after marking the app as not
            // running and not in the foreground.
            but1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.backPressCount = 0;
                    AppState.appInForeground = false;
                    appUtils.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            // The second button opens the URI from resources in another app, then closes this task
            // the same way.
            but2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.backPressCount = 0;
                    analytics.logEvent(context, "Exit menu", "Button", "More");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.pjudgmeSeemeth)));
                    startActivity(intent);
                    appUtils.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            // The third button only resets the count and does the normal Back.
            but3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppState.backPressCount = 0;
                    exitDialog.dismiss();
                    PriesNostril.super.onBackPressed();
                }
            });
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag stops the next onResume from showing an interstitial after a configuration
        // change.
        configChanged = true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context menu is registered on listView, so the menu info is the list's position and
        // row id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int position = info.position;

        // Rows are read from the adapter's current cursor, which may be a search result rather
        // than the full chapter.
        currentCursor = verseAdapter.getCursor();

        if(currentCursor.getCount()!=0 && currentCursor !=null) {
            // Verse data is read from the pressed row's holder, so the menu acts on the text shown
            // on screen.
            LinearLayout currentLayout = (LinearLayout) info.targetView;
            VerseAdapter.ViewHolder currentHolder = (VerseAdapter.ViewHolder) currentLayout.getTag();
            TextView verseHeading = currentHolder.verseNumber;
            TextView verseTextView = currentHolder.verseText;
            TextView verseComments = currentHolder.comment;
            TextView verseNotes = currentHolder.note;

            String verseId = String.valueOf(info.id);
            String verseNumber = String.valueOf(verseHeading.getText());
            String verseText = String.valueOf(verseTextView.getText());
            String verseComment = String.valueOf(verseComments.getText());
            String verseNote = String.valueOf(verseNotes.getText());
            // Three differently formatted share texts are built up front, one each for Facebook,
            // the system share sheet and WhatsApp.
            String fbString = appUtils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            String shareString = appUtils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            String whatsAppString = appUtils.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verseText);

            int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter","Menu","Favorites");
                }
                boolean isVerseFav = database.toggleBookmark(verseId);
                if (isVerseFav) {
                    String text = String.valueOf(getResources().getText(R.string.cexpectaGraven));
                    int duration = 1;
                    appUtils.showMessage(context, rootView,text,"SHORT", duration);
                } else {
                    String text = String.valueOf(getResources().getText(R.string.treedsAmminad));
                    int duration = 1;
                    appUtils.showMessage(context, rootView,text,"SHORT", duration);
                }
                LoaderManager.getInstance(hostActivity).restartLoader(112, null,  PriesNostril.this);
                return true;
            }
            if (itemId == R.id.mark) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter","Menu","Mark");
                }
                // The row background was set with setBackgroundColor in getView, so it is a
                // ColorDrawable whose colour gives the prior colour for the animation.
                int colorId = ((ColorDrawable) currentLayout.getBackground()).getColor();

                Cursor c = currentCursor;
                c.moveToPosition(position);
                String markValue = c.getString(c.getColumnIndexOrThrow("mark"));
                // A mark of "0" means unmarked, so the color sheet opens. Any other mark is
                // cleared with code 0 and the row fades back to the page background.
                if (markValue.equals("0")) {
                    showMarkSheet(verseId, position, colorId, verseNumber, verseText);
                } else {
                    database.toggleHighlight(verseId, 0);
                    appUtils.animateBackground(context,currentLayout, colorId, backgroundColor, 300,0);
                    String text = String.valueOf(getResources().getText(R.string.umoneyDamas));
                    int duration = 3;
                    appUtils.showMessage(context,rootView, text,"SHORT", duration);
                }
                LoaderManager.getInstance(hostActivity).restartLoader(112, null,  PriesNostril.this);
                return true;
            }
            if (itemId == R.id.listen) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter","Menu","Listen");
                }

                // The same item stops speech when it is playing and starts it otherwise.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
                } else {
                    if (ttsReady) {
                        speakVerse(verseText, verseNumber);
                    } else {
                        // Mode 2 makes onInit speak this one verse once the engine is ready.
                        startSpeech(2, verseText, verseNumber);
                    }
                }
                return true;
            }
            if (itemId == R.id.note) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter","Menu","Notes");
                }
                NoteDialog.INSTANCE.show(context, Integer.parseInt(verseId), 0);
                notesOpened = true;
                return true;
            }
            // 7777 is the item onCreateContextMenu adds when the verse has a note; it copies the
            // shown note text.
            if (itemId == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseNote);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(context,rootView, String.valueOf(getResources().getText(R.string.idovesEntic)),"SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.whats) {
                // Nothing is sent when the "com.whatsapp" package is not installed; the menu
                // already hides this item in that case.
                if (appUtils.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter","Menu","Whatsapp");
                        }

                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, whatsAppString);
                        whatsappIntent.setType("text/plain");
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
                return true;
            }
            if (itemId == R.id.share) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter","Menu","Share");
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lpinsAbide));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.gwonderfForthwi)));
                return true;
            }
            if (itemId == R.id.face) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter","Menu","Facebook");
                }
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setQuote(fbString).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();

                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(shareLinkContent);
                return true;
            }
            if (itemId == R.id.copy) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter","Menu","Copy");
                }
                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clip != null) {
                    ClipData copiedClip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareString);
                    clip.setPrimaryClip(copiedClip);
                    appUtils.showMessage(context,rootView, String.valueOf(getResources().getText(R.string.idovesEntic)),"SHORT", 0);
                }

                return true;
            }
            // The comment is copied only when the row shows some comment text.
            if (itemId == R.id.copycom) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter","Menu","Copy commentary");
                }

                if (!verseComment.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData copiedClip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseComment);
                        clipboard.setPrimaryClip(copiedClip);
                        appUtils.showMessage(context,rootView, String.valueOf(getResources().getText(R.string.idovesEntic)),"SHORT", 0);
                    }
                }
                return true;
            }
            if (itemId == R.id.share_as_img) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter","Menu","Share with img");
                }

                appUtils.shareAsImage(this.context, "Verse", this.chapterCount, verseText, this.bookName, verseNumber, this.chapterNumber, this.bookNumber, appUtils.getShareImageStyle(this.context));
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sword_sacrif);

        // The last orientation is kept in the static AppState. A new screen whose orientation
        // differs from it, for example landscape after portrait, counts as a configuration change
        // and suppresses the interstitial.
        final int currentOrientation = getResources().getConfiguration().orientation;
        if (AppState.lastOrientation != 0) {
            if (AppState.lastOrientation != currentOrientation) {
                configChanged = true;
                AppState.lastOrientation = currentOrientation;
            }
        } else {
            AppState.lastOrientation = currentOrientation;
        }

        // Must be set before the ad loaders and LoaderManager calls below, all of which use
        // hostActivity.
        hostActivity = this;

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        appUtils.applyWindowStyle(context,getWindow());

        // Init the ad SDKs
        if (AppState.admobEnabled) {
            if (appUtils.isNetworkAvailable(context)) {
                appUtils.initMobileAds(context.getApplicationContext());
                appUtils.initAdServices(context.getApplicationContext());
            }
        }

        rootView = findViewById(android.R.id.content);
        touchBar = findViewById(R.id.brebukeThrou);
        adContainer = findViewById(R.id.zreconWatera);
        emptyView = findViewById(android.R.id.empty);
        // Apply the Tool bar
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // A custom title view replaces the built-in title; tapping it opens the chapter
            // dialog.
            final View customNav = LayoutInflater.from(this).inflate(R.layout.faithf_enemies, null);
            titleView = customNav.findViewById(R.id.cchaldAdvers);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Get some info from the preferences
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pdayswiSinging)));
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean hideAds = prefs.getBoolean("noBanner", false);
        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        isPurchased = prefs.getBoolean("isPurchased", false);

        // The static counter counts every chapter screen opened during this process.
        AppState.chapterViewCount++;
        AppState.textKey = prefs.getString("vlearnPassed", "DEFAULT");
        if(analytics != null) {
            analytics.logScreen(this, "Verses");
        }
        LinearLayout mainLayout = findViewById(R.id.contenido);
        if (appUtils.isNetworkAvailable(context)) {
            if (!hideAds) {
                if (!isPurchased) {
                    // Banner types: 1 Facebook native, 2 AdMob native, 3 web banner, 4 AdMob
                    // banner. 0 removes the container and its padding; any other value loads
                    // nothing.
                    int adMode = appUtils.getBannerType(this);
                    if(adMode != 0) {
                        switch (adMode) {
                            case 1:
                                loadFacebookNativeBanner();
                                break;
                            case 2:
                                loadAdMobNative();
                                break;
                            case 3:
                                loadWebBanner();
                                break;
                            case 4:
                                loadAdMobBanner();
                                break;
                        }
                    }else if(adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        mainLayout.setPadding(0, 0, 0, 0);
                    }
                }
            }
        }

        // When banners are hidden or purchased, the container is removed and the main layout's
        // bottom padding with it, even without a network.
        if(hideAds || isPurchased) {
            if(adContainer != null) {
                adContainer.setVisibility(View.GONE);
                mainLayout.setPadding(0, 0, 0, 0);
            }
        }

        // Set the color for background and highlights
        backgroundColor = getResources().getColor(R.color.yheshbonPiece);
        textColor = getResources().getColor(R.color.tmidnigFashio);
        highlightColor = getResources().getColor(R.color.vresidueAbram);
        highlightTextColor = getResources().getColor(R.color.exahzkDigged);
        commentColor = getResources().getColor(R.color.mafterwaReached);

        AppCompatDelegate.setDefaultNightMode(nightMode);

        // Missing integer extras read as 0, so verseNumber 0 means no target verse and dailyFlag 0
        // means a normal open.
        Bundle ChapVars = getIntent().getExtras();
        if (ChapVars != null) {
            bookNumber = ChapVars.getInt("Book");
            chapterNumber = ChapVars.getInt("Chap");
            verseNumber = ChapVars.getInt("Ver");
            chapterCount = ChapVars.getInt("ChapQuant");
            bookName = ChapVars.getString("BookName");
            dailyFlag = ChapVars.getInt("Daily");
            openSource = ChapVars.getString("ushamefZykru");
            if(openSource != null) {
                // A daily or reminder open is recorded in the static AppState.
                if (openSource.equals("Daily") || openSource.equals("Remember")) {
                    AppState.openedFromDaily = true;
                }
            }

            // A daily open saves this chapter as the book's last read chapter and cancels
            // notification 3010.
            if (dailyFlag == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if(nm !=null){
                    nm.cancel(3010);
                }
            }
        }

        listView = findViewById(android.R.id.list);

        // Text filtering on the list drives the adapter's filter, which search uses.
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.cgonemyVemat);

        // The loading overlay covers the whole content view until onLoadFinished hides it.
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.yheshbonPiece));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(-1, -1);
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(100, 100);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, rl);
        rootView.addView(loadingLayout);

        //Load verses in the list
        LoaderManager.getInstance(hostActivity).initLoader(112, null,  PriesNostril.this).forceLoad();

        // Set the title for the Action Bar
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // The database book number differs from bookNumber and is used for the subheading,
        // commentary and note lookups in getView.
        bookKey = database.getBookNumber(bookNumber);

        listView.setAdapter(verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers));

        // Posted so the list has been laid out first. A target of verse 5 scrolls to position 4,
        // since positions start at 0.
        if (verseNumber != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Initialize Home Button
        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(PriesNostril.this, MainActivity.class);
                startActivity(mainIntent);
            }
        });

        // Initialize view objects
        ImageView previousButton = findViewById(R.id.prev);
        ImageView nextButton = findViewById(R.id.next);

        // The previous button is dimmed on the first chapter of book 1, and the next button on the
        // last chapter of the last book.
        previousButton.setColorFilter(bookNumber== 1 && chapterNumber==1 ? getResources().getColor(R.color.tgnashinHiram) : getResources().getColor(R.color.vresidueAbram));
        nextButton.setColorFilter(bookNumber == bookTotal && chapterNumber == chapterCount ? getResources().getColor(R.color.tgnashinHiram) : getResources().getColor(R.color.vresidueAbram));

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateChapter("prev");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateChapter("next");

            }
        });

        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));

        // The sound button stops playback when speaking, speaks at once when the engine is ready,
        // and otherwise starts the engine in chapter mode.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ttsRef != null && ttsRef.get() !=null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
                } else {
                    if (ttsReady) {
                        speakChapter(verseAdapter.getCursor());
                    } else {
                        startSpeech(1, "", "");
                    }
                }
            }
        });

        commentsButton = findViewById(R.id.comments);

        // A resource value of "0" removes the comments feature, so the button is hidden and gets
        // no listener.
        if(getResources().getString(R.string.cgatheBulloc).equals("0")) {
            commentsButton.setVisibility(View.GONE);
        }else {
            commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.vresidueAbram) : getResources().getColor(R.color.zkenitebDumb));

            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(1);
                }
            });
        }

        notesButton = findViewById(R.id.notes);

        // Same resource switch as comments, for the notes button.
        if(getResources().getString(R.string.bcontendCourts).equals("0")) {
            notesButton.setVisibility(View.GONE);
        }else {
            notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.vresidueAbram) : getResources().getColor(R.color.zkenitebDumb));

            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(2);

                }
            });
        }

        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.vresidueAbram) : getResources().getColor(R.color.zkenitebDumb));

        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(3);

            }
        });

        ImageView textButton = findViewById(R.id.text);
        textButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent(context, "Chapter", "Click", "Font");
                FontSizeDialog.INSTANCE.show(context, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                textSizeOpened = true;
            }
        });
        // Have to register the list view for a context menu
        registerForContextMenu(listView);

        // Tapping a verse opens the mark sheet or removes the existing mark
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItem returns the adapter cursor moved to the tapped row, so the "mark" read
                // below is that row's value.
                currentCursor = (Cursor) verseAdapter.getItem(position);
                if (currentCursor != null) {
                    VerseAdapter.ViewHolder currentHolder = (VerseAdapter.ViewHolder) v.getTag();

                    String verseText = String.valueOf(currentHolder.verseText.getText());
                    String verseNumber = String.valueOf(currentHolder.verseNumber.getText());
                    String verseId = String.valueOf(id);

                    String markValue = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")); //Highlight color
                    // The row background is a ColorDrawable from getView and gives the starting
                    // colour for the animation.
                    int colorId = ((ColorDrawable) v.getBackground()).getColor();

                    // A tap opens the color sheet for an unmarked verse, and clears the mark for a
                    // marked one, as the context menu Mark item does.
                    if (markValue.equals("0"))
                    {
                        showMarkSheet(verseId, position, colorId, verseNumber, verseText);
                    } else {
                        database.toggleHighlight(verseId, 0);
                        appUtils.animateBackground(context,v, colorId, backgroundColor, 300,dailyFlag);
                        String text = String.valueOf(getResources().getText(R.string.umoneyDamas));
                        int duration = 3;
                        appUtils.showMessage(context,rootView, text,"SHORT", duration);
                    }
                    v.setSelected(true);
                    LoaderManager.getInstance(hostActivity).restartLoader(112, null,  PriesNostril.this);
                }
            }
        });

        // Empty text keeps the current cursor. One character reloads the full chapter, and two or
        // more search within this book and chapter.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return verseAdapter.getCursor();
                } else if (constraint.length() > 1) {
                    return database.searchVerses(bookNumber, chapterNumber, constraint.toString());
                } else {
                    return database.getVersesCursor(bookNumber, chapterNumber);
                }
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChapterDialog.INSTANCE.show(context, bookNumber, chapterCount, bookName);
                chaptersOpened = true;
            }
        });

        // A horizontal swipe moves to the previous or next chapter, and the other two callbacks
        // show or hide the bottom touch bar.
        listView.setOnTouchListener(new SwipeListener(context) {
            @Override
            public void onSwipePrevious() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeNext() {
                navigateChapter("next");
            }

            @Override
            public void onShowBar() {
                touchBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideBar() {
                touchBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate(R.menu.profa_joshu, menu);

        MenuItem favorite = menu.findItem(R.id.fav);
        MenuItem color = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copyComment = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout currentLayout = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder currentHolder = (VerseAdapter.ViewHolder) currentLayout.getTag();

        TextView verseComments = currentHolder.comment;
        TextView verseNotes = currentHolder.note;

        String verseComment = String.valueOf(verseComments.getText());
        String verseId = String.valueOf(info.id);
        String verseNote = String.valueOf(verseNotes.getText());


        if(getResources().getString(R.string.cgatheBulloc).equals("0")) {
            copyComment.setVisible(false);
        }

        // Copy commentary is hidden when the row has no comment or only shows the resource text
        // used as the copy confirmation.
        if(verseComment.equals("") || (verseComment.contentEquals(context.getResources().getText(R.string.idovesEntic)))) {
            copyComment.setVisible(false);
        }

        if(getResources().getString(R.string.bcontendCourts).equals("0")) {
            note.setVisible(false);
        } else {
            // A real note, not the resource placeholder text, renames the Note item and adds a
            // copy-note item with id 7777 at order 9.
            if (!verseNote.equals("") && !verseNote.contentEquals(context.getResources().getText(R.string.kimportuObscuri))) {
                note.setTitle(getResources().getText(R.string.fsardiusLightth));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.tloavePrivi));
            }
        }

        whatsapp.setVisible(appUtils.isWhatsAppInstalled(context));

        // A bookmarked verse gets the other favourite title.
        if (database.isBookmarked(verseId)) {
            favorite.setTitle(getResources().getText(R.string.qchronDistinc));
        }
        // A row still at the page background colour is unmarked, so the item offers to mark;
        // otherwise it offers to remove.
        if (((ColorDrawable) currentLayout.getBackground()).getColor() == backgroundColor) {
            color.setTitle(getResources().getText(R.string.bbeloveRiblah));
        } else {
            color.setTitle(getResources().getText(R.string.vlackinPlaces));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        // Two menu resources are inflated into one menu; group dividers separate their groups.
        inflater.inflate(R.menu.disease_withere, menu);
        inflater.inflate(R.menu.eviland_whether, menu);

        // SearchView Instance
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.hdedanWctrh);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The hint names the book and chapter being searched.
        searchView.setQueryHint(getResources().getString(R.string.cbrassVwkz) + " " + bookName + " " + chapterNumber + "...");
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem commentsMenuItem = menu.findItem(R.id.comen);
        MenuItem notesMenuItem = menu.findItem(R.id.note);
        MenuItem numbersMenuItem = menu.findItem(R.id.numbers);
        MenuItem nightModeMenuItem = menu.findItem(R.id.menu_night);

        // Titles are set from the saved flags, so the menu agrees with the toolbar buttons.
        if (showComments) {
            commentsMenuItem.setTitle(getResources().getString(R.string.upharaoForasmu));
        }
        if (showNotes) {
            notesMenuItem.setTitle(getResources().getString(R.string.kknowestGrain));
        }
        if (showNumbers) {
            numbersMenuItem.setTitle(getResources().getString(R.string.ureturBurnt));
        }

        if(nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            nightModeMenuItem.setTitle(getResources().getString(R.string.arefresDesol));
        }

        // Opening search blocks speech and dims the sound button; closing it allows speech again
        // and restores the tint.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                analytics.logEvent(context, "Chapter","Click","Search");
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.zkenitebDumb));
                return true;   // Return true to expand action view
            }
        });

        // Kept so toggleOption can update these titles later.
        optionsMenu = menu;
        return true;
    }

    /**
     * Releases all resources held by the activity.
     *
     * Flow:
     *  Releases Text-To-Speech
     *  Destroys the Facebook and AdMob ads and the web banner, clears the ad container
     *  Clears currentHolder reference
     *  Removes the adapter from listView
     *  Removes any pending handler callbacks
     *  Clears cursor from verseAdapter and closes currentCursor
     *  Dismisses open dialogs and the bottom sheet
     *  Dismisses opened note, chapter and font size dialogs
     *  Marks the app as no longer in the foreground
     */
    @Override
    public void onDestroy() {
        releaseTts();

        // --- ADS ---
        if (fbBannerAd != null) { fbBannerAd.destroy(); }
        if (adMobNativeAd != null) { adMobNativeAd.destroy(); }
        if (adMobBanner != null) { adMobBanner.destroy(); }
        if (webView != null) { webView.destroy(); }
        if (adContainer != null) { adContainer.removeAllViews(); }

        // Clear holder
        if (currentHolder != null) {
            currentHolder = null;
        }

        if (listView != null) {
            listView.setAdapter(null);
        }

        // Handler
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        // Cursor & adapter cleanup
        if (verseAdapter != null) {
            // The adapter lets go of its cursor before currentCursor is closed, so a cursor still
            // in use by the list is not left closed inside the adapter.
            verseAdapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }

        // Dismiss any open dialogs
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The dialogs are singletons, so each is dismissed only if this screen opened one.
        if (notesOpened) {
            NoteDialog.INSTANCE.dismiss();
        }
        if (chaptersOpened) {
            ChapterDialog.INSTANCE.dismiss();
        }
        if (textSizeOpened) {
            FontSizeDialog.INSTANCE.dismiss();
        }

        AppState.appInForeground = false;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so later getIntent calls see it.
        setIntent(intent);
        configChanged = true;
        // Pull out the metadata from the intent
        Bundle searchVars = intent.getExtras();
        if (searchVars != null) {
            // Read as an int; in onCreate the same key holds a string. A string value reads as 0
            // here, so only an int result reloads the verses and shows a message.
            final int noteResult = searchVars.getInt("ushamefZykru");
            if(noteResult != 0) {
                LoaderManager.getInstance(hostActivity).restartLoader(112, null,  PriesNostril.this);
                final int messageId;
                // A result of 1 picks one message and any other non-zero value the other.
                if (noteResult == 1) {
                    messageId = R.string.zgileadPrais;
                } else {
                    messageId = R.string.nhusbanEpaphr;
                }
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        appUtils.showMessage(context,rootView, String.valueOf(getResources().getText(messageId)),"LONG", 2);
                    }
                };

                // Delayed 300 ms; onPause and onDestroy remove this runnable if it has not run
                // yet.
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == R.id.init) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Home");
            }
            intent = new Intent(PriesNostril.this, MainActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.favorites) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Favorites");
            }
            intent = new Intent(PriesNostril.this, FavoritesActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Notes");
            }
            intent = new Intent(PriesNostril.this, SpreadZechar.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.highlighted) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Highlighted");
            }
            intent = new Intent(PriesNostril.this, HighlightsActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.chapters) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Chap modal");
            }
            ChapterDialog.INSTANCE.show(context, bookNumber, chapterCount, bookName);
            chaptersOpened = true;
            return true;
        } else if (itemId == R.id.listen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Listen");
            }
            // Same stop-or-start toggle as the toolbar sound button.
            if (ttsRef != null && ttsRef.get() !=null && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
            } else {
                if (ttsReady) {
                    speakChapter(verseAdapter.getCursor());
                } else {
                    startSpeech(1, "", "");
                }
            }
            return true;
        } else if (itemId == R.id.comen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Show comments");
            }
            toggleOption(1);
            return true;
        } else if (itemId == R.id.note) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Show notes");
            }
            toggleOption(2);
            return true;
        } else if (itemId == R.id.numbers) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Show numbers");
            }
            toggleOption(3);
            return true;
        } else if (itemId == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Daily");
            }
            // The stored list is read by position: 0 chapter count, 1 text, 2 book, 3 book name, 4
            // verse number, 5 chapter, 7 image style. A non-empty list needs at least eight
            // entries.
            ArrayList<String> dailyVerse = appUtils.loadStringList(context,"dailyVerse");
            if(dailyVerse.size() > 0){
                int dailyChapterCount = Integer.parseInt(dailyVerse.get(0));
                String dailyVerseText = dailyVerse.get(1);
                int dailyBook = Integer.parseInt(dailyVerse.get(2));
                String dailyBookName = dailyVerse.get(3);
                String dailyVerseNumber = dailyVerse.get(4);
                int dailyChapter = Integer.parseInt(dailyVerse.get(5));
                int dailyImageStyle = Integer.parseInt(dailyVerse.get(7));

                appUtils.shareAsImage(context, "Verse", dailyChapterCount, dailyVerseText, dailyBookName, dailyVerseNumber, dailyChapter, dailyBook, dailyImageStyle);
            }
            return true;
        } else if (itemId == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Random");
            }
            intent = new Intent(PriesNostril.this, VerseActivity.class);
            intent.putExtra("ushamefZykru","Random");
            startActivity(intent);
            return true;
        } else if (itemId == R.id.text_size) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Text size");
            }
            FontSizeDialog.INSTANCE.show(context, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
            textSizeOpened = true;
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Remove ads");
            }
            intent = new Intent(PriesNostril.this, ThousanBesough.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Settings");
            }
            intent = new Intent(PriesNostril.this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Top Menu","Night");
            }
            // Any mode other than MODE_NIGHT_NO switches to day, so a follow-system setting goes
            // to day on the first tap.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                // Use Day mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                // Use Night mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Saved under the same key that onCreate reads and applies.
            editor.putInt("modType", nightMode).apply();
            if(hostActivity != null && !hostActivity.isFinishing()) {
                // The engine is static, so it is shut down before recreate, or the new instance
                // would find a live engine from this one.
                releaseTts();
                hostActivity.recreate();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Only stops playback; the engine stays initialised for when the screen comes back.
        stopSpeech();
        AppState.appInForeground = false;
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
        }

        // The loaded native ad is destroyed when the screen is no longer visible.
        if (adMobNativeAd != null) {
            adMobNativeAd.destroy();
        }
        super.onStop();
        if (textSizeOpened) {
            FontSizeDialog.INSTANCE.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.appInForeground = false;

        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
        }
        // The web banner is paused only when a network is present.
        if (appUtils.isNetworkAvailable(this)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if (chaptersOpened) {
            ChapterDialog.INSTANCE.dismiss();
        }

        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // The sheet is closed on pause, so its buttons cannot act on saved data after the screen
        // comes back.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A return from another screen counts as a change, so onResume does not show an
        // interstitial then.
        configChanged = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.appInForeground = true;

        // fontSize counts tenths above a scale of 1: 2 gives "1.2f", which is 1.2; 5 gives 1.5; 15
        // gives 2.5. Float.parseFloat accepts the trailing f.
        float newFontSize = Float.parseFloat((1 + fontSize / 10f) + "f");
        // Worked example for the font scale: a stored step of 3 gives 1 + 0.3 = 1.3.
        appUtils.applyFontScale(this, getResources().getConfiguration(), newFontSize);

        if (adMobBanner != null) {
            adMobBanner.resume();
        }
        if (webView != null) {
            webView.onResume();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // An interstitial needs an open source and no configuration change since the last create.
        // The source must not be "After", "Daily" or "Remember", and ads must not be purchased. A
        // fresh screen opened by chapter navigation with "Verse" passes.
        if (openSource != null) {
            if (!configChanged) {
                if (!openSource.equals("After")) {
                    if (!openSource.equals("Daily")) {
                        if (!openSource.equals("Remember")) {
                            if (!isPurchased) {
                                appUtils.showInterstitial(context, hostActivity);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        if(verseAdapter != null) {
            // Unlike onLoadFinished, the cursor returned by swapCursor is closed here.
            Cursor data = verseAdapter.swapCursor(null);
            if(data != null) {
                data.close();
            }
        }
    }

    /**
     * Opens the previous or next chapter, moving to the neighbouring book
     * at the first or last chapter of a book.
     *
     * @param direction "prev" or "next"
     */
    public void navigateChapter(String direction) {
        // A sheet for this chapter's verse must not stay open over the next chapter.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (direction) {
            case "prev":
                // Speech stops but the engine stays alive, so the new screen can use it without a
                // new onInit.
                stopSpeech();
                if (chapterNumber != 1) {
                    // Saves the chapter being opened as the book's last read chapter, under "last"
                    // plus the book name.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent intent = new Intent(PriesNostril.this, PriesNostril.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("ushamefZykru", "Verse");
                    // A daily screen is finished before the new chapter starts, so it does not
                    // stay on the back stack.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    // On chapter 1 the previous book's last chapter opens; on book 1 the break
                    // leaves nothing started.
                    int prevBook = bookNumber - 1;
                    if (prevBook == 0) {
                        break;
                    }
                    // This local bookName is the previous book's name, so the saved preference key
                    // belongs to that book.
                    String bookName = database.getBookNameById(prevBook);
                    int chapQuant = database.getChapterCount(prevBook);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapQuant));
                    editor.apply();
                    Intent intent = new Intent(PriesNostril.this, PriesNostril.class);
                    intent.putExtra("Book", prevBook);
                    intent.putExtra("Chap", chapQuant);
                    intent.putExtra("ChapQuant", chapQuant);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("ushamefZykru", "Verse");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                // This prev transition runs after either prev branch starts a chapter.
                overridePendingTransition(R.anim.magdale_confirm, R.anim.streets_manserv);
                break;
            case "next":
                stopSpeech();
                // A chapter before the book's last one opens chapter + 1 in the same book.
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    Intent intent = new Intent(PriesNostril.this, PriesNostril.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("ushamefZykru", "Verse");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.inconti_befall, R.anim.brother_genera);
                } else {
                    int newBook = bookNumber + 1;
                    // At the last chapter of the last book, nothing opens.
                    if (newBook <= bookTotal) {
                        String bookName = database.getBookNameById(newBook);
                        int chapQuant = database.getChapterCount(newBook);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The next book's last read chapter is saved as 1, the chapter about to
                        // open.
                        editor.putString("last" + bookName, String.valueOf(1));
                        editor.apply();
                        Intent intent = new Intent(PriesNostril.this, PriesNostril.class);
                        intent.putExtra("Book", newBook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("BookName", bookName);
                        intent.putExtra("ushamefZykru", "Verse");
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.inconti_befall, R.anim.brother_genera);
                    }
                }
                break;
        }
    }

    /**
     * Builds a HashMap with a single "utteranceId" key for TTS utterance tagging.
     * Used to identify which type of speech is being spoken (Chapter, Verse, Header, Silence).
     *
     * @param key The utteranceId value to store
     * @return HashMap with the utteranceId key set
     */
    private HashMap<String, String> buildUtteranceParams(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, key);
        return params;
    }

    /**
     * Stops and shuts down the TextToSpeech engine, then clears all TTS references.
     * Also removes the UtteranceProgressListener and resets the sound button color.
     */
    private void releaseTts() {
        // The reference is cleared only when its engine is still alive; a reference whose engine
        // was already collected stays set.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if(utteranceListener !=null){
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.vresidueAbram));
        }
    }

    /**
     * Loads a Facebook native banner ad into the kliftesCongre container.
     *
     * If adStage is beyond maxAdStage, falls back to the web banner.
     * If Facebook ads are not allowed or adContainer is missing, advances the stage and tries AdMob native.
     * On error the ad layout is removed, the error is logged, the stage advances and AdMob native is tried.
     */
    private void loadFacebookNativeBanner() {
        if (adStage <= maxAdStage) {
            // The Facebook ad is tried only when the Facebook app is installed and the feature is
            // enabled; otherwise one stage is spent and AdMob native is tried.
            if (appUtils.isFacebookInstalled(this) && AppState.facebookEnabled) {
                if (adContainer != null) {
                    // A fresh ad object is made on each call; the listener reads the field, so it
                    // works on the latest one.
                    fbBannerAd = new NativeBannerAd(context, getString(R.string.bmeditEntreat));
                    NativeAdListener nativeAdListener = new NativeAdListener() {

                        @Override
                        public void onMediaDownloaded(Ad ad) {
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                            adContainer.removeView(fbAdLayout);
                            advanceAdStage();
                            loadAdMobNative();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // A null ad at load time removes the layout and goes back to AdMob
                            // native without spending a stage.
                            if (fbBannerAd == null) {
                                analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                                adContainer.removeView(fbAdLayout);
                                loadAdMobNative();
                            } else {
                                // Unregister last ad
                                fbBannerAd.unregisterView();
                                // Inflate Native Banner Ad into Container
                                fbAdContainer = findViewById(R.id.kliftesCongre);
                                if(fbAdContainer !=null) {
                                    fbAdContainer.setVisibility(View.VISIBLE);
                                    LayoutInflater inflater = LayoutInflater.from(PriesNostril.this);

                                    // Inflated without attaching; it is added explicitly below
                                    // only when both the layout and container exist.
                                    fbAdLayout = (LinearLayout) inflater.inflate(R.layout.covena_wazeg, fbAdContainer, false);
                                }
                                if(fbAdLayout !=null && fbAdContainer !=null) {
                                    // Add the Ad view into the ad container.
                                    fbAdContainer.addView(fbAdLayout);

                                    final MediaView adIcon = fbAdLayout.findViewById(R.id.wobservaBefor);
                                    final TextView nativeAdTitle = fbAdLayout.findViewById(R.id.elovingHonuc);
                                    final TextView nativeAdBody = fbAdLayout.findViewById(R.id.jhostsGoodnes);
                                    final TextView nativeAdCallToAction = (Button) fbAdLayout.findViewById(R.id.ewouldCondemn);

                                    // Setting the Text
                                    nativeAdTitle.setText(fbBannerAd.getAdvertiserName());
                                    nativeAdBody.setText(fbBannerAd.getAdBodyText());
                                    nativeAdCallToAction.setText(fbBannerAd.getAdCallToAction());

                                    // Add the AdOptions icon to the layout
                                    LinearLayout adOptionsFrame = (LinearLayout) findViewById(R.id.jwfhBesid);
                                    AdOptionsView optionsView = new AdOptionsView(PriesNostril.this, fbBannerAd, fbAdContainer);
                                    optionsView.setIconColor(androidx.core.content.ContextCompat.getColor(PriesNostril.this.context,R.color.vresidueAbram));
                                    optionsView.setSingleIcon(true);
                                    optionsView.setIconSizeDp(14);
                                    adOptionsFrame.removeAllViews();
                                    adOptionsFrame.addView(optionsView, 0);

                                    // Register the icon, texts and CTA button to listen for clicks.
                                    List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(adIcon);
                                    clickableViews.add(nativeAdTitle);
                                    clickableViews.add(nativeAdBody);
                                    clickableViews.add(nativeAdCallToAction);
                                    // The icon, title, body and button are all registered, so a
                                    // tap on any of them counts as an ad click.
                                    fbBannerAd.registerViewForInteraction(fbAdLayout, adIcon, clickableViews);
                                }
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            analytics.logEvent(context, "Facebook", "Native", "Click");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    };
                    // The load is asynchronous; onAdLoaded or onError above continues the flow.
                    fbBannerAd.loadAd(
                            fbBannerAd.buildLoadAdConfig()
                                    .withAdListener(nativeAdListener)
                                    .build());
                } else {
                    advanceAdStage();
                    loadAdMobNative();
                }
            } else {
                advanceAdStage();
                loadAdMobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Holds the activity only weakly and handles no messages; it is used to post and remove
     * runnables.
     */
    private static class ActivityHandler extends Handler {

        // Avoid memory leaks
        private final WeakReference<PriesNostril> activity;

        public ActivityHandler(PriesNostril activity) {
            this.activity = new WeakReference<>(activity);
        }
    }

    /**
     * Row binding maps "numero" to the verse number view and "texto" to the verse text view, by
     * position in these two arrays.
     */
    private final String[] columnNames = new String[] { "numero", "texto" };
    private final int[] columnViewIds = new int[] { R.id.vaccountAppletr, R.id.csaintBeliev };

    /**
     * Field initialisers run when the instance is built, so this handler exists before onCreate
     * and onNewIntent can post to it.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Registered on the list in onCreate; both callbacks are empty, so scrolling does nothing
     * extra.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
}
