/*
 * Reads the display into static fields that other classes copy, so updateMetrics must run before
 * they read them; until then the numeric fields are zero.
 */
package com.obdera.construcation.education.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float density;
    public static int densityDpi;
    public static boolean isLargeScreen = false;
    public static float scaleFactor;
    public static float widthScale;
    public static float heightScale;

    public static void updateMetrics(Context mContext) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Width is kept as the shorter side so the values do not depend on orientation.
        if (screenWidth > screenHeight) {
            int largeSide = screenWidth;
            screenWidth = screenHeight;
            screenHeight = largeSide;
        }

        density = mContext.getResources().getDisplayMetrics().density;
        densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;

        double screenDiagonal = Math.sqrt(screenWidth * screenWidth
                + screenHeight * screenHeight);
        // Pixels over 160 times density gives inches; e.g. 1080 by 1920 at density 3 is about 2203
        // / 480, roughly 4.6 inches, so not large, with scaleFactor 1080 / 480 = 2.25 and
        // heightScale 1920 / 800 = 2.4.
        double screenInches = screenDiagonal / (160.0F * density);

        if (screenInches > 6.0D)
            isLargeScreen = true;
        else {
            isLargeScreen = false;
        }
        if (isLargeScreen)
            scaleFactor = 1.0F;
        else {
            scaleFactor = screenWidth / 480.0F;
        }

        widthScale = screenWidth / 480.0F;
        heightScale = screenHeight / 800.0F;
    }
}
