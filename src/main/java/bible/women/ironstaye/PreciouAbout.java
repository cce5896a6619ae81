/*
 * Shows a web page in a WebView, picked by the "whoUrl" intent extra: the extra chooses the action
 * bar title and is appended, with a trailing slash, to a base address taken from a string
 * resource. A WebViewClient drives a progress bar and an error flag. The flag is cleared when a
 * page starts, set on an error and read when the page finishes to hide or show the content. The
 * same client hands mailto, tel, sms, whatsapp and map links to other apps or drops them. A
 * WebChromeClient handles pop-up windows, progress and JavaScript dialogs only when
 * utils.allowsAdPopups allows it. Pause, resume and destroy are forwarded to the WebView.
 */
package bible.women.ironstaye;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import bible.women.BaseActivity;
import bible.women.AppState;
import bible.women.R;

@SuppressLint("SetJavaScriptEnabled")
public class PreciouAbout extends BaseActivity {

    /**
     * Holds the "whoUrl" extra, which picks the title and forms the last path segment of the
     * loaded address; it stays null when the extra is absent, and then no page is loaded.
     */
    private String url = null;
    private TextView titleBar = null;
    private WebView webView = null;
    /**
     * Set by onReceivedError, cleared by onPageStarted and read by onPageFinished, all on the
     * WebView's callbacks.
     */
    private boolean hasError = false;

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first; the activity's own back handling runs
        // only when there is no earlier page.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broken_darkne);

        // The bar starts hidden at zero; onPageStarted shows it and onPageFinished hides it again.
        final ProgressBar progressBar = findViewById(R.id.dhermogeQuietne);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        this.webView = findViewById(R.id.zwaxethPleasin);

        utils.applyWindowStyle(context, getWindow());

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The custom view replaces the plain title; titleBar is assigned only here, so it
            // stays null when there is no support action bar.
            final View view = LayoutInflater.from(this).inflate(R.layout.faithf_enemies, null);
            this.titleBar = view.findViewById(R.id.cchaldAdvers);

            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        AppState.counter = 0;

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.url = extras.getString("whoUrl");

            if (this.url != null) {

                final int stringId;

                // "vid" selects aenzyaQao, "str" selects mvexetThkn, and any other non-null value
                // falls to the default, sgodInstrum.
                switch (this.url) {
                    default :
                        stringId = R.string.sgodInstrum;
                        break;
                    case "vid" :
                        stringId = R.string.aenzyaQao;
                        break;
                    case "str" :
                        stringId = R.string.mvexetThkn;
                }

                // The raw extra value, not the title text, is logged as the screen name.
                if (tracker != null) tracker.logScreen(this, this.url);

                this.titleBar.setText(getResources().getString(stringId));
            }
        }

        if (this.webView != null) {
            this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            final WebSettings settings = this.webView.getSettings();

            // setAcceptThirdPartyCookies exists only from API 21, so older devices keep the
            // WebView's default cookie handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            }

            // Without this client, no progress reaches the bar, which then stays at 0 while
            // visible, and JavaScript dialogs and new windows get the WebView's default handling.
            if (utils.allowsAdPopups(context)) {
                this.webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // The new WebView is handed back through the transport in resultMsg;
                        // sendToTarget must come after setWebView so the page's new window is
                        // bound to it.
                        final WebView newWebView = new WebView(view.getContext());

                        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                        resultMsg.sendToTarget();

                        newWebView.setWebViewClient(new WebViewClient() {
                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                return shouldOverrideUrlLoading(view, request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url != null && !url.isEmpty()) {
                                    utils.openUrl(context, url);
                                }
                                return false;
                            }
                        });

                        // Returning true reports that a window was created for the request.
                        return(true);
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                        // Cancelling and returning true suppresses the dialog, and the page sees
                        // it dismissed: confirm yields false and prompt yields null.
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        result.cancel();
                        return true;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);

                        progressBar.setProgress(newProgress);
                    }
                });
            }

            // JavaScript window opening plus multiple-window support send window.open calls to
            // onCreateWindow, which is overridden only when the chrome client above was installed.
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadWithOverviewMode(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDomStorageEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setSupportMultipleWindows(true);

            this.webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);

                    progressBar.setVisibility(View.GONE);

                    // An error reported at any point during the load hides the content once the
                    // page finishes; a page that loads without one shows it again.
                    if (hasError) {
                        webView.setVisibility(View.INVISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);

                    // Clearing here keeps an error from an earlier load from hiding the next page.
                    hasError = false;
                    webView.requestFocus();

                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only the flag changes here; the content's visibility is decided when the
                    // page finishes.
                    hasError = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // The scheme checks run one after another, not as else-if; any match sets
                    // result to true so the WebView does not load the address itself, and
                    // unmatched addresses return false and load here.
                    boolean result = false;

                    if (MailTo.isMailTo(url))
                    {
                        String email = "";
                        String subject = "";
                        String body = "";

                        MailTo mt = MailTo.parse(url);
                        if (mt.getTo() != null) email = mt.getTo();
                        if (mt.getSubject() != null) subject = mt.getSubject();
                        if (mt.getBody() != null) body = mt.getBody();

                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                        // noinspection HardCodedStringLiteral
                        intent.setType("message/rfc822");

                        try {
                            PreciouAbout.this.startActivity(Intent.createChooser(intent, "Send email using:"));
                        } catch (final ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        result = true;
                    }

                    if (url.startsWith("tel:"))
                    {
                        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            PreciouAbout.this.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        result = true;
                    }

                    if (url.startsWith("sms:") || url.startsWith("smsto:"))
                    {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            PreciouAbout.this.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        result = true;
                    }

                    // whatsapp: links are only marked handled; no intent is started, so tapping
                    // one does nothing.
                    if (url.startsWith("whatsapp:")) {
                        result = true;
                    }

                    if (url.startsWith("map:")) {
                        // substring(4) drops the "map:" prefix, so "map:Paris" becomes the map
                        // query address ending in "q=Paris".
                        url = "http://maps.google.com/maps?q=" + url.substring(4);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        try {
                            PreciouAbout.this.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        result = true;
                    }

                    return result;
                }
            });

            // The address is the base string plus url plus "/", so "vid" loads the base followed
            // by "vid/"; with no network or no extra, utils.showMessage shows the bfilleRest text
            // instead.
            if (utils.isNetworkAvailable(context) && url != null) {
                this.webView.loadUrl(context.getResources().getString(R.string.xtriumphGriev) + this.url + "/");
            } else {
                utils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.bfilleRest)), "LONG", 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.webView != null) {
            // Destroying the WebView releases its resources once the activity is gone.
            this.webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Up closes this screen, and the item is still passed on to super afterwards.
        switch (menuItem.getItemId()) {
            case android.R.id.home :
                finish();
                break;
            default :
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The WebView is paused only while the network is reported available. onResume resumes it
        // whatever the network, so a WebView paused online is not left paused offline.
        if (utils.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }
}
