/*
 * Supplies the starting values of a parental control settings store as a map. Both feature
 * switches and the bug flag start false, and CATEGORY_SETTINGS starts as the category settings
 * passed to the constructor.
 */
package com.telteno.parentalcontrol;

import java.util.HashMap;

/**
 * Default values for a fresh store; DIGI_PARENTING_CATEGORY_SETTINGS and SETTINGS_VERSION get no
 * entry here.
 */
final class ParentalControlDefaults extends HashMap<ParentalControlSettings.SettingKey, Object> {
    private boolean initialized = false;
    private ParentalControlSettings.CategorySettings settings;

    ParentalControlDefaults(ParentalControlSettings.CategorySettings settings) {
        this.settings = settings;
        put(ParentalControlSettings.SettingKey.PARENTAL_CONTROL_ENABLED, Boolean.valueOf(false));
        put(ParentalControlSettings.SettingKey.CATEGORY_CONTROL_ENABLED, Boolean.valueOf(false));
        // Holds the passed CategorySettings itself, not a copy.
        put(ParentalControlSettings.SettingKey.CATEGORY_SETTINGS, this.settings);
        put(ParentalControlSettings.SettingKey.IS_MS_PARENTAL_RULES_CLEARED_BY_BUG, Boolean.valueOf(false));
    }
}
