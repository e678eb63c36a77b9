/*
 * Robolectric test of PackageVerifier.checkPackage against a signing certificate set on the test
 * app's package info. A matching colon-separated fingerprint must give 5873456, and a fingerprint
 * that differs in one byte must not.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class PackageVerifierTest {
    /** SHA-256 of the certificate bytes 01 02 03. */
    private static final String FINGERPRINT = "03:90:58:C6:F2:C0:CB:49:2C:53:3B:0A:4D:14:EF:77:CC:0F:78:AB:CC:CE:D5:28:7D:84:A1:A2:01:1C:FB:81";

    @After
    public void tearDown() {
        Singletons.resetAll();
    }

    @Test
    public void matchesOnlyTheSigningCertificate() {
        Context context = RuntimeEnvironment.getApplication();
        // Replaces the package's signatures with one certificate of bytes 01 02 03, the bytes
        // FINGERPRINT is computed from.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
            new Signature[]{new Signature(new byte[]{1, 2, 3})};
        assertEquals(5873456, PackageVerifier.checkPackage(context, FINGERPRINT));
        // "03:90" occurs only once in FINGERPRINT, at the start, so the replacement changes just
        // the first byte pair.
        assertNotEquals(5873456, PackageVerifier.checkPackage(context, FINGERPRINT.replace("03:90", "03:91")));
    }
}
