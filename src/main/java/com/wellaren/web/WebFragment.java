/*
 * Shows one module's web content in a WebView, either by loading a URL or by rendering stored
 * HTML, and sends link taps to other apps, media players, downloads or an in-app browser. onCreate
 * reads the module and its Web record from the database using the "ModuleId" argument.
 * onViewCreated then sets up the WebView, attaches a chrome client, a page client, a download
 * listener and a JavaScript bridge, and either loads the content or restores saved state. The
 * pageLoading and redirected flags are shared by the page client callbacks and
 * onPrepareOptionsMenu, which shows or hides the back, forward, cancel and refresh items based on
 * them. File picks for page upload fields are started with request code 1 and come back through
 * onActivityResult.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.News.Gallery.news.alalam.mini.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeTypes;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The host must be an AppCompatActivity, and onResume further casts it to MainActivity.
 */
public final class WebFragment extends Fragment {

    /**
     * Created in onViewCreated and null before then, which is why onPause, onResume and
     * onPrepareOptionsMenu check it.
     */
    private WebView webView;

    /**
     * Despite the name, true means no load is running. It starts true, is set false by
     * shouldOverrideUrlLoading and onPageStarted, and is set back to true in onPageFinished only
     * when no redirect was seen.
     */
    boolean pageLoading = true;

    /**
     * Set when shouldOverrideUrlLoading runs while pageLoading is still false, meaning a second
     * navigation arrived before the page finished. While it is set, that method loads the URL in
     * this WebView; onPageFinished clears it.
     */
    boolean redirected = false;

    private ProgressBar progressBar;

    /**
     * Base URL for every loadDataWithBaseURL call here, so relative links in the stored HTML and
     * in the error page resolve under it.
     */
    private String baseUrl = "http://wellaren_base";

    /**
     * Pending single-file callback from the older openFileChooser overloads; it is answered and
     * cleared in onActivityResult.
     */
    private ValueCallback<Uri> filePathCallback;

    /**
     * Pending multi-file callback from onShowFileChooser; it is answered with a one-element array
     * or null and then cleared in onActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Last URL acted on by shouldOverrideUrlLoading. A repeat of the same URL is swallowed until
     * onResume resets this to null.
     */
    private String currentUrl;

    private ApplicationContext appContext;

    private Long moduleId;

    /**
     * When getType() is "Link", getData() is a URL loaded with an Accept-Language header;
     * otherwise getData() is HTML markup rendered under baseUrl.
     */
    private Web web;

    /**
     * Used only for its GUID, which is passed to the module tracker once the view is set up.
     */
    private Module module;

    /**
     * True after onReceivedError has replaced the page with generated error HTML. The refresh item
     * then loads the module's original content instead of calling reload(), which would only
     * reload the error page.
     */
    private boolean errorShown;

