/*
 * Starts UPS push-ID registration for this device when its prerequisites hold. The single
 * instance, created on first use, registers itself as a setting filter and tries once at
 * construction. When the settings store reports the ready state, it also subscribes to setting
 * changes and tries again. Later changes to the credentials, the push client ID or the
 * provisioning flag trigger further tries. Each try only enqueues work on UpsService, which makes
 * the network call and may queue a retry back through this manager.
 */
package com.telteno.ms.ups;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telteno.ms.ccr.CcrManager;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;

import app.control.SettingFilter;
import core.SettingsNotifier;
import app.control.ApplicationSettingsStore;
import app.control.SettingsStore;

public class UpsManager implements SettingFilter, SettingsNotifier.Listener {
    private static UpsManager instance;
    private Context context = MobileSecurityApplication.getInstance();

    @Override
    public final void onSettingChanged(Object setting) {
        // The cast assumes only ApplicationSettings.Key values arrive here; any other object
        // throws ClassCastException.
        ApplicationSettings.Key key = (ApplicationSettings.Key)setting;
        if (key == ApplicationSettings.Key.CCR_CLIENT_UUID || key == ApplicationSettings.Key.CCR_CLIENT_PASSWORD || key == ApplicationSettings.Key.PUSH_CLIENT_ID || key == ApplicationSettings.Key.IS_TENANT_ID_PROVISIONING_NEEDED) {
            this.registerPnsId();
        }
    }

    public static synchronized UpsManager getInstance() {
        if (instance == null) {
            instance = new UpsManager();
        }
        return instance;
    }

    private UpsManager() {
        if (!"https://%1$s.gateway.example/ups/v1/tenants/%1$s/".isEmpty()) {
            ApplicationSettings.getInstance().addFilter(this);
            registerPnsId();
        }
    }

    private void registerPnsId() {
        ApplicationSettingsStore store = ApplicationSettings.getInstance();
        // Registration is skipped unless CCR is enabled, a push client ID is stored and tenant
        // provisioning is not pending, so an early call does nothing until one of the watched
        // settings changes.
        if ((new CcrManager()).isEnabled && !TextUtils.isEmpty(store.getString(ApplicationSettings.Key.PUSH_CLIENT_ID)) && !store.getBoolean(ApplicationSettings.Key.IS_TENANT_ID_PROVISIONING_NEEDED)) {
            Intent intent = new Intent(context, UpsService.class);
            intent.setAction("ups_register_pns_id");
            UpsService.enqueueRegistration(this.context, intent);
        }
    }

    @Override
    public final void onStateChanged(int state) {
        // The ready state subscribes to setting changes and retries registration at once.
        if (SettingsStore.STATE_READY == state) {
            SettingsNotifier.getInstance().addListener(this);
            registerPnsId();
        }
    }
}
