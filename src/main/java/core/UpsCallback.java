/*
 * Receives the raw body and the profile name of a successful UPS registration.
 */
package core;

/**
 * Receives what a UPS registration answered.
 */
public interface UpsCallback {
    void trackResponse(String response);

    void saveProfileName(String profileName);
}
