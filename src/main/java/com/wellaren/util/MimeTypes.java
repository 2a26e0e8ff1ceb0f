/*
 * Maps the extension of a URL's path to a MIME type through a fixed lowercase table, and gives
 * null when the extension is unknown or missing.
 */
package com.wellaren.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MimeTypes {

    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        // A flat list of extension and type pairs; the loop reads two entries at a time, so the
        // array must keep an even length.
        String[] pairs = {
                "mp4", "video/mp4", "3gp", "video/3gpp", "webm", "video/webm",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "ogg", "audio/ogg", "wav", "audio/x-wav",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "pdf", "application/pdf", "zip", "application/zip", "apk", "application/vnd.android.package-archive",
                "doc", "application/msword", "xhtml", "application/xhtml+xml",
                "html", "text/html", "htm", "text/html", "txt", "text/plain"};
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private MimeTypes() {
    }

    /** The MIME type for the extension of the URL's path, or null. */
    public static String getMimeType(String url) {
        String path = Uri.parse(url).getPath();
        // Only the path is used, so a query such as ?v=2 cannot supply an extension; a path with
        // no dot gives null.
        if (path == null || path.lastIndexOf('.') < 0) {
            return null;
        }
        // Takes the text after the last dot and lowercases it with a fixed locale, so
        // "/a/Clip.MP4" gives "mp4" and then video/mp4. A dot only in a folder name, as in
        // "/v1.2/file", gives "2/file" and so null.
        return TYPES.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US));
    }
}
