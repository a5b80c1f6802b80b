/*
 * Reads a store sub-link from a string resource and opens it in the store this build targets.
 * Stores are checked in order: Amazon, then an alternate store, then Google Play. Each branch
 * gives MarketHelper.openLink an app link and a web fallback. An empty Amazon tail shows a toast,
 * while a null or empty alternate-store link opens nothing and shows nothing.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;
import android.widget.Toast;

/**
* Opens a store link: Google Play, Amazon Appstore or another store.
*/
public class Googleplay_1579289162_e5e50e5d3e {

    public void runIntent(Context context) {

        String sublink = context.getApplicationContext().getResources().getString(R.string.Googleplay_1579289162_e5e50e5d3e_sublink);

        if (MarketHelper.isAmazon()) {
            // Amazon Appstore link
            final String linkTail = MarketHelper.resolveAmazonLinkTail(sublink);
            if (linkTail.length() > 0) {
                MarketHelper.openLink(context, "amzn://apps/" + linkTail, "http://www.amazon.com/gp/mas/dl/" + linkTail);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketHelper.isAlternateStore()) {
            // Another store: resolve the link for that store
            final String link = MarketHelper.resolveStoreLink(context, sublink);
            if (link != null && !link.equals("")) {
                MarketHelper.openLink(context, link, link);
            }
        } else {
            // Google Play link
            MarketHelper.openLink(context, "market://" + sublink, (
                    sublink.startsWith("details?") || sublink.startsWith("developer?") ? "http://play.google.com/store/apps/" :
                    sublink.startsWith("dev?") ? "https://play.google.com/store/apps/" :
                    "http://play.google.com/store/") + sublink);
        }
    }

}
