// The project's own holder of telemetry counters.
package com.google.android.gms.base;

import app.control.DownloadErrorStats;
import app.control.StatusCodeHistogram;
import app.control.ValueHistogram;

/**
 * Holds the download counters of telemetry.
 */
public final class R {

	/**
	 * Download stats: counters ˋ, latency histogram ˎ, errors ॱ and status code histogram ˏ.
	 */
	public static final class aux {
		public IF ˋ = new IF();
		public ValueHistogram ˎ = new ValueHistogram();
		public DownloadErrorStats ॱ = new DownloadErrorStats();
		public StatusCodeHistogram ˏ = new StatusCodeHistogram();
	}

	/**
	 * Download counters: bytes ˏ, attempts ॱ, size ˊ, chunks ˋ, retries ˎ and duration ᐝ.
	 */
	public static final class IF {
		public long ˏ;
		public long ॱ;
		public long ˊ;
		public long ˋ;
		public long ˎ;
		public long ᐝ;
	}
}
