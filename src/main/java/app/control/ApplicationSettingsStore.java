/*
 * Fixes SettingsStore to ApplicationSettings keys; getSetting reads through getBoolean, so a key
 * with no true value, stored or default, gives Boolean.FALSE, never null.
 */
package app.control;

import android.content.Context;

import com.telteno.ms.settings.ApplicationSettings;

import java.util.Map;

/**
 * The application settings store.
 */
public class ApplicationSettingsStore extends SettingsStore<ApplicationSettings.Key> {
    protected ApplicationSettingsStore(Context context, String storeId, Map<ApplicationSettings.Key, Object> defaults) {
        super(context, storeId, defaults);
    }

    public final Boolean getSetting(ApplicationSettings.Key key) {
        return getBoolean(key);
    }
}
