package com.wellaren.context;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Where downloads go: a folder named after the app in the shared Download directory.
 */
public final class FileManager {

    private final String folderName;

    FileManager(String folderName) {
        this.folderName = folderName;
    }

    private File getDownloadDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName);
    }

    public void createDownloadDirectory() {
        getDownloadDirectory().mkdirs();
    }

    /** The given name, else one guessed from the URL and the MIME type. */
    public String getDownloadFileName(String name, String url, String mimeType) {
        return name != null ? name : URLUtil.guessFileName(url, null, mimeType);
    }

    public Uri getDownloadFileUri(String fileName) {
        return Uri.fromFile(new File(getDownloadDirectory(), fileName));
    }
}
