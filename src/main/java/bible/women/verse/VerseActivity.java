/*
 * Shows one Bible verse as quoted text with its reference over a background image, and runs a
 * chain of ads in the container below it. The verse comes from a random database row, from intent
 * extras, or from saved instance state, and a task posted to the ad container sizes the text and
 * picks ad layouts once the container has a measured height. The ad loaders call each other in a
 * ring (Facebook native, AdMob native, AdMob banner), and failures bump a shared attempt counter
 * until a web page banner is loaded instead. Click handlers open the chapter, draw a new
 * background or verse, start a search, or share a captured image of the verse view, and permission
 * callbacks reuse the same share path.
 */
package bible.women.verse;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.women.AppState;
import bible.women.BaseActivity;
import bible.women.R;
import bible.women.SearchActivity;
import bible.women.views.VerseTextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

// Esta Activity genera el versículo aleatorio que se muestra en pantalla.
// Generate random verse
public class VerseActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {


    /**
     * Shows the verse in quotes. Its size is set in sp from verseTextSize by the posted layout
     * task and again by handleClick.
     */
    private VerseTextView verseTextView;

    /**
     * Shows the reference built as book name, chapter and verse, for example "Ruth 1:16".
     */
    private TextView titleView;

    /**
     * Passed to utils.openChapter. It comes from database.getChapterCount in random mode, or from
     * the "ChapQuant" extra or saved key otherwise.
     */
    private int chapterCount;
    /**
     * Id of the verse's book. It is parsed from column 1 of a random row, or read from "b_id", and
     * it is part of imageName.
     */
    private int bookId;

    /**
     * Value handed to utils.getBackgroundDrawable. It is saved under "imgBg", and handleClick does
     * not update it.
     */
    private int backgroundImage;
    /**
     * Native ad view inflated from adLayoutSmall and added to facebookAdLayout. The error paths
     * remove it from adContainer.
     */
    private LinearLayout facebookAdView;
    private int chapterNumber;

    private int verseNumber;

    /**
     * Verse text without the quotes. shareVerse and captureVerseImage use this raw form.
     */
    private String verseText;

    private String verseReference;

    private String bookName;

    /**
     * One row from database.getBlessing, read by column index. onCreate and handleClick parse
     * columns 0 to 2 as integers.
     */
    private ArrayList<String> randomVerses;

    /**
     * Value of the "ushamefZykru" extra. "Daily" sets AppState.openedFromDaily and triggers
     * handleScreenExit on back, and "Random" draws a random verse. It is forwarded to openChapter
     * and saved in instance state.
     */
    private String origin;

    private RelativeLayout contentRoot;

    /**
     * True when the origin is "Random", or when the activity starts with neither extras nor saved
     * state. Only then does a background tap also draw a new verse.
     */
    private boolean randomMode = false;

    /**
     * File name passed to utils.saveImage. It is rebuilt whenever handleClick draws a new verse.
     */
    private String imageName;


    // Every failed ad source falls back to the next one; past this many attempts the web banner is shown
    private final int maxAdAttempts = 6;

    /**
     * Set when the device is below Lollipop. It picks both the older layout and the low-version
     * background button image.
     */
    private boolean lowVersion = false;

    /**
     * Host for the Facebook native ad. It is found in the activity layout, not inside adContainer.
     */
    private NativeAdLayout facebookAdLayout;

    /**
     * Layout used for Facebook native ads. Its value is picked by container height in the posted
     * task.
     */
    private int adLayoutSmall;

    /**
     * Layout used for AdMob native ads. It is picked by the same height ranges as adLayoutSmall.
     */
    private int adLayoutLarge;

    /**
     * Base size passed to utils.fitTextSize. The layout task sets it in every branch, so 15 lasts
     * only until that task runs.
     */
    private int verseTextSize;


    /**
     * Shared by all three loaders, which load the web banner once it exceeds maxAdAttempts.
     * Starting at 1, six counted failures bring it to 7 and end the ring.
     */
    private int adAttempts = 1;
    private NativeAdView admobAdView;
    private WebView webView;
    private AdView admobBanner;
    /**
     * Only the latest loaded AdMob native ad is held here. It is destroyed when replaced and in
     * onDestroy.
     */
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private LinearLayout adContainer;
    /**
     * Set by onReceivedError and cleared by onPageStarted. onPageFinished reads it to hide the web
     * banner.
     */
    private boolean pageError;
    private NativeAd facebookAd;

    /**
     * The runnable most recently posted to adContainer. loadAdmobBannerAd replaces the one from
     * onCreate, so onPause and onDestroy remove only the latest.
     */
    private Runnable refreshTask;

