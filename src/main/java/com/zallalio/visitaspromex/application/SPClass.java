package com.zallalio.visitaspromex.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in shared preferences, read and written by key through static methods. An unset
 * int reads 0, an unset boolean false and an unset string "ND".
 */
public class SPClass {
    private static final String PREFERENCES = "VisitasPromex";
    /**
     * The last context given. Screens build SPClass in field initialisers, before they have a base
     * context, so its application context is only looked up when a value is read or written.
     */
    private static Context context;
    /**
     * The application context of the last lookup that worked, used while the last context given
     * is not attached yet.
     */
    private static Context appContext;

    public SPClass(Context context) {
        SPClass.context = context;
    }

    private static SharedPreferences preferences() {
        try {
            Context app = context.getApplicationContext();
            if (app != null) appContext = app;
        } catch (Exception ignored) {
            // Not attached yet: keep the application context found before.
        }
        return appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int intGetSP(String key) {
        return preferences().getInt(key, 0);
    }

    public static void intSetSP(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static boolean boolGetSP(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void boolSetSP(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String strGetSP(String key) {
        return preferences().getString(key, "ND");
    }

    public static void strSetSP(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void deleteSP(String key) {
        preferences().edit().remove(key).apply();
    }
}
