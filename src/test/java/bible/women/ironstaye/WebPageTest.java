/*
 * Tests the web page screen PreciouAbout, which takes a whoUrl extra naming the page to show. The
 * open helper starts the screen with that extra. The tests then read its action bar title and the
 * URL its WebView last loaded. They drive the WebViewClient the screen installed by calling its
 * callbacks directly, because Robolectric's WebView fetches nothing. Covered cases: the title and
 * URL for each kind, hiding a failed page, the offline message, handing mail, phone, sms and map
 * links to other apps, and back navigation through page history.
 */
package bible.women.ironstaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import bible.women.R;
import bible.women.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestApp.reset();
        TestApp.prepareDatabase();
    }

    private PreciouAbout open(String who) {
        // setup runs create, start and resume, so the returned screen has already asked its
        // WebView to load, or has decided not to.
        return Robolectric.buildActivity(PreciouAbout.class,
                new Intent(app, PreciouAbout.class).putExtra("whoUrl", who)).setup().get();
    }

    @Test
    public void thePageOfItsKindLoadsUnderItsTitle() {
        PreciouAbout page = open("vid");
        // The title lives in the custom view set on the action bar, not in the bar's own title.
        TextView title = page.getSupportActionBar().getCustomView().findViewById(R.id.cchaldAdvers);
        assertEquals(app.getString(R.string.aenzyaQao), title.getText().toString());
        WebView web = page.findViewById(R.id.zwaxethPleasin);
        // The kind becomes the path under localhost:8080 with a trailing slash: vid gives /vid/.
        assertEquals("http://localhost:8080/vid/", shadowOf(web).getLastLoadedUrl());
        // A page that failed is hidden; the next page that loads shows again.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The error is reported before onPageFinished, and the finished page still stays
        // invisible.
        client.onReceivedError(web, -2, "offline", "http://localhost:8080/vid/");
        client.onPageFinished(web, "http://localhost:8080/vid/");
        assertEquals(View.INVISIBLE, web.getVisibility());
        // A fresh onPageStarted clears the failed state, so the page that finishes next is shown
        // again.
        client.onPageStarted(web, "http://localhost:8080/vid/next", null);
        client.onPageFinished(web, "http://localhost:8080/vid/next");
        assertEquals(View.VISIBLE, web.getVisibility());

        page = open("str");
        title = page.getSupportActionBar().getCustomView().findViewById(R.id.cchaldAdvers);
        // Each kind has its own title string: str uses mvexetThkn.
        assertEquals(app.getString(R.string.mvexetThkn), title.getText().toString());
    }

    @Test
    public void withoutNetworkTheMessageShowsAndNothingLoads() {
        // With no active network, the screen sees itself as offline before it starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreciouAbout page = open("str");
        // Idling the main looper runs posted work, so the snackbar exists before it is looked up.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf((WebView) page.findViewById(R.id.zwaxethPleasin)).getLastLoadedUrl());
        // The message is found through the Material snackbar's own text id.
        TextView message = page.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.bfilleRest), message.getText().toString());
    }

    @Test
    public void linksAreHandedToTheirAppsOrKeptInThePage() {
        PreciouAbout page = open("str");
        WebView web = page.findViewById(R.id.zwaxethPleasin);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // True means the WebView does not load the link itself. The mailto address and subject are
        // split out into a mail intent, which travels as the EXTRA_INTENT of the activity started.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com?subject=Hi&body=Text"));
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // tel links start a dial intent rather than a call.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:555"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:555"));
        // sms links are passed on with their URI unchanged.
        assertEquals("sms:555", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "map:Jerusalem"));
        // map links are rewritten into a maps query: map:Jerusalem gives q=Jerusalem.
        assertEquals("http://maps.google.com/maps?q=Jerusalem", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=x"));
        // whatsapp links are consumed but start no activity in this test.
        assertNull(shadowOf(app).getNextStartedActivity());

        // An ordinary http link returns false, so it loads inside the page.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost:8080/str/page2"));
    }

    @Test
    public void backStepsThroughThePageHistoryFirst() {
        PreciouAbout page = open("str");
        WebView web = page.findViewById(R.id.zwaxethPleasin);
        // While the WebView has history, back steps back once and keeps the screen open.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        // With no history left, back finishes the screen.
        assertTrue(page.isFinishing());
    }
}
