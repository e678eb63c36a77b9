/*
 * Totals over scans with the same counters as FileCounts, but sizes go into a histogram instead of
 * one sum.
 */
package app.control;

/**
 * File counts of scans: scanned, cached, skipped, clean and detected files, and the size
 * histogram.
 */
public final class FileCountStats {
	public long scanned;
	public long cached;
	public long skipped;
	public long clean;
	public long detected;
	public ValueHistogram sizeHistogram = new ValueHistogram();
}
