/*
 * Static helpers for debug logging: trace and check both write the calling method's stack frame to
 * the log under the Diagnostics tag, and hasFlag reads the debuggable bit of the running
 * application.
 */
package app.control;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * Diagnostic traces in the Android log.
 */
public final class Diagnostics {
    private static final String TAG = "Diagnostics";

    private Diagnostics() {
    }

    /**
     * trace and check log where they were called from, at debug level.
     */
    public static void trace() {
        logCaller();
    }

    public static void check() {
        logCaller();
    }

    private static void logCaller() {
        // [0] is getStackTrace, [1] this method, [2] trace or check, [3] their caller
        Log.d(TAG, String.valueOf(Thread.currentThread().getStackTrace()[3]));
    }

    /**
     * Whether the app is a debuggable build.
     */
    public static boolean hasFlag() {
        // The mask keeps only FLAG_DEBUGGABLE, so other application flags do not affect the
        // result.
        return (MobileSecurityApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
