/*
 * Plain public counters with no methods; callers choose the field to bump for each received code.
 */
package app.control;

/**
 * Counts of HTTP status codes received by connections.
 */
public final class HttpStatusCounts {
	public long code100;
	public long code200;
	public long code202;
	public long code204;
	public long code399;
	public long code400;
	public long code401;
	public long code408;
	public long code413;
	public long code429;
	public long code503;
	public long serverErrors;
	public long otherCodes;
}
