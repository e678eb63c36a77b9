/*
 * Only nests AgeBuckets, six plain counters in which over172Hours takes every age beyond the last
 * bound.
 */
package app.control;

/**
 * Holds the definition age buckets of telemetry.
 */
public final class AgeReport {

	/**
	 * Counts of definition ages, bounded at 28, 52, 76, 124 and 172 hours.
	 */
	public static final class AgeBuckets {
		public long under28Hours;
		public long under52Hours;
		public long under76Hours;
		public long under124Hours;
		public long under172Hours;
		public long over172Hours;
	}
}
