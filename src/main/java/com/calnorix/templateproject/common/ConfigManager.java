/*
 * Wraps one private SharedPreferences file named at construction; every write opens its own editor
 * and commits it at once.
 */
package com.calnorix.templateproject.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value store of the application; a null value removes the key.
 */
public class ConfigManager {

    private final SharedPreferences preferences;

    public ConfigManager(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        if (value == null) {
            // commit writes synchronously on the calling thread, and its success result is
            // dropped.
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Removes every key in this named file, not only the keys one caller wrote.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }
}
