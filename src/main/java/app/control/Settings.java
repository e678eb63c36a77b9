/*
 * Wraps one SharedPreferences file named settings, opened through the application instance on the
 * first getInstance. putBoolean and putString store the value with apply and then call the
 * listeners added for that key, in the order they were added. Reads give false or null when
 * nothing is stored.
 */
package app.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's string-keyed settings, persisted in SharedPreferences. Listeners hear each new value
 * of their key.
 */
public final class Settings {

	/**
	 * Hears each new value written under the key it was added for.
	 */
	public interface SettingsListener {
		void onSettingChanged(String key, Object value);
	}

	private static Settings instance;

	private final SharedPreferences preferences;
	/**
	 * Lists are made per key on first addListener; the concurrent map and copy-on-write lists let
	 * listeners be added while another thread notifies.
	 */
	private final Map<String, List<SettingsListener>> listeners = new ConcurrentHashMap<>();

	private Settings() {
		preferences = MobileSecurityApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the single settings instance, creating it on first use.
	 */
	public static synchronized Settings getInstance() {
		if (instance == null) instance = new Settings();
		return instance;
	}

	/**
	 * @return the stored value, or false if none is stored
	 */
	public final boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	/**
	 * @return the stored value, or null if none is stored
	 */
	public final String getString(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * Stores the value and tells the key's listeners.
	 */
	public final void putBoolean(String key, boolean value) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a listener reading the key back already sees the new value.
		preferences.edit().putBoolean(key, value).apply();
		// Listeners run on the caller's thread, even when the new value equals the old one.
		notifyListeners(key, value);
	}

	/**
	 * Stores the value and tells the key's listeners.
	 */
	public final void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
		notifyListeners(key, value);
	}

	/**
	 * Adds a listener for the new values of key.
	 */
	public final void addListener(String key, SettingsListener listener) {
		listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	// No lock is held here, so a listener may call back into Settings.
	private void notifyListeners(String key, Object value) {
		List<SettingsListener> keyListeners = listeners.get(key);
		// A key with no listeners returns here.
		if (keyListeners == null) return;
		for (SettingsListener listener : keyListeners) listener.onSettingChanged(key, value);
	}
}
