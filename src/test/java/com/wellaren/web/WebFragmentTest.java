/*
 * Robolectric tests of WebFragment as hosted by MainActivity, driven through the clients and
 * listeners the fragment registers on its WebView. start builds a fresh activity for a module id
 * and keeps that activity and its WebView in the two fields. The fragment(), menu() and route()
 * helpers then act on whichever activity the latest start made. Each test fires callbacks on the
 * WebViewClient, WebChromeClient, DownloadListener or JavaScript bridge. It then checks what the
 * shadows recorded: loaded URLs, started intents, download requests, toasts and menu state.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.News.Gallery.news.alalam.mini.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    /**
     * Module ids in the test database; the first test shows module 1 loads a URL and module 2
     * loads HTML through loadDataWithBaseURL.
     */
    private static final long LINK = 1, HTML = 2;

    private MainActivity activity;
    private WebView view;

    /**
     * setup() runs create, start, resume and visible, so the fragment has already made its first
     * load when this returns; each call replaces the activity and view fields.
     */
    private ShadowWebView start(long moduleId) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ModuleId", moduleId)).setup().get();
        view = activity.findViewById(R.id.web);
        return shadowOf(view);
    }

    /**
     * The fragment is expected in the activity's content container; a different fragment there
     * makes this cast throw.
     */
    private WebFragment fragment() {
        return (WebFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Runs the create and prepare panel callbacks on a fresh MenuBuilder, so item visibility
     * reflects the state at this moment; call again after a state change, since an older menu is
     * not updated.
     */
    private Menu menu() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /**
     * Both flags are reset before each URL so every case is routed from the same state; the end of
     * routesLinksToTheirScreens shows that with pageLoading false a URL is loaded in the WebView
     * instead of opening a screen.
     */
    private boolean route(String url) {
        fragment().pageLoading = true;
        fragment().redirected = false;
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void opensALinkModuleWithItsLanguageAndAnHtmlModuleOnTheBase() {
        ShadowWebView web = start(LINK);
        assertEquals("https://www.example.com/", web.getLastLoadedUrl());
        assertEquals("en-US,en;q=0.9", web.getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals("WellaRen", activity.getSupportActionBar().getTitle());
        ApplicationContext app = (ApplicationContext) activity.getApplication();
        String guid = app.dbManager.getModuleById(LINK).getGuid();
        // One start of the link module counts one open under its guid.
        assertEquals(1, app.getSharedPreferences("module_tracker", 0).getInt(guid, 0));

        // A second start makes a new activity for the HTML module; its content is loaded with the
        // base URL rather than fetched.
        ShadowWebView.LoadDataWithBaseURL html = start(HTML).getLastLoadDataWithBaseURL();
        assertEquals("http://wellaren_base", html.baseUrl);
        assertTrue(html.data.contains("<h1>About</h1>"));
    }

    @Test
    public void routesLinksToTheirScreens() {
        start(HTML);
        String[][] cases = {
                {"http://news.example.com/latest.rss", Intent.ACTION_VIEW, "http://news.example.com/latest.rss"},
                {"http://redirect.disqus.com/url?u=x", Intent.ACTION_VIEW, "http://redirect.disqus.com/url?u=x"},
                {"market://details?id=com.example", Intent.ACTION_VIEW, "market://details?id=com.example"},
                {"wellaren.youtube:abc123", Intent.ACTION_VIEW, "vnd.youtube:abc123"},
                {"wellaren.video:http://m.example.com/v.mp4", ExoMediaPlayerActivity.class.getName(), "http://m.example.com/v.mp4"},
                {"wellaren.audio:http://m.example.com/a.mp3", MediaPlayerActivity.class.getName(), null},
                {"http://wellaren_base/www.example.com/", WebBrowserActivity.class.getName(), "http:///www.example.com/"},
                {"wtai://wp/mc;5551234", Intent.ACTION_VIEW, "tel:5551234"},
                {"tel:5551234", Intent.ACTION_DIAL, "tel:5551234"},
                {"mailto:editor@example.com", Intent.ACTION_SENDTO, "mailto:editor@example.com"},
                {"intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", Intent.ACTION_VIEW,
                        "market://search?q=pname:com.example.scanner"},
                {"http://m.example.com/photo.jpg", WebActionActivity.class.getName(), "http://m.example.com/photo.jpg"},
                {"https://www.example.com/story.html", WebBrowserActivity.class.getName(), "https://www.example.com/story.html"},
        };
        for (String[] c : cases) {
            // The row's URL is the failure message; getNextStartedActivity removes the intent from
            // the queue, so each row reads only its own.
            assertTrue(c[0], route(c[0]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Class names such as "com.wellaren.activity.WebBrowserActivity" contain "Activity",
            // while action strings such as "android.intent.action.VIEW" do not, which picks how
            // the intent is compared.
            if (c[1].contains("Activity")) {
                assertEquals(c[0], c[1], started.getComponent().getClassName());
                assertEquals(c[0], c[2], started.getStringExtra("URL"));
            } else {
                assertEquals(c[0], c[1], started.getAction());
                assertEquals(c[0], c[2], started.getDataString());
            }
        }
        ApplicationContext app = (ApplicationContext) activity.getApplication();
        assertEquals("http://m.example.com/a.mp3", app.mediaManager.url);
        assertFalse(app.mediaManager.video);

        // With pageLoading false the same URL is still claimed, but it is loaded in the view and
        // no screen is started.
        fragment().pageLoading = false;
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/next"));
        assertEquals("https://www.example.com/next", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadsWithThePermissionElseAsksForIt() {
        ShadowWebView web = start(LINK);
        DownloadListener listener = web.getDownloadListener();
        listener.onDownloadStart("http://files.example.com/report.pdf", "agent", null, "application/pdf", 100);
        // Without the storage permission the download only asks for it, with request code 123, and
        // enqueues nothing; the count of 1 below proves that.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit() writes synchronously, so the next download reads the Wi-Fi-only choice.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("wifi_only_download", true).commit();
        listener.onDownloadStart("http://files.example.com/report.pdf", "agent", null, "application/pdf", 100);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("report.pdf", request.getTitle());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        // The file name is the last segment of the URL, both for the title and under
        // Download/WellaRen.
        assertTrue(request.getDestination().getPath().endsWith("/Download/WellaRen/report.pdf"));
        assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("wifi_only_download", false).commit();
        // A .zip link that reaches shouldOverrideUrlLoading is downloaded too, becoming request 1;
        // with Wi-Fi-only off, the allowed types are mobile OR Wi-Fi.
        assertTrue(route("http://files.example.com/app.zip"));
        request = shadowOf(downloads.getRequest(1));
        assertEquals("app.zip", request.getTitle());
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
    }

    @Test
    public void bridgeShowsToastsAndTellsTheTheme() {
        // The object registered under the JavaScript name "WellaRen" is the fragment's JsBridge,
        // called here directly as page script would.
        WebFragment.JsBridge bridge = (WebFragment.JsBridge) start(HTML).getJavascriptInterface("WellaRen");
        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("DARK", bridge.getDisplayTheme());
    }

    @Test
    public void errorPageThenRefreshLoadsTheContentAgain() {
        ShadowWebView web = start(LINK);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; its description is shown as a toast
        // and an error page is loaded as HTML.
        web.getWebViewClient().onReceivedError(view, -2, "Host not found", "https://www.example.com/");
        assertEquals("Host not found", ShadowToast.getTextOfLatestToast());
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));

        // Loading about:blank first makes the next check prove that refresh loaded the module URL
        // again after the error. The second refresh, with no error pending, calls reload()
        // instead.
        view.loadUrl("about:blank");
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(R.id.menu_refresh));
        assertEquals("https://www.example.com/", web.getLastLoadedUrl());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(R.id.menu_refresh));
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void menuFollowsThePageState() {
        ShadowWebView web = start(LINK);
        Menu menu = menu();
        // Right after setup, back and cancel are hidden and refresh is shown with the refresh
        // icon.
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        // A started page shows cancel; setCanGoBack on the shadow is what makes back visible once
        // the menu is rebuilt.
        web.getWebViewClient().onPageStarted(view, "https://www.example.com/", null);
        web.setCanGoBack(true);
        menu = menu();
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_backward));
        assertEquals(1, web.getGoBackInvocations());

        // Switching to the HTML module hides refresh.
        start(HTML);
        assertFalse(menu().findItem(R.id.menu_refresh).isVisible());
    }

    @Test
    public void fileUploadHandsBackThePathOrNull() {
        WebChromeClient chrome = start(HTML).getWebChromeClient();
        // A one-slot array lets the anonymous callback store the result, since it can only capture
        // final locals; it holds the last value received.
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        };
        chrome.onShowFileChooser(view, callback, null);
        // The chooser is started for a result, and delivering RESULT_OK with a data URI hands back
        // a one-element array.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Download/photo.jpg")));
        assertEquals("file:///sdcard/Download/photo.jpg", picked[0][0].toString());

        chrome.onShowFileChooser(view, callback, null);
        // A cancelled result hands back null, overwriting the earlier pick.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void pageEventsShowProgressAndTitleAndReloadTheContent() {
        ShadowWebView web = start(LINK);
        ProgressBar progress = activity.findViewById(R.id.web_progress);
        // Progress below 100 shows the bar with that value; 100 hides it.
        web.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, progress.getVisibility());
        web.getWebChromeClient().onReceivedTitle(view, "Front page");
        assertEquals("Front page", activity.getSupportActionBar().getTitle());

        view.loadUrl("about:blank");
        web.getWebViewClient().onPageStarted(view, "http://comment/42", null);
        assertEquals("https://www.example.com/", web.getLastLoadedUrl());
        view.loadUrl("about:blank");
        web.getWebViewClient().onPageFinished(view, "http://disqus.com/logout");
        assertEquals("https://www.example.com/", web.getLastLoadedUrl());
        assertTrue(web.wasClearHistoryCalled());
    }
}