    /**
     * Needs a "ModuleId" long in the arguments; Bundle.getLong returns 0 when the key is missing,
     * and 0 is then looked up like any other id. Both lookups run before the view exists, so web
     * and module are ready for onViewCreated and the menu.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be an ApplicationContext; dbManager, fileManager,
        // preferences and the other managers used throughout this class come from it.
        appContext = (ApplicationContext)getActivity().getApplicationContext();

        moduleId = getArguments().getLong("ModuleId");
        web = appContext.dbManager.getWebByModuleId(moduleId);

        module = appContext.dbManager.getModuleById(moduleId);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        // Without this call, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the inflated root is not attached here; the fragment manager
        // adds the returned view to the container.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    /**
     * The whole WebView setup runs inside one try block, so an exception part way through is
     * logged and the fragment keeps whatever was configured before it.
     */
    public final void onViewCreated(final View v, Bundle savedInstanceState) {
        try {
            progressBar = (ProgressBar)v.findViewById(R.id.web_progress);
            // onProgressChanged reports percentages, hence the maximum of 100.
            progressBar.setMax(100);

            webView = (WebView)v.findViewById(R.id.web);
            // DOM storage lets pages use localStorage; the version check covers API levels where
            // the setter is absent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR)
                webView.getSettings().setDomStorageEnabled(true);
            // Form data and passwords are not stored; zoom, plugins, script-opened and multiple
            // windows, and geolocation are turned off; and the page is laid out without a wide
            // viewport or overview mode.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

            // The app-wide user agent from ApplicationContext is sent with every request this
            // WebView makes.
            webView.getSettings().setUserAgentString(appContext.userAgent);

            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Reads the activity here, so this must run while the fragment is attached. The
            // handler keeps that activity and its application context.
            webView.setWebChromeClient(new WebChromeHandler((AppCompatActivity) getActivity()));

            // Link taps inside the page go through WebPageClient.shouldOverrideUrlLoading, which
            // decides whether each URL loads here or goes to another screen.
            webView.setWebViewClient(new WebPageClient());

            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);

            webView.setHorizontalScrollBarEnabled(false);
            // Taking focus on press and release lets input fields in the page gain focus and show
            // the keyboard. Returning false leaves the event to the WebView's own handling.
            webView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Called when a response is a file rather than a page. shouldOverrideUrlLoading
            // repeats the same queueing steps for application MIME types.
            webView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(final String url, String userAgent,
                                            String contentDisposition, final String mimeType,
                                            long contentLength) {
                    // Before DownloadManager existed, the URL is handed to whichever app views it.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        // Saving to the download directory needs storage permission. Without it,
                        // the prompt with request code 123 is shown and this download is not
                        // queued.
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(getActivity(), perms))
                        {
                            appContext.fileManager.createDownloadDirectory();
                            DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            // The file name is derived from the URL and the server's MIME type,
                            // and is used both for the destination and as the notification title.
                            String filename = appContext.fileManager.getDownloadFileName(null, url, mimeType);
                            request.setDestinationUri(appContext.fileManager.getDownloadFileUri(filename));
                            // Completion notifications exist from Honeycomb on; older versions
                            // only get the running notification.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            else
                                request.setShowRunningNotification(true);

                            // With the Wi-Fi-only preference, the download waits for Wi-Fi.
                            // Roaming is not allowed in either case.
                            if (appContext.preferences.isWifiOnlyDownload()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            }

                            request.setAllowedOverRoaming(false);

                            request.setTitle(filename);
                            request.setDescription(url);
                            request.setMimeType(mimeType);

                            // enqueue returns at once and the system download service does the
                            // transfer, so only the toast runs here afterwards.
                            dm.enqueue(request);

                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            EasyPermissions.requestPermissions(getActivity(), 123,
                                    perms);
                        }
                    }
                }
            });

            // Page scripts reach the bridge as window.WellaRen. On API 17 and later, only its
            // @JavascriptInterface methods can be called from JavaScript.
            webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

            try {
                // CookieSyncManager must be created before getInstance and sync are used on older
                // versions. The cookie setup has its own try so a failure here does not stop the
                // content from loading.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, a WebView rejects third-party cookies by default, so they
                    // are enabled for this view.
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // A saved bundle restores history and the current page, so the module content is
            // loaded only on a fresh start.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            }
            else {
                // Link content is fetched with an Accept-Language header from LocaleHelper. Inline
                // HTML is rendered under baseUrl as UTF-8 with an empty history URL.
                if (web.getType().equals("Link"))
                {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), extraHeaders);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }

                errorShown = false;
            }

            // Tracking runs each time the view is created, whether the state was restored or
            // loaded fresh.
            appContext.moduleTracker.trackModule(module.getGuid());
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    /**
     * Object exposed to page JavaScript; it keeps the activity passed in and uses it for its
     * toasts.
     */
    public final class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getDisplayTheme() {
            return appContext.themeManager.theme.PrimaryBgColor;
        }
    }

    /**
     * Handles load errors, link routing, and the page start and finish events that drive
     * pageLoading, redirected and the options menu.
     */
    class WebPageClient extends WebViewClient {
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();

            errorShown = true;
            webView.loadDataWithBaseURL(baseUrl, "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
                    + getString(R.string.page_not_found)
                    + "</title> <style type=\"text/css\"> "
                    + "body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} "
                    + ".material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} "
                    + ".container{width:95%;vertical-align:middle;} "
                    + "div.material404 h1{color:#FFFFFF;font-size:1.75em;} "
                    + "div.material404 p{color:#FFFFFF;font-size:1.4em;} "
                    + "@media only screen and (min-width : 990px) { "
                    + ".container{width:80%;}"
                    + "div.material404 h1{color:#FFFFFF;font-size:3em;}"
                    + "div.material404 p{color:#FFFFFF;font-size:2.0em;}" + " } " + "</style> " + "</head> "
                    + "<body> "
                    + "<center> "
                    + "<div class=\"container\"> "
                    + "<center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> "
                    + "<br /> "
                    + "<p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> "
                    + "</div> " + "</center> " + "</body> " + "</html>", "text/html", "UTF-8", "");
        }

        /**
         * Tries the special cases in order and returns at the first match: true means the URL was
         * handled here, false lets the WebView load it. Apart from the redirect branch, http(s)
         * links that get this far are handed to another activity or queued as downloads.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A second call before onPageFinished resets pageLoading counts as a redirect chain.
            // For example, a link tap sets pageLoading false; a server redirect then calls in
            // again, sees false, and sets redirected.
            if (pageLoading == false) {
                redirected = true;
            }
            pageLoading = false;

            // Requests for simple-loading.html are swallowed, so that page never loads.
            if (url.endsWith("simple-loading.html"))
                return true;

            // RSS feed links go to an external viewer app instead of the WebView.
            if (url.endsWith("/latest.rss")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Comment-service redirects, share dialogs, and that service's account and help pages
            // open outside the app.
            if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=") || url.equals("http://disqus.com/")
                    || url.equals("http://disqus.com/account/") || url.startsWith("http://docs.disqus.com/kb")) {
                // Protocol-relative links get an explicit scheme
                String externalUrl = url.startsWith("//") ? "http:" + url : url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                startActivity(intent);
                return true;
            }

            if (url == null)
                return false;

            // The same URL twice in a row is dropped, which stops a repeated call from launching
            // the same activity twice.
            if (currentUrl != null && currentUrl.equals(url))
                return true;

            currentUrl = url;

            try {
                // Url callback
                if (url != null && url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Youtube Callback
                try {
                    if (url.startsWith("wellaren.youtube:")) {
                        // The length check requires a non-empty id. For example,
                        // "wellaren.youtube:abc123" gives videoID "abc123" and opens
                        // "vnd.youtube:abc123", while a bare "wellaren.youtube:" falls through to
                        // the later checks.
                        if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
                            String videoID = url.substring("wellaren.youtube:".length());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
                            intent.putExtra("VIDEO_ID", videoID);
                            startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Video callback
                try {
                    if (url.startsWith("wellaren.video:")) {
                        String videoUrl = url.replace("wellaren.video:", "");
                        try {
                            Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", videoUrl);
                            appContext.startActivity(intent);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        // Returns true even when starting the player failed, so the custom scheme
                        // never reaches the WebView.
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Audio callback
                try {
                    if (url.startsWith("wellaren.audio:")) {
                        String audioUrl = url.replace("wellaren.audio:", "");
                        try {
                            // The intent below carries no URL, so the media and its audio-only
                            // flag are set on mediaManager before MediaPlayerActivity starts; keep
                            // that order.
                            appContext.mediaManager.setMedia(audioUrl, audioUrl);
                            appContext.mediaManager.setVideo(false);
                            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Links resolved against the content base open in the browser
                try {
                    if (url.startsWith("http://wellaren_base")) {
                        Intent webBrowserIntent = new Intent(getActivity(), WebBrowserActivity.class);
                        webBrowserIntent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                        getActivity().startActivity(webBrowserIntent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Wap
                try {
                    if (url.startsWith("wtai://wp/")) {
                        if (url.startsWith("wtai://wp/mc;")) {
                            // tel:
                            String number = url.substring(13);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
                            appContext.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                // tel:
                try {
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL only fills in the dialer, so no call permission is needed
                        // and the user still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                // about: pages such as about:blank are left to the WebView.
                if (url.startsWith("about:")) {
                    return false;
                }

                // mail
                if (url.startsWith("mailto:")) {
                    // SENDTO with the mailto URI opens an email app with the address filled in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Redirect
                if (redirected) {
                    try {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // Schemes other than http:// and https://
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                        return false;
                    }

                    // Validate the package
                    try {
                        // When no installed app resolves the intent but it names a package, a
                        // store search for that package opens instead.
                        if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                                i.addCategory(Intent.CATEGORY_BROWSABLE);
                                appContext.startActivity(i);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                        return false;
                    }

                    // Validate the scheme
                    if (intent != null) {
                        // Adding CATEGORY_BROWSABLE and clearing the component and selector limits
                        // the launch to activities that accept browsable links, whatever component
                        // the URI named.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                    }
                    try {
                        // startActivityIfNeeded returns false when this activity is itself the
                        // best match; with request code -1 no result comes back.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        ErrorLogger.log(ex);
                    }

                    // Fall back to a plain view intent
                    try {
                        // Last attempt for non-http schemes is a plain ACTION_VIEW of the raw URL.
                        // If that fails, false hands the URL to the WebView.
                        Intent oIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(oIntent);
                        return true;
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                        return false;
                    }
                }

                // Routes by the MIME type derived from the URL. Video, audio or image types go to
                // WebActionActivity; application types other than xhtml are downloaded from
                // Gingerbread on; anything else, including a null type, opens in
                // WebBrowserActivity.
                String type = MimeTypes.getMimeType(url);
                if (type != null && (type.contains("video") || type.contains("audio") || type.contains("image"))) {
                    Intent webActionIntent = new Intent(getActivity(), WebActionActivity.class);
                    webActionIntent.putExtra("URL", url);
                    getActivity().startActivity(webActionIntent);
                } else if (type != null && type.contains("application") && !type.contains("xhtml") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                        appContext.fileManager.createDownloadDirectory();
                        // Same queueing as the download listener, but using the MIME type from the
                        // URL and the activity's DownloadManager.
                        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        String filename = appContext.fileManager.getDownloadFileName(null, url, type);
                        request.setDestinationUri(appContext.fileManager.getDownloadFileUri(filename));
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        else
                            request.setShowRunningNotification(true);

                        if (appContext.preferences.isWifiOnlyDownload()) {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        } else {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        }

                        request.setAllowedOverRoaming(false);

                        request.setTitle(filename);
                        request.setDescription(url);
                        request.setMimeType(type);

                        dm.enqueue(request);

                        Toast.makeText(appContext, getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                    } else {
                        EasyPermissions.requestPermissions(getActivity(), 123,
                                perms);
                    }
                } else {
                    Intent webBrowserIntent = new Intent(getActivity(), WebBrowserActivity.class);
                    webBrowserIntent.putExtra("URL", url);
                    getActivity().startActivity(webBrowserIntent);
                }

                // Each routing case above ends here with true, so the WebView does not load the
                // URL itself.
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Reached only when an exception escaped the routing above. The URL is offered to any
            // app, and on failure false hands it back to the WebView.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        /**
         * Reloads the module's own content the same way onViewCreated does. It is used after the
         * comment-service login and logout pages so the module view comes back.
         */
        private void loadContent(WebView view) {
            try {
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), extraHeaders);
                } else {
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = false;
            if (getActivity() != null){
                getActivity().supportInvalidateOptionsMenu();
            }

            if (url.equals("http://wellaren_base"))
                return;

            if (url.startsWith("http://comment")) {
                loadContent(view);
                return;
            }

            if (url.startsWith("http://disqus.com/_ax/google/complete/")
                    || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
                return;
            }
        }

        /**
         * Sets pageLoading back to true only when no redirect was seen, then rebuilds the menu.
         * After a redirect, pageLoading stays false and redirected is cleared without a rebuild,
         * so the menu keeps showing cancel; the next shouldOverrideUrlLoading call then sees
         * pageLoading false and marks redirected again.
         */
        public final void onPageFinished(WebView view, String url) {
            if (!redirected) {
                pageLoading = true;
            }
            if (!pageLoading || redirected) {
                redirected = false;
            } else {
                if (getActivity() != null){
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            if (url.startsWith("http://disqus.com/logout")) {
                // removeAllCookie clears the cookies of every site in the WebView, not only the
                // comment service. The module content is then reloaded and history cleared, so
                // back does not lead to the logout page.
                CookieManager.getInstance().removeAllCookie();
                loadContent(view);
                webView.clearHistory();
                return;
            }

            // After a login completes, the module content is shown again and history cleared, so
            // the login pages are not in the back stack.
            if (url.startsWith("http://disqus.com/next/login-success/")
                    || url.startsWith("http://disqus.com/_ax/twitter/complete/")
                    ) {
                loadContent(view);
                webView.clearHistory();
                return;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.webView != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                this.webView.onPause();
            else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onPause").invoke(this.webView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        // Clearing currentUrl lets a link that opened another activity be followed again after the
        // user comes back.
        currentUrl = null;
        if (this.webView != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                this.webView.onResume();
            else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onResume").invoke(this.webView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The host must be MainActivity or this cast throws; the action bar shows the up arrow
        // while this module is shown.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        super.onResume();
    }

    /**
     * Chrome client covering file uploads, the video loading view, the progress bar and the page
     * title.
     */
    final class WebChromeHandler extends WebChromeClient {

        // progress view shown while a video loads
        private ProgressBar loadingView;
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        private AppCompatActivity activity;
        private ApplicationContext appContext;

        public WebChromeHandler(AppCompatActivity activity) {
            super();

            this.activity = activity;
            this.appContext = (ApplicationContext)activity.getApplicationContext();
        }

        /**
         * The three openFileChooser overloads are not part of the public WebChromeClient API but
         * are called by older WebView versions. Each stores the single-file callback and opens a
         * picker for any file type with request code 1.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        /**
         * Variant with an accept type, which is ignored; the picker still allows every type.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        /**
         * Variant with an accept type and a capture hint, both ignored.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        /**
         * Used from Lollipop on. Returning true tells the WebView the callback is now held here
         * and will be answered in onActivityResult. The chooser parameters, such as accepted
         * types, are not read.
         */
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback2,
                FileChooserParams fileChooserParams) {

            filePathCallbacks = filePathCallback2;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);

            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (loadingView == null) {
                loadingView = new ProgressBar(appContext);
            }
            return loadingView;
        }

        /**
         * For example, 42 shows the bar at 42, while 100 hides it and resets it to 0 so the next
         * load starts from an empty bar.
         */
        public final void onProgressChanged(WebView view, int progressInPercent) {
            if (progressInPercent < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progressInPercent);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        /**
         * An empty or null title keeps the previous one, which is initially the app name set in
         * onCreate. Errors, such as a detached fragment, are logged.
         */
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try
            {
                if (!TextUtils.isEmpty(title))
                {
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Runs after each invalidate call. Back and forward follow the WebView history, and cancel
     * shows while a load runs with refresh shown otherwise. The module type then overrides
     * refresh: always visible for Link content and always hidden for inline HTML, so a Link page
     * mid-load shows both cancel and refresh.
     */
    public final void onPrepareOptionsMenu(Menu menu) {
        // All four item ids must exist in web_fragment_option_menu, since the findItem results are
        // used without null checks.
        if (webView != null && webView.canGoBack())
            menu.findItem(R.id.menu_backward).setVisible(true);
        else
            menu.findItem(R.id.menu_backward).setVisible(false);

        if (webView != null && webView.canGoForward())
            menu.findItem(R.id.menu_forward).setVisible(true);
        else
            menu.findItem(R.id.menu_forward).setVisible(false);

        if (pageLoading && !redirected)
        {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
        MenuItem cancelMenuItem = menu.findItem(R.id.menu_cancel);
        MenuItem nextMenuItem = menu.findItem(R.id.menu_forward);
        MenuItem previousMenuItem = menu.findItem(R.id.menu_backward);

        // Icons follow the theme type so they stay visible on dark or light action bars.
        if (appContext.themeManager.getThemeType() == ColorUtils.ThemeType.DARK)
        {
            refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
            cancelMenuItem.setIcon(R.drawable.holo_dark_navigation_cancel);
            nextMenuItem.setIcon(R.drawable.holo_dark_navigation_forward);
            previousMenuItem.setIcon(R.drawable.holo_dark_navigation_back);
        }
        else
        {
            refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
            cancelMenuItem.setIcon(R.drawable.holo_light_navigation_cancel);
            nextMenuItem.setIcon(R.drawable.holo_light_navigation_forward);
            previousMenuItem.setIcon(R.drawable.holo_light_navigation_back);
        }

        if (web.getType().equals("Link"))
        {
            refreshMenuItem.setVisible(true);
        }
        else
        {
            refreshMenuItem.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each action rebuilds the menu so item visibility follows the new history and load state.
     */
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_refresh:
                // After an error, the error page is the current document, so the module source is
                // loaded again and the flag cleared. Otherwise Link content reloads the current
                // page and inline HTML is rendered again from web.getData().
                if (errorShown)
                {
                    if (web.getType().equals("Link"))
                    {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), extraHeaders);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }

                    errorShown = false;
                } else {
                    if (web.getType().equals("Link"))
                    {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }


                getActivity().supportInvalidateOptionsMenu();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void onSaveInstanceState(Bundle outState) {
        // Writes the WebView history into the fragment's bundle; onViewCreated restores it from
        // the same bundle instead of loading the module again.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent intent) {
        if (requestCode == 1) {
            if (this.filePathCallback != null) {
                // RESULT_CANCELED or a null intent gives null, which is still passed to the
                // callback so the page's file input is released.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();

                if (result != null) {
                    String path = FileUtils.getPath(getActivity(),
                            result);
                    result = Uri.fromFile(new File(path));
                    this.filePathCallback.onReceiveValue(result);
                } else {
                    this.filePathCallback.onReceiveValue(null);
                }
            }

            if (this.filePathCallbacks != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();

                if (result != null) {
                    String path = FileUtils.getPath(getActivity(),
                            result);
                    result = Uri.fromFile(new File(path));
                    // The multi-file callback receives a one-element array, so only one file is
                    // returned per pick.
                    this.filePathCallbacks.onReceiveValue(new Uri[]{result});
                } else {
                    this.filePathCallbacks.onReceiveValue(null);
                }
            }

            this.filePathCallback = null;
            this.filePathCallbacks = null;
        }
    }
}
