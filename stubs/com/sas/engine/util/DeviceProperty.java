// Stand-in for the engine's DeviceProperty: screen and device facts, with safe defaults before init.
package com.sas.engine.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceProperty {

    public static boolean mHighEnd;
    public static boolean mSoundSensorBug;
    public static boolean mHasQwerty;
    public static int mScreenWidth, mScreenHeight;
    public static float mScreenAspect;
    public static int SDK_INT = Build.VERSION.SDK_INT;
    public static String mModelName = Build.MODEL;
    public static String mBuildName = Build.DISPLAY;

    static float density = 1;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mScreenAspect = (float) mScreenWidth / mScreenHeight;
        density = dm.density;
        mHighEnd = Math.max(mScreenWidth, mScreenHeight) >= 800;
        mHasQwerty = context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }

    /** Pixels for a size in dip. */
    public static int toDip(int dip) {
        return (int) (dip * density);
    }
}
