package com.velberio.mapsforcoc.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceBackend {

    private static final String TAG = PreferenceBackend.class.getSimpleName();

    public static final String I_KEY_TOWNHALL_LEVEL = "townhall_level";
    public static final String I_KEY_BUILDERHALL_LEVEL = "builder_level";
    public static final String B_KEY_IS_DB_INIT = "is_db_init";
    public static final String B_KEY_NO_THANKS = "no_thanks";
    public static final String I_KEY_APP_LAUNCH_COUNT = "app_launch_count";
    public static final String I_KEY_AD_SHOW_COUNT = "ad_show_count";
    /**
     * Stored as a long, so it goes through storeLongValueTo and getLongValueOf.
     */
    public static final String L_KEY_APP_FIRST_LAUNCH_DATE = "app_first_launch_date";
    public static final String B_KEY_IS_FIRST_TIME = "is_first_time";

    //returns boolean value of preference field, default value if no such boolean field
    public static boolean getBooleanValueOf(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
    //returns int value of preference field,default value if no such int field
    public static int getIntValueOf(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }
    //returns long value of preference field, default value if no such long field
    public static long getLongValueOf(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }
    //returns String value of preference field, default value if no such string field
    public static String getStringValueOf(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }
    //returns SharedPreferences object to operate with
    public static synchronized SharedPreferences getPreferences(Context context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences;
    }
    //saves boolean value to preferences
    public static void storeBooleanValueTo(Context context, String key, boolean bValue) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, bValue);
        // commit writes to disk synchronously on the calling thread, so the value is saved when
        // this returns. The same holds for the other store methods.
        editor.commit();
    }
    //saves int value to preferences
    public static void storeIntValueTo(Context context, String key, int bValue) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, bValue);
        editor.commit();
    }
    //saves long value to preferences
    public static void storeLongValueTo(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    //saves String values to preferences
    public static void storeStringValueTo(Context context, String key, String sValue) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, sValue);
        editor.commit();
    }

}
