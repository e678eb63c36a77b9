/*
 * Plain record of one connection's measurements, set by the caller; ConnectionTypeHistogram.record
 * counts it by connectionType.
 */
package app.control;

import java.util.List;

/**
 * One connection made during a scan. statusCodes must be set.
 */
public final class ConnectionEvent {
	/**
	 * Network type as ConnectivityManager numbers it, e.g. TYPE_WIFI.
	 */
	public int connectionType;
	public long durationMs;
	public long retries;
	public long bytesSent;
	public long bytesReceived;
	public long attempts;
	public long failures;
	public long latencyMs;
	public List<Integer> statusCodes;
}
