/*
 * Implements UpsCallback for UPS registration by sending the raw response to TrackingHelper and
 * storing the profile name in ApplicationSettings. UpsClient.register calls trackResponse first
 * and then saveProfileName.
 */
package com.telteno.ms.ups;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.tracking.TrackingHelper;

import core.UpsCallback;

class UpsRegistrationCallback implements UpsCallback {
    private UpsService service;

    UpsRegistrationCallback(UpsService service) {
        this.service = service;
    }

    /**
     * Forwards the raw UPS response to tracking under event 45.
     */
    @Override
    public final void trackResponse(String response) {
        TrackingHelper.getInstance().track(45, response);
    }

    /**
     * Overwrites any stored SAFE_PROFILE_NAME.
     */
    @Override
    public final void saveProfileName(String profileName) {
        ApplicationSettings.getInstance().putString(ApplicationSettings.Key.SAFE_PROFILE_NAME, profileName);
    }
}
