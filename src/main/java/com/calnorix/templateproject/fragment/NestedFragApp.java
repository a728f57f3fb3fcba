/*
 * Keeps fragment states in memory only, so they last only as long as the application process.
 */
package com.calnorix.templateproject.fragment;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.calnorix.templateproject.common.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Application base: holds the settings store and the saved states of page fragments.
 */
public class NestedFragApp extends Application {

    /**
     * Static and shared by the whole process; it is null until code elsewhere assigns it.
     */
    public static ConfigManager configManager;

    private final Map<String, Fragment.SavedState> savedStates = new HashMap<String, Fragment.SavedState>();

    public void setFragmentSavedState(String key, Fragment.SavedState state) {
        // A second state under the same key replaces the first.
        savedStates.put(key, state);
    }

    public Fragment.SavedState getFragmentSavedState(String key) {
        // Returns null for a key that was never stored.
        return savedStates.get(key);
    }
}
