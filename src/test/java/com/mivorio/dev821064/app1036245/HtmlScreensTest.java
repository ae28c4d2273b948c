/*
 * Runs one set of Robolectric checks against each of the two HTML screen activities, building the
 * screen by class name before every test and reaching its WebView, WebViewClient and
 * WebChromeClient through the shadow. Most tests call the client callbacks by hand
 * (shouldOverrideUrlLoading, onPageStarted, onReceivedError, onPageFinished) and then read the
 * result from the shadows: the last loaded URL, the next started intent, or the latest toast or
 * dialog. Started intents queue up in the application shadow, so a test takes each one it expects
 * with nextStarted before moving on, and a null from nextStarted shows that nothing was started.
 */
package com.mivorio.dev821064.app1036245;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

/**
 * What both HTML screens do, each screen started as the app starts it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class HtmlScreensTest {

    /**
     * Each row is one screen's simple class name; the name also labels the test run and is the
     * asset folder the screen is expected to load from.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{{"Html156039"}, {"Html156050"}});
    }

    /**
     * Simple class name under the app package, fixed for one parameter row.
     */
    private final String screen;
    /**
     * These three are set again by every call to start, so a test that calls start a second time
     * works on the new activity and its client from then on.
     */
    private MivorioActivity activity;
    private WebView webView;
    private WebViewClient client;

    public HtmlScreensTest(String screen) {
        this.screen = screen;
    }

    /**
     * Builds and sets up the named screen with the given intent (null for a plain launch), then
     * idles the main looper so that tasks posted during start-up have run before the test reads
     * the view.
     */
    private void start(Intent intent) throws Exception {
        // Class.forName followed by asSubclass throws ClassNotFoundException or ClassCastException
        // if a row names a missing class or one that is not a MivorioActivity.
        Class<? extends MivorioActivity> type = Class.forName("com.mivorio.dev821064.app1036245." + screen)
                .asSubclass(MivorioActivity.class);
        activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        webView = (WebView) activity.findViewById(R.id.webView1);
        // The client comes from the shadow, so the tests call the same WebViewClient the screen
        // installed.
        client = shadowOf(webView).getWebViewClient();
    }

    @Before
    public void startScreen() throws Exception {
        start(null);
    }

    private String contentPage() {
        return "file:///android_asset/" + screen + "/index.html";
    }

    /**
     * Takes the next intent from the application's queue of started activities, or returns null
     * when the queue is empty.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensItsContentPageOrTheNavigationPage() throws Exception {
        assertEquals(contentPage(), shadowOf(webView).getLastLoadedUrl());

        start(new Intent().putExtra("com.mivorio.dev821064.app1036245.NAVIGATION_PAGE", "/more/page.html"));
        assertEquals("file:///android_asset/" + screen + "/more/page.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void routesEachSchemeToItsIntent() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel://5550100"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());

        // These four schemes go out as ACTION_VIEW with the URL unchanged as data; the URL is
        // passed as the assertion message so a failure names the scheme.
        for (String url : new String[]{"mailto:a@example.com", "geo:1,2", "market://details?id=x", "vnd.youtube:v"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }

        // For sms the query is split off: the data keeps only sms:5550100, and the decoded body
        // "Hi there" travels in the sms_body extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:5550100?body=Hi%20there"));
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("sms:5550100"), sms.getData());
        assertEquals("Hi there", sms.getStringExtra("sms_body"));

        // Web and asset URLs return false, which leaves the WebView to load them itself, and
        // neither of them starts an activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/" + screen + "/b.html"));
        assertNull(nextStarted());
    }

    @Test
    public void showsTheSchemesToastWhenNoAppOrScreenTakesTheLink() {
        // With checkActivities on, starting an intent that no activity resolves fails, so each
        // link below takes the screen's no-app path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each row pairs a link with its expected toast; the youtube and sms rows share the
        // generic message, and an app link to a screen that does not exist gets failed_to_open_url
        // with the link formatted into it.
        String[][] cases = {
                {"tel:5550100", activity.getString(R.string.dialer_not_available)},
                {"mailto:a@example.com", activity.getString(R.string.no_email_clients_configured)},
                {"geo:1,2", activity.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=x", activity.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:v", activity.getString(R.string.no_app_found_to_open_url)},
                {"sms:5550100", activity.getString(R.string.no_app_found_to_open_url)},
                {"mivorio://Nowhere/index.html", activity.getString(R.string.failed_to_open_url, "mivorio://Nowhere/index.html")},
        };
        for (String[] c : cases) {
            assertTrue(client.shouldOverrideUrlLoading(webView, c[0]));
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aboutBlankRelaunchesAnOutsideLinkAndReloadsAWebPage() {
        // The first intent is taken off the queue here, so the intent read after about:blank is
        // the relaunch and not the original start.
        client.shouldOverrideUrlLoading(webView, "tel:5550100");
        nextStarted();
        // about:blank is intercepted rather than loaded: after an outside link it starts that
        // link's intent again.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals(Uri.parse("tel:5550100"), nextStarted().getData());

        client.shouldOverrideUrlLoading(webView, "https://example.com/a");
        // After a web URL, about:blank starts nothing and instead reloads that web URL in the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertNull(nextStarted());
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aLoadErrorOfThePageShownOffersRetry() {
        // onPageStarted records the content page as the page on screen, and errors are then told
        // apart by their failing URL.
        client.onPageStarted(webView, contentPage(), null);
        // An error on a sub-resource such as an image leaves the page loaded and shows no dialog.
        client.onReceivedError(webView, -2, "offline", "https://example.com/image.png");
        assertEquals(contentPage(), shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // An error on the page itself swaps in about:blank and shows an AlertDialog.
        client.onReceivedError(webView, -2, "offline", contentPage());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button retries: once the looper has run, the content page is loaded again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(contentPage(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refreshShowsProgressAndReloadsTheFailedPage() {
        MenuItem refresh = refreshItem();
        assertNotNull(refresh);
        // While a page loads, the refresh item shows a ProgressBar as its action view, and a
        // finished page sets that view back to null.
        client.onPageStarted(webView, contentPage(), null);
        assertTrue(refresh.getActionView() instanceof ProgressBar);
        client.onPageFinished(webView, contentPage());
        assertNull(refresh.getActionView());

        // After an error has swapped in about:blank, refresh must reload the failed content page
        // and not the blank one.
        client.onReceivedError(webView, -2, "offline", contentPage());
        client.onPageStarted(webView, "about:blank", null);
        activity.onOptionsItemSelected(refresh);
        assertEquals(contentPage(), shadowOf(webView).getLastLoadedUrl());
    }

    private MenuItem refreshItem() {
        // Casts to whichever of the two screens is running; any other activity type would throw
        // ClassCastException in the second branch.
        return activity instanceof Html156039 ? ((Html156039) activity).refreshItem : ((Html156050) activity).refreshItem;
    }

    @Test
    public void deniesLocationPrompts() {
        // The one-slot array lets the anonymous callback write back; it stays null if the callback
        // is never called, and that also fails the assertion.
        final Boolean[] allowed = new Boolean[1];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        allowed[0] = allow;
                    }
                });
        // Comparing with Boolean.FALSE checks that the prompt was answered, and answered with a
        // denial.
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void downloadsOpenWithTheirTypeOrInTheBrowser() {
        String url = "https://example.com/file.pdf";
        // Called with the URL, a user agent, a content disposition, a MIME type and a length of
        // 10; the first intent must be ACTION_VIEW on the URL with the MIME type set.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        Intent typed = nextStarted();
        assertEquals(Intent.ACTION_VIEW, typed.getAction());
        assertEquals(Uri.parse(url), typed.getData());
        assertEquals("application/pdf", typed.getType());

        // After Browser.onlyBrowserInstalled, the same download is expected to go out with the URL
        // but with no type.
        Browser.onlyBrowserInstalled();
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        Intent browser = nextStarted();
        assertEquals(Uri.parse(url), browser.getData());
        assertNull(browser.getType());
    }

    @Test
    public void backStepsThroughThePagesBeforeItLeaves() {
        // Two history entries allow one step back: the first press goes back and keeps the screen
        // open, the second finds no more history and finishes the screen, so the goBack count
        // stays at 1.
        ShadowWebView shadow = shadowOf(webView);
        shadow.pushEntryToHistory(contentPage());
        shadow.pushEntryToHistory("https://example.com/");
        back();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        back();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesOnceThePageRendererIsGone() {
        shadowOf(webView).pushEntryToHistory(contentPage());
        shadowOf(webView).pushEntryToHistory("https://example.com/");
        // Once onRenderProcessGone has been called, back finishes the screen even though the
        // history could still go back.
        client.onRenderProcessGone(webView, null);
        back();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a down event and then an up event, as a real key press does.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
