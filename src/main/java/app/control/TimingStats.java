/*
 * Plain accumulator of connection totals and a per-connection-type histogram; callers add to the
 * public fields directly.
 */
package app.control;

/**
 * Summed timings and traffic of connections.
 */
public final class TimingStats {
	public long totalDuration;
	public long retryCount;
	public long totalSentBytes;
	public long totalReceivedBytes;
	public long totalAttempts;
	public long failureCount;
	public ConnectionTypeHistogram connectionHistogram = new ConnectionTypeHistogram();
}
