/*
 * Finds the launcher activity the way a home screen does, by asking the PackageManager for
 * ACTION_MAIN with CATEGORY_LAUNCHER in this package, and then builds that activity with the same
 * intent. It prints the activity's name, action bar title and the WebView's last loaded URL, then
 * checks that the title and page are Html156039's.
 */
package com.mivorio.dev821064.app1036245;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as a launcher does: the MAIN/LAUNCHER activity of the manifest, found through the
 * PackageManager. Prints the start screen's title and the page it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startsTheLauncherActivity() throws Exception {
        MivorioApplication app = (MivorioApplication) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The get(0) call below relies on exactly one match; none or two would leave the start
        // screen undecided.
        assertEquals(1, launchers.size());
        String name = launchers.get(0).activityInfo.name;

        // setClassName pins the intent to the resolved activity and keeps the MAIN action and
        // LAUNCHER category from the query.
        Intent start = new Intent(main).setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), start).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView1);
        // The cast assumes the launcher activity is an AppCompatActivity; if it is not, this line
        // throws ClassCastException.
        CharSequence title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        String page = shadowOf(webView).getLastLoadedUrl();
        System.out.println("Started " + name + ": \"" + title + "\" showing " + page);

        assertEquals(app.getString(R.string.Html156039_activity_title), title.toString());
        assertEquals("file:///android_asset/Html156039/index.html", page);
    }
}
