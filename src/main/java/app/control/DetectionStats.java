/*
 * One counter per ScanEvent.CacheVerdict constant, named alike, so each verdict can be tallied in
 * its own field.
 */
package app.control;

/**
 * Counts of verdicts by source and outcome.
 */
public final class DetectionStats {
	public long cacheClean;
	public long cacheNoDetection;
	public long cacheDetection;
	public long cache101;
	public long orspClean;
	public long orsp101;
	public long orspDetection;
	public long karmaSdkClean;
	public long karmaSdk101;
	public long karmaSdkDetection;
	public long scanboxDetection;
	public long scanboxClean;
	public long scanboxTooLarge;
	public long scanboxIdleSizeExceeded;
}
