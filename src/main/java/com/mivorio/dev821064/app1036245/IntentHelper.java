package com.mivorio.dev821064.app1036245;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds and starts the intents of links that leave the WebView, and the store links.
 */
public final class IntentHelper {
    static final String AMAZON_STORE = "com.amazon.venezia";
    static final String GOOGLE_PLAY = "com.android.vending";

    private IntentHelper() {
    }

    /**
     * Opens the URL with ACTION_VIEW. ActivityNotFoundException reaches the caller.
     */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens url, and fallbackUrl in a browser when no app takes url.
     */
    public static void openUrlWithFallback(Context context, String url, String fallbackUrl) {
        try {
            openInBrowser(context, url);
        } catch (ActivityNotFoundException e) {
            openInBrowser(context, fallbackUrl);
        }
    }

    /**
     * An ACTION_SENDTO intent to the number of an sms: or smsto: URI, with its body= query
     * parameter as the message.
     */
    public static Intent createSmsIntent(Uri uri, String scheme) {
        String[] parts = UriUtils.stripSlashes(uri.getSchemeSpecificPart()).split("\\?", 2);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, parts[0], null));
        if (parts.length > 1) {
            String body = Uri.parse("sms://x?" + parts[1]).getQueryParameter("body");
            if (body != null) {
                intent.putExtra("sms_body", body);
            }
        }
        return intent;
    }

    /**
     * Opens the screen of an app link, mivorio://ClassName[/path], with the path as the page to
     * show. False when the app has no such screen.
     */
    public static boolean openAppLink(Activity activity, Uri uri) {
        String className = activity.getPackageName() + "." + uri.getHost();
        if (!MivorioActivity.ParentResolver.isAppActivity(activity, className)) {
            return false;
        }
        Intent intent = new Intent().setClassName(activity, className);
        String page = uri.getPath();
        if (page != null && !page.equals("")) {
            intent.putExtra("com.mivorio.dev821064.app1036245.NAVIGATION_PAGE", page);
        }
        activity.startActivity(intent);
        return true;
    }

    public static boolean isAmazonStore() {
        return AMAZON_STORE.equals(installer());
    }

    /**
     * Installed by a store other than Amazon's and Google Play.
     */
    public static boolean isAlternativeStore() {
        String installer = installer();
        return installer != null && !AMAZON_STORE.equals(installer) && !GOOGLE_PLAY.equals(installer);
    }

    /**
     * The value of the sublink's id parameter, "" where it has none.
     */
    public static String getAmazonAppId(String sublink) {
        String id = Uri.parse("market://" + sublink).getQueryParameter("id");
        return id == null ? "" : id;
    }

    /**
     * The market:// link of the sublink, null for an empty one.
     */
    public static String getAlternativeStoreUrl(Context context, String sublink) {
        return sublink.equals("") ? null : "market://" + sublink;
    }

    @SuppressWarnings("deprecation")
    private static String installer() {
        MivorioApplication application = MivorioApplication.getInstance();
        return application.getPackageManager().getInstallerPackageName(application.getPackageName());
    }
}
