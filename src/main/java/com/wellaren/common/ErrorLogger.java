/*
 * Writes an exception's message and stack trace to the error log under one fixed tag.
 */
package com.wellaren.common;

import android.util.Log;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Exception ex) {
        // String.valueOf turns a null message into the text "null", because Log.e needs a non-null
        // message.
        Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
    }
}
