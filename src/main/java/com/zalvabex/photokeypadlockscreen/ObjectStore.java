package com.zalvabex.photokeypadlockscreen;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects as JSON in a SharedPreferences file.
 */
public class ObjectStore {
    private static final Gson gson = new Gson();
    private final SharedPreferences preferences;

    private ObjectStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static ObjectStore getInstance(Context context, String name) {
        return new ObjectStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** The object saved under the key, or null where nothing is saved. */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    public void putObject(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).commit();
    }
}
