package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {

    public enum ThemeType { LIGHT, DARK }

    private ColorUtils() {
    }

    /** White on dark colours, black on light ones, by perceived brightness. */
    public static int contrastColor(int color) {
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
