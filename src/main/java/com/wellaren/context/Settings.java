package com.wellaren.context;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from assets/settings.properties.
 */
public final class Settings {

    /** The display theme: PrimaryBgColor is "DARK" or "LIGHT", ActionBarBgColor a colour such as #212121. */
    public static final class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public final Theme theme = new Theme();

    Settings(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("settings.properties")) {
            properties.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException("settings.properties is missing from the assets", ex);
        }
        theme.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
        theme.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
    }
}
