/*
 * Only nests ResponseCounts: request totals and byte, latency and wait sums, then one field per
 * tracked status code, with serverErrors5xx and otherStatus covering the rest.
 */
package app.control;

/**
 * Holds the response counters of telemetry.
 */
public final class ResponseReport {

	/**
	 * Summed request counters and counts of status codes.
	 */
	public static final class ResponseCounts {
		public long requests;
		public long successes;
		public long sentBytes;
		public long failures;
		public long errors;
		public long timeouts;
		public long redirects;
		public long retries;
		public long waitTime;
		public long receivedBytes;
		public long totalLatency;
		public long ok200;
		public long badRequest400;
		public long unauthorized401;
		public long forbidden403;
		public long tooManyRequests429;
		public long serverErrors5xx;
		public long otherStatus;
	}
}
