// The project's own holder of telemetry counters.
package com.google.android.gms.common;

import app.control.ValueHistogram;

/**
 * Holds the file counters of telemetry.
 */
public final class R {

	/**
	 * File counts of scans: scanned ˏ, cached ॱ, skipped ˊ, clean ˎ, detected ˋ and the size
	 * histogram ʽ.
	 */
	public static final class If {
		public long ˏ;
		public long ॱ;
		public long ˊ;
		public long ˎ;
		public long ˋ;
		public ValueHistogram ʽ = new ValueHistogram();
	}
}
