/*
 * Provides the app-wide settings store on top of ApplicationSettingsStore. It is backed by
 * ApplicationSettings.db and seeded with false for its boolean keys. Keys are stored by ordinal,
 * so the order of the Key enum is part of the stored format. Every setValue that reports a change
 * is passed to SettingsNotifier, which calls its listeners at once on the calling thread. The
 * first getInstance must come after MobileSecurityApplication.onCreate, because the constructor
 * takes the application from there.
 */
package com.telteno.ms.settings;

import app.control.ApplicationSettingsStore;
import com.telteno.ms.engine.MobileSecurityApplication;

import core.SettingsNotifier;
import core.ValuedKey;

import java.util.HashMap;

/**
 * The application settings. Booleans default to false, strings to none; each value that changes
 * is handed to SettingsNotifier.
 */
public final class ApplicationSettings extends ApplicationSettingsStore {
    private static ApplicationSettings instance;

    /**
     * Appending keeps existing rows valid; inserting or reordering shifts ordinals, so stored
     * values would be read under other keys.
     */
    public enum Key implements ValuedKey {
        SAFE_ACTIVATION_CODE,
        VIRUS_SCAN_UPON_INSTALLATION,
        VIRUS_SCAN_UPON_STORAGE_MOUNTED,
        ENABLE_BROWSING_PROTECTION,
        USER_ENABLED_ACCESSIBILITY_ONCE,
        HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING,
        CCR_CLIENT_UUID,
        CCR_CLIENT_PASSWORD,
        PUSH_CLIENT_ID,
        IS_TENANT_ID_PROVISIONING_NEEDED,
        SAFE_PROFILE_NAME,
        TENANT_ID,
        PASSWORD;

        /**
         * The ordinal, as stored; append only.
         */
        @Override
        public final int getValue() {
            return ordinal();
        }
    }

    public static synchronized ApplicationSettings getInstance() {
        if (instance == null) {
            instance = new ApplicationSettings();
        }
        return instance;
    }

    /**
     * Same as getInstance.
     */
    public static ApplicationSettings getSettings() {
        return getInstance();
    }

    private ApplicationSettings() {
        // The double-brace map is an anonymous HashMap subclass whose initializer fills in the
        // defaults; keys with no entry, such as the string keys, have no default.
        super(MobileSecurityApplication.getInstance(), "ApplicationSettings.db", new HashMap<Key, Object>() {
            {
                put(Key.VIRUS_SCAN_UPON_INSTALLATION, Boolean.FALSE);
                put(Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED, Boolean.FALSE);
                put(Key.ENABLE_BROWSING_PROTECTION, Boolean.FALSE);
                put(Key.USER_ENABLED_ACCESSIBILITY_ONCE, Boolean.FALSE);
                put(Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING, Boolean.FALSE);
                put(Key.IS_TENANT_ID_PROVISIONING_NEEDED, Boolean.FALSE);
            }
        });
    }

    @Override
    public synchronized boolean setValue(Key key, Object value) {
        boolean changed = super.setValue(key, value);
        // An unchanged value sends nothing. Listeners run inside this synchronized method, while
        // the settings lock is held.
        if (changed) {
            SettingsNotifier.getInstance().notifyChanged(key);
        }
        return changed;
    }
}
