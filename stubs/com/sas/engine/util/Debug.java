// Stand-in for the engine's Debug: warnings go to the log.
package com.sas.engine.util;

import android.util.Log;

public class Debug {

    public static void warning(String message) {
        Log.w("Engine", message);
    }
}
