package com.mivorio.dev821064.app1036245;

import android.net.Uri;

/**
 * Builds the URIs that the HTML screens hand to other apps.
 */
public final class UriBuilder {

    private UriBuilder() {
    }

    /**
     * The URI ready for its intent, with its scheme in lower case. The link code is taken as the
     * callers give it.
     */
    public static Uri withLinkCode(Uri uri, int linkCode) {
        return uri.normalizeScheme();
    }

    /**
     * The http form of a URI that the WebView doesn't load.
     */
    public static Uri toExternalUri(Uri uri) {
        return uri.buildUpon().scheme("http").build();
    }
}
