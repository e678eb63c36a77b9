/*
 * Persists parental-control settings: an on/off flag, a local category map, a second category map
 * under DIGI_PARENTING_CATEGORY_SETTINGS, a settings version and a cleared-rules flag. The single
 * instance is built lazily. On its first build it deletes any ParentalControlSettings.db database
 * and stamps version 1 if no positive version is stored. Each category map sends a category name
 * to true when allowed and to false when blocked, and buildDefaultSettings supplies the starting
 * local map. getCategoryNames reads the second map once the user has signed in and the local map
 * otherwise. applyCategorySettings fills the second map and empties the local one in one
 * transaction.
 */
package com.telteno.parentalcontrol;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.reputation.OrspCommon;
import com.telteno.ms.settings.ApplicationSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import core.CategoryControl;
import app.control.Diagnostics;
import core.ParentalDatabase;
import app.control.SettingsStore;
import core.ValuedKey;

public final class ParentalControlSettings extends SettingsStore<ParentalControlSettings.SettingKey> implements CategoryControl {
    /**
     * Default statuses are built by walking this array.
     */
    public static final OrspCommon.OrspCategory[] CATEGORIES = new OrspCommon.OrspCategory[]{OrspCommon.OrspCategory.ADULT, OrspCommon.OrspCategory.DRUGS, OrspCommon.OrspCategory.ALCOHOL_AND_TOBACCO, OrspCommon.OrspCategory.ABORTION, OrspCommon.OrspCategory.CULTS, OrspCommon.OrspCategory.DISTURBING, OrspCommon.OrspCategory.OCCULTS, OrspCommon.OrspCategory.SELFHARM, OrspCommon.OrspCategory.GAMBLING, OrspCommon.OrspCategory.HACKING, OrspCommon.OrspCategory.ILLEGAL, OrspCommon.OrspCategory.WAREZ, OrspCommon.OrspCategory.VIOLENCE, OrspCommon.OrspCategory.HATE, OrspCommon.OrspCategory.DATING, OrspCommon.OrspCategory.SHOPPING, OrspCommon.OrspCategory.AUCTIONS, OrspCommon.OrspCategory.WEAPONS, OrspCommon.OrspCategory.MILITARY, OrspCommon.OrspCategory.NEWS, OrspCommon.OrspCategory.BLOGS, OrspCommon.OrspCategory.CHAT, OrspCommon.OrspCategory.FORUM, OrspCommon.OrspCategory.SOCIAL_NETWORKING, OrspCommon.OrspCategory.UNKNOWN};
    private static ParentalControlSettings instance = null;

    public enum SettingKey implements ValuedKey {
        PARENTAL_CONTROL_ENABLED,
        CATEGORY_CONTROL_ENABLED,
        CATEGORY_SETTINGS,
        DIGI_PARENTING_CATEGORY_SETTINGS,
        SETTINGS_VERSION,
        IS_MS_PARENTAL_RULES_CLEARED_BY_BUG;
        
        private final int value;

        private SettingKey() {
            // Each key's value is its ordinal, so inserting or reordering constants changes the
            // number every later key reports through getValue.
            this.value = ordinal();
        }

        @Override
        public final int getValue() {
            return this.value;
        }
    }

    public static final class CategorySettings {
        /**
         * A category name absent from this map has no status at all, which getCategoryStatus
         * reports as -1.
         */
        public Map<String, Boolean> CategoryStatuses = new HashMap<>();
    }

    public static synchronized ParentalControlSettings getInstance() {
        if (instance == null) {
            instance = new ParentalControlSettings();
            // If the application still lists a ParentalControlSettings.db database, it is closed
            // and deleted through ParentalDatabase, then removed through the application context.
            if (Arrays.asList(MobileSecurityApplication.getInstance().databaseList()).contains("ParentalControlSettings.db")) {
                ParentalDatabase parentalDatabase = ParentalDatabase.getInstance();
                parentalDatabase.close();
                parentalDatabase.delete();
                MobileSecurityApplication.getInstance().deleteDatabase("ParentalControlSettings.db");
            }
            if (instance != null && instance.getInt(SettingKey.SETTINGS_VERSION) <= 0) {
                // Only a stored version of zero or below is raised to 1, so an existing positive
                // version is left untouched.
                instance.setValue(SettingKey.SETTINGS_VERSION, instance.converter.convert(Integer.valueOf(1), Integer.TYPE));
            }
        }
        return instance;
    }

    private ParentalControlSettings() {
        super(MobileSecurityApplication.getInstance(), "7ae370e7-31f1-40cf-9a17-d70c92243ef9", buildDefaultSettings());
        registerKeys(SettingKey.values());
    }

    public final synchronized boolean isParentalControlEnabled() {
        return getBoolean(SettingKey.PARENTAL_CONTROL_ENABLED).booleanValue();
    }

    public final synchronized void setParentalControlEnabled(boolean enabled) {
        super.setValue(SettingKey.PARENTAL_CONTROL_ENABLED, this.converter.convert(Boolean.valueOf(enabled), Boolean.TYPE));
    }

    @Override
    public final synchronized int getCategoryStatus(String category) {
        // Returns -1 when there is no map or no entry for the name, 1 when allowed and 0 when
        // blocked; with the defaults, ADULT maps to false and gives 0, while NEWS gives 1.
        int status;
        CategorySettings categorySettings = getValue(SettingKey.CATEGORY_SETTINGS, CategorySettings.class);
        if (categorySettings == null || categorySettings.CategoryStatuses == null) {
            status = -1;
        } else {
            Boolean allowed = categorySettings.CategoryStatuses.get(category);
            if (allowed == null) {
                status = -1;
            } else {
                status = allowed.booleanValue() ? 1 : 0;
            }
        }
        return status;
    }

