package com.velberio.mapsforcoc;

import android.app.Application;

/**
 * The application; holds the key and salt with which the map URLs in the bundled database are
 * encrypted.
 */
public class AppMapsForCOC extends Application {

    private static final String KEY = "VelbeRio-MapsForCOC";
    private static final String SALT = "coc_maps.db";

    public static String getKey() {
        return KEY;
    }

    public static String getSalt() {
        return SALT;
    }
}
