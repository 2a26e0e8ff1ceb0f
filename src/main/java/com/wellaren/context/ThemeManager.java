/*
 * Chooses dark or light from the PrimaryBgColor setting: only the exact string "DARK" gives DARK,
 * and null or any other value gives LIGHT.
 */
package com.wellaren.context;

import com.wellaren.common.ColorUtils;

public final class ThemeManager {

    public final Settings.Theme theme;

    ThemeManager(Settings.Theme theme) {
        this.theme = theme;
    }

    public ColorUtils.ThemeType getThemeType() {
        return "DARK".equals(theme.PrimaryBgColor) ? ColorUtils.ThemeType.DARK : ColorUtils.ThemeType.LIGHT;
    }
}
