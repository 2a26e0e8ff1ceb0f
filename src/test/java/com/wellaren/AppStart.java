/*
 * Starts MainActivity under Robolectric in a single run and prints a text picture of the screen
 * that results: the fragment class, the action bar title, and every visible web page and non-empty
 * text. A local forum server listens on port 8089 for the whole run. It is stopped in finally, so
 * the port is freed even when a step throws.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import forumserver.ForumServer;

/**
 * The app's start as its host runs it (see README): MainActivity for the module given by -Dmodule, else
 * the first, with the forum server stand-in running; prints which screen is up and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ForumServer server = new ForumServer(8089);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            if (System.getProperty("module") != null) {
                // Long.parseLong throws on a -Dmodule value that is not a number, which fails the
                // run before the activity is built.
                intent.putExtra("ModuleId", Long.parseLong(System.getProperty("module")));
            }
            // setup() takes the activity through create, start and resume, so onCreate has already
            // called refresh and committed a fragment.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Gives background loads about one second: each pass sleeps 10 ms so worker threads
            // can progress, then runs whatever they posted to the main thread.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Assumes a fragment occupies android.R.id.content; if none does, getClass is called
            // on null and the run fails.
            System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName());
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            print(activity.findViewById(android.R.id.content));
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is not shown is skipped together with everything beneath it.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // The data passed to loadDataWithBaseURL is printed if there is any, otherwise the
            // last URL loaded; a WebView is never descended into.
            System.out.println("Web page: " + (web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl()));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
