package ru.caldalia.playground.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class Utils {
    /**
     * dp to whole pixels at the screen's density, rounded: 5 dp at density 2 gives 10.
     */
    public static int convertDpToPixels(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The browser that a link is pinned to when Chrome is missing: the default one for a bare http
     * URI. With none chosen, that resolves to the system's chooser (package "android"), which takes
     * no pinned link, so the first browser is taken instead; null when there is no browser.
     */
    public static ResolveInfo browser(PackageManager packages) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo resolveInfo = packages.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && resolveInfo.activityInfo.packageName.equals("android"))
            for (ResolveInfo info : packages.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY))
                if (!info.activityInfo.packageName.equals("android"))
                    return info;
        return resolveInfo;
    }
}
