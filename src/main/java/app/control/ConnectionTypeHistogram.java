/*
 * Keeps one running count per connection type, filled one event at a time by record or in bulk by
 * merge.
 */
package app.control;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counts connection events by their connection type.
 */
public final class ConnectionTypeHistogram {
	/**
	 * TreeMap keeps the types in ascending numeric order when iterated.
	 */
	public Map<Integer, Long> counts = new TreeMap<>();

	/**
	 * Counts the event under its connection type.
	 */
	public final void record(ConnectionEvent event) {
		counts.merge(event.connectionType, 1L, Long::sum);
	}

	/**
	 * Adds the counts of other to these.
	 */
	public final void merge(ConnectionTypeHistogram other) {
		other.counts.forEach((type, count) -> counts.merge(type, count, Long::sum));
	}
}
