package app.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Request counters together with the status codes that were received.
 */
public final class RequestStats {
	public List<Integer> statusCodes;
	public long requestCount;
	public long successCount;
	public long sentBytes;
	public long failureCount;
	public long errorCount;
	public long timeoutCount;
	public long retryCount;
	public long redirectCount;
	public long waitTime;
	public long receivedBytes;
	public long totalLatency;

	/**
	 * Leaves statusCodes null, so set it before accumulate receives non-null codes or before
	 * recordEvent iterates it.
	 */
	public RequestStats() {
	}

	/**
	 * @param codes status codes
	 * @param req   requests
	 * @param succ  successful requests
	 * @param send  bytes sent
	 * @param fail  failed requests
	 * @param time  timeouts
	 * @param recv  bytes received
	 * @param rtt   latency
	 */
	public RequestStats(List<Integer> codes, long req, long succ, long send, long fail, long time, long recv, long rtt) {
		// Created before accumulate because accumulate appends into it.
		this.statusCodes = new ArrayList<>();
		// accumulate adds to the current values, so repeated calls sum. Null codes are skipped and
		// duplicate codes are kept.
		accumulate(codes, req, succ, send, fail, time, recv, rtt);
	}

	// accumulate stats
	public final void accumulate(List<Integer> codes, long req, long succ, long send,
	                       long fail, long time, long recv, long rtt) {
		// accumulate status codes
		if (codes != null) statusCodes.addAll(codes);

		// aggregate numeric counters
		requestCount += req;
		successCount += succ;
		sentBytes += send;
		failureCount += fail;
		errorCount = errorCount;
		timeoutCount += time;
		redirectCount = redirectCount;
		retryCount = retryCount;
		waitTime = waitTime;
		receivedBytes += recv;
		totalLatency += rtt;
	}
}
