/*
 * Collects scan, connection, download, request, detection, age and update-delay counters into one
 * live TelemetryStats object held by a lazily created singleton. After every record call made
 * outside a session, it saves that object as indented JSON under ULSETT_z28. The ULSETT_a5 setting
 * gates everything: it is read at construction and followed through a listener, and while it is
 * off stats stays null and each record method returns at once. snapshot() hands the caller the
 * accumulated object and starts a fresh one, and endSession() closes the session. Between those
 * two calls, records stay in memory only. Every method that reads or writes the counters is
 * synchronized on the instance, so recording, snapshotting and session ending never interleave.
 */
package app.control;

import android.content.Context;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * Aggregates per-scan telemetry into a session-based TelemetryStats persisted through Settings.
 * Thread-safe singleton. Records are only collected when the ULSETT_a5 setting is enabled.
 */
public final class TelemetryManager implements Settings.SettingsListener {

	/**
	 * Set only by getInstance under the class lock and never replaced afterwards, so the Context
	 * from the first call is the one that is kept.
	 */
	private static TelemetryManager instance;

	/**
	 * Read only by the constructor, to delete the old data file; no other method in this class
	 * uses it.
	 */
	private final Context context;

	/**
	 * Null whenever enabled is false. snapshot() swaps in a new object, so a reference taken
	 * before a snapshot points at the object that was handed out, not at the live one.
	 */
	private TelemetryStats stats; // current live stats
	private boolean enabled; // ULSETT_a5 setting cache
	/**
	 * Set by snapshot() and cleared by endSession(). While it is true, record methods update stats
	 * in memory but skip writing ULSETT_z28, and a second snapshot() returns null.
	 */
	private boolean sessionActive = false; // true while a session snapshot is in progress

	/**
	 * Runs only from getInstance, under the class lock. When telemetry starts disabled, stats
	 * stays null until applyEnabled(true) creates it.
	 */
	private TelemetryManager(Context context) {
		// gets initial ULSETT_a5 value
		Settings settings = Settings.getInstance();
		settings.addListener("ULSETT_a5", this); // observes future changes
		this.enabled = settings.getBoolean("ULSETT_a5");
		this.context = context;
		// The deletion comes before the enabled check, so the file is removed on every
		// construction even when telemetry is off.
		context.deleteFile("ultralight_telemetry.dat"); // delete the telemetry data file

		// only generates a new stats object when enabled
		if (enabled) {
			this.stats = TelemetryStats.create();
		}
	}

	// --------------------------- Logging ----------------------------

	/**
	 * Returns the single instance of the telemetry manager, creating it on first use.
	 */
	public static synchronized TelemetryManager getInstance(Context context) {
		// The null check and the construction both happen under the class lock, so concurrent
		// first calls still produce a single manager; later calls ignore their context argument.
		if (instance == null) {
			instance = new TelemetryManager(context);
		}
		return instance;
	}

