/*
 * Sends each line to the Android debug log under one fixed tag.
 */
package app.core;

import android.util.Log;

/**
 * Trace lines for timing and loading, written to the log.
 */
public final class DebugTrace {

	public static void print(String line) {
		Log.d("Overkill", line);
	}
}
