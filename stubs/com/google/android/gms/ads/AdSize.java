/*
 * Stand-in for the ads SDK's AdSize (served only outside the registries reached here): just the
 * smart banner's height for this screen.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    /** 32 dp up to 400 dp of screen height, 50 dp up to 720 dp, 90 dp above, in pixels. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float heightDp = dm.heightPixels / dm.density;
        int bannerDp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return Math.round(bannerDp * dm.density);
    }
}
