/*
 * Plain record of one download, set by the caller; the three lists carry the individual errors,
 * status codes and scan results rather than counts.
 */
package app.control;

import java.util.List;

/**
 * One download made during a scan. errors, statusCodes and scanResults must be set.
 */
public final class DownloadEvent {
	public long bytes;
	public long attempts;
	public long sizeBytes;
	public long chunks;
	public long retries;
	public long durationMs;
	public long latencyMs;
	public List<TransferResults.TransferError> errors;
	public List<Integer> statusCodes;
	public List<TransferResults.ScanResult> scanResults;
}
