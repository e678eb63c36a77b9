/*
 * Checks the installed package for tampering at most once every five minutes. It compares two
 * PackageVerifier results against an expected value and, if both differ, reports the mismatch and
 * shows a dialog. If the package name differs from a decoded expected name, it reports that and
 * ends the process after a delay. All strings come from decodeString, which reads the static
 * charTable and xorKey set up by initCharTable in the static initializer. The shared counters
 * flowState and flowStep are rewritten by each method except initCharTable, and their parity picks
 * the decoding branch, so call order changes results.
 */
package app.control;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.AppDialog;

/**
 * A utility class to check if the installed package shows signs of been tampered (package hash,
 * package name).
 */
public final class AppIntegrityChecker {
	/**
	 * Source units for decodeString, read at positions derived from its third argument; assigned
	 * only in initCharTable.
	 */
	private static char[] charTable;
	/**
	 * Mixed into every decoded char together with that char's index.
	 */
	private static long xorKey;
	// Control-flow counters; they also select the decoding variant
	static int flowState;
	static int flowStep;
	/**
	 * Milliseconds of the last run or dialog click; 0 lets the next call run at once.
	 */
	private static long lastCheckTime;

	static {
		flowState = 0;
		flowStep = 1;
		initCharTable();
		lastCheckTime = 0L;
		// With flowStep 1 this leaves flowState at (1 + 27) % 128 = 28.
		flowState = (flowStep + 27) % 128;
	}

	public static void verifyInstall( final Context context, final FragmentActivity fragmentActivity) {
		flowState = (flowStep + 113) % 128;
		// The window is 5 × 60000 = 300000 ms; since lastCheckTime starts at 0, the first call
		// always runs.
		if( (System.currentTimeMillis() - lastCheckTime) > 5 * 60000) {
			// Stamped before any check, so a later exception on this path still throttles repeat
			// calls.
			lastCheckTime = System.currentTimeMillis();
			decodeString( (char) 0, 16, 0).intern();
			decodeString( (char) 0, 18, 16).intern();
			// The package counts as altered only when both checkPackage calls return something
			// other than 5873456; either match skips the report and dialog.
			if( isHashCheckEnabled()) {
				// Check hash
				if( PackageVerifier.checkPackage( context, decodeString( '\u6572', 95, 34).intern()) != 5873456) {
					// Alternative hash check
					if( PackageVerifier.checkPackage( context, decodeString( (char) 0, 95, 340).intern()) != 5873456) {
						decodeString( (char) 0, 16, 0).intern();
						decodeString( '\u95b4', 41, 263).intern();
						TrackingHelper.getInstance().trackEvent( 62, decodeString( (char) 0, 23, 215).intern());
						// Cleared so that while the dialog is up, the next call checks again
						// immediately.
						lastCheckTime = 0;
						AppDialog.showDialog( 114, null, null, fragmentActivity, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( final DialogInterface dialog, final int which) {
								// Any button click restarts the five-minute window from now.
								lastCheckTime = System.currentTimeMillis();
							}
						});
					} else {
						decodeString( (char) 0, 16, 0).intern();
						decodeString( (char) 0, 34, 129).intern();
						flowStep = (flowState + 39) % 128;
					}
				} else {
					decodeString( (char) 0, 16, 0).intern();
					decodeString( (char) 0, 28, 163).intern();
				}
			} else {
				decodeString( (char) 0, 16, 0).intern();
				decodeString( '\u0d93', 24, 191).intern();
			}

			// Check package name
			final String packageName = context.getPackageName();
			// The expected name is the same decoded string sent with the tracking events.
			if( !packageName.equals( decodeString( (char) 0, 23, 215).intern())) {
				flowStep = (flowState + 19) % 128;
				decodeString( (char) 0, 16, 0).intern();
				decodeString( (char) 0, 25, 238).intern();
				TrackingHelper.getInstance().trackEventWithDetail( 63, decodeString( (char) 0, 23, 215).intern(), packageName);
				try {
					// Blocks the calling thread for 20 s before ending the process; an interrupt
					// only prints the trace and the kill still follows.
					Thread.sleep( 20000);
				} catch( InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess( android.os.Process.myPid());
				System.exit( 0);
			}

			// Query installer package; the result is not used
			context.getPackageManager().getInstallerPackageName( decodeString( (char) 0, 23, 215).intern());

			// The result is discarded; the call still advances flowState.
			isHashCheckEnabled();
			flowStep = (flowState + 105) % 128;
		}
	}

	/**
	 * Returns true only when the two decoded strings differ, and step parity picks which pair is
	 * compared. For example, flowStep 1 gives step 112, which is even, so the first pair is used.
	 */
	private static boolean isHashCheckEnabled() {
		boolean hasDebugFlag = false;
		final int step = flowStep + 111;
		flowState = step % 128;
		final boolean sameValue;
		if( step % 2 == 0) {
			sameValue = decodeString( (char) 0, 36, 304).intern().equals( decodeString( '\u6572', 95, 34).intern());
		} else {
			sameValue = decodeString( (char) 0, 78, 2181).intern().equals( decodeString( '\u6572', 23, 33).intern());
		}
		if( !sameValue) {
			hasDebugFlag = true;
			flowState = (flowStep + 1) % 128;
			return hasDebugFlag;
		}
		final int nextStep = flowStep + 15;
		flowState = nextStep % 128;
		if( nextStep % 2 != 0) {
			// Deliberately faults for some counter states
			final int length = ((Object[]) null).length;
		}
		return hasDebugFlag;
	}

	/**
	 * Builds a string of the given length from charTable and xorKey, folding c into every char.
	 * Even step: reads index limit * i, subtracts (i | xorKey) and advances i by 4, leaving
	 * skipped slots as zero chars. Odd step: reads limit + i, xors in i * xorKey and advances by
	 * 1.
	 */
	private static String decodeString( final char c, final int length, final int limit) {
		flowState = (flowStep + 111) % 128;
		final char[] chars = new char[length];
		int i = 0;
		while( i < length) {
			final int step = flowState + 55;
			flowStep = step % 128;
			if( step % 2 == 0) {
				chars[i] = (char) (charTable[limit * i] - (i | xorKey) + c);
				i += 4;
			} else {
				chars[i] = (char) (charTable[limit + i] ^ i * xorKey ^ c);
				i++;
			}
			// Each pass adds 55 + 21 = 76 to flowState mod 128. Because that step is even, step
			// keeps its parity and one formula builds the whole string.
			flowState = (flowStep + 21) % 128;
		}
		return new String( chars);
	}

	static void initCharTable() {
		xorKey = -1977217224492939122L;
		charTable = new char[]{};
	}
}
