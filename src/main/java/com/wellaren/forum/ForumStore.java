package com.wellaren.forum;

import com.wellaren.data.DbManager;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum accounts of the modules, filled from each forum module's server (its address is the
 * module's data). One session is held: that of the last forum used.
 */
public final class ForumStore {

    public ForumAccount.Forum cachedForum;
    public ForumAccount.User cachedUser;

    private final DbManager dbManager;
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    private String serverUrl;
    private String session;

    public ForumStore(DbManager dbManager) {
        this.dbManager = dbManager;
    }

    /** The same account object for a module every time. */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public void loadForum(long moduleId) throws IOException, JSONException {
        serverUrl = dbManager.getModuleById(moduleId).getData();
        cachedForum = new ForumAccount.Forum(new JSONObject(request("/forum", null)));
        getAccount(moduleId).forum = cachedForum;
    }

    public boolean hasSession() {
        return session != null;
    }

    /** Opens a session on the forum last loaded; throws when the server refuses the sign-in. */
    public void login(String username, String password) throws IOException, JSONException {
        String form = "username=" + encode(username) + "&password=" + encode(password);
        session = new JSONObject(request("/login", form)).getString("session");
    }

    /** Loads the session's user; throws when there is no session or the server refuses it. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        serverUrl = dbManager.getModuleById(moduleId).getData();
        cachedUser = new ForumAccount.User(new JSONObject(request("/user", null)));
        getAccount(moduleId).user = cachedUser;
    }

    /** Drops the module's forum data and the session; says whether there was any. */
    public boolean clear(long moduleId) {
        ForumAccount account = getAccount(moduleId);
        boolean cleared = account.forum != null || account.user != null || session != null;
        account.forum = null;
        account.user = null;
        session = null;
        return cleared;
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private String request(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            if (session != null) {
                connection.setRequestProperty("Session", session);
            }
            if (form != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("The forum server answered " + connection.getResponseCode() + " to " + path);
            }
            return FileUtils.readText(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
