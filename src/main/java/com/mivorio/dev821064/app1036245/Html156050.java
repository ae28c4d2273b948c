/*
 * Shows bundled HTML assets or a configured start page in a WebView inside the toolbar activity,
 * with a banner ad below it. onCreate sets up the view and picks the first page: a navigation
 * extra appended to the asset prefix, else the saved WebView state, else the string resource.
 * HtmlViewClient tracks currentUrl and lastUrl as pages start and links are tapped, and hands tel,
 * sms, mailto, geo, market, YouTube and app links to other apps. ChromeClient answers geolocation
 * prompts; one that needs a runtime permission is parked in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult answers request code 1. pageLoading and
 * refreshItem let the toolbar show a progress view while a page loads.
 */
package com.mivorio.dev821064.app1036245;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev821064.app1036245.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Html156050 extends MivorioActivity {
    
    /**
     * Static, so every instance shares one resolver; only isParentReachable uses it.
     */
    private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();
    
    WebView webView;
    /**
     * The last URL, other than about:blank, that began loading. Refresh and the Retry button
     * reload it, and showLoadError reacts only to errors on this URL.
     */
    private String currentUrl;
    int themeId = -1;
    
    /**
     * Set by ChromeClient just before a permission request, then read and cleared by
     * onRequestPermissionsResult; null means no prompt is waiting.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private int pendingIndex = -1;
    /**
     * When false, sms and smsto links go to launchSchemeIntent and handleUrl skips the
     * external-browser branch. When true, that branch decides every URL that no earlier scheme
     * check matched.
     */
    private boolean externalAppsEnabled = false;
    /**
     * True between onResume and onPause; showLoadError opens its dialog only while this is true.
     */
    private boolean resumed;
    /**
     * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it because the
     * menu can be built after a load has already begun.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and ChromeClient's prompt handling;
     * while false, every origin is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshItem;
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean isParentReachable() {
        return parentResolver.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html156050_activity_title);
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no theme id has been fetched yet, so the id is fetched only once per
        // instance.
        if(themeId == -1)
            themeId = AdLoader.getThemeId(this);
        setToolbarTitle(R.string.Html156050_activity_title);
        
        
        // CookieSyncManager must exist before onResume, onPause and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        
        webView = (WebView) this.findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new HtmlViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name under the app's private data directory.
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie acceptance are API 21 calls, so they are set
        // only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // Built-in zoom stays on while setDisplayZoomControls(false) hides the on-screen buttons,
        // so only pinch zoom is left.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // A download is handed to any app that views the URL with its MIME type. If no app takes
        // it, IntentHelper opens the URL in a browser.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                        final String mimetype, final long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    IntentHelper.openInBrowser(webView.getContext(), url);
                }
            }
        });
        
        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev821064.app1036245.NAVIGATION_PAGE");
        }
        if (page != null && !page.equals("") && isInAssetFolder("file:///android_asset/Html156050" + page)) {
            String url = "file:///android_asset/Html156050" + page;
            webView.loadUrl(url);
        } else {
            // Saved state is restored only when there is no valid page extra, so an explicit page
            // takes priority over restored history.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(this.getString(R.string.Html156050_webview_content));
            }
        }
        AdDisplay.loadBannerAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
    // Checks that the decoded path of an asset URL has no parent-directory segments.
    private static boolean isInAssetFolder(String url) {
        // Backslashes become slashes and each segment is trimmed before the check, so "..\x" and "
        // .. " are rejected too. A URL that Uri reports with no path returns false.
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView can be null here after onRenderProcessGone has destroyed it.
        if (webView != null) {
            webView.saveState(outState);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches both requestPermissions calls in ChromeClient; any other code, or
        // a result with nothing pending, goes to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    // Any result other than granted denies the origin. An empty result array,
                    // as from an interrupted request, also denies. The pending pair is cleared
                    // after each answer here.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        pendingGeoCallback = null;
                        pendingGeoOrigin = null;
                        return;
                    }
                }
                // Reached only when every entry in grantResults is PERMISSION_GRANTED. Passing
                // false for retain means WebView asks again on the origin's next request.
                pendingGeoCallback.invoke(pendingGeoOrigin, true, false);
                pendingGeoCallback = null;
                pendingGeoOrigin = null;
            } else {
                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                pendingGeoCallback = null;
                pendingGeoOrigin = null;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Swaps the refresh icon for the refresh_progress layout; onPageFinished removes it by setting
     * the action view back to null.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through WebView history, and reaches the activity only
        // when there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
            updateRefreshItem();
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loading currentUrl instead of calling reload() brings back the failed page
                    // after showLoadError has swapped in about:blank. reload() is used only before
                    // any non-blank page has started.
                    if (this.currentUrl != null)
                        webView.loadUrl(this.currentUrl);
                    else
                        webView.reload();
                } 
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume are called by name through callWebViewMethod, so a missing
        // method is skipped without an error.
        callWebViewMethod("onPause");
        // Cookie syncing stops and starts with the activity's visibility; onPageFinished also
        // forces a sync after each page.
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the banner into the same container that onCreate used.
        AdDisplay.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
    // Invokes a no-argument WebView method by name via reflection, ignoring failures.
    private void callWebViewMethod(String methodName) {
        if (webView != null)
            try {
                // Only public no-argument methods can be found this way, since getMethod is called
                // with no parameter types.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
    }

    /**
     * Grows the database quota and answers geolocation prompts for the page.
     */
    final class ChromeClient extends WebChromeClient {
        
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each overflow grants twice the page's estimated size, whatever the current quota.
            // Example: an estimate of 5 MB sets the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // The origin is allowed without asking only when both fine and coarse location are
                // already granted. Retain is false, so the decision is not remembered for later
                // requests.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html156050.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Html156050.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before any dialog or request so the listeners and
                    // onRequestPermissionsResult can answer it. A second prompt arriving first
                    // overwrites an unanswered one.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // If the system says a rationale should be shown for either permission, a
                    // dialog explains it first. OK requests both permissions, while Cancel or
                    // dismissing the dialog denies the origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html156050.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Html156050.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // This path, like onCancel, answers the origin but leaves
                                        // the pending pair set until the next prompt overwrites
                                        // it.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html156050.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html156050.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        ActivityCompat.requestPermissions(Html156050.this, locationPermissions, 1);
                    }
                }
            } else {
                // With geolocation off, the origin is denied right away and nothing is stored.
                callback.invoke(origin, false, false);
            }
        }
    }
    
    @SuppressWarnings("deprecation")
    final class HtmlViewClient extends WebViewClient {
        /**
         * The URL of the last link decision. handleUrl replays it when asked to load about:blank;
         * it starts empty.
         */
        String lastUrl = "";
        
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true;
        }

        private void showLoadError(final WebView view, String failingUrl) {
            // Errors on subresources, whose URL differs from currentUrl, are ignored. Loading
            // about:blank hides the error page, and onPageStarted keeps currentUrl unchanged, so
            // Retry loads the failed page again.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                // The dialog is skipped when the activity is paused or finishing; the blank page
                // stays either way.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html156050.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null)
                                view.loadUrl(currentUrl);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so currentUrl keeps pointing at the real page after
            // showLoadError.
            if (!url.equals("about:blank"))
                currentUrl = url;
            pageLoading = true;
            updateRefreshItem();
        }
        
        @Override
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
            }
            CookieSyncManager.getInstance().sync();
            // After the error page is blanked, history is cleared, so the back key in onKeyDown no
            // longer steps through the WebView and goes to the activity.
            if (url.equals("about:blank"))
                view.clearHistory();
        }
        
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The newer overload sends the request URL through the same showLoadError check.
            showLoadError(view, request.getUrl().toString());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed (true), so the WebView loads nothing.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            // handleUrl returns false to let the WebView load the URL itself, or true when the
            // link was handled or blocked.
            return handleUrl(view, uri);
        }
        
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Records the URI in lastUrl before trying, so an about:blank replay can retry it. On any
         * failure it shows errorMessage unless that is 0 and returns false; handleUrl still
         * returns true, so a failed link is never loaded in the WebView.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessage) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Same as launchIntent, but IntentHelper.createSmsIntent builds the intent from the
         * scheme, and failure always shows the generic no-app toast.
         */
        private boolean launchSchemeIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // App links are always consumed, with a toast if IntentHelper could not open them.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Html156050.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            // Schemes are compared exactly and case-sensitively. Each matching link is rewritten
            // by UriBuilder.withLinkCode and consumed whether or not an app opened it.
            if ("tel".equals(scheme)) {
                // ACTION_DIAL only opens the dialer with the number filled in, after
                // UriUtils.toDialUri has rewritten the tel URI.
                launchIntent(Intent.ACTION_DIAL, UriBuilder.withLinkCode(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            if (!externalAppsEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchSchemeIntent(UriBuilder.withLinkCode(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriBuilder.withLinkCode(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriBuilder.withLinkCode(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriBuilder.withLinkCode(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriBuilder.withLinkCode(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // Links that shouldLoadInWebView accepts stay in the WebView. Others are converted by
            // UriBuilder.toExternalUri and opened in a browser. Any exception in this block falls
            // through to the toasts below, which name the original URL if it was WebView-loadable,
            // else the converted one if conversion succeeded, else the original.
            if (externalAppsEnabled) {
                Uri fallbackUri = null;
                String fallbackUrl = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        this.lastUrl = url;
                        return false;
                    }
                    fallbackUri = UriBuilder.toExternalUri(uri);
                    fallbackUrl = fallbackUri.toString();
                    try {
                        IntentHelper.openInBrowser(view.getContext(), fallbackUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = fallbackUrl;
                    return true;
                } catch (Exception ignored) {
                }

                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))),
                            Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                } else if (fallbackUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(fallbackUri)),
                            Toast.LENGTH_SHORT).show();
                    this.lastUrl = fallbackUrl;
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                }
                return true;
            }
            // This exact asset URL always loads in the WebView.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            // A blank page after a special-scheme link: retry that link, otherwise reload the last URL.
            if ("about:blank".equalsIgnoreCase(url)) {
                // Example: lastUrl "tel:123" has a listed scheme, so handleUrl runs again and the
                // dialer reopens. A lastUrl with an http scheme is simply loaded instead. While
                // lastUrl is still empty, its scheme is null and loadUrl gets "".
                Uri lastUri = Uri.parse(this.lastUrl);
                boolean handled = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme)) {
                        handled = true;
                    }
                }
                if (handled) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }
                return true;
            }
            // Every other URL is recorded and left to the WebView.
            this.lastUrl = url;
            return false;
        }
    }
}
