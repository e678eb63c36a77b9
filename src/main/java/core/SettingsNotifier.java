/*
 * Broadcasts setting changes to registered listeners and schedules delayed filter retries on the
 * main thread. Listeners are kept in an insertion-ordered set, so each one is called once per
 * change, in the order it was added. notifyChanged copies that set under the lock and then calls
 * the listeners outside it, on the caller's thread.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import app.control.SettingFilter;
import app.control.SettingsStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tells its listeners each changed application setting, and retries filters later.
 */
public final class SettingsNotifier {
    /**
     * How long queueRetry waits, in milliseconds.
     */
    public static final long RETRY_DELAY = 60000;
    private static SettingsNotifier instance;
    /**
     * Adding the same listener twice keeps a single entry.
     */
    private final Set<Listener> listeners = new LinkedHashSet<>();

    public interface Listener {
        void onSettingChanged(Object key);
    }

    public static synchronized SettingsNotifier getInstance() {
        if (instance == null) {
            instance = new SettingsNotifier();
        }
        return instance;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void notifyChanged(Object key) {
        ArrayList<Listener> current;
        synchronized (this) {
            // The copy lets a listener register others during a callback without a
            // ConcurrentModificationException; new listeners hear only later changes.
            current = new ArrayList<>(listeners);
        }
        for (Listener listener : current) {
            listener.onSettingChanged(key);
        }
    }

    /**
     * Tells the filter STATE_READY again after RETRY_DELAY, on the main looper.
     */
    public void queueRetry(final SettingFilter filter) {
        // Each call posts its own callback, so two calls for the same filter produce two retries.
        new Handler(Looper.getMainLooper()).postDelayed(() -> filter.onStateChanged(SettingsStore.STATE_READY), RETRY_DELAY);
    }
}
