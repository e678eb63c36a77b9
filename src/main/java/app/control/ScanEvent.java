/*
 * Plain record of one scan that bundles what started it, the threat category and the verdict
 * source with the per-scan detail objects; the detail objects and fileType stay null unless the
 * caller sets them.
 */
package app.control;

/**
 * What one scan reports to telemetry. trigger, category and cacheVerdict must be set.
 */
public final class ScanEvent {

	/**
	 * What started the scan.
	 */
	public enum Trigger {
		ON_INSTALL, IDLE, MEMCARD_INSERTED, API_CALL, BOOT_SCAN
	}

	/**
	 * Kind of the found threat.
	 */
	public enum Category {
		MALWARE, PUA
	}

	/**
	 * Source and outcome of the verdict.
	 */
	public enum CacheVerdict {
		/**
		 * The constants match the counters of DetectionStats one to one by name.
		 */
		CACHE_CLEAN, CACHE_NODETECTION, CACHE_DETECTION, CACHE_101,
		ORSP_CLEAN, ORSP_101, ORSP_DETECTION,
		KARMA_SDK_CLEAN, KARMA_SDK_101, KARMA_SDK_DETECTION,
		SCANBOX_DETECTION, SCANBOX_CLEAN, SCANBOX_TOO_LARGE, SCANBOX_IDLE_SIZE_EXCEEDED
	}

	public Trigger trigger;
	public Category category;
	public CacheVerdict cacheVerdict;
	public FileCounts fileCounts;
	public ScanDetails scanDetails;
	public ConnectionEvent connectionEvent;
	public DownloadEvent downloadEvent;
	public RequestStats requestStats;
	public String fileType;
}
