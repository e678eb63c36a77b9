/*
 * Groups two enums of outcome codes: TransferError names why a transfer failed, and ScanResult
 * names what the preview and final scan responses contained.
 */
package app.control;

/**
 * Outcomes a download can report.
 */
public final class TransferResults {

	/**
	 * Why a transfer failed.
	 */
	public enum TransferError {
		CANT_CONNECT, CANCELLED, MALFORMED_REPLY, SERVER_NOT_TRUSTED, EXPIRED, READ_TIMEOUT,
		UNEXPECTED_CLOSE, NO_CONTENT
	}

	/**
	 * What the preview and final scan responses held.
	 */
	public enum ScanResult {
		/**
		 * Each name pairs a response stage, preview or final, with what was found in it.
		 */
		PREVIEW_RESPONSE_EMPTY, PREVIEW_RESPONSE_NOT_JSON, PREVIEW_NO_ACTION_OR_RESULT,
		FINAL_RESPONSE_EMPTY, FINAL_RESPONSE_NOT_JSON, FINAL_HAS_ACTION_NO_RESULT,
		FINAL_HAS_ACTION_WITH_RESULT, FINAL_NO_RESULT
	}
}
