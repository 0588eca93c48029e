/*
 * Shared intent extra keys, plus an image directory path under external storage that is computed
 * once, when the class loads.
 */
package com.jalviza.util;

import android.os.Environment;

public class IntentConstants {

    public static final String imageDir = Environment.getExternalStorageDirectory() + "/PicNest/Image/";
    public static String extraRawImage = "intent_raw_image";
    public static String extraIndex = "intent_index";
    public static String extraFinish = "intent_finish";
}
