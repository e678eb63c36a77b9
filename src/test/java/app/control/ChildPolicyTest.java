/*
 * Robolectric tests of ChildPolicy, TimeLimitSchedule and the Policy enum. Each test works on the
 * ChildPolicy singleton fetched in setUp and resets singletons afterwards. The tests cover Policy
 * value round-trips, parsing and validation of time windows and daily limits, how package policies
 * appear in counts and lists, schedule decisions at given moments, and listener removal.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.control.AppControlManager.Policy;

import com.telteno.applicationcontrol.InvalidParameterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Singletons;

/**
 * Application Control keeps app policies and day schedules, and time limits decide when apps may
 * be used.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildPolicyTest {
    private ChildPolicy policy;

    @Before
    public void setUp() {
        policy = ChildPolicy.getInstance();
    }

    @After
    public void tearDown() {
        Singletons.resetAll();
    }

    @Test
    public void policyFromValueMapsUnknownValuesToBasedOnCategory() {
        for (Policy each : Policy.values()) {
            // Every Policy must come back unchanged from its own value.
            assertEquals(each, Policy.fromValue(each.value));
        }
        // Value 3 is expected to map to BasedOnCategory.
        assertEquals(Policy.BasedOnCategory, Policy.fromValue(3));
    }

    @Test
    public void timeLimitsParseSortedAndRefuseBadTimesOverlapsAndBadDailyLimits() throws Exception {
        // Windows come back sorted by start: "0830" is 510 minutes, or 30,600,000 ms, so it comes
        // first, and "2400" ends at 1440 minutes, or 86,400,000 ms.
        ArrayList<TimeLimit> limits = TimeLimitSchedule.parseTimeLimits("1500-2400, 0830-1000");
        assertEquals(30600000, limits.get(0).startTime);
        assertEquals(86400000, limits.get(1).endTime);

        // "2561" fails on its 61 minutes and "08:0" on the four-digit check; the third pair
        // overlaps, and the fourth only touches at 1000 but is still refused.
        for (String bad : new String[]{"2561-2600", "08:0-0900", "0800-1000,0900-1100", "0800-1000,1000-1100"}) {
            assertThrows(bad, InvalidParameterException.class, () -> TimeLimitSchedule.parseTimeLimits(bad));
        }
        TimeLimitSchedule schedule = new TimeLimitSchedule(Calendar.MONDAY);
        // A full day, 86,400,000 ms, is accepted; one millisecond more, or a negative value,
        // throws.
        schedule.setDailyLimit(86400000);
        assertThrows(InvalidParameterException.class, () -> schedule.setDailyLimit(86400001));
        assertThrows(InvalidParameterException.class, () -> schedule.setDailyLimit(-1));
    }

    @Test
    public void appsShowInCountsAndListsByPolicy() {
        // a.new gets no policy, so it stays pending; it accounts for the single blocked count,
        // since b.free and c.timed have allow policies.
        policy.addPackage("a.new");
        policy.setPolicy("b.free", Policy.AllowAlways);
        policy.setPolicy("c.timed", Policy.AllowWithTimeLimits);
        assertEquals(Collections.singleton("a.new"), policy.getPendingPackages());
        assertEquals(1, policy.getBlockedCount());
        // The false list is expected to hold b.free and c.timed, without the pending a.new.
        assertEquals(Arrays.asList("b.free", "c.timed"), policy.getPackagesList(false));

        policy.setPolicy("a.new", Policy.AllowAlways);
        policy.removePackage("b.free");
        assertTrue(policy.getPendingPackages().isEmpty());
        assertEquals(1, policy.countPackages(Policy.AllowAlways));
        assertEquals(Arrays.asList("a.new", "c.timed"), policy.getPackageNames());

        // With removal of uninstalled apps switched on, refresh is expected to drop a.new and
        // c.timed and leave only the test application's own package.
        policy.setSettingEnabled(SettingKey.REMOVE_UNINSTALLED_APPLICATIONS_FROM_DATABASE, true);
        policy.refresh();
        assertEquals(Collections.singletonList(RuntimeEnvironment.getApplication().getPackageName()), policy.getPackageNames());
    }

    @Test
    public void scheduleDecidesWhenAppsAreAllowed() throws Exception {
        policy.setSettingEnabled(SettingKey.TIME_LIMITS_ENABLED, true);
        // Monday allows 0800 to 1000, which is 28,800,000 to 36,000,000 ms, with a daily limit of
        // 7,200,000 ms (two hours).
        policy.setSchedule(new TimeLimitSchedule(Calendar.MONDAY, TimeLimitSchedule.parseTimeLimits("0800-1000"), 7200000, true, 0));
        assertEquals(28800000, policy.getSchedule(Calendar.MONDAY).timeLimits.get(0).startTime);

        Calendar monday = Calendar.getInstance();
        monday.set(2024, Calendar.JANUARY, 1, 9, 30, 0);
        monday.set(Calendar.MILLISECOND, 0);
        // At 09:30, which is 34,200,000 ms, the window has 36,000,000 minus 34,200,000 = 1,800,000
        // ms (30 minutes) left.
        assertEquals(1800000, policy.getRemainingTime(monday));
        monday.set(Calendar.HOUR_OF_DAY, 10);
        // Exactly 10:00 is expected not to be allowed.
        assertFalse(policy.isAllowedAt(monday));
        monday.add(Calendar.DAY_OF_MONTH, 1);
        // Tuesday has no schedule set and is expected to allow use.
        assertTrue(policy.isAllowedAt(monday));
    }

    @Test
    public void listenerHearsChangesUntilRemoved() {
        List<Boolean> heard = new ArrayList<Boolean>();
        // The method reference appends each notified Boolean to heard.
        ControlListener listener = heard::add;
        policy.addListener(listener);
        policy.setEnabledFlag(true);
        policy.removeListener(listener);
        policy.addPackage("a.new");
        // Only the setEnabledFlag change is heard, and it is expected to carry false; the
        // addPackage after removal adds nothing.
        assertEquals(Collections.singletonList(false), heard);
    }
}
