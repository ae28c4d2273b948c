/*
 * Test helper that makes startActivity fail unless a fake browser activity resolves the intent,
 * and that activity takes only ACTION_VIEW with http or https data.
 */
package com.mivorio.dev821064.app1036245;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * For tests: from now on only a browser takes activities, one that opens http and https links.
 */
final class Browser {
    private Browser() {
    }

    static void onlyBrowserInstalled() {
        // With activity checking on, an intent that no activity resolves throws
        // ActivityNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit starts add CATEGORY_DEFAULT, so the filter must carry it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }
}
