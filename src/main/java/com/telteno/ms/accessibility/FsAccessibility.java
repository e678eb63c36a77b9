/*
 * Checks whether this app's accessibility service is switched on by scanning the system's list of
 * enabled services; the singleton holds no state.
 */
package com.telteno.ms.accessibility;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The app's accessibility service state.
 */
public final class FsAccessibility {
    private static FsAccessibility instance;

    public static synchronized FsAccessibility getInstance() {
        if (instance == null) {
            instance = new FsAccessibility();
        }
        return instance;
    }

    /**
     * Whether a service of this app is among the system's enabled accessibility services.
     */
    public static boolean isServiceEnabled(Context context) {
        // The setting is a colon-separated list of package/class component names, and it is null
        // or empty when no service is enabled.
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (!TextUtils.isEmpty(services)) {
            for (String service : services.split(":")) {
                // Matching on the package name plus "/" keeps a package named a.bc from counting
                // as a.b.
                if (service.startsWith(context.getPackageName() + "/")) {
                    return true;
                }
            }
        }
        return false;
    }
}