    @Override
    public final synchronized void setCategoryStatus(String category, boolean allowed) {
        CategorySettings categorySettings = getValue(SettingKey.CATEGORY_SETTINGS, CategorySettings.class);
        if (categorySettings == null) {
            // With nothing stored, an empty map is started so that the first write creates the
            // setting.
            categorySettings = new CategorySettings();
        }
        Boolean current = categorySettings.CategoryStatuses.get(category);
        // The store is written only when the status is new or differs, so blocking a category that
        // is already blocked stores nothing.
        if (current == null || current.booleanValue() != allowed) {
            categorySettings.CategoryStatuses.put(category, Boolean.valueOf(allowed));
            // Only the local CATEGORY_SETTINGS map changes here; the second map is left as it is.
            putValue(SettingKey.CATEGORY_SETTINGS, categorySettings, CategorySettings.class);
        }
    }

    public final synchronized Vector<String> getCategoryNames() {
        Vector<String> vector;
        // After sign-in, blocked names come from the map that applyCategorySettings writes; before
        // it, they come from the local map.
        if (ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING).booleanValue()) {
            vector = getBlockedCategories(SettingKey.DIGI_PARENTING_CATEGORY_SETTINGS);
        } else {
            vector = getBlockedCategories(SettingKey.CATEGORY_SETTINGS);
        }
        return vector;
    }

    private Vector<String> getBlockedCategories(SettingKey settingKey) {
        Vector<String> vector = new Vector<>();
        CategorySettings categorySettings = getValue(settingKey, CategorySettings.class);
        // A missing map yields an empty vector rather than null.
        if (!(categorySettings == null || categorySettings.CategoryStatuses == null)) {
            for (Map.Entry<String, Boolean> entry : categorySettings.CategoryStatuses.entrySet()) {
                // Entries set to false are the blocked ones; with the defaults this collects every
                // category outside the eight allowed ones, such as ADULT and GAMBLING.
                if (!entry.getValue().booleanValue()) {
                    vector.add(entry.getKey());
                }
            }
        }
        return vector;
    }

    public final synchronized Map<String, Boolean> getCategoryStatuses() {
        return getValue(SettingKey.CATEGORY_SETTINGS, CategorySettings.class).CategoryStatuses;
    }

    @Override
    public final boolean applyCategorySettings(boolean categoryControlEnabled, Map<String, Boolean> map) {
        boolean applied = false;
        Diagnostics.check();

        if (!"https://%1$s.gateway.example/cosmos/client-api/v3/clients/me/products/safe".isEmpty()) {
            // All three writes go into one transaction; on any throw it is rolled back and the
            // error rethrown, so true is returned only after commitTransaction completes.
            beginTransaction();
            try {
                super.setValue(SettingKey.CATEGORY_CONTROL_ENABLED, this.converter.convert(Boolean.valueOf(categoryControlEnabled), Boolean.TYPE));
                CategorySettings categorySettings = new CategorySettings();
                categorySettings.CategoryStatuses = map;
                putValue(SettingKey.DIGI_PARENTING_CATEGORY_SETTINGS, categorySettings, CategorySettings.class);
                // The local map is replaced by an empty one, so getCategoryStatus then reports -1
                // for every category until setCategoryStatus writes again.
                putValue(SettingKey.CATEGORY_SETTINGS, new CategorySettings(), CategorySettings.class);
                commitTransaction();
                applied = true;
            } catch (Throwable e) {
                rollbackTransaction();
                throw e;
            }        
        }
        return applied;
    }

    private static final Map<SettingKey, Object> buildDefaultSettings() {
        MobileSecurityApplication.getInstance();
        List<OrspCommon.OrspCategory> allowedByDefault = new ArrayList<OrspCommon.OrspCategory>() {
            {
                add(OrspCommon.OrspCategory.AUCTIONS);
                add(OrspCommon.OrspCategory.SHOPPING);
                add(OrspCommon.OrspCategory.BLOGS);
                add(OrspCommon.OrspCategory.NEWS);
                add(OrspCommon.OrspCategory.CHAT);
                add(OrspCommon.OrspCategory.FORUM);
                add(OrspCommon.OrspCategory.SOCIAL_NETWORKING);
                add(OrspCommon.OrspCategory.UNKNOWN);
            }
        };
        CategorySettings categorySettings = new CategorySettings();
        // Each entry in CATEGORIES gets a status, true if listed in allowedByDefault and false
        // otherwise; for example, ADULT becomes false and NEWS becomes true.
        for (int i = 0; i < CATEGORIES.length; i++) {
            OrspCommon.OrspCategory orspCategory = CATEGORIES[i];
            categorySettings.CategoryStatuses.put(orspCategory.categoryName, Boolean.valueOf(allowedByDefault.contains(orspCategory)));
        }
        return new ParentalControlDefaults(categorySettings);
    }

    public final void resetRulesClearedFlag() {
        // Sets IS_MS_PARENTAL_RULES_CLEARED_BY_BUG to false; no method here sets it to true.
        super.setValue(SettingKey.IS_MS_PARENTAL_RULES_CLEARED_BY_BUG, this.converter.convert(Boolean.valueOf(false), Boolean.TYPE));
    }
}
