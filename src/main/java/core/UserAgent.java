/*
 * Builds the app's HTTP User-Agent string from its label, its version name and the Android
 * release.
 */
package core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The HTTP user agent of the app.
 */
public final class UserAgent {
    private UserAgent() {
    }

    /**
     * The app's name and version, the Android release, and the product given.
     */
    public static String getUserAgent(Context context, String product) {
        PackageManager packageManager = context.getPackageManager();
        String version;
        try {
            version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the string shows "null" as the version.
            version = null;
        }
        // Label Demo, version 2.1, release 13 and product "X" give "Demo/2.1 (Android 13) X".
        return context.getApplicationInfo().loadLabel(packageManager) + "/" + version + " (Android " + Build.VERSION.RELEASE + ") " + product;
    }
}
