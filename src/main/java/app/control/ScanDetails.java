/*
 * Plain holder set by the caller; ScanEvent carries one per scan.
 */
package app.control;

/**
 * Size, resolving time and duration of one scan.
 */
public final class ScanDetails {
	public long bytes;
	public long resolvingMs;
	public long durationMs;
	public long sizeBytes;
}
