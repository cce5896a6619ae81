/*
 * Checks the chain of ad requests a chapter screen makes, reading it back from the "Analytics" log
 * lines its ad code writes. The open helper builds a Psalms 1 intent with a given origin extra,
 * drives the activity to resumed, and advances the main looper by one second so the attempts and
 * their failures run. The adLog helper keeps only messages starting with "Admob". setUp clears
 * ShadowLog so each test sees only its own lines, and tests that open twice clear the log again in
 * between.
 */
package bible.women.ironstaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.data.AppUtils;
import bible.women.R;
import bible.women.TestApp;

import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChapterAdsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestApp.reset();
        TestApp.prepareDatabase();
        ShadowLog.clear();
    }

    private ActivityController<PriesNostril> open(String origin)  {
        Intent intent = new Intent(app, PriesNostril.class).putExtra("Book", 19).putExtra("Chap", 1)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Psalms").putExtra("ushamefZykru", origin);
        ActivityController<PriesNostril> controller = Robolectric.buildActivity(PriesNostril.class, intent).setup();
        // Advancing the main looper clock by one second runs callbacks posted with delays up to
        // that long. Later steps of the ad chain are among them, so without this the log would
        // stop early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /**
     * Joins the matching messages with newlines; the result is an empty string when nothing
     * matched, which the purchase check relies on.
     */
    private static String adLog() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("Admob")).collect(Collectors.joining("\n"));
    }

    @Test
    public void everyNetworkFailsSoTheChainEndsInTheWebBanner()  {
        PriesNostril chapter = open("Book").get();
        WebView banner = chapter.findViewById(R.id.uwithhThird);
        // With every ad network failing in the test environment, the chain's last step makes the
        // web view visible with a loaded page.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("http://localhost:8080/a/bible.women.banner.html", shadowOf(banner).getLastLoadedUrl());
        // Facebook is skipped (no app); AdMob native and banner each fail twice before the limit.
        String log = adLog();
        // A limit of -1 keeps trailing empty strings, so the part count minus one equals the
        // number of matches even when the log ends with one; for example, "x E y E" split on "E"
        // gives 3 parts, meaning 2 errors.
        assertEquals(2, log.split("Admob / Native / Error", -1).length - 1);
        assertEquals(2, log.split("Admob / Banner / Error", -1).length - 1);
    }

    @Test
    public void noBannerOrAPurchaseShowsNoAd()  {
        // noBanner is read from the AppUtils preferences. With it set, the ad container must be
        // GONE and the web view must never have loaded a URL.
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("noBanner", true).apply();
        PriesNostril chapter = open("Book").get();
        assertEquals(View.GONE, chapter.findViewById(R.id.zreconWatera).getVisibility());
        assertNull(shadowOf((WebView) chapter.findViewById(R.id.uwithhThird)).getLastLoadedUrl());

        // noBanner goes back to false so that only isPurchased keeps ads off. The log is cleared
        // before reopening, so the empty check covers the second screen alone.
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("noBanner", false).putBoolean("isPurchased", true).apply();
        ShadowLog.clear();
        chapter = open("Book").get();
        assertEquals(View.GONE, chapter.findViewById(R.id.zreconWatera).getVisibility());
        assertTrue(adLog().isEmpty());
    }

    @Test
    public void anInterstitialIsAskedForOnlyOnAFreshOpen()  {
        ActivityController<PriesNostril> fresh = open("Book");
        // An interstitial error line shows that a request was made on the fresh open with origin
        // "Book".
        assertTrue(adLog().contains("Admob / Interstitial / Error"));

        ShadowLog.clear();
        // Cycling the same controller back to resumed returns to the screen without a new create,
        // and no interstitial line may appear.
        fresh.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!adLog().contains("Interstitial"));

        // The other origins must never ask for one. The origin is passed as the assertion message,
        // so a failure names it.
        for (String origin : new String[]{"After", "Daily", "Remember"}) {
            ShadowLog.clear();
            open(origin);
            assertTrue(origin, !adLog().contains("Interstitial"));
        }
    }
}
