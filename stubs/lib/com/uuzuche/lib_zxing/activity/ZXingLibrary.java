/*
 * Stands in for the ZXing capture library (com.uuzuche.lib_zxing), which no registry serves: keeps
 * the screen's size, from which CameraManager picks the preview size and orientation.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    static int sScreenWidth;
    static int sScreenHeight;

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
    }
}
