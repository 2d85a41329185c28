package ru.caldalia.playground.utils;

import android.content.Context;

public class Utils {
    /**
     * dp to whole pixels at the screen's density, rounded: 5 dp at density 2 gives 10.
     */
    public static int convertDpToPixels(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
