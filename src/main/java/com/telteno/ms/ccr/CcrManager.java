/*
 * Reads the CCR client UUID and password from ApplicationSettings once, in the constructor, and
 * hands them out as a Credentials pair only when both are present. A CcrManager sees later changes
 * to those settings only if it is created after them.
 */
package com.telteno.ms.ccr;

import android.text.TextUtils;

import com.telteno.ms.settings.ApplicationSettings;

/**
 * The CCR client credentials kept in ApplicationSettings.
 */
public final class CcrManager {
    public final boolean isEnabled;
    private final String clientUuid;
    private final String clientPassword;

    /**
     * Immutable pair with a package-private constructor, so code outside this package gets one
     * only from getCredentials.
     */
    public static final class Credentials {
        public final String clientUuid;
        public final String password;

        Credentials(String clientUuid, String password) {
            this.clientUuid = clientUuid;
            this.password = password;
        }
    }

    public CcrManager() {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        clientUuid = settings.getString(ApplicationSettings.Key.CCR_CLIENT_UUID);
        clientPassword = settings.getString(ApplicationSettings.Key.CCR_CLIENT_PASSWORD);
        // Null and empty strings both count as missing.
        isEnabled = !TextUtils.isEmpty(clientUuid) && !TextUtils.isEmpty(clientPassword);
    }

    /**
     * Null unless both are set.
     */
    public Credentials getCredentials() {
        // Builds a new Credentials object on each call.
        return isEnabled ? new Credentials(clientUuid, clientPassword) : null;
    }
}
