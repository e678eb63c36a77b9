/*
 * Tallies status codes in a map that the TreeMap keeps in ascending code order; record counts a
 * batch of codes and merge folds another histogram's totals into this one.
 */
package app.control;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts status codes, one count per distinct code.
 */
public final class StatusCodeHistogram {
	public Map<Integer, Long> counts = new TreeMap<>();

	/**
	 * Counts each of the codes.
	 */
	public final void record(Collection<Integer> codes) {
		// Each occurrence adds one, so duplicates count separately: recording [200, 200, 404]
		// gives {200=2, 404=1}.
		for (int code : codes) counts.merge(code, 1L, Long::sum);
	}

	/**
	 * Adds the counts of other to these.
	 */
	public final void merge(StatusCodeHistogram other) {
		other.counts.forEach((code, count) -> counts.merge(code, count, Long::sum));
	}
}
