// Stand-in for the engine's Utils: package version, bytes to int, dip sizes.
package com.sas.engine.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    public static int getSoftwareVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getSoftwareVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Four bytes from offset, big-endian. */
    public static int byteArrayToInt(byte[] b, int offset) {
        return (b[offset] & 0xff) << 24 | (b[offset + 1] & 0xff) << 16 | (b[offset + 2] & 0xff) << 8 | b[offset + 3] & 0xff;
    }

    /** Pixels for a size in dip. */
    public static float toDip(float dip) {
        return dip * DeviceProperty.density;
    }
}
