/*
 * Keeps one lazily created instance that opens the app's private preferences file named by
 * Const.APP_PREFERENCES and hands it out through getAppPrefs.
 */
package uk.co.calreno.hackmeter.util;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.calreno.hackmeter.Const;

public class AppPreferences {

    private static SharedPreferences appPrefs;
    private static Context context;
    private static AppPreferences singleInstance;

    private AppPreferences() {
    };

    public static AppPreferences getSingleInstance(Context c) {

        // Overwritten on every call, yet init reads it only when the instance is first created, so
        // later contexts never change appPrefs.
        context = c;

        if (singleInstance == null) {
            synchronized (AppPreferences.class) {

                if (singleInstance == null) {

                    singleInstance = new AppPreferences();
                    init();
                }
            }
        }

        return singleInstance;

    }

    public static void init() {

        try {
            appPrefs = context.getSharedPreferences(Const.APP_PREFERENCES, Context.MODE_PRIVATE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null until init has succeeded.
     */
    public SharedPreferences getAppPrefs() {
        return appPrefs;
    }

}
