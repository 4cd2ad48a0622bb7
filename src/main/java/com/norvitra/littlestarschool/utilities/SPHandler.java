package com.norvitra.littlestarschool.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. The context is kept statically, so a screen may read before it
 * sets it; getSP returns null for a key that was never set.
 */
public class SPHandler {
    private static final String PREFS_NAME = "LittleStarSchool";
    private static Context context;

    /**
     * The application context is kept instead of the one passed in, so the static field never
     * holds an activity. A null argument keeps the earlier context.
     */
    public static void setApplicationContext(Context ctx) {
        if (ctx != null)
            context = ctx.getApplicationContext();
    }

    /**
     * Throws NullPointerException if setApplicationContext has never been called with a non-null
     * context.
     */
    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSP(String key) {
        return prefs().getString(key, null);
    }

    public static void setSP(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
