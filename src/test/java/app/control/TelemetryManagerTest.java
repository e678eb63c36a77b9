/*
 * Robolectric tests of TelemetryManager, where events and timing values go in through its record
 * methods and the counts are read back by parsing the stored JSON or through snapshot. snapshot
 * and endSession form a session: while one is open, new counts stay out of the store until
 * endSession either replaces or adds to what was stored. Singletons are reset after each test, so
 * the switch and the store start empty.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Singletons;

/**
 * Telemetry is counted only while ULSETT_a5 is on and is stored as JSON under ULSETT_z28.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryManagerTest {

	private static final long HOUR = 3600L * 1000;

	private TelemetryManager manager;

	@Before
	public void setUp() {
		// Fetched anew for each test, because tearDown's reset drops the previous instance.
		manager = TelemetryManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Singletons.resetAll();
	}

	/**
	 * An install-triggered malware scan settled by a cache detection; each one adds 1 to
	 * installScans and to detectionStats.cacheDetection.
	 */
	private static ScanEvent installScan() {
		ScanEvent event = new ScanEvent();
		event.trigger = ScanEvent.Trigger.ON_INSTALL;
		event.category = ScanEvent.Category.MALWARE;
		event.cacheVerdict = ScanEvent.CacheVerdict.CACHE_DETECTION;
		return event;
	}

	private static JSONObject stored() throws Exception {
		return new JSONObject(Settings.getInstance().getString("ULSETT_z28"));
	}

	@Test
	public void countsOnlyWhileEnabledAndDisablingClearsStore() throws Exception {
		manager.recordEvent(installScan());
		manager.recordDefinitionAge(30 * HOUR);
		// While the switch is off, nothing is stored and snapshot has nothing to give.
		assertNull(Settings.getInstance().getString("ULSETT_z28"));
		assertNull(manager.snapshot());

		Settings.getInstance().putBoolean("ULSETT_a5", true);
		manager.recordEvent(installScan());
		manager.recordDefinitionAge(30 * HOUR);
		manager.recordUpdateDelay(90 * 60 * 1000L);

		JSONObject json = stored();
		assertEquals(1, json.getLong("installScans"));
		assertEquals(1, json.getJSONObject("detectionStats").getLong("cacheDetection"));
		// Buckets: 30 hours of definition age counts under 52 hours, and a 90-minute update delay
		// counts under 2 hours.
		assertEquals(1, json.getJSONObject("ageStats").getLong("under52Hours"));
		assertEquals(1, json.getJSONObject("intervalStats").getLong("under2Hours"));

		Settings.getInstance().putBoolean("ULSETT_a5", false);
		// Turning the switch off empties the store to an empty string rather than null.
		assertEquals("", Settings.getInstance().getString("ULSETT_z28"));
	}

	@Test
	public void sessionKeepsOnlyNewCountsOnSuccessAndAddsStoredOnesOtherwise() throws Exception {
		Settings.getInstance().putBoolean("ULSETT_a5", true);
		manager.recordEvent(installScan());

		// The first snapshot returns the stored counts and opens a session, so a second call gives
		// null until the session ends.
		assertEquals(1, manager.snapshot().installScans);
		assertNull(manager.snapshot());
		manager.recordEvent(installScan()); // in session: not stored yet
		assertEquals(1, stored().getLong("installScans"));
		manager.endSession(false);
		// endSession(false) adds the session's counts to the stored ones: 1 stored plus 1 in the
		// session gives 2.
		assertEquals(2, stored().getLong("installScans"));

		assertNotNull(manager.snapshot());
		manager.recordEvent(installScan());
		manager.endSession(true);
		// endSession(true) keeps only what was counted after the snapshot, so the stored 2 becomes
		// 1.
		assertEquals(1, stored().getLong("installScans"));
	}

	@Test
	public void accumulatedRequestStatsLandInResponseStats() throws Exception {
		Settings.getInstance().putBoolean("ULSETT_a5", true);
		RequestStats requests = new RequestStats(Arrays.asList(200, 503), 2, 1, 100, 1, 0, 300, 40);
		requests.accumulate(Arrays.asList(429), 1, 1, 50, 0, 1, 200, 20);
		ScanEvent event = installScan();
		event.requestStats = requests;
		// The two calls are summed before the event is recorded: 2 + 1 = 3 requests and 100 + 50 =
		// 150 bytes sent, while the status codes 200, 503 and 429 are each counted in their own
		// class.
		manager.recordEvent(event);

		JSONObject response = stored().getJSONObject("responseStats");
		assertEquals(3, response.getLong("requests"));
		assertEquals(150, response.getLong("sentBytes"));
		assertEquals(1, response.getLong("timeouts"));
		assertEquals(1, response.getLong("ok200"));
		assertEquals(1, response.getLong("serverErrors5xx"));
		assertEquals(1, response.getLong("tooManyRequests429"));
	}

	@Test
	public void scanDetailsAddUpTheirTimes() throws Exception {
		Settings.getInstance().putBoolean("ULSETT_a5", true);
		for (long ms : new long[] {30, 12}) {
			ScanEvent event = installScan();
			event.scanDetails = new ScanDetails();
			event.scanDetails.resolvingMs = ms;
			event.scanDetails.durationMs = 2 * ms;
			manager.recordEvent(event);
		}

		JSONObject transfer = stored().getJSONObject("transferStats");
		// Totals are summed over events: resolving time is 30 + 12 = 42 and duration is 60 + 24 =
		// 84 across 2 scans.
		assertEquals(2, transfer.getLong("scanCount"));
		assertEquals(42, transfer.getLong("totalResolving"));
		assertEquals(84, transfer.getLong("totalDuration"));
	}
}