    /**
     * Passed as the icon view to registerViewForInteraction and listed as clickable. It is
     * destroyed in onDestroy.
     */
    private MediaView facebookMediaView;
    /**
     * Passed as the media view to registerViewForInteraction.
     */
    private MediaView facebookMediaViewAlt;
    private NativeAdListener facebookListener;
    /**
     * The activity itself. The anonymous click listeners pass it to utils.openChapter.
     */
    private AppCompatActivity host;

    /**
     * Font size preference. onResume turns it into a font scale.
     */
    private int fontSize;

    // Este método es la primera llamada en Android cuando la Activity puede ser inicializada.
    // This method is the first calling in Android when the Activity can be initialized
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the window title
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        int layoutId;
        host = this;
        // Devices below Lollipop get a separate layout. lowVersion also selects the new background
        // button drawable later in this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutId = R.layout.kingdom_commit;
        } else {
            layoutId = R.layout.sheol_chambe;
            lowVersion = true;
        }
        // Must run before any findViewById below. Both layouts have to supply the same view ids.
        setContentView(layoutId);

        ActionBar actionBar = getSupportActionBar();

        // Styling of the window is delegated to utils using the BaseActivity context.
        utils.applyWindowStyle(context, getWindow());


        contentRoot = findViewById(R.id.cjudgedMethus);

        adContainer = findViewById(R.id.iovercWere);

        verseTextView = findViewById(R.id.tmovedZedeki);

        titleView = findViewById(R.id.cdvwqeLiones);

        TextView packageView = findViewById(R.id.sdestruJhmus);


        // The fields are blanked first, so nothing stale shows until the layout task fills in the
        // verse and the reference.
        verseTextView.setText("");
        titleView.setText("");
        packageView.setText("");

        packageView.setText(context.getPackageName());

        // These are defaults. The posted task replaces both layouts once the container height is
        // known.
        adLayoutLarge = R.layout.afraidw_bpcqo;
        adLayoutSmall = R.layout.rather_fourt;

        if (actionBar != null) {
            actionBar.hide();
        }


        // tracker is null-checked here, but the ad listeners below call it without a check.
        if (tracker != null) {
            tracker.logScreen(this, "After");
        }


        // Ads are requested only when the network is up and neither the purchase flag nor the
        // no-banner flag is set.
        boolean isPurchased = preferences.getBoolean("isPurchased", false);

        boolean noBanner = preferences.getBoolean("noBanner", false);


        // The default comes from a string resource parsed as an int. A non-numeric resource would
        // throw NumberFormatException.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.pdayswiSinging)));

        // Resets a shared counter in AppState each time this screen is created.
        AppState.counter = 0;

        if (utils.isNetworkAvailable(context) && !noBanner && !isPurchased) {

            int bannerType = utils.getBannerType(context);

            // Types 0 and 1 both start with Facebook, and 0 first clears the container. Any value
            // outside 0 to 4 loads no ad.
            switch (bannerType) {

                case 0:

                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }

                    loadFacebookAd();

                    break;

                case 1: // Facebook

                    loadFacebookAd();

                    break;

                case 2: // Admob native ad

                    loadAdmobNativeAd();

                    break;

                case 3: // Web

                    loadWebBanner();

                    break;

                case 4: // Admob banner ad

                    loadAdmobBannerAd();

                    break;

            }

        }


        // A random row is fetched on every create, even when extras or saved state supply the
        // verse.
        randomVerses = database.getBlessing();


        Bundle extras = getIntent().getExtras();

        // Extras win over saved state. When an activity that came with a "Random" extra is
        // recreated, it draws a new verse instead of restoring the saved one.
        if (extras != null) {

            origin = extras.getString("ushamefZykru");

            if (origin != null && origin.equals("Daily")) {
                AppState.openedFromDaily = true;
            }

            if (origin != null && origin.equals("Random")) {

                randomMode = true;

                if (randomVerses.size() > 0) {

                    // Fixed column order of getBlessing: 0 verse number, 1 book id, 2 chapter
                    // number, 3 book name, 4 verse text. handleClick and the branch below depend
                    // on the same order.
                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    // Integer.parseInt throws NumberFormatException if the row holds non-numeric
                    // text in columns 0 to 2.
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));

                    bookId = Integer.parseInt(randomVerses.get(1));

                    chapterCount = database.getChapterCount(bookId);

                    backgroundImage = utils.getRandomBackground(context);

                }

            } else {
                // Any origin other than "Random", null included, reads the verse from extras and
                // shows the new-background button.
                int drawableId;
                ImageView newBackgroundImage = findViewById(R.id.rplayForefa);
                TextView newBackgroundText = findViewById(R.id.imoabitSudden);

                if (lowVersion) {
                    drawableId = R.drawable.ic_low_image;
                } else {
                    drawableId = R.drawable.people_garment;
                }
                newBackgroundImage.setImageResource(drawableId);
                newBackgroundText.setText(R.string.amobtnTrans);

                // These keys match the ones written by onSaveInstanceState. Missing int keys read
                // as 0 and missing strings as null.
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");

                bookId = extras.getInt("b_id");

                chapterCount = extras.getInt("ChapQuant");

                backgroundImage = extras.getInt("imgBg");
            }

        } else {

            // Reached only without extras. It restores the fields written by onSaveInstanceState.
            if (savedInstanceState != null) {

                verseText = savedInstanceState.getString("v_text");
                bookName = savedInstanceState.getString("b_name");
                verseNumber = savedInstanceState.getInt("v_number");
                chapterNumber = savedInstanceState.getInt("c_number");

                bookId = savedInstanceState.getInt("b_id");

                chapterCount = savedInstanceState.getInt("ChapQuant");

                backgroundImage = savedInstanceState.getInt("imgBg");

                origin  = savedInstanceState.getString("ushamefZykru");

            } else {

                randomMode = true;

                // The random verse is requested again once when the first result is empty. If it
                // is still empty, the verse stays unset, as in the Random branch above.
                if (randomVerses.size() == 0) {
                    randomVerses = database.getBlessing();
                }

                if (randomVerses.size() > 0) {
                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));

                    bookId = Integer.parseInt(randomVerses.get(1));

                    backgroundImage = utils.getRandomBackground(context);

                    chapterCount = database.getChapterCount(bookId);
                }
            }
        }

        // The numbers are joined with "_" between them. Book 1, chapter 12, verse 3 gives the
        // suffix "_1_12_3".
        imageName = getPackageName() + "_" + bookId + "_" + chapterNumber + "_" + verseNumber;

        // utils.getBackgroundDrawable turns the chosen value into a drawable.
        contentRoot.setBackground(utils.getBackgroundDrawable(context, backgroundImage));

        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.having_hammeda);
        contentRoot.startAnimation(fadeIn);

        // Built once and captured by the posted task, which sets it only after sizing.
        final String quotedVerseText = "\"" + (verseText) + "\"";
        // For book "Ruth", chapter 1 and verse 16 this gives "Ruth 1:16".
        verseReference = bookName + " " + chapterNumber + ":" + verseNumber;

        verseTextSize = 15;

        // Posting defers the work until after layout, so getHeight returns the measured container
        // height instead of 0. The result is also kept in refreshTask.
        adContainer.post(refreshTask = new Runnable() {

            @Override
            public void run() {

                // Each range is open at the bottom and closed at the top. A height of 320 dp falls
                // in the range above 300 and up to 350 and gets size 13. A height of exactly 100
                // falls to the last branch and gets size 7.
                int adViewHeight = utils.pxToDp(context, adContainer.getHeight());

                if (adViewHeight > 100 && adViewHeight <= 150) {
                    adLayoutLarge = R.layout.afraidw_bpcqo;
                    adLayoutSmall = R.layout.rather_fourt;
                    verseTextSize = 8;
                } else if (adViewHeight > 150 && adViewHeight <= 200) {
                    adLayoutLarge = R.layout.afraidw_bpcqo;
                    adLayoutSmall = R.layout.rather_fourt;
                    verseTextSize = 9;
                } else if (adViewHeight > 200 && adViewHeight <= 250) {
                    adLayoutLarge = R.layout.ordina_multitu;
                    adLayoutSmall = R.layout.patienc_synag;
                    verseTextSize = 10;
                } else if (adViewHeight > 250 && adViewHeight <= 300) {
                    adLayoutLarge = R.layout.receiv_touched;
                    adLayoutSmall = R.layout.nkgri_twzre;
                    verseTextSize = 11;
                } else if (adViewHeight > 300 && adViewHeight <= 350) {
                    adLayoutLarge = R.layout.righte_search;
                    adLayoutSmall = R.layout.uksgj_wdopn;
                    verseTextSize = 13;
                } else if (adViewHeight > 350 && adViewHeight <= 400) {
                    adLayoutLarge = R.layout.righte_search;
                    adLayoutSmall = R.layout.uksgj_wdopn;
                    verseTextSize = 16;
                } else if (adViewHeight > 400 && adViewHeight <= 450) {

                    adLayoutLarge = R.layout.righte_search;
                    adLayoutSmall = R.layout.uksgj_wdopn;
                    verseTextSize = 19;

                } else if (adViewHeight > 450 && adViewHeight <= 500) {
                    adLayoutLarge = R.layout.righte_search;
                    adLayoutSmall = R.layout.uksgj_wdopn;
                    verseTextSize = 23;

                } else if (adViewHeight > 500 && adViewHeight <= 550) {
                    adLayoutLarge = R.layout.righte_search;
                    adLayoutSmall = R.layout.uksgj_wdopn;
                    verseTextSize = 27;

                } else if (adViewHeight > 550 && adViewHeight <= 600) {
                    adLayoutLarge = R.layout.righte_search;
                    adLayoutSmall = R.layout.uksgj_wdopn;
                    verseTextSize = 32;
                } else if (adViewHeight > 600 && adViewHeight <= 650) {
                    adLayoutLarge = R.layout.righte_search;
                    adLayoutSmall = R.layout.uksgj_wdopn;
                    verseTextSize = 38;
                } else if (adViewHeight > 650 && adViewHeight <= 700) {
                    adLayoutLarge = R.layout.raiment_carbunc;
                    adLayoutSmall = R.layout.consume_house;
                    verseTextSize = 42;
                } else if (adViewHeight > 700 && adViewHeight <= 750) {
                    adLayoutLarge = R.layout.raiment_carbunc;
                    adLayoutSmall = R.layout.consume_house;
                    verseTextSize = 50;
                } else if (adViewHeight > 750 && adViewHeight <= 800) {
                    adLayoutLarge = R.layout.raiment_carbunc;
                    adLayoutSmall = R.layout.consume_house;
                    verseTextSize = 62;
                } else if (adViewHeight > 800) {
                    adLayoutLarge = R.layout.raiment_carbunc;
                    adLayoutSmall = R.layout.consume_house;
                    verseTextSize = 70;
                } else { //adViewHeight<=100

                    adLayoutLarge = R.layout.nvzum_childr;
                    adLayoutSmall = R.layout.peris_destroy;
                    verseTextSize = 7;
                }

                //El tamaño de fuente es definido en sp en lugar de dp
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, utils.fitTextSize(verseTextSize, quotedVerseText));

                Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.having_hammeda);
                verseTextView.startAnimation(fadeIn);

                // The size is set before the text, so the first frame of the fade already uses the
                // fitted size.
                verseTextView.setText(quotedVerseText);

                titleView.setText(verseReference);

            }
        });


        // The fields are read at click time, so after handleClick draws a new verse, the tap opens
        // that new chapter and verse.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                utils.openChapter(host, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, origin);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                utils.openChapter(host, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, origin);
            }
        });


    }

    /**
     * First link of the ad ring. Its callbacks pass control to loadAdmobNativeAd on failure.
     */
    private void loadFacebookAd() {

        // Every loader starts with this check, so whichever loader runs once the count is exceeded
        // hands off to the web banner.
        if (adAttempts > maxAdAttempts) {
            loadWebBanner();
            return;
        }

        // Needs the Facebook app installed, the global flag on and a container. Otherwise one
        // attempt is counted and AdMob native is tried.
        if (utils.isFacebookInstalled(context) && AppState.facebookEnabled && adContainer != null) {

            // The placement id comes from a string resource.
            facebookAd = new NativeAd(context, getString(R.string.bmeditEntreat));


             facebookListener = new NativeAdListener() {

                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load

                    tracker.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());

                    adContainer.removeView(facebookAdView);

                    // A load error counts one attempt before moving on to AdMob native.
                    incrementAdAttempt();
                    loadAdmobNativeAd();

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // This null path moves to AdMob native without counting an attempt.
                    if (facebookAd == null) {

                        tracker.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");

                        adContainer.removeView(facebookAdView);

                        loadAdmobNativeAd();

                        return;
                    }

                    // Unregister last ad
                    facebookAd.unregisterView();

                    facebookAdLayout = findViewById(R.id.kliftesCongre);

                    if (facebookAdLayout != null) {
                        facebookAdLayout.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(VerseActivity.this);
                        // Add the Ad view into the ad container.
                        facebookAdView = (LinearLayout) inflater.inflate(adLayoutSmall, facebookAdLayout, false);
                    }

                    // Binding is skipped when the host layout is missing from the current layout.
                    if (facebookAdView != null && facebookAdLayout != null) {


                        facebookAdLayout.addView(facebookAdView);

                        // Create native UI using the ad metadata.
                        facebookMediaView = facebookAdView.findViewById(R.id.wobservaBefor);
                        TextView nativeAdTitle = facebookAdView.findViewById(R.id.elovingHonuc);
                        TextView nativeAdBody = facebookAdView.findViewById(R.id.jhostsGoodnes);
                        facebookMediaViewAlt = facebookAdView.findViewById(R.id.native_ad_media);
                        Button nativeAdCallToAction = facebookAdView.findViewById(R.id.ewouldCondemn);

                        // Set the Text.
                        nativeAdTitle.setText(facebookAd.getAdvertiserName());
                        nativeAdBody.setText(facebookAd.getAdBodyText());
                        nativeAdCallToAction.setText(facebookAd.getAdCallToAction());

                        // Add adChoices icon
                        LinearLayout adChoicesContainer = findViewById(R.id.jwfhBesid);

                        AdOptionsView adOptionsView = new AdOptionsView(VerseActivity.this, facebookAd,
                                facebookAdLayout);

                        adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.vresidueAbram));

                        adOptionsView.setSingleIcon(true);
                        adOptionsView.setIconSizeDp(15);
                        // Old icons are cleared first, so repeated loads do not stack several
                        // choice icons.
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Register the clickable views with the SDK.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(facebookMediaView);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);
                        // The library's argument order is container, media view and icon view.
                        // Here the alternate view fills the media slot and facebookMediaView fills
                        // the icon slot.
                        facebookAd.registerViewForInteraction(
                                facebookAdView,
                                facebookMediaViewAlt,
                                facebookMediaView,
                                clickableViews);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    tracker.logEvent(context, "Facebook", "Native", "Click");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // Request an ad
            facebookAd.loadAd(facebookAd.buildLoadAdConfig().withAdListener(facebookListener).build());



        } else {
            // Counts the skipped source before trying the next one.
            incrementAdAttempt();
            loadAdmobNativeAd();

        }

    }

    /**
     * Second link of the ring. It falls through to the AdMob banner on failure or when native ads
     * are not selected.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {


        if (adAttempts > maxAdAttempts) {
            loadWebBanner();
            return;
        }


        if (AppState.admobEnabled && adContainer != null) {

            // Native type 1 loads a native ad. Any other type goes straight to the banner without
            // counting an attempt.
            if (utils.getNativeAdType(context) == 1) {

                AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.ygrieveSpeed));


                builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                        // An ad that arrives after the activity is finishing or being recreated is
                        // destroyed at once and not shown.
                        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                            unifiedNativeAd.destroy();
                            return;
                        }
                        // The previously held native ad is passed to destroy() before the field takes
                        // the new one, so only the latest ad is kept.
                        if (admobNativeAd != null) {
                            admobNativeAd.destroy();
                        }
                        admobNativeAd = unifiedNativeAd;

                        // Inflated with no parent, hence the suppressed lint warning. The large
                        // layout chosen by the posted task is used.
                        admobAdView = (NativeAdView) getLayoutInflater().inflate(adLayoutLarge, null);

                        utils.populateNativeAdView(unifiedNativeAd, admobAdView, true);

                        // The container is emptied first, so only this ad view is shown.
                        adContainer.removeAllViews();
                        adContainer.addView(admobAdView);
                    }
                });


                // Video creatives start muted.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                builder.withNativeAdOptions(new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build());


                AdRequest.Builder adLoadRequest = new AdRequest.Builder();

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        tracker.logEvent(context, "Admob", "Native", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        tracker.logEvent(context, "Admob", "Native", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadError) {

                        // A failure removes any earlier native view, counts one attempt and moves
                        // on to the banner.
                        adContainer.removeView(admobAdView);
                        tracker.logEvent(context, "Admob", "Native", "Error: " + loadError);

                        incrementAdAttempt();
                        loadAdmobBannerAd();


                    }
                })
                        .build()
                        .loadAd(adLoadRequest.build());

            } else {

                loadAdmobBannerAd();

            }

        } else {
            // With AdMob disabled, the attempt is counted and the ring goes back to Facebook.
            incrementAdAttempt();
            loadFacebookAd();

        }


    }

    /**
     * Builds an ACTION_SEND intent with the share text and, when some app can handle it, an image
     * of bg_layout. socialNetwork narrows the target to one app, and any other value such as "all"
     * sets no package.
     */
    private void shareVerse(View bg_layout, boolean watermark, String socialNetwork) {

        // utils builds the text from the reference parts and the raw verse text.
        String shareText = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        Intent share = new Intent(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.setType("image/jpeg");

        switch (socialNetwork) {

            case "fb":

                try {
                    if (utils.isFacebookInstalled(context)) {

                        if (tracker != null) {
                            tracker.logEvent(context, "After", "Share image", "Facebook");
                        }

                        // The first installed app in this order wins. If none is found, no package
                        // is set and the chooser lists every matching app.
                        if (utils.isAppInstalled(context, "com.facebook.katana")) //Facebook
                        {
                            share.setPackage("com.facebook.katana");
                        } else if (utils.isAppInstalled(context, "com.facebook.orca")) {//Facebook Messenger

                            share.setPackage("com.facebook.orca");

                        } else if (utils.isAppInstalled(context, "com.facebook.android")) //Facebook Pages Manager
                        {
                            share.setPackage("com.facebook.android");

                        } else if (utils.isAppInstalled(context, "com.facebook.lite")) { //Facebook Lite
                            share.setPackage("com.facebook.lite");

                        }
                    }
                } catch (ActivityNotFoundException ef) {

                }

                break;

            case "ig":

                try {
                    if (utils.isInstagramInstalled(context)) {
                        if (tracker != null) {
                            tracker.logEvent(context, "After", "Share image", "Instagram");
                        }

                        share.setPackage("com.instagram.android");
                    }
                } catch (ActivityNotFoundException ei) {

                }

                break;

            case "wp":

                try {
                    if (utils.isWhatsAppInstalled(context)) {
                        if (tracker != null) {
                            tracker.logEvent(context, "After", "Share image", "Whatsapp");
                        }
                        share.setPackage("com.whatsapp");
                    }
                } catch (ActivityNotFoundException ew) {

                }

                break;

        }

        String title = context.getResources().getString(R.string.gwonderfForthwi);

        // With a package set, this is empty when that app cannot take image/jpeg sends. The intent
        // then falls back to plain text with no image.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

        if (resInfos.size() > 0) {

            // Attach the rendered verse image when one could be saved
            Uri imgURI = captureVerseImage(bg_layout, watermark);

            if (imgURI != null) {
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, imgURI);
            }
        } else {

            share.setType("text/plain");

        }

        try {
            // Wrapping in a chooser shows the title from resources. A missing handler is ignored.
            startActivity(Intent.createChooser(share, title));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Third link of the ring. On failure it returns to Facebook, and with AdMob disabled it goes
     * to Facebook without counting an attempt.
     */
    private void loadAdmobBannerAd() {

        if (adAttempts > maxAdAttempts) {
            loadWebBanner();
            return;
        }

        if (AppState.admobEnabled && adContainer != null) {


            // Posted so the container has its laid-out width and height. It also replaces
            // refreshTask.
            adContainer.post(refreshTask = new Runnable() {

                @Override
                public void run() {

                    AdSize adSize;

                    int orientation = getResources().getConfiguration().orientation;

                    int containerHeight = utils.pxToDp(context, adContainer.getHeight());

                    int adViewWidth = utils.pxToDp(context, adContainer.getWidth());

                    int statusHeight = utils.pxToDp(context, utils.getStatusBarHeight(context));

                    // In portrait, a container of 600 by 360 dp with a 24 dp status bar gives 576
                    // minus 10, so 566 dp high, and 360 minus 70, so 290 dp wide.
                    int adViewHeight = containerHeight - statusHeight;

                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        // In landscape the height is taken without the status bar correction
                        adViewHeight = containerHeight - 70;
                        adViewWidth -= (statusHeight+30);

                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                        adViewHeight -= 10;
                        adViewWidth -= 70;

                    }

                    // When the trims leave no room, the library's FULL_WIDTH (-1) and AUTO_HEIGHT
                    // (-2) constants are used instead of a fixed size.
                    if(adViewWidth<=0 || adViewHeight <=0){

                        adSize = new AdSize(-1, -2);

                    }else {
                        adSize = new AdSize(adViewWidth, adViewHeight);
                    }


                    // A new AdView is created on every run, and its size and unit id must be set
                    // before loadAd.
                    admobBanner = new AdView(context);

                    admobBanner.setAdSize(adSize);
                    admobBanner.setAdUnitId(context.getString(R.string.epvxuWidows));

                    adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                    // Create an ad request.
                    AdRequest.Builder adLoadRequest = new AdRequest.Builder();

                    // Add the AdView to the view hierarchy.
                    adContainer.addView(admobBanner);

                    admobBanner.loadAd(adLoadRequest.build());


                    admobBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadError) {

                            // Code to be executed when an ad request fails.

                            adContainer.removeView(admobBanner);
                            admobBanner.destroy();
                            tracker.logEvent(context, "Admob", "Banner", "Error: " + loadError);

                            incrementAdAttempt();
                            loadFacebookAd();

                        }

                        @Override
                        public void onAdClicked() {
                            tracker.logEvent(context, "Admob", "Banner", "Click");
                        }

                        @Override
                        public void onAdImpression() {
                        }
                        @Override
                        public void onAdClosed() {
                            tracker.logEvent(context, "Admob", "Banner", "Closed");
                        }

                        @Override
                        public void onAdLoaded() {
                        }
                    });

                }
            });


        } else {

            loadFacebookAd();

        }

    }


    /**
     * Renders bg_layout to a bitmap and passes it to utils.saveImage with the watermark flag,
     * reference, text and imageName. It returns the saved image's Uri, or null, which shareVerse
     * checks for.
     */
    private Uri captureVerseImage(View bg_layout, boolean watermark) {

        Bitmap image = utils.captureView(bg_layout);

        return utils.saveImage(context, image, watermark, verseReference, verseText, imageName, "", true);

    }

    /**
     * Last resort of the ring. It does nothing when offline or when the layout has no web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {

        if (utils.isNetworkAvailable(context)) {

            webView = findViewById(R.id.uwithhThird);

            if (webView != null) {

                webView.setVisibility(View.VISIBLE);

                // Uses a hardware layer for the web view.
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                WebSettings webSettings = webView.getSettings();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The third-party cookie API exists only from Lollipop, hence the version
                    // check.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);

                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                // Multiple windows must be on for onCreateWindow below to be called.
                webSettings.setSupportMultipleWindows(true);


                // Popups are handled only when utils allows them. Otherwise no chrome client is
                // set and window requests are not served.
                if (utils.allowsAdPopups(context)) {

                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog,
                                                      boolean isUserGesture, Message resultMsg) {

                            // The child view receives the popup. Its first navigation is sent to
                            // utils.openUrl, so the popup content opens outside this screen.
                            WebView childView = new WebView(view.getContext());

                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(childView);

                            resultMsg.sendToTarget();

                            childView.setWebViewClient(new WebViewClient() {

                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                    // Empty or null URLs are left to the child view. Either way it
                                    // returns false, so the child also loads the URL itself.
                                    if (url ==null || url.isEmpty()) {
                                        return false;
                                    }
                                    utils.openUrl(context, url);
                                    return false;
                                }
                            });
                            // Returning true tells the WebView a window was supplied through the
                            // transport.
                            return true;
                        }

                    });
                }


                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        // Hides the banner when an error was reported between page start and
                        // finish.
                        if (pageError) {
                            webView.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Web and market links leave the app through utils.openUrl, except a URL
                        // ending in ".banner.html", which stays in the view. Other schemes are
                        // also left to the WebView.
                        if (url != null && (url.startsWith("http://")
                                || url.startsWith("https://") || url.startsWith("market://")) &&
                                !url.endsWith(".banner.html")) {
                            utils.openUrl(context, url);

                            return true;
                        } else {
                            return false;
                        }
                    }


                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        pageError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        pageError = true;

                    }
                });


                // The page is built from a base string resource plus "a/", the package name and
                // ".banner.html", the suffix that shouldOverrideUrlLoading keeps inside the view.
                webView.loadUrl(getResources().getString(R.string.xtriumphGriev) + "a/" + getPackageName() + ".banner.html");

            }
        }
    }


    @Override
    public boolean onSupportNavigateUp() {

        // The toolbar Up arrow follows the same path as the Back key.
        onBackPressed();
        return true;

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Runs after super, which has already started finishing the activity.
        if (origin != null && origin.equals("Daily")) {
            utils.handleScreenExit(context, "After");
        }

    }

    private void incrementAdAttempt() {
        adAttempts += 1;
    }
    /**
     * The keys match the extras keys, so onCreate reads both sources with the same names.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);


        outState.putInt("ChapQuant", chapterCount);

        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);

        outState.putInt("b_id", bookId);

        outState.putInt("imgBg", backgroundImage);

        outState.putString("ushamefZykru", origin);

    }

    /**
     * EasyPermissions calls this through onRequestPermissionsResult. Request codes other than 12
     * to 15 are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {


        tracker.logEvent(context, "Permission", "Write external", "Granted");

        switch (requestCode) {

            case 12:

                // Granted and denied callbacks share the same way. Request codes 12 to 15 map to
                // all, fb, wp and ig. Passing false shares the image without a watermark.
                shareVerse(contentRoot, false, "all");

                break;

            case 13:

                shareVerse(contentRoot, false, "fb");

                break;

            case 14:

                shareVerse(contentRoot, false, "wp");

                break;

            case 15:

                shareVerse(contentRoot, false, "ig");

                break;

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // A denial still shares, with the same code mapping as a grant.
        tracker.logEvent(context, "Permission", "Write external", "Denied");

        switch (requestCode) {

            case 12:
                shareVerse(contentRoot, false, "all");

                break;

            case 13:
                shareVerse(contentRoot, false, "fb");

                break;

            case 14:

                shareVerse(contentRoot, false, "wp");

                break;

            case 15:

                shareVerse(contentRoot, false, "ig");

                break;

        }

    }

    @Override
    public void onResume() {

        // The scale is 1 plus fontSize tenths, so 2 gives "1.2f", which parses to 1.2, 9 gives 1.9
        // and 10 gives 2.0. Float.parseFloat accepts the trailing "f".
        String fontLevel = (1 + fontSize / 10f) + "f";

        // The font scale is applied before super.onResume.
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontLevel));

        if (admobBanner != null) {
            admobBanner.resume();
        }

        // The web view resumes only when a network is available. onPause uses the same check.
        if (utils.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onResume();

            }
        }

        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {
        // Activity is no longer visible

        super.onStop();
    }

    @Override
    public void onPause() {

        if (utils.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onPause();
            }

        }

        if (admobBanner != null) {
            admobBanner.pause();
        }

        // Drops the pending layout task or banner task so it does not run while the activity is
        // paused.
        if(adContainer!=null && refreshTask!=null) {
            adContainer.removeCallbacks(refreshTask);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Ads and the web view are released after super. None of them is used again afterward.
        super.onDestroy();

        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        if(adContainer!=null && refreshTask!=null) {
            adContainer.removeCallbacks(refreshTask);
        }

        if(adContainer!=null) {
            adContainer.removeAllViews();
        }


        // The ad is destroyed and its views unregistered, then the field is nulled so a late
        // onAdLoaded takes the null path.
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd.unregisterView();
            facebookAd = null;
        }

        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }

        if(facebookListener!=null){
            facebookListener = null;
        }

        if(facebookMediaView!=null){
            facebookMediaView.destroy();
        }

        if(facebookMediaViewAlt!=null){
            facebookMediaViewAlt.destroy();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // EasyPermissions then dispatches to onPermissionsGranted or onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }


    /**
     * Dispatches clicks by view id. Each action has two ids, which covers both layouts or both
     * parts of a button.
     */
    public void handleClick(View v) {

        int id = v.getId();

        if (id == R.id.imoabitSudden || id == R.id.rplayForefa) {

            // A fresh random background is drawn on every tap, but backgroundImage keeps its
            // earlier value.
            contentRoot.setBackground(utils.getBackgroundDrawable(context, utils.getRandomBackground(context)));

            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.having_hammeda);
            contentRoot.startAnimation(fadeIn);

            // The background changes on every tap, but a new verse is drawn only in random mode.
            // chapterCount, the image name and the text's quotes and size follow the new verse.
            if (randomMode) {

                randomVerses = database.getBlessing();

                if (randomVerses.size() > 0) {

                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));
                    bookId = Integer.parseInt(randomVerses.get(1));

                    chapterCount = database.getChapterCount(bookId);

                    verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
                    imageName = getPackageName() + "_" + bookId + "_" + chapterNumber + "_" + verseNumber;
                    titleView.setText(verseReference);
                    String quotedText = "\"" + verseText + "\"";
                    // verseTextSize comes from the last run of the layout task, so the new verse
                    // is fitted to the same container size.
                    verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, utils.fitTextSize(verseTextSize, quotedText));
                    verseTextView.setText(quotedText);
                }

            }

        } else if (id == R.id.cwhethRmygj || id == R.id.wordinanThank) {

            // Buttons share with the watermark on, unlike the permission callbacks, which pass
            // false.
            shareVerse(contentRoot, true, "fb");

        } else if (id == R.id.hmoneychRauot || id == R.id.aanguiCasting) {

            shareVerse(contentRoot, true, "all");

        } else if (id == R.id.zbywkDgbkv || id == R.id.nbngxdTrampl) {

            shareVerse(contentRoot, true, "wp");

        } else if (id == R.id.grefusJoash || id == R.id.zremainFatted) {

            shareVerse(contentRoot, true, "ig");

        } else if (id == R.id.wsheshaWane || id == R.id.cdryfqShoul) {

            Intent search = new Intent(this, SearchActivity.class);
            startActivity(search);

        }
    }
}
