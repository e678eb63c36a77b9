package app.control;

/**
 * Size and duration of one scan.
 */
public final class ScanDetails {
	public long bytes;
	public long durationMs;
	public long sizeBytes;
}
