/*
 * Hashes each signing certificate of the running package with SHA-256 and compares the uppercase
 * colon-separated hex, ignoring case, with the given fingerprint. The first equal certificate
 * gives MATCH; anything else, including a missing package or algorithm, gives NO_MATCH.
 */
package app.control;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks the certificates that the app's package is signed with.
 */
final class PackageVerifier {
    static final int MATCH = 5873456;
    static final int NO_MATCH = 0;

    private PackageVerifier() {
    }

    /**
     * The fingerprint is a SHA-256 certificate fingerprint, colon-separated hex (95 characters).
     */
    static int checkPackage(Context context, String fingerprint) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null signatures array counts as empty.
            for (Signature signature : signatures == null ? new Signature[0] : signatures) {
                StringBuilder hex = new StringBuilder();
                // digest() resets the MessageDigest, so one instance serves every signature.
                for (byte b : digest.digest(signature.toByteArray())) {
                    // Two hex digits per byte and a colon before all but the first: 32 bytes give
                    // 64 digits plus 31 colons.
                    hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                if (hex.toString().equalsIgnoreCase(fingerprint)) {
                    return MATCH;
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // not signed as given
        }
        return NO_MATCH;
    }
}
