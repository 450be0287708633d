/*
 * Keys for intent extras and stored preferences, plus the sizes of full images and thumbnails.
 */
package com.velberio.mapsforcoc.utils;

public class Constants {

    public static final String EXTRA_CURRENT_MAP = "current_map";

    public static final String KEY_TOWNHALL_LEVEL = "townhall_level";

    /**
     * 960 by 720 keeps a 4:3 ratio for the full-size image.
     */
    public static final int IMAGE_WIDTH = 960;
    public static final int IMAGE_HEIGHT = 720;

    public static final int IMAGE_WIDTH_THUMB = 360;
    public static final int IMAGE_HEIGHT_THUMB = 272;


}
