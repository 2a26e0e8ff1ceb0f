/*
 * Holds, for one module, what the forum server said about the forum and about the signed-in user,
 * parsed from JSON into string fields. The query methods treat a missing part as off: while forum
 * or user is null they return false. A flag counts only when it is exactly "1", so "true", "0" or
 * null all mean no.
 */
package com.wellaren.entity.forum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module's forum account: the forum's settings and the signed-in user, each null until loaded.
 * Flags are strings as the forum server sends them; "1" is on.
 */
public final class ForumAccount {

    public static final class Forum {
        public String guestPeopleEnabled;
        public String signUpEnabled;
        public String searchEnabled;
        public String peopleHidden;

        public Forum(JSONObject json) throws JSONException {
            guestPeopleEnabled = string(json, "guestPeopleEnabled");
            signUpEnabled = string(json, "signUpEnabled");
            searchEnabled = string(json, "searchEnabled");
            peopleHidden = string(json, "peopleHidden");
        }
    }

    public static final class User {
        public String username;
        public String avatarUrl;
        public String userId;
        public String canMessage;
        public String canConversation;

        public User(JSONObject json) throws JSONException {
            username = string(json, "username");
            avatarUrl = string(json, "avatarUrl");
            userId = string(json, "userId");
            canMessage = string(json, "canMessage");
            canConversation = string(json, "canConversation");
        }
    }

    /**
     * Final, because ForumStore hands out one account object per module id and keeps filling forum
     * and user on that same object.
     */
    public final long moduleId;
    public Forum forum;
    public User user;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either becomes null. Other
     * values come back as their string form; a JSON number 1, for example, becomes "1".
     */
    private static String string(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    /**
     * Signed in means only that a user object has been loaded; no session or stored credential is
     * checked here.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isSearchable() {
        return forum != null && "1".equals(forum.searchEnabled);
    }

    public boolean isPeopleHidden() {
        return forum != null && "1".equals(forum.peopleHidden);
    }

    public boolean canMessage() {
        return user != null && "1".equals(user.canMessage);
    }

    public boolean canConversation() {
        return user != null && "1".equals(user.canConversation);
    }
}
