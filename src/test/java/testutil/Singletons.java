/*
 * resetAll first empties JobIntentService's static enqueuer map by reflection, then passes the
 * app's singleton classes to reset, which nulls each static field typed as its own class so that
 * the next getInstance builds a fresh object.
 */
package testutil;

import androidx.core.app.JobIntentService;

import app.control.ChildPolicy;
import app.control.Settings;
import app.control.SubscriptionManager;
import app.control.TelemetryManager;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.ups.UpsManager;
import com.telteno.parentalcontrol.ParentalControlSettings;

import core.ParentalDatabase;
import core.SettingsNotifier;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Resets singletons between tests, which Robolectric runs in one class loader while each test
 * gets a new Application. Call resetAll() in @After, so the next Application starts them anew.
 */
public final class Singletons {

	private Singletons() {
	}

	public static void resetAll() {
		try {
			// JobIntentService keeps the JobScheduler of the first Application it saw.
			Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
			enqueuers.setAccessible(true);
			((Map<?, ?>) enqueuers.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			// A reflection failure fails the test at once rather than letting stale state carry
			// on.
			throw new AssertionError(e);
		}
		// A singleton missing from this list keeps its instance, and the Application it was built
		// on, into the next test.
		reset(ApplicationSettings.class, SettingsNotifier.class, UpsManager.class, ParentalControlSettings.class, ParentalDatabase.class,
			ChildPolicy.class, SubscriptionManager.class, TelemetryManager.class, Settings.class);
	}

	/**
	 * Sets each class's static fields of its own type to null.
	 */
	public static void reset(Class<?>... classes) {
		try {
			for (Class<?> type : classes) {
				for (Field field : type.getDeclaredFields()) {
					// Only fields declared with exactly the class's own type match; a holder typed
					// as an interface or superclass is left alone.
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
						field.setAccessible(true);
						// The field must not be final, since setting a static final field throws
						// IllegalAccessException.
						field.set(null, null);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
