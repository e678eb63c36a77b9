/*
 * Groups the connection aggregates; every part is created with the instance, so a new one is ready
 * to record into.
 */
package app.control;

/**
 * Counters of the connections made during scans.
 */
public final class ConnectionStats {
	public TimingStats timingStats = new TimingStats();
	public ValueHistogram latencyHistogram = new ValueHistogram();
	public ConnectionTypeHistogram connectionTypes = new ConnectionTypeHistogram();
	public HttpStatusCounts statusCodes = new HttpStatusCounts();
}
