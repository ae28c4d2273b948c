package com.mivorio.dev821064.app1036245;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Moving between the screens: Up to the parent, and app links.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class NavigationTest {
    /**
     * Extra that names the page to open inside the started screen's asset folder.
     */
    private static final String PAGE_EXTRA = "com.mivorio.dev821064.app1036245.NAVIGATION_PAGE";

    /**
     * A screen whose parents are a class of the app that is no activity, and no class at all.
     */
    public static class Orphan extends Html156050 {
        /**
         * Both parent names fail the check, because one is the app's Application class and the
         * other names no class, so isParentReachable must return false.
         */
        @Override
        public String[] getParentClassNamesArray() {
            return new String[]{MivorioApplication.class.getName(), "com.mivorio.dev821064.app1036245.Missing"};
        }
    }

    private static <T extends MivorioActivity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean showsUp(MivorioActivity activity) {
        // Masking the display options means other flags set on the action bar do not affect the
        // result.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void upGoesThroughTheInterstitialToTheParentOnce() {
        // Each pass installs a fresh interstitial and clears pendingFlag, since both are static
        // and would otherwise carry over from the previous screen.
        for (Class<? extends MivorioActivity> type : List.of(Html156050.class, Gallery218512_Content.class)) {
            MivorioActivity activity = start(type, null);
            List<String> log = new ArrayList<String>();
            // The scripted interstitial reports AFTER_SHOW and fails to show, and the Up action is
            // expected to run anyway.
            AdDisplay.interstitial = new ScriptedInterstitial(LoadState.AFTER_SHOW, false, log);
            InterstitialHelperBase.pendingFlag = false;
            assertTrue(showsUp(activity));

            shadowOf(activity).clickMenuItem(android.R.id.home);

            // Up must start Html156039 exactly once and finish the current screen; the log must
            // hold one show attempt followed by reset, and pendingFlag must end true.
            assertEquals(Html156039.class.getName(), nextStarted().getComponent().getClassName());
            assertNull(nextStarted());
            assertTrue(activity.isFinishing());
            assertEquals(List.of("show", "reset"), log);
            assertTrue(InterstitialHelperBase.pendingFlag);
        }
    }

    @Test
    public void aParentIsReachableOnlyWhenItIsAnotherActivityOfTheApp() {
        // Html156050 has a reachable parent, while Html156039 has none and shows no Up arrow.
        assertTrue(start(Html156050.class, null).isParentReachable());
        Html156039 start = start(Html156039.class, null);
        assertFalse(start.isParentReachable());
        assertFalse(showsUp(start));
        assertFalse(start(Orphan.class, null).isParentReachable());
    }

    @Test
    public void appLinksOpenTheNamedScreenOnItsPage() {
        Html156039 home = start(Html156039.class, null);
        WebView webView = (WebView) home.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://Html156050/index.html"));
        Intent pages = nextStarted();
        assertEquals(Html156050.class.getName(), pages.getComponent().getClassName());
        Html156050 screen = start(Html156050.class, pages);
        WebView pagesView = (WebView) screen.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Html156050/index.html", shadowOf(pagesView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://Gallery218512_Content"));
        Intent gallery = nextStarted();
        assertEquals(Gallery218512_Content.class.getName(), gallery.getComponent().getClassName());
        // A link with no path yields an intent without the page extra.
        assertFalse(gallery.hasExtra(PAGE_EXTRA));
    }

    @Test
    public void html156050RefusesAPageOutsideItsFolder() {
        // The extra "/../Html156039/index.html" would climb into the other screen's folder, so the
        // screen is expected to load its own index.html instead.
        Html156050 screen = start(Html156050.class, new Intent().putExtra(PAGE_EXTRA, "/../Html156039/index.html"));
        WebView webView = (WebView) screen.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Html156050/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
