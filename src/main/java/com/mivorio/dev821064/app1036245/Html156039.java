/*
 * Shows HTML pages in a WebView inside a toolbar activity with a banner ad, and routes links,
 * downloads, location prompts and load errors. onCreate configures the WebView and picks the first
 * page from an intent extra, saved state or a string resource. LinkWebViewClient decides for each
 * URL whether the WebView loads it or another app gets it, and its page callbacks update the
 * shared reloadUrl and loading fields that the refresh menu item and the error dialog read.
 * GeoChromeClient parks a location prompt in pendingCallback and pendingOrigin until
 * onRequestPermissionsResult answers it. onPause and onResume pause the WebView and cookie syncing
 * and set resumed, which gates the error dialog.
 */
package com.mivorio.dev821064.app1036245;

import android.Manifest;
import android.annotation.SuppressLint;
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
import java.lang.reflect.Method;

public class Html156039 extends MivorioActivity {

    /**
     * -1 marks the theme as not yet resolved; onCreate fills it in once from AdLoader.getThemeId.
     */
    int themeId = -1;

    WebView webView;
    MenuItem refreshItem;

    /**
     * URL of the last page that started loading other than about:blank; it survives the switch to
     * the blank error page, so the refresh item and the Retry button can load the real page again.
     */
    private String reloadUrl;

    private int modeFlag = -1;
    /**
     * When true, sms and smsto links skip the SMS intent, and those and any other unmatched scheme
     * go through the external-browser branch of handleUrl instead of the default branch.
     */
    private boolean useExternalHandling = false;
    /**
     * True between onPageStarted and onPageFinished, so a menu built in the middle of a load still
     * shows the progress view.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the permission flow in
     * GeoChromeClient; while it is false every origin is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * True only between onResume and onPause; handleLoadError shows its dialog only while this is
     * true.
     */
    private boolean resumed;

    private boolean zoomEnabled = true;

    /**
     * Both location permissions are requested together, always with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Holds a single location prompt between the request and its result;
     * onRequestPermissionsResult answers code 1 only while this and pendingOrigin are both set.
     */
    private GeolocationPermissions.Callback pendingCallback = null;
    private String pendingOrigin = null;

