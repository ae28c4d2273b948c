package com.mivorio.dev821064.app1036245;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail style, sets the content view, and takes Up to the
 * parent screen through the interstitial.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The detail style changes the action bar, so it is applied before the window is built.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled() && isParentReachable()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            final String parent = ParentResolver.findParent(this);
            InterstitialHelperBase.pendingFlag = true;
            AdDisplay.interstitial.showWithCallback(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent().setClassName(MivorioActivity.this, parent));
                    finish();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when the ad network became ready after this screen asked for its banner.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract void setContentView();

    /**
     * Finds the screen that Up leads to: the first class of getParentClassNamesArray() that is an
     * activity of this app, other than the asking one.
     */
    public static class ParentResolver {

        public boolean isReachable(MivorioActivity activity, String style) {
            return findParent(activity) != null;
        }

        static String findParent(MivorioActivity activity) {
            for (String className : activity.getParentClassNamesArray()) {
                if (!className.equals(activity.getClass().getName()) && isAppActivity(activity, className)) {
                    return className;
                }
            }
            return null;
        }

        /**
         * Whether the manifest declares an activity of that class name.
         */
        static boolean isAppActivity(Context context, String className) {
            try {
                ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo info : activities) {
                    if (info.name.equals(className)) {
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // This app's own package is always found.
            }
            return false;
        }
    }
}
