/*
 * Robolectric tests of ParentalControlSettings covering the defaults of a fresh store, values
 * surviving a singleton reset, category names taken from the parenting-service map once signed in,
 * and removal of a legacy database on first access. Singletons are reset after each test, so every
 * test starts from a new store.
 */
package com.telteno.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.parentalcontrol.ParentalControlSettings.SettingKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlSettingsTest {
    @After
    public void tearDown() {
        Singletons.resetAll();
    }

    @Test
    public void freshStoreChangesAndKeepsSettings() {
        ParentalControlSettings settings = ParentalControlSettings.getInstance();
        assertFalse(settings.isParentalControlEnabled());
        // A fresh store has version 1 and 17 categories; an unknown category reports -1.
        assertEquals(1, settings.getInt(SettingKey.SETTINGS_VERSION));
        assertEquals(17, settings.getCategoryNames().size());
        assertEquals(-1, settings.getCategoryStatus("no_such_category"));

        settings.setParentalControlEnabled(true);
        settings.setCategoryStatus("adult", true);
        // Dropping the instance makes the next getInstance read the saved values back.
        Singletons.reset(ParentalControlSettings.class);
        settings = ParentalControlSettings.getInstance();
        assertTrue(settings.isParentalControlEnabled());
        assertEquals(1, settings.getCategoryStatus("adult"));
        // Setting adult makes its status 1 and leaves 16 names, one fewer than before.
        assertEquals(16, settings.getCategoryNames().size());
    }

    @Test
    public void signedInReadsDigiParentingMap() {
        ParentalControlSettings settings = ParentalControlSettings.getInstance();
        // The map is accepted and the call returns true, yet neither statuses nor names show it
        // while not signed in.
        assertTrue(settings.applyCategorySettings(true, Map.of("chat", false, "news", true)));
        assertTrue(settings.getCategoryStatuses().isEmpty());
        assertEquals(0, settings.getCategoryNames().size());

        ApplicationSettings.getInstance().putValue(ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING, true, Boolean.class);
        // Once the sign-in flag is on, names come from that map, and only chat, which is mapped to
        // false, is listed.
        assertEquals(Collections.singletonList("chat"), settings.getCategoryNames());
    }

    @Test
    public void resetRulesClearedFlag() {
        ParentalControlSettings settings = ParentalControlSettings.getInstance();
        settings.putValue(SettingKey.IS_MS_PARENTAL_RULES_CLEARED_BY_BUG, true, Boolean.class);
        settings.resetRulesClearedFlag();
        assertFalse(settings.getBoolean(SettingKey.IS_MS_PARENTAL_RULES_CLEARED_BY_BUG));
    }

    @Test
    public void firstAccessRemovesLegacyDatabase() {
        MobileSecurityApplication app = MobileSecurityApplication.getInstance();
        // Creates an empty database under the legacy name; the first getInstance deletes it.
        app.openOrCreateDatabase("ParentalControlSettings.db", 0, null).close();
        ParentalControlSettings.getInstance();
        assertFalse(Arrays.asList(app.databaseList()).contains("ParentalControlSettings.db"));
    }
}
