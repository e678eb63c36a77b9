/*
 * Plain accumulator of scan counts and byte and time totals, plus latency and file-size
 * distributions in power-of-two ValueHistogram buckets.
 */
package app.control;

/**
 * Summed sizes and durations of scans.
 */
public final class TransferStats {
	public long scanCount;
	public long totalBytes;
	public long totalResolving;
	public long totalDuration;
	public ValueHistogram latencyHistogram = new ValueHistogram();
	public ValueHistogram fileSizeHistogram = new ValueHistogram();
}
