/*
 * Plain counters, one per failure kind, plus the nested ProtocolStats, created with the instance
 * so protocol starts non-null.
 */
package app.control;

/**
 * Counts of download errors.
 */
public final class DownloadErrorStats {
	public long cantConnect;
	public long cancelled;
	public long malformedReply;
	public long serverNotTrusted;
	public long expired;
	public long readTimeout;
	public long unexpectedClose;
	public long noContent;
	public long httpErrors;
	public ProtocolStats protocol = new ProtocolStats();
}
