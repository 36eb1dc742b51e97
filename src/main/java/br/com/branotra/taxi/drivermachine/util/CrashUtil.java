/*
 * Writes exceptions to the Android error log with their stack trace; a null message becomes
 * "null".
 */
package br.com.branotra.taxi.drivermachine.util;

import android.util.Log;

public class CrashUtil {
    private static final String TAG = "CrashUtil";

    /** registra a exceção no log */
    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
