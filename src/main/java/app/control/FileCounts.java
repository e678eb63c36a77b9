/*
 * Same counters as FileCountStats for one scan, with sizeBytes as a plain number.
 */
package app.control;

/**
 * File counts of one scan.
 */
public final class FileCounts {
	public long scanned;
	public long cached;
	public long skipped;
	public long clean;
	public long detected;
	public long sizeBytes;
}
