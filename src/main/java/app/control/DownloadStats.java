/*
 * Aggregates downloads: Counters holds sums of the scalar fields that DownloadEvent also has, and
 * every part is created with the instance, so none starts null.
 */
package app.control;

/**
 * Download stats of telemetry: counters, latency histogram, errors and status code histogram.
 */
public final class DownloadStats {
	public Counters counters = new Counters();
	public ValueHistogram latencyHistogram = new ValueHistogram();
	public DownloadErrorStats errors = new DownloadErrorStats();
	public StatusCodeHistogram statusCodes = new StatusCodeHistogram();

	/**
	 * Download counters: bytes, attempts, size, chunks, retries and duration.
	 */
	public static final class Counters {
		public long bytes;
		public long attempts;
		public long sizeBytes;
		public long chunks;
		public long retries;
		public long durationMs;
	}
}
