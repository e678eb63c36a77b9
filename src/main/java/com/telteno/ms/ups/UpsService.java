/*
 * Performs, on a JobIntentService worker, the UPS registration that UpsManager queues. It builds a
 * client whose URL is formatted with the stored tenant ID, then sends the stored push client ID.
 * If the request fails, it hands UpsManager to the settings notifier so registration is retried.
 */
package com.telteno.ms.ups;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.core.app.JobIntentService;

import com.telteno.ms.ccr.CcrManager;
import com.telteno.ms.settings.ApplicationSettings;

import core.NetworkUtils;
import core.SettingsNotifier;
import core.UpsClient;
import core.UserAgent;

import java.net.HttpURLConnection;

public class UpsService extends JobIntentService {
    static void enqueueRegistration(Context context, Intent intent) {
        // JobIntentService expects one fixed job ID per service class, so every registration for
        // this service shares 1004.
        JobIntentService.enqueueWork(context, UpsService.class, 1004, intent);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        if ("ups_register_pns_id".equals(intent.getAction())) {
            UpsClient client;
            try {
                // The tenant ID fills both %1$s slots of the format string.
                client = new UpsClient(this, String.format("https://%1$s.gateway.example/ups/v1/tenants/%1$s/", ApplicationSettings.getInstance().getString(ApplicationSettings.Key.TENANT_ID)), (new CcrManager()).getCredentials(), UserAgent.getUserAgent(this, "UPS/na"));
            } catch (NullPointerException e) {
                // A NullPointerException while building the client ends this work item with no
                // registration and no retry queued.
                return;
            }

            String pnsId = ApplicationSettings.getInstance().getString(ApplicationSettings.Key.PUSH_CLIENT_ID);
            int status = client.api.register(pnsId, new UpsRegistrationCallback(this));
            // 200 and 304 count as success; any other status queues a retry unless the connection
            // is Wi-Fi.
            if (HttpURLConnection.HTTP_OK != status && HttpURLConnection.HTTP_NOT_MODIFIED != status && ConnectivityManager.TYPE_WIFI != NetworkUtils.getConnectionType(this)) {
                SettingsNotifier.getInstance().queueRetry(UpsManager.getInstance());
            }
        }
    }
}
