/*
 * Converts dp to pixels by the screen density, so 14 dp at density 2 gives 28.
 */
package com.zalvabex.blackpink.kpop.unt;

import android.content.Context;

public class MyUntils {
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
