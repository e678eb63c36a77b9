/*
 * Spreads long values over 64 power-of-two buckets and adds two histograms bucket by bucket.
 */
package app.control;

/**
 * Counts long values (sizes, latencies, durations) in power-of-two buckets: bucket 0 holds values
 * below 1 and bucket i holds values from 2^(i-1) to 2^i - 1.
 */
public final class ValueHistogram {
	public long[] buckets = new long[64];

	/**
	 * Counts the value into its bucket.
	 */
	public final void record(long value) {
		// The index is the value's bit length: 5 is binary 101 with 61 leading zeros, so it goes
		// to bucket 3 (4 to 7). Long.MAX_VALUE lands in bucket 63, and zero and negatives land in
		// bucket 0.
		buckets[value < 1 ? 0 : 64 - Long.numberOfLeadingZeros(value)]++;
	}

	/**
	 * Adds the counts of other to these.
	 */
	public final void merge(ValueHistogram other) {
		// Requires other to have at least as many buckets as this one.
		for (int i = 0; i < buckets.length; i++) buckets[i] += other.buckets[i];
	}
}
