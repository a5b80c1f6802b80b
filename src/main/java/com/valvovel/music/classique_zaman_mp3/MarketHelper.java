package com.valvovel.music.classique_zaman_mp3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/** Store links: which store the device has, and opening a link with a web fallback. */
public final class MarketHelper {

    private MarketHelper() {
    }

    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Appstore link tail "android?p=<id>" of a "details?id=..." link, or "" when the link names none. */
    public static String resolveAmazonLinkTail(String sublink) {
        String id = Uri.parse("market://" + sublink).getQueryParameter("id");
        return sublink.startsWith("details?") && id != null ? "android?p=" + id : "";
    }

    /** This build has no store but Google Play and Amazon. */
    public static boolean isAlternateStore() {
        return false;
    }

    public static String resolveStoreLink(Context context, String sublink) {
        return null;
    }

    /** Opens the first link; where no app answers it, the second. */
    public static void openLink(Context context, String primaryUri, String fallbackUrl) {
        try {
            context.startActivity(viewIntent(primaryUri));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(fallbackUrl));
        }
    }

    private static Intent viewIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
