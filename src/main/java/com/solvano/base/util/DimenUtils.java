/*
 * Two resource lookups in pixels: a dimension converted to whole pixels for the current density,
 * and the display's current width.
 */
package com.solvano.base.util;

import android.content.Context;

public class DimenUtils {

    /**
     * A dimension resource in whole pixels for the context's density.
     */
    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * widthPixels follows the current orientation, so the value changes when the screen rotates.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
