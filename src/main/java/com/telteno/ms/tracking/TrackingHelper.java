/*
 * Records tracking events as Android info log lines under the tag Tracking; the three methods
 * differ only in how the message is built.
 */
package com.telteno.ms.tracking;

import android.util.Log;

/**
 * Tracks events by writing them to the Android log under one tag.
 */
public final class TrackingHelper {
    public static final String TAG = "Tracking";
    private static TrackingHelper instance;

    public static synchronized TrackingHelper getInstance() {
        if (instance == null) {
            instance = new TrackingHelper();
        }
        return instance;
    }

    public void track(int event, String value) {
        // track(45, "ok") logs "45: ok", and a null value prints as "null".
        Log.i(TAG, event + ": " + value);
    }

    public void trackEvent(int event, String value) {
        track(event, value);
    }

    public void trackEventWithDetail(int event, String value, String detail) {
        // The detail goes in parentheses after the value: "v" and "d" give "v (d)".
        track(event, value + " (" + detail + ")");
    }
}
