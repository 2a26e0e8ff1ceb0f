/*
 * Builds the shared objects once, when the process starts; screens reach them by casting
 * getApplicationContext(), as MainActivity does for dbManager. The fields are public and are set
 * only in onCreate, so they stay null until it has run.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.News.Gallery.news.alalam.mini.R;
import com.wellaren.data.DbManager;
import com.wellaren.forum.CredentialStore;
import com.wellaren.forum.ForumStore;

/**
 * The application: creates the settings, stores and managers that the screens read.
 */
public class ApplicationContext extends Application {

    public Settings settings;
    public ThemeManager themeManager;
    public DbManager dbManager;
    public ForumStore forumStore;
    public CredentialStore credentialStore;
    public FileManager fileManager;
    public Preferences preferences;
    public ModuleTracker moduleTracker;
    public MediaManager mediaManager;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco is set up first, before any screen can inflate one of its image views.
        Fresco.initialize(this);
        settings = new Settings(this);
        // The order matters: themeManager needs settings.theme, and forumStore needs dbManager, so
        // each of those is built before the object that uses it.
        themeManager = new ThemeManager(settings.theme);
        dbManager = new DbManager(this);
        forumStore = new ForumStore(dbManager);
        credentialStore = new CredentialStore(this);
        fileManager = new FileManager(getString(R.string.app_name));
        preferences = new Preferences(this);
        moduleTracker = new ModuleTracker(this);
        mediaManager = new MediaManager();
        // The WebView default user agent plus one space and the app name, for example "…Mobile
        // Safari/537.36 MyApp".
        userAgent = WebSettings.getDefaultUserAgent(this) + " " + getString(R.string.app_name);
    }
}
