/*
 * Keys for the Application Control settings store, which saves each value in a row keyed by
 * getValue.
 */
package app.control;

import core.ValuedKey;

/**
 * Application Control setting keys.
 */
public enum SettingKey implements ValuedKey {
    SETTINGS_VERSION,
    APPLICATION_CONTROL_ENABLED,
    TIME_LIMITS_ENABLED,
    FORCE_REFRESH_APPS,
    AD_HOC_TIME,
    MALFUNCTION_STATUS,
    BLOCK_NEW_APPS,
    HAS_APP_CONTROL_CONSENT,
    REMOTE_APP_CONTROL_ENABLED,
    REMOVE_UNINSTALLED_APPLICATIONS_FROM_DATABASE;

    /**
     * The ordinal, as stored; append only.
     */
    @Override
    public final int getValue() {
        // Reordering or inserting constants would move stored rows onto other keys.
        return ordinal();
    }
}