    private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();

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
        return getString(R.string.Html156039_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps an already resolved theme from being looked up again.
        if (themeId == -1) {
            themeId = AdLoader.getThemeId(this);
        }

        setToolbarTitle(R.string.Html156039_activity_title);

        // CookieSyncManager.getInstance in onPause, onResume and onPageFinished relies on the
        // instance being created here first.
        CookieSyncManager.createInstance(Html156039.this);
        
        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new GeoChromeClient());
        // The WebView setting is switched on only when the geolocation flow is enabled as well.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so a package p gives "/data/data/p/databases/".
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);

        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources; this setting
            // and the third-party cookie call both need Lollipop, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // One flag drives pinch zoom, overview mode and wide viewport together, while the
        // on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Download attachments by opening them as intents
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Passing the server's mimetype lets the system pick an app that handles that
                // content type.
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    // Reached when no installed app handles the type; the URL is handed to the
                    // browser helper instead.
                    IntentHelper.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // The start page is chosen in priority order: a non-empty NAVIGATION_PAGE extra, then
        // saved WebView state, then the default URL from resources; getStringExtra can return
        // null, which the check below handles.
        String pageName = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.mivorio.dev821064.app1036245.NAVIGATION_PAGE");
        }

        if (pageName != null && !pageName.equals("")) {
            String url = "file:///android_asset/Html156039" + pageName;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null) {
            // Restores the history and page saved by onSaveInstanceState.
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Html156039_webview_content));
        }

        // Code to load ads
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call with the same layout and config.
        AdDisplay.loadBannerAd(this, contentAdLayout, AdConfig.DEFAULT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null after the render process is gone, and then its pages are not saved.
        if (webView != null) {
            webView.saveState(outState);
        }

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Code 1 matches the requests made in GeoChromeClient; any other code, or a result with no
        // prompt waiting, goes to the superclass.
        if (requestCode == 1 && pendingCallback != null && pendingOrigin != null) {
            // A grant needs a non-empty result with every entry granted: [GRANTED, GRANTED]
            // allows, [GRANTED, DENIED] denies, and an empty array, as for an interrupted request,
            // denies.
            boolean allGranted = false;
            if (grantResults.length > 0) {
                allGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
            // The false third argument means the WebView does not remember the decision, so the
            // next prompt from this origin asks again.
            pendingCallback.invoke(pendingOrigin, allGranted, false);
            // Clearing both fields ends the pending prompt, so later results fall through to the
            // superclass.
            pendingCallback = null;
            pendingOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Swaps the refresh icon for the progress layout; onPageFinished restores the icon by setting
     * the action view to null. The null check covers a load that starts before the menu exists.
     */
    protected final void updateRefreshIcon() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves the activity only when there is none;
        // webView is null after a render process crash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so that the page callbacks can toggle the progress view later.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // After a load error the WebView shows about:blank, so reload() would only
                    // reload the blank page; reloadUrl still holds the real one.
                    if (reloadUrl != null) {
                        webView.loadUrl(reloadUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Goes through reflection and does nothing while webView is null.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Load errors that arrive while paused then show no dialog.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Code to load ads
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdDisplay.loadBannerAd(this, contentAdLayout, AdConfig.DEFAULT);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView; if the lookup
     * or call throws one of the three caught reflection exceptions, the call is silently skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Nothing to do
            } catch (IllegalAccessException e) {
                // Nothing to do
            } catch (InvocationTargetException e) {
                // Nothing to do
            }
        }
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    /**
     * Answers storage quota requests and location prompts for the page.
     */
    final class GeoChromeClient extends WebChromeClient {

        @Override
        @SuppressWarnings("deprecation")
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota grows to twice the page's estimate, so an estimate of 5 MB gives 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html156039.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html156039.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before any request, so the result handler and the dialog listeners can
                // answer this prompt.
                pendingCallback = callback;
                pendingOrigin = origin;
                // When no rationale is due for either permission, the system dialog is shown
                // directly with no explanation first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Html156039.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(Html156039.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Html156039.this, locationPermissions, 1);
                    return;
                }
                String message = getString(R.string.location_permission_request);
                // OK moves on to the system request; Cancel denies the origin straight away.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Html156039.this, locationPermissions, 1);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingCallback.invoke(pendingOrigin, false, false);
                                break;
                        }
                    }
                };

                // Dismissing the dialog with back or outside touch also denies the origin.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingCallback.invoke(pendingOrigin, false, false);
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html156039.this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).setOnCancelListener(cancelListener).create().show();
            } else {
                // With geolocation disabled the origin is denied without being remembered.
                callback.invoke(origin, false, false);
            }
        }
    }


    @SuppressWarnings("deprecation")
    final class LinkWebViewClient extends WebViewClient {

        /**
         * Last URL this client handled or handed to another app; the about:blank branch of
         * handleUrl returns to it.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead WebView is destroyed and the field nulled, so the null checks elsewhere
            // skip it; returning true tells the system the app dealt with the crash, so the
            // process is not killed.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            // Allow the app to continue
            return true;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Older callback; both overloads pass only the failing URL on to handleLoadError.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Newer overload; the URL comes from the request.
            handleLoadError(view, request.getUrl().toString());
        }

        /**
         * Acts only when the failing URL is the page being loaded (reloadUrl), so failed images or
         * scripts with other URLs are ignored. Loading about:blank does not overwrite reloadUrl in
         * onPageStarted, so Retry still has the real page, and onPageFinished clears history for
         * the blank page.
         */
        private void handleLoadError(final WebView view, final String failingUrl) {
            // We don't want to display the dialog if we're loading error page or if the
            //   Activity is being destroyed.
            if (reloadUrl != null && reloadUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");

                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html156039.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (reloadUrl != null) {
                                // Reads reloadUrl at click time, not at the moment the dialog was
                                // built.
                                view.loadUrl(reloadUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer overload; it passes the parsed URL straight to handleUrl, while the older one
            // first checks for an empty string.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are blocked, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;

                // Nothing to load, so stop the WebView from loading it.
                return true;
            }
            else {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            }
        }

        /**
         * Returns true when the activity starts; any exception shows the given message as a toast,
         * unless the id is 0. Callers in handleUrl ignore the result and return true either way.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessageId) {
            boolean retVal = false;

            // Save the URL we are working on
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);

                retVal = true;
            }
            catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
            }

            return retVal;
        }

        /**
         * Same pattern as launchIntent, but the intent comes from IntentHelper.createSmsIntent
         * with the URI's scheme, and a failure always shows the no-app message.
         */
        private boolean startIntentFor(Uri uri, String uriScheme) {
            boolean retVal = false;

            // Save the URL we are working on
            lastUrl = uri.toString();

            try {
                Intent intent = IntentHelper.createSmsIntent(uri, uriScheme);
                startActivity(intent);

                retVal = true;
            }
            catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return retVal;
        }

        /**
         * Checks cases in order and the first match wins: app links, tel, sms or smsto, mailto,
         * geo, market, vnd.youtube, then the external-handling branch, then the default. Returning
         * true stops the WebView from loading the URL; returning false lets it load. Each special
         * scheme goes through UriBuilder.withLinkCode with a fixed code before its intent starts.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String uriScheme = uri.getScheme();
            String uriString = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                boolean success = IntentHelper.openAppLink(Html156039.this, uri);
                if (!success) {
                    Toast.makeText(Html156039.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                // Save the URL we are working on
                lastUrl = uri.toString();

                // WebView *never* needs to handle the scheme for us
                return true;
            }
            else if ("tel".equals(uriScheme)) {
                // The link is turned into a dial URI first; ACTION_DIAL opens the dialer without
                // placing the call.
                Uri normalizedUri = UriBuilder.withLinkCode(UriUtils.toDialUri(uri), 5432);
                launchIntent(Intent.ACTION_DIAL, normalizedUri, R.string.dialer_not_available);

                // WebView *never* needs to handle the scheme for us
                return true;
            }
            else if (!useExternalHandling && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
                // Only reached while useExternalHandling is false; otherwise sms links fall to the
                // external branch.
                Uri normalizedUri = UriBuilder.withLinkCode(uri, 5432);
                startIntentFor(normalizedUri, uriScheme);

                // WebView *never* needs to handle the scheme for us
                return true;
            }
            else if ("mailto".equals(uriScheme)) {
                Uri normalizedUri = UriBuilder.withLinkCode(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, normalizedUri, R.string.no_email_clients_configured);

                // WebView *never* needs to handle the scheme for us
                return true;
            }
            else if ("geo".equals(uriScheme)) {
                Uri normalizedUri = UriBuilder.withLinkCode(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, normalizedUri, R.string.no_app_found_to_open_map_location);

                // WebView *never* needs to handle the scheme for us
                return true;
            }
            else if ("market".equals(uriScheme)) {
                Uri normalizedUri = UriBuilder.withLinkCode(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, normalizedUri, R.string.no_app_found_to_open_market_link);

                // WebView *never* needs to handle the scheme for us
                return true;
            }
            else if ("vnd.youtube".equals(uriScheme)) {
                Uri normalizedUri = UriBuilder.withLinkCode(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, normalizedUri, R.string.no_app_found_to_open_url);

                // WebView *never* needs to handle the scheme for us
                return true;
            }
            else if (useExternalHandling) {
                // String form of the URI opened externally
                String uriExternalString = null;

                // The converted URI, kept for the error message if launching it fails
                Uri failedUri = null;
                try
                {
                    // Let WebView load it itself, otherwise open it in an external browser.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = uriString;
                        return false;
                    }
                    else {
                        // The converted URI is kept in failedUri so that the error toast below can
                        // name it.
                        Uri httpUri = UriBuilder.toExternalUri(uri);
                        failedUri = httpUri;

                        uriExternalString = httpUri.toString();
                    }

                    try {
                        IntentHelper.openInBrowser(view.getContext(), uriExternalString);
                    }
                    catch (ActivityNotFoundException ex2) {
                        // With no browser present a toast is shown, yet true is still returned, so
                        // the WebView does not load the URL either.
                        Toast.makeText(Html156039.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = uriExternalString;
                    return true;
                }
                catch (Exception e) {
                    // Fall through and report the failure below.
                }

                // Picks the URL to show in the error toast: if toExternalUri threw, failedUri is
                // still null and the original link is shown; if the conversion worked but opening
                // failed with another exception, the converted URL is shown.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(Html156039.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = uriString;
                }
                else {
                    if (failedUri != null) {
                        Toast.makeText(Html156039.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(failedUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = uriExternalString;
                    }
                    else {
                        Toast.makeText(Html156039.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = uriString;
                    }
                }
                return true;
            }
            else {
                // This asset base URL is always loaded by the WebView and leaves lastUrl
                // unchanged.
                if ("file:///android_asset/webkit/".equals(uriString)) {
                    return false;
                }
                else if ("about:blank".equalsIgnoreCase(uriString)) {
                    // In the case of unsupported schemes, we're going to want to go back to
                    //   the previous one.  We preserve the previous position in lastUrl, so
                    //   let's go grab it.
                    Uri lastUri = Uri.parse(lastUrl);
                    // If lastUrl used one of the listed schemes, for example "tel:", it goes
                    // through handleUrl again and its outside app launches again; any other
                    // lastUrl is loaded back into the WebView.
                    boolean reposition = false;
                    if (lastUri != null) {
                        String scheme = lastUri.getScheme();

                        if ("mivorio".equals(scheme) || "tel".equals(scheme) ||
                                "mailto".equals(scheme) || "geo".equals(scheme) ||
                                "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
                                "sms".equals(scheme) || "smsto".equals(scheme)) {
                            reposition = true;
                        }
                    }

                    if (reposition) {
                        // Tell this function to handle the reposition
                        handleUrl(view, lastUri);
                    }
                    else {
                        // There's no scheme associated with the last URL, reload it.
                        view.loadUrl(lastUrl);
                    }

                    // about:blank itself is never loaded through this branch.
                    return true;
                }
                else {
                    // Save the URL we are working on
                    lastUrl = uriString;

                    // Let WebView handle the issue itself
                    return false;
                }
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The default returns null, so the WebView fetches every request as usual.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // If the URL is an error page, don't track it as the URL we need to re-load,
            //   because it's not a URL people see (in other words we set it as blank above)
            if (!url.equals("about:blank")) {
                reloadUrl = url;
            }

            // Set before updateRefreshIcon so that a menu created later during the same load also
            // shows progress.
            loading = true;
            updateRefreshIcon();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cleared here so that a menu created after the load shows the plain refresh icon.
            loading = false;
            
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
            }

            // Writes the cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Whatever page we were on can't be reloaded, so clear the history to
                //   keep the user on this screen.
                view.clearHistory();
            }
        }
    }
}
