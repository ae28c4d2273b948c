package com.mivorio.dev821064.app1036245;

import android.content.Context;
import android.widget.Toast;

public class Market328710 {

    public void runIntent(final Context context) {
        final String sublink = context.getApplicationContext().getResources().getString(
                R.string.Market328710_sublink);

        if (IntentHelper.isAmazonStore()) {
            final String asin = IntentHelper.getAmazonAppId(sublink);
            // An empty ASIN gives a toast instead of an attempt.
            if (asin.length() > 0) {
                IntentHelper.openUrlWithFallback(context, "amzn://apps/" + asin,
                        "http://www.amazon.com/gp/mas/dl/" + asin);
            }
            else {
                Toast.makeText(context, R.string.unable_to_open_market_link,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (IntentHelper.isAlternativeStore()) {
            final String downloadUrl = IntentHelper.getAlternativeStoreUrl(context, sublink);
            // A null or empty URL does nothing, with no message; the same URL is passed as both
            // primary and fallback.
            if (downloadUrl != null && !downloadUrl.equals("")) {
                IntentHelper.openUrlWithFallback(context, downloadUrl, downloadUrl);
            }
        } else {
            String fallbackUrl;
            if (sublink.startsWith("details?") || sublink.startsWith("developer?"))
                fallbackUrl = "http://play.google.com/store/apps/" + sublink;
            else if (sublink.startsWith("dev?"))
                fallbackUrl = "https://play.google.com/store/apps/" + sublink;
            else
                fallbackUrl = "http://play.google.com/store/" + sublink;
            IntentHelper.openUrlWithFallback(context, "market://" + sublink, fallbackUrl);
        }
    }
}
