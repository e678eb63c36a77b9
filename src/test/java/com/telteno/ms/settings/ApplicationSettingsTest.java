/*
 * Robolectric tests of ApplicationSettings showing that writes reach SettingsNotifier listeners
 * and persist past a singleton reset, while a rolled-back transaction leaves no write behind.
 */
package com.telteno.ms.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.telteno.ms.settings.ApplicationSettings.Key;

import core.SettingsNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingsTest {
    @After
    public void tearDown() {
        Singletons.resetAll();
    }

    @Test
    public void changedValueReachesListenerOnceAndIsKept() {
        List<Object> heard = new ArrayList<>();
        SettingsNotifier.Listener listener = heard::add;
        SettingsNotifier.getInstance().addListener(listener);
        // The same listener is added twice, yet the list checked below shows it is called once per
        // change.
        SettingsNotifier.getInstance().addListener(listener);
        ApplicationSettings settings = ApplicationSettings.getInstance();
        assertFalse(settings.getSetting(Key.ENABLE_BROWSING_PROTECTION));
        assertNull(settings.getString(Key.TENANT_ID));

        settings.putString(Key.TENANT_ID, "acme");
        // Writing an unchanged value again notifies no one.
        settings.putString(Key.TENANT_ID, "acme");
        assertEquals(Collections.singletonList(Key.TENANT_ID), heard);
        // Dropping the instance makes getInstance build a new one, which must read the value back
        // from storage.
        Singletons.reset(ApplicationSettings.class);
        assertEquals("acme", ApplicationSettings.getInstance().getString(Key.TENANT_ID));
    }

    @Test
    public void rolledBackTransactionLeavesNoWrite() {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        settings.beginTransaction();
        settings.putString(Key.TENANT_ID, "acme");
        settings.putValue(Key.ENABLE_BROWSING_PROTECTION, true, Boolean.class);
        // Both the string and the boolean written inside the transaction are discarded, so the
        // defaults, null and false, come back.
        settings.rollbackTransaction();
        assertNull(settings.getString(Key.TENANT_ID));
        assertFalse(settings.getSetting(Key.ENABLE_BROWSING_PROTECTION));
    }
}
