/*
 * Plain counters split by the two response stages, preview and final, each field counting one
 * shape of reply.
 */
package app.control;

/**
 * Counts of what the preview and final scan responses held.
 */
public final class ProtocolStats {
	public long previewEmpty;
	public long previewNotJson;
	public long previewNoActionOrResult;
	public long finalEmpty;
	public long finalNotJson;
	public long finalActionNoResult;
	public long finalActionWithResult;
	public long finalNoResult;
}