	/**
	 * Records a single ScanEvent; skipped if telemetry is disabled.
	 */
	public final synchronized void recordEvent(ScanEvent event) {
		// disabled check
		if (!enabled) return;
		// trigger, category and cacheVerdict must be non-null, because a switch on a null enum
		// throws NullPointerException. Values without a case are not counted.
		// checks if trigger matches with an event type
		switch (event.trigger) {
			case ON_INSTALL:
				stats.installScans++;
				break;
			case IDLE:
				stats.idleScans++;
				break;
			case MEMCARD_INSERTED:
				stats.memCardScans++;
				break;
			case API_CALL:
				stats.apiCalls++;
				break;
			case BOOT_SCAN:
				stats.bootScans++;
				break;
		}

		// checks if cat matches with an event type
		switch (event.category) {
			case MALWARE:
				stats.malwareCount++;
				break;
			case PUA:
				stats.puaCount++;
				break;
		}

		// register file counts
		FileCounts fc = event.fileCounts;
		// fileCounts is optional. When present, its five counts are added to the running totals
		// and record() is called once with its sizeBytes. For example, two events with scanned 3
		// and 5 leave scanned at 8.
		if (fc != null) {
			FileCountStats bucket = stats.fileCounts;
			bucket.scanned += fc.scanned;
			bucket.cached += fc.cached;
			bucket.skipped += fc.skipped;
			bucket.clean += fc.clean;
			bucket.detected += fc.detected;
			bucket.sizeHistogram.record(fc.sizeBytes);
		}

		// register file details
		TransferStats transferStats = stats.transferStats;
		ScanDetails sd = event.scanDetails;
		// scanCount counts events that carry scan details, not files. durationMs is both summed
		// and recorded in the latency histogram, so totalDuration divided by scanCount gives the
		// mean duration.
		if (sd != null) {
			transferStats.scanCount++;
			transferStats.totalBytes += sd.bytes;
			transferStats.totalResolving += sd.resolvingMs;
			transferStats.totalDuration += sd.durationMs;
			transferStats.latencyHistogram.record(sd.durationMs);
			transferStats.fileSizeHistogram.record(sd.sizeBytes);
		}

		ConnectionEvent ce = event.connectionEvent;
		// When a connection event is present, its statusCodes list must be non-null, because the
		// for-each loop below dereferences it without a check; an empty list simply counts
		// nothing.
		if (ce != null) {
			ConnectionStats csBucket = stats.connectionStats;
			TimingStats tsBucket = csBucket.timingStats;

			// timing + histograms
			tsBucket.totalDuration += ce.durationMs;
			tsBucket.retryCount += ce.retries;
			tsBucket.totalSentBytes += ce.bytesSent;
			tsBucket.totalReceivedBytes += ce.bytesReceived;
			tsBucket.totalAttempts += ce.attempts;
			tsBucket.failureCount += ce.failures;
			// Both histograms here receive the whole event, so what they extract from it is
			// decided inside their own record methods.
			tsBucket.connectionHistogram.record(ce);
			csBucket.latencyHistogram.record(ce.latencyMs);

			csBucket.connectionTypes.record(ce);

			// status counters
			HttpStatusCounts sc = csBucket.statusCodes;
			for (int code : ce.statusCodes) {
				// Case order does not matter to a Java switch. -1 and 100 match their own labels
				// even though they follow default, so -1 is dropped and 100 is counted. Other
				// codes reach default: 502 adds to serverErrors and 302 to otherCodes, while 503
				// has its own counter and does not add to serverErrors.
				switch (code) {
					case 200:
						sc.code200++;
						break;
					case 202:
						sc.code202++;
						break;
					case 204:
						sc.code204++;
						break;
					case 399:
						sc.code399++;
						break;
					case 400:
						sc.code400++;
						break;
					case 401:
						sc.code401++;
						break;
					case 408:
						sc.code408++;
						break;
					case 413:
						sc.code413++;
						break;
					case 429:
						sc.code429++;
						break;
					case 503:
						sc.code503++;
						break;
					default:
						if (code >= 500 && code <= 599) sc.serverErrors++;
						else sc.otherCodes++;
						break;
					case -1:
						break;
					case 100:
						sc.code100++;
						break;
				}
			}
		}

		// download stats
		DownloadEvent de = event.downloadEvent;
		// When a download event is present, its errors, statusCodes and scanResults lists are
		// iterated without null checks, so all three must be non-null; empty lists are fine.
		if (de != null) {
			DownloadStats downloadStats = stats.downloadStats;

			DownloadStats.Counters dc = downloadStats.counters;
			// These counters are plain sums across events, with no averages kept. For example, two
			// downloads of 3 and 4 chunks leave chunks at 7.
			dc.bytes += de.bytes;
			dc.attempts += de.attempts;
			dc.sizeBytes += de.sizeBytes;
			dc.chunks += de.chunks;
			dc.retries += de.retries;
			dc.durationMs += de.durationMs;

			downloadStats.latencyHistogram.record(de.latencyMs);

			DownloadErrorStats errorStats = downloadStats.errors;
			for (TransferResults.TransferError err : de.errors) {
				// Each element adds one to its counter, so an error listed twice is counted twice.
				// A null element would throw, just as a null enum does in the switches above.
				switch (err) {
					case CANT_CONNECT:
						errorStats.cantConnect++;
						break;
					case CANCELLED:
						errorStats.cancelled++;
						break;
					case MALFORMED_REPLY:
						errorStats.malformedReply++;
						break;
					case SERVER_NOT_TRUSTED:
						errorStats.serverNotTrusted++;
						break;
					case EXPIRED:
						errorStats.expired++;
						break;
					case READ_TIMEOUT:
						errorStats.readTimeout++;
						break;
					case UNEXPECTED_CLOSE:
						errorStats.unexpectedClose++;
						break;
					case NO_CONTENT:
						errorStats.noContent++;
						break;
				}
			}

			// group HTTP error codes: >= 400 except 401, 413 and 429
			for (int code : de.statusCodes) {
				// Example: codes [200, 401, 404, 503] add 2 here, for 404 and 503. Codes below 400
				// never count, and 401, 413 and 429 are excluded. The same list is still recorded
				// in full into statusCodes at the end of this block.
				if (code >= 400 && code != 401 && code != 413 && code != 429) {
					errorStats.httpErrors++;
				}
			}

			ProtocolStats ps = errorStats.protocol;
			// count the response issues of the download
			for (TransferResults.ScanResult sr : de.scanResults) {
				// Each occurrence in scanResults adds one to the matching protocol counter, so a
				// download that hit several response problems contributes to several counters.
				switch (sr) {
					case PREVIEW_RESPONSE_EMPTY:
						ps.previewEmpty++;
						break;
					case PREVIEW_RESPONSE_NOT_JSON:
						ps.previewNotJson++;
						break;
					case PREVIEW_NO_ACTION_OR_RESULT:
						ps.previewNoActionOrResult++;
						break;
					case FINAL_RESPONSE_EMPTY:
						ps.finalEmpty++;
						break;
					case FINAL_RESPONSE_NOT_JSON:
						ps.finalNotJson++;
						break;
					case FINAL_HAS_ACTION_NO_RESULT:
						ps.finalActionNoResult++;
						break;
					case FINAL_HAS_ACTION_WITH_RESULT:
						ps.finalActionWithResult++;
						break;
					case FINAL_NO_RESULT:
						ps.finalNoResult++;
						break;
				}
			}
			// register download status codes
			downloadStats.statusCodes.record(de.statusCodes);
		}

		// response stats
		RequestStats rs = event.requestStats;
		// rs.statusCodes must be non-null, because the loop below iterates it directly; the
		// no-argument RequestStats constructor does not create that list.
		if (rs != null) {
			ResponseReport.ResponseCounts rc = stats.responseStats;
			rc.requests += rs.requestCount;
			rc.successes += rs.successCount;
			rc.sentBytes += rs.sentBytes;
			rc.failures += rs.failureCount;
			rc.errors += rs.errorCount;
			rc.timeouts += rs.timeoutCount;
			rc.redirects += rs.redirectCount;
			rc.retries += rs.retryCount;
			rc.waitTime += rs.waitTime;
			rc.receivedBytes += rs.receivedBytes;
			rc.totalLatency += rs.totalLatency;

			// status counters
			for (int code : rs.statusCodes) {
				// This follows the connection switch but with different buckets. -1 is ignored
				// even though it follows default, 403 has its own counter, and every 5xx code, 503
				// included, goes to serverErrors5xx. Example: [200, 503, 302] adds one each to
				// ok200, serverErrors5xx and otherStatus.
				switch (code) {
					case 200:
						rc.ok200++;
						break;
					case 400:
						rc.badRequest400++;
						break;
					case 401:
						rc.unauthorized401++;
						break;
					case 403:
						rc.forbidden403++;
						break;
					case 429:
						rc.tooManyRequests429++;
						break;
					default:
						if (code >= 500 && code <= 599) rc.serverErrors5xx++;
						else rc.otherStatus++;
						break;
					case -1:
						break;
				}
			}
		}

		// detection stats
		DetectionStats ds = stats.detectionStats;
		// Each of the fourteen listed verdicts bumps exactly one detection counter. Because there
		// is no guard, every event must carry a verdict even if it has no other details.
		switch (event.cacheVerdict) {
			case CACHE_CLEAN:
				ds.cacheClean++;
				break;
			case CACHE_NODETECTION:
				ds.cacheNoDetection++;
				break;
			case CACHE_DETECTION:
				ds.cacheDetection++;
				break;
			case CACHE_101:
				ds.cache101++;
				break;
			case ORSP_CLEAN:
				ds.orspClean++;
				break;
			case ORSP_101:
				ds.orsp101++;
				break;
			case ORSP_DETECTION:
				ds.orspDetection++;
				break;
			case KARMA_SDK_CLEAN:
				ds.karmaSdkClean++;
				break;
			case KARMA_SDK_101:
				ds.karmaSdk101++;
				break;
			case KARMA_SDK_DETECTION:
				ds.karmaSdkDetection++;
				break;
			case SCANBOX_DETECTION:
				ds.scanboxDetection++;
				break;
			case SCANBOX_CLEAN:
				ds.scanboxClean++;
				break;
			case SCANBOX_TOO_LARGE:
				ds.scanboxTooLarge++;
				break;
			case SCANBOX_IDLE_SIZE_EXCEEDED:
				ds.scanboxIdleSizeExceeded++;
				break;
		}

		// file types stats
		if (event.fileType != null) {
			// Upper-casing with Locale.US makes the match case-insensitive, so "apk" and "Apk"
			// count as APK. A fixed locale keeps letters such as i from mapping to another
			// upper-case form. MEDIA_FTYP increments both its own counter and otherFileTypeCount,
			// so otherFileTypeCount covers every unlisted type plus MEDIA_FTYP.
			switch (event.fileType.toUpperCase(Locale.US)) {
				case "APK":
					stats.apkCount++;
					break;
				case "EICAR":
					stats.eicarCount++;
					break;
				case "PE":
					stats.peCount++;
					break;
				case "ELF":
					stats.elfCount++;
					break;
				case "JAR":
					stats.jarCount++;
					break;
				case "JPEG":
					stats.jpegCount++;
					break;
				case "PNG":
					stats.pngCount++;
					break;
				case "GIF":
					stats.gifCount++;
					break;
				case "PDF":
					stats.pdfCount++;
					break;
				case "JAVA":
					stats.javaCount++;
					break;
				case "FLASH":
					stats.flashCount++;
					break;
				case "MEDIA_FTYP":
					stats.mediaFtypCount++;
					stats.otherFileTypeCount++;
					break;
				default:
					stats.otherFileTypeCount++;
					break;
			}
		}

		// persist unless a session is in progress
		if (!sessionActive) {
			// Outside a session, each call rewrites all the stats as JSON indented by 4 spaces. A
			// JSONException is only printed, so the in-memory counts stay updated while the stored
			// copy keeps its previous value.
			try {
				Settings.getInstance().putString("ULSETT_z28", stats.toJson().toString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts an age into its bucket.
	 *
	 * @param ageMs age in milliseconds
	 */
	public final synchronized void recordDefinitionAge(long ageMs) {
		// Upper bounds are exclusive: exactly 28 hours (100,800,000 ms) goes to under52Hours, as
		// does 30 hours (108,000,000 ms). A negative age lands in under28Hours.
		if (!enabled) return;
		AgeReport.AgeBuckets buckets = stats.ageStats;
		// boundaries: 28, 52, 76, 124, 172 hours
		if (ageMs < 28L * 3600 * 1000) buckets.under28Hours++;
		else if (ageMs < 52L * 3600 * 1000) buckets.under52Hours++;
		else if (ageMs < 76L * 3600 * 1000) buckets.under76Hours++;
		else if (ageMs < 124L * 3600 * 1000) buckets.under124Hours++;
		else if (ageMs < 172L * 3600 * 1000) buckets.under172Hours++;
		else buckets.over172Hours++;

		// not in a session? save it
		if (!sessionActive) {
			try {
				Settings.getInstance().putString("ULSETT_z28", stats.toJson().toString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts a delay into its bucket.
	 *
	 * @param delayMs delay in milliseconds
	 */
	public final synchronized void recordUpdateDelay(long delayMs) {
		// Each bound doubles the previous one. Three hours is 10,800,000 ms, which fails the
		// 2-hour test (7,200,000) and passes the 4-hour one (14,400,000), so under4Hours grows.
		// Exactly 16 hours (57,600,000 ms) counts as over16Hours.
		if (!enabled) return;
		IntervalReport.IntervalBuckets buckets = stats.intervalStats;
		// boundaries: 1, 2, 4, 8, 16 hours
		if (delayMs < 3600L * 1000) buckets.under1Hour++;
		else if (delayMs < 7200L * 1000) buckets.under2Hours++;
		else if (delayMs < 14400L * 1000) buckets.under4Hours++;
		else if (delayMs < 28800L * 1000) buckets.under8Hours++;
		else if (delayMs < 57600L * 1000) buckets.under16Hours++;
		else buckets.over16Hours++;

		// not in a session? save it
		if (!sessionActive) {
			try {
				Settings.getInstance().putString("ULSETT_z28", stats.toJson().toString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// --------------------------- Handling ----------------------------

	/**
	 * Snapshots the current session stats and begins a fresh session.
	 * If a session is already active (another snapshot called without ending the previous
	 * session), returns null to prevent double-counting.
	 *
	 * @return the completed TelemetryStats for this session, or null if already in a session
	 * or telemetry is disabled
	 */
	public synchronized final TelemetryStats snapshot() {
		// Returning early when disabled leaves sessionActive false, so a later endSession() does
		// nothing.
		if (sessionActive || !enabled) return null;
		sessionActive = true;
		// The caller receives the live object itself. Once the replacement below is in place, the
		// manager no longer writes to it.
		TelemetryStats snap = stats;
		snap.sessionDate = new Date();
		// The fresh stats carry over installId and the same sessionDate, so the snapshot and the
		// new session share that timestamp. Its counters start at whatever the TelemetryStats
		// constructor sets.
		stats = new TelemetryStats(snap.installId, snap.sessionDate);
		return snap;
	}

	/**
	 * Ends the current session.
	 * <p>
	 * If {@code success} is {@code true} the live stats are persisted as they are.
	 * Otherwise the persisted stats are loaded, added to the live stats and the result is persisted.
	 * </p>
	 *
	 * @param success whether the session ended successfully
	 */
	public synchronized final void endSession(boolean success) {
		// Without an open session, the call does nothing. The flag is cleared before the enabled
		// check, so a session opened before telemetry was switched off is still closed here.
		if (!sessionActive) return;
		sessionActive = false;
		if (!enabled) return;

		// keep the new session's stats
		if (success) {
			// Success stores only what was recorded since snapshot(). That replaces the stored
			// value, which still held the pre-snapshot totals, because no record call writes
			// ULSETT_z28 while a session is active.
			try {
				Settings.getInstance().putString("ULSETT_z28", stats.toJson().toString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}

		// add the persisted stats back into the live ones
		TelemetryStats snap = TelemetryStats.create();
		TelemetryStats current = this.stats;

		// installTime is copied, not summed, so the result reports the install time of the object
		// from create().
		current.installTime = snap.installTime;

		// Any counter added to TelemetryStats must be added here as well as in the record methods,
		// or its older value is lost when a session fails.
		current.installScans += snap.installScans;
		current.idleScans += snap.idleScans;
		current.memCardScans += snap.memCardScans;
		current.apiCalls += snap.apiCalls;
		current.bootScans += snap.bootScans;
		current.malwareCount += snap.malwareCount;
		current.puaCount += snap.puaCount;

		current.apkCount += snap.apkCount;
		current.eicarCount += snap.eicarCount;
		current.peCount += snap.peCount;
		current.elfCount += snap.elfCount;
		current.jarCount += snap.jarCount;
		current.jpegCount += snap.jpegCount;
		current.pngCount += snap.pngCount;
		current.gifCount += snap.gifCount;
		current.pdfCount += snap.pdfCount;
		current.javaCount += snap.javaCount;
		current.flashCount += snap.flashCount;
		current.mediaFtypCount += snap.mediaFtypCount;
		current.otherFileTypeCount += snap.otherFileTypeCount;

		current.fileCounts.scanned += snap.fileCounts.scanned;
		current.fileCounts.skipped += snap.fileCounts.skipped;
		current.fileCounts.cached += snap.fileCounts.cached;
		current.fileCounts.clean += snap.fileCounts.clean;
		current.fileCounts.detected += snap.fileCounts.detected;
		current.fileCounts.sizeHistogram.merge(snap.fileCounts.sizeHistogram);

		current.transferStats.scanCount += snap.transferStats.scanCount;
		current.transferStats.totalBytes += snap.transferStats.totalBytes;
		current.transferStats.totalResolving += snap.transferStats.totalResolving;
		current.transferStats.totalDuration += snap.transferStats.totalDuration;
		current.transferStats.latencyHistogram.merge(snap.transferStats.latencyHistogram);
		current.transferStats.fileSizeHistogram.merge(snap.transferStats.fileSizeHistogram);

		current.connectionStats.timingStats.totalDuration += snap.connectionStats.timingStats.totalDuration;
		current.connectionStats.timingStats.retryCount += snap.connectionStats.timingStats.retryCount;
		current.connectionStats.timingStats.totalSentBytes += snap.connectionStats.timingStats.totalSentBytes;
		current.connectionStats.timingStats.totalReceivedBytes += snap.connectionStats.timingStats.totalReceivedBytes;
		current.connectionStats.timingStats.totalAttempts += snap.connectionStats.timingStats.totalAttempts;
		current.connectionStats.timingStats.failureCount += snap.connectionStats.timingStats.failureCount;

		current.connectionStats.timingStats.connectionHistogram.merge(snap.connectionStats.timingStats.connectionHistogram);
		current.connectionStats.latencyHistogram.merge(snap.connectionStats.latencyHistogram);
		current.connectionStats.connectionTypes.merge(snap.connectionStats.connectionTypes);

		current.connectionStats.statusCodes.code100 += snap.connectionStats.statusCodes.code100;
		current.connectionStats.statusCodes.code200 += snap.connectionStats.statusCodes.code200;
		current.connectionStats.statusCodes.code202 += snap.connectionStats.statusCodes.code202;
		current.connectionStats.statusCodes.code204 += snap.connectionStats.statusCodes.code204;
		current.connectionStats.statusCodes.code399 += snap.connectionStats.statusCodes.code399;
		current.connectionStats.statusCodes.code400 += snap.connectionStats.statusCodes.code400;
		current.connectionStats.statusCodes.code401 += snap.connectionStats.statusCodes.code401;
		current.connectionStats.statusCodes.code408 += snap.connectionStats.statusCodes.code408;
		current.connectionStats.statusCodes.code413 += snap.connectionStats.statusCodes.code413;
		current.connectionStats.statusCodes.code429 += snap.connectionStats.statusCodes.code429;
		current.connectionStats.statusCodes.code503 += snap.connectionStats.statusCodes.code503;
		current.connectionStats.statusCodes.serverErrors += snap.connectionStats.statusCodes.serverErrors;
		current.connectionStats.statusCodes.otherCodes += snap.connectionStats.statusCodes.otherCodes;

		current.downloadStats.counters.bytes += snap.downloadStats.counters.bytes;
		current.downloadStats.counters.attempts += snap.downloadStats.counters.attempts;
		current.downloadStats.counters.sizeBytes += snap.downloadStats.counters.sizeBytes;
		current.downloadStats.counters.chunks += snap.downloadStats.counters.chunks;
		current.downloadStats.counters.retries += snap.downloadStats.counters.retries;
		current.downloadStats.counters.durationMs += snap.downloadStats.counters.durationMs;
		current.downloadStats.latencyHistogram.merge(snap.downloadStats.latencyHistogram);
		current.downloadStats.errors.cancelled += snap.downloadStats.errors.cancelled;
		current.downloadStats.errors.cantConnect += snap.downloadStats.errors.cantConnect;
		current.downloadStats.errors.serverNotTrusted += snap.downloadStats.errors.serverNotTrusted;
		current.downloadStats.errors.noContent += snap.downloadStats.errors.noContent;
		current.downloadStats.errors.expired += snap.downloadStats.errors.expired;
		current.downloadStats.errors.unexpectedClose += snap.downloadStats.errors.unexpectedClose;
		current.downloadStats.errors.malformedReply += snap.downloadStats.errors.malformedReply;
		current.downloadStats.errors.readTimeout += snap.downloadStats.errors.readTimeout;
		current.downloadStats.errors.httpErrors += snap.downloadStats.errors.httpErrors;
		current.downloadStats.errors.protocol.previewEmpty += snap.downloadStats.errors.protocol.previewEmpty;
		current.downloadStats.errors.protocol.previewNoActionOrResult += snap.downloadStats.errors.protocol.previewNoActionOrResult;
		current.downloadStats.errors.protocol.previewNotJson += snap.downloadStats.errors.protocol.previewNotJson;
		current.downloadStats.errors.protocol.finalEmpty += snap.downloadStats.errors.protocol.finalEmpty;
		current.downloadStats.errors.protocol.finalNoResult += snap.downloadStats.errors.protocol.finalNoResult;
		current.downloadStats.errors.protocol.finalActionNoResult += snap.downloadStats.errors.protocol.finalActionNoResult;
		current.downloadStats.errors.protocol.finalActionWithResult += snap.downloadStats.errors.protocol.finalActionWithResult;
		current.downloadStats.errors.protocol.finalNotJson += snap.downloadStats.errors.protocol.finalNotJson;
		current.downloadStats.statusCodes.merge(snap.downloadStats.statusCodes);

		current.responseStats.requests += snap.responseStats.requests;
		current.responseStats.successes += snap.responseStats.successes;
		current.responseStats.sentBytes += snap.responseStats.sentBytes;
		current.responseStats.failures += snap.responseStats.failures;
		current.responseStats.errors += snap.responseStats.errors;
		current.responseStats.timeouts += snap.responseStats.timeouts;
		current.responseStats.redirects += snap.responseStats.redirects;
		current.responseStats.retries += snap.responseStats.retries;
		current.responseStats.waitTime += snap.responseStats.waitTime;
		current.responseStats.receivedBytes += snap.responseStats.receivedBytes;
		current.responseStats.totalLatency += snap.responseStats.totalLatency;
		current.responseStats.ok200 += snap.responseStats.ok200;
		current.responseStats.badRequest400 += snap.responseStats.badRequest400;
		current.responseStats.unauthorized401 += snap.responseStats.unauthorized401;
		current.responseStats.forbidden403 += snap.responseStats.forbidden403;
		current.responseStats.tooManyRequests429 += snap.responseStats.tooManyRequests429;
		current.responseStats.serverErrors5xx += snap.responseStats.serverErrors5xx;
		current.responseStats.otherStatus += snap.responseStats.otherStatus;

		current.detectionStats.cacheClean += snap.detectionStats.cacheClean;
		current.detectionStats.cache101 += snap.detectionStats.cache101;
		current.detectionStats.cacheNoDetection += snap.detectionStats.cacheNoDetection;
		current.detectionStats.cacheDetection += snap.detectionStats.cacheDetection;

		current.detectionStats.orspClean += snap.detectionStats.orspClean;
		current.detectionStats.orsp101 += snap.detectionStats.orsp101;
		current.detectionStats.orspDetection += snap.detectionStats.orspDetection;

		current.detectionStats.karmaSdkClean += snap.detectionStats.karmaSdkClean;
		current.detectionStats.karmaSdk101 += snap.detectionStats.karmaSdk101;
		current.detectionStats.karmaSdkDetection += snap.detectionStats.karmaSdkDetection;

		current.detectionStats.scanboxDetection += snap.detectionStats.scanboxDetection;
		current.detectionStats.scanboxClean += snap.detectionStats.scanboxClean;
		current.detectionStats.scanboxTooLarge += snap.detectionStats.scanboxTooLarge;
		current.detectionStats.scanboxIdleSizeExceeded += snap.detectionStats.scanboxIdleSizeExceeded;

		current.ageStats.under28Hours += snap.ageStats.under28Hours;
		current.ageStats.under52Hours += snap.ageStats.under52Hours;
		current.ageStats.under76Hours += snap.ageStats.under76Hours;
		current.ageStats.under124Hours += snap.ageStats.under124Hours;
		current.ageStats.under172Hours += snap.ageStats.under172Hours;
		current.ageStats.over172Hours += snap.ageStats.over172Hours;

		current.intervalStats.under1Hour += snap.intervalStats.under1Hour;
		current.intervalStats.under2Hours += snap.intervalStats.under2Hours;
		current.intervalStats.under4Hours += snap.intervalStats.under4Hours;
		current.intervalStats.under8Hours += snap.intervalStats.under8Hours;
		current.intervalStats.under16Hours += snap.intervalStats.under16Hours;
		current.intervalStats.over16Hours += snap.intervalStats.over16Hours;

		// The combined totals replace the stored value, and the next snapshot() hands out these
		// combined live counters.
		try {
			Settings.getInstance().putString("ULSETT_z28", stats.toJson().toString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	// changes enabled to match ULSETT_a5
	private synchronized void applyEnabled(boolean value) {
		// Disabling drops the live counters and blanks the stored copy, so re-enabling starts from
		// TelemetryStats.create() rather than from counters still held in memory. Enabling while
		// already enabled also replaces the live object.
		if (!value) {
			// disable stats collection
			stats = null;
			// clears the stored stats
			Settings.getInstance().putString("ULSETT_z28", "");
		} else {
			// enable stats collection
			stats = TelemetryStats.create();
		}
		// enabled is set last, but because this method is synchronized, no record method can see
		// stats and enabled out of step.
		enabled = value;
	}

	// --------------------------- Observer ----------------------------

	/**
	 * Detects changes in ULSETT_a5
	 */
	@Override
	public final void onSettingChanged(String key, Object o) {
		// The value is cast and unboxed, so for this key it must be a non-null Boolean; anything
		// else throws here. Other keys are ignored.
		if ("ULSETT_a5".equals(key))
			applyEnabled((Boolean) o);
	}
}
