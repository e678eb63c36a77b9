/*
 * Robolectric tests that check ProductFeature.isActive against the status held by
 * SubscriptionManager and against values in ApplicationSettings, ParentalControlSettings and
 * ChildPolicy. Each test sets a status first, then turns settings on one at a time and checks the
 * feature after each step, so the order of writes within a test matters. Singletons are reset
 * after every test, so each test starts from a fresh store with no status set.
 */
package app.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettings.Key;
import com.telteno.parentalcontrol.ParentalControlSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class ProductFeatureTest {
    /**
     * Read when JUnit creates the instance for each test, so it is the Application that
     * Robolectric built for that test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Without this, a status or setting written here would still be seen by the next test,
        // which expects a fresh store.
        Singletons.resetAll();
    }

    private static void turnOn(Key key) {
        ApplicationSettings.getInstance().putValue(key, true, Boolean.class);
    }

    @Test
    public void unpaidStatusActivatesNothing() {
        // With no status set, every feature is switched on in resources, yet none is active.
        for (ProductFeature feature : ProductFeature.values()) {
            assertFalse(feature.isActive(context));
            assertTrue(feature.isEnabledInResources(context));
        }
    }

    @Test
    public void subscriptionStatusSetsAccessLevel() {
        SubscriptionManager.getInstance().setStatus(SubscriptionManager.Status.Trial);
        assertTrue(ProductFeature.APPLICATION_PRIVACY.isActive(context));
        SubscriptionManager.getInstance().setStatus(SubscriptionManager.Status.Expired);
        assertFalse(ProductFeature.YOUNITED.isActive(context));
        SubscriptionManager.getInstance().setStatus(SubscriptionManager.Status.Undefined);
        assertFalse(ProductFeature.YOUNITED.isActive(context));
    }

    @Test
    public void featuresFollowTheirSettings() {
        SubscriptionManager.getInstance().setStatus(SubscriptionManager.Status.Subscribed);
        // With only the install-time scan on, ANTI_VIRUS stays off; turning on the storage-mounted
        // scan as well makes it active.
        turnOn(Key.VIRUS_SCAN_UPON_INSTALLATION);
        assertFalse(ProductFeature.ANTI_VIRUS.isActive(context));
        turnOn(Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED);
        assertTrue(ProductFeature.ANTI_VIRUS.isActive(context));

        assertFalse(ProductFeature.BROWSING_PROTECTION.isActive(context));
        turnOn(Key.ENABLE_BROWSING_PROTECTION);
        assertTrue(ProductFeature.BROWSING_PROTECTION.isActive(context));
        // The browsing protection key also activates BANKING_PROTECTION.
        assertTrue(ProductFeature.BANKING_PROTECTION.isActive(context));

        assertFalse(ProductFeature.FINDER.isActive(context));
        // Storing an activation code, here "code", activates FINDER.
        ApplicationSettings.getInstance().putString(Key.SAFE_ACTIVATION_CODE, "code");
        assertTrue(ProductFeature.FINDER.isActive(context));
    }

    @Test
    public void parentalControlNeedsPolicyAndPasswordOrSignIn() {
        SubscriptionManager.getInstance().setStatus(SubscriptionManager.Status.Valid);
        ParentalControlSettings.getInstance().setParentalControlEnabled(true);
        ApplicationSettings.getInstance().putString(Key.PASSWORD, "secret");
        // Enabled parental control and a password are not enough while the ChildPolicy flag is
        // off.
        assertFalse(ProductFeature.PARENTAL_CONTROL.isActive(context));
        ChildPolicy.getInstance().setEnabledFlag(true);
        assertTrue(ProductFeature.PARENTAL_CONTROL.isActive(context));

        // An empty password counts as none; turning on the parenting sign-in flag then makes the
        // feature active again.
        ApplicationSettings.getInstance().putString(Key.PASSWORD, "");
        assertFalse(ProductFeature.PARENTAL_CONTROL.isActive(context));
        turnOn(Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING);
        assertTrue(ProductFeature.PARENTAL_CONTROL.isActive(context));
    }
}
