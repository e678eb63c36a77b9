/*
 * Reports whether an app password is stored; a null or empty PASSWORD value counts as not set.
 */
package com.telteno.ms.settings;

import android.text.TextUtils;

/**
 * The app password.
 */
public final class FSMSPasswordUtility {
    private FSMSPasswordUtility() {
    }

    public static boolean isPasswordSet() {
        return !TextUtils.isEmpty(ApplicationSettings.getSettings().getString(ApplicationSettings.Key.PASSWORD));
    }
}
