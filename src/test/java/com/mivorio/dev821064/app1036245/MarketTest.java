/*
 * Checks which store link Market328710.runIntent starts, depending on the installer package
 * recorded for the app and on the Market328710_sublink string. The opened helper runs the action
 * and returns the data of the next started intent, or null when nothing was started. The
 * withSublink helper supplies a context whose resources return a different value for that one
 * string, so each link form can be tested without changing the app's resources.
 */
package com.mivorio.dev821064.app1036245;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The store link, opened as the store that installed the app expects it.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MarketTest {
    /**
     * The app's package, used both to set the installer and as the id in the expected links.
     */
    private static final String ID = "com.mivorio.dev821064.app1036245";

    private final Application app = RuntimeEnvironment.getApplication();

    private String opened(Context context) {
        new Market328710().runIntent(context);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private void installedBy(String store) {
        app.getPackageManager().setInstallerPackageName(ID, store);
    }

    /**
     * The app's context, with another sublink in Market328710_sublink.
     */
    private Context withSublink(final String sublink) {
        Resources base = app.getResources();
        // The Resources copy shares the base assets, metrics and configuration and overrides only
        // getString, and only for the sublink id.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Market328710_sublink ? sublink : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void googlePlayTakesTheMarketLinkAndTheWebLinkWithoutAStoreApp() {
        // With no installer set, the market: details link is expected.
        assertEquals("market://details?id=" + ID, opened(app));

        installedBy("com.android.vending");
        Browser.onlyBrowserInstalled();
        // Under the com.android.vending installer with only a browser available, a web link is
        // expected: http for the plain details link and the search path, https for the dev link.
        assertEquals("http://play.google.com/store/apps/details?id=" + ID, opened(app));
        assertEquals("https://play.google.com/store/apps/dev?id=5", opened(withSublink("dev?id=5")));
        assertEquals("http://play.google.com/store/search?q=x", opened(withSublink("search?q=x")));
    }

    @Test
    public void theAmazonAppstoreTakesItsOwnLinkOrShowsAToastWithoutAnId() {
        installedBy("com.amazon.venezia");
        assertEquals("amzn://apps/" + ID, opened(app));

        // Under the com.amazon.venezia installer, a sublink without an app id starts nothing and
        // shows the unable_to_open_market_link toast.
        assertNull(opened(withSublink("developer?name=x")));
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        Browser.onlyBrowserInstalled();
        assertEquals("http://www.amazon.com/gp/mas/dl/" + ID, opened(app));
    }

    @Test
    public void anotherStoreTakesTheMarketLink() {
        installedBy("org.example.store");
        assertEquals("market://details?id=" + ID, opened(app));
        // Under an unknown installer, an empty sublink starts nothing.
        assertNull(opened(withSublink("")));
    }
}
