/*
 * Stores each forum module's username and password in private shared preferences. The key is
 * "username_" or "password_" followed by the account's module id, for example "username_3" for
 * module 3. A get returns null when nothing is stored.
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccount;

/**
 * The forum sign-in of each module, in the "forum_credentials" preferences; null removes it.
 */
public final class CredentialStore {

    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumAccount account) {
        return preferences.getString("username_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setUsername(ForumAccount account, String username) {
        put("username_" + account.moduleId, username);
    }

    public void setPassword(ForumAccount account, String password) {
        put("password_" + account.moduleId, password);
    }

    /**
     * Null removes the key, so a later get returns null as if it had never been set. apply writes
     * asynchronously, but later reads in this process already see the change.
     */
    private void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
