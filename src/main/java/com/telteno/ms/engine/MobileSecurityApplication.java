/*
 * Application subclass that publishes itself as a static instance in onCreate and then creates the
 * UpsManager singleton.
 */
package com.telteno.ms.engine;

import android.app.Application;
import android.content.Context;

import com.telteno.ms.ups.UpsManager;

/**
 * The application: keeps its instance and starts the parts that nothing else starts.
 */
public class MobileSecurityApplication extends Application {
    private static MobileSecurityApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static MobileSecurityApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before UpsManager.getInstance, so anything reached from there that calls getInstance
        // or getContext finds the application.
        instance = this;
        UpsManager.getInstance();
    }
}
