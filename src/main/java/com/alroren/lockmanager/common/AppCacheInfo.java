package com.alroren.lockmanager.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alroren.lockmanager.model.entity.Member;
import com.alroren.lockmanager.views.activity.MyApplication;
import com.google.gson.Gson;

/**
 * The signed-in user's token and member, and the update-ignore mark. They live in the
 * application's SharedPreferences, so they survive a restart.
 */
public class AppCacheInfo {

    private static final String PREFS_NAME = "app_cache_info";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MEMBER = "member";
    private static final String KEY_UPDATE_IGNORE = "update_ignore";

    private static AppCacheInfo instance;

    private final Gson gson = new Gson();

    public static synchronized AppCacheInfo getInstance() {
        if (instance == null) {
            instance = new AppCacheInfo();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in member, or null when nobody is logged in.
     */
    public Member getMember() {
        String json = prefs().getString(KEY_MEMBER, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, Member.class);
    }

    public void setMember(Member member) {
        prefs().edit().putString(KEY_MEMBER, member == null ? null : gson.toJson(member)).apply();
    }

    /**
     * The token sent with every request, or null when nobody is logged in.
     */
    public String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * Non-empty once the user has chosen to ignore updates.
     */
    public String getUpdateIgnore() {
        return prefs().getString(KEY_UPDATE_IGNORE, null);
    }

    public void setUpdateIgnore() {
        prefs().edit().putString(KEY_UPDATE_IGNORE, "1").apply();
    }

    /**
     * Logout: forgets the token, the member and the update-ignore mark.
     */
    public void clearAll() {
        prefs().edit().clear().apply();
    }
}
