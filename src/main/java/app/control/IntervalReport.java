/*
 * Only nests IntervalBuckets: six counters whose bounds double each step, with over16Hours taking
 * everything past 16 hours.
 */
package app.control;

/**
 * Holds the update delay buckets of telemetry.
 */
public final class IntervalReport {

	/**
	 * Counts of update delays, bounded at 1, 2, 4, 8 and 16 hours.
	 */
	public static final class IntervalBuckets {
		public long under1Hour;
		public long under2Hours;
		public long under4Hours;
		public long under8Hours;
		public long under16Hours;
		public long over16Hours;
	}
}
