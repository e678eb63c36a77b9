/*
 * Single-method callback; SettingsStore.addFilter calls it with STATE_READY as the filter is
 * added.
 */
package app.control;

/**
 * Told the state of the settings store it is added to; state 1 means open and ready.
 */
public interface SettingFilter<K> {
    void onStateChanged(int state);
}
