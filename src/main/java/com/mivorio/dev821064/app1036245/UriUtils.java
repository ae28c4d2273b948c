package com.mivorio.dev821064.app1036245;

import android.net.Uri;

/**
 * Tells the kinds of links apart and puts them into the form that their intent or toast needs.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * An app link, mivorio://ClassName[/path], opens a screen of this app.
     */
    public static boolean isAppLink(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /**
     * A tel: URI with just the number, so tel://555 gives tel:555.
     */
    public static Uri toDialUri(Uri uri) {
        return Uri.fromParts("tel", stripSlashes(uri.getSchemeSpecificPart()), null);
    }

    public static String getDisplayUrl(Uri uri) {
        return uri.toString();
    }

    /**
     * Whether the WebView loads the URI itself.
     */
    public static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                || "about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme);
    }

    /**
     * The text without control characters, cut to 100 characters, for a toast.
     */
    public static String formatForDisplay(String text) {
        String clean = text.replaceAll("\\p{Cntrl}", "");
        return clean.length() > 100 ? clean.substring(0, 100) + "\u2026" : clean;
    }

    static String stripSlashes(String schemeSpecificPart) {
        return schemeSpecificPart.startsWith("//") ? schemeSpecificPart.substring(2) : schemeSpecificPart;
    }
}
