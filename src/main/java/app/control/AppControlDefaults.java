/*
 * Supplies the starting values for Application Control settings by passing the application
 * context, a fixed identifier string and a map of per-key defaults to the SettingsStore
 * superclass. Every flag starts off except BLOCK_NEW_APPS, ad-hoc time starts at 0 and the
 * settings version at 1.
 */
package app.control;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.HashMap;

/**
 * Application Control default settings.
 */
final class AppControlDefaults extends SettingsStore<SettingKey> {
    private static boolean isEnabledByDefault() {
        return false;
    }

    AppControlDefaults() {
        super(MobileSecurityApplication.getContext(), "42c9cb94-d5a8-49a6-82a1-2c158122edbc",
            new HashMap<SettingKey, Object>() {
                {
                    // Values are mixed types, Integer here and for AD_HOC_TIME and Boolean for the
                    // flags, so each key must be read back as the type it was stored with.
                    put(SettingKey.SETTINGS_VERSION, 1);
                    MobileSecurityApplication.getContext();
                    isEnabledByDefault();
                    put(SettingKey.APPLICATION_CONTROL_ENABLED, Boolean.FALSE);
                    put(SettingKey.TIME_LIMITS_ENABLED, Boolean.FALSE);
                    put(SettingKey.FORCE_REFRESH_APPS, Boolean.FALSE);
                    put(SettingKey.AD_HOC_TIME, 0);
                    put(SettingKey.MALFUNCTION_STATUS, Boolean.FALSE);
                    put(SettingKey.BLOCK_NEW_APPS, Boolean.TRUE);
                    put(SettingKey.HAS_APP_CONTROL_CONSENT, Boolean.FALSE);
                    put(SettingKey.REMOTE_APP_CONTROL_ENABLED, Boolean.FALSE);
                    put(SettingKey.REMOVE_UNINSTALLED_APPLICATIONS_FROM_DATABASE, Boolean.FALSE);
                }
            });
    }
}
