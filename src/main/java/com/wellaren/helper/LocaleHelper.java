package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LocaleHelper {

    private LocaleHelper() {
    }

    /** The app's locale as an Accept-Language value, such as "en-US,en;q=0.9". */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String tag = locale.toLanguageTag();
        return locale.getCountry().isEmpty() ? tag : tag + "," + locale.getLanguage() + ";q=0.9";
    }
}
