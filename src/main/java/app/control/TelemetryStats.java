/*
 * Holds install and session telemetry counters as public fields that callers change directly,
 * grouped into nested stats objects for files, transfers, connections, downloads, responses,
 * detections, ages and intervals. create restores the whole tree from one JSON string read from
 * Settings, or starts a new install identity, and toJson turns the same tree back into an org.json
 * object. Gson maps JSON names to field names, so renaming or retyping a field changes what
 * previously stored JSON fills in.
 */
package app.control;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Telemetry counters of one install and session, stored as JSON under ULSETT_z28.
 */
public final class TelemetryStats {

	/**
	 * One Gson instance serves both directions; Gson instances can be shared between threads.
	 */
	private static final Gson GSON = new Gson();

	public String installId;
	public long installTime;
	public Date sessionDate;

	public long installScans;
	public long idleScans;
	public long memCardScans;
	public long apiCalls;
	public long bootScans;
	public long malwareCount;
	public long puaCount;

	public long apkCount;
	public long eicarCount;
	public long peCount;
	public long elfCount;
	public long jarCount;
	public long jpegCount;
	public long pngCount;
	public long gifCount;
	public long pdfCount;
	public long javaCount;
	public long flashCount;
	public long mediaFtypCount;
	public long otherFileTypeCount;

	public FileCountStats fileCounts = new FileCountStats();
	public TransferStats transferStats = new TransferStats();
	public ConnectionStats connectionStats = new ConnectionStats();
	public DownloadStats downloadStats = new DownloadStats();
	public ResponseReport.ResponseCounts responseStats = new ResponseReport.ResponseCounts();
	public DetectionStats detectionStats = new DetectionStats();
	public AgeReport.AgeBuckets ageStats = new AgeReport.AgeBuckets();
	public IntervalReport.IntervalBuckets intervalStats = new IntervalReport.IntervalBuckets();

	public TelemetryStats(String installId, Date sessionDate) {
		this.installId = installId;
		this.sessionDate = sessionDate;
	}

	/**
	 * Returns the stats stored under ULSETT_z28, or fresh ones with a new install id when none
	 * or none readable are stored.
	 */
	public static TelemetryStats create() {
		try {
			// fromJson returns null for a missing or empty string
			TelemetryStats stored = GSON.fromJson(Settings.getInstance().getString("ULSETT_z28"), TelemetryStats.class);
			if (stored != null) return stored;
		} catch (JsonParseException e) {
			// A malformed string is logged and treated as absent, so the caller gets fresh stats
			// instead of an exception.
			e.printStackTrace();
		}
		// A random UUID and the current time start a new install identity; sessionDate stays null
		// until a caller sets it.
		TelemetryStats fresh = new TelemetryStats(UUID.randomUUID().toString(), null);
		fresh.installTime = System.currentTimeMillis();
		return fresh;
	}

	/**
	 * @return every field as JSON
	 */
	public final JSONObject toJson() throws JSONException {
		// Serializing through Gson first keeps the JSON names the same ones create reads; Gson
		// leaves out null fields by default, so those keys are absent from the result.
		return new JSONObject(GSON.toJson(this));
	}
}
