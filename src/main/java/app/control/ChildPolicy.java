/*
 * Keeps per-app policies and per-weekday time-limit schedules in a private SQLite database, and
 * flags, consent and ad hoc minutes in an AppControlDefaults store. Each change ends in changed(),
 * which tells every ControlListener whether REMOTE_APP_CONTROL_ENABLED calls for a sync.
 * isPackageBlocked joins both: the stored policy, the enabled and consent flags, and for
 * time-limited apps whether getRemainingTime finds now inside one of today's windows.
 */
package app.control;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.applicationcontrol.InvalidParameterException;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.parentalcontrol.ParentalControlSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application Control: apps and day schedules in its own database, settings in AppControlDefaults.
 */
public final class ChildPolicy implements AppControlManager {
    private static ChildPolicy instance;

    /**
     * Holds the flags and AD_HOC_TIME; writes through putSetting notify listeners only when the
     * stored JSON text really changes.
     */
    private final AppControlDefaults settings;
    private final SQLiteDatabase database;
    private final List<ControlListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<SettingFilter> filters = new HashSet<>();

    public static synchronized ChildPolicy getInstance() {
        if (instance == null) {
            instance = new ChildPolicy();
        }
        return instance;
    }

    private ChildPolicy() {
        settings = new AppControlDefaults();
        database = MobileSecurityApplication.getInstance().openOrCreateDatabase("ApplicationControl.db", Context.MODE_PRIVATE, null);
        // apps has one row per package name; pending stays 1 until update writes a policy, and
        // added and last_used hold epoch milliseconds.
        database.execSQL("CREATE TABLE IF NOT EXISTS apps (name TEXT PRIMARY KEY, policy INTEGER, status INTEGER, "
            + "pending INTEGER, last_used INTEGER, added INTEGER)");
        // One row per Calendar DAY_OF_WEEK number, holding the TimeLimitSchedule as JSON from the
        // settings converter.
        database.execSQL("CREATE TABLE IF NOT EXISTS schedules (day INTEGER PRIMARY KEY, schedule TEXT)");
    }

    /**
     * Listeners are told a sync is needed while remote control is on.
     */
    private void changed() {
        // Read on every change, so with remote control off listeners still run but are told no
        // sync is needed.
        boolean syncNeeded = isSettingOn(SettingKey.REMOTE_APP_CONTROL_ENABLED);
        for (ControlListener listener : listeners) {
            listener.onChanged(syncNeeded);
        }
    }

    private void putSetting(SettingKey key, Object value) {
        // value must be non-null for getClass; an unchanged JSON text makes setValue return false
        // and skips the notification.
        if (settings.setValue(key, settings.converter.convert(value, value.getClass()))) {
            changed();
        }
    }

    private long first(String sql, long absent, String... args) {
        try (Cursor cursor = database.rawQuery(sql, args)) {
            // No row or a SQL NULL gives absent, so each caller picks its not-found value, such as
            // -1 in getPackageDate.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : absent;
        }
    }

    private ArrayList<String> names(String where, String... args) {
        ArrayList<String> names = new ArrayList<>();
        // where is joined into the query text, while the values it compares against are bound
        // through args; rows come back sorted by name.
        try (Cursor cursor = database.rawQuery("SELECT name FROM apps WHERE " + where + " ORDER BY name", args)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private Policy storedPolicy(String packageName) {
        return Policy.fromValue((int) first("SELECT policy FROM apps WHERE name = ?", Policy.BasedOnCategory.value, packageName));
    }

    private void insert(String packageName) {
        ContentValues row = new ContentValues();
        row.put("name", packageName);
        row.put("policy", (isSettingOn(SettingKey.BLOCK_NEW_APPS) ? Policy.BlockAlways : Policy.BasedOnCategory).value);
        row.put("pending", 1);
        row.put("added", System.currentTimeMillis());
        // CONFLICT_IGNORE leaves a known app's row as it is, so inserting again neither resets its
        // policy nor marks it pending; status and last_used start as NULL.
        database.insertWithOnConflict("apps", null, row, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private void update(String packageName, String column, long value) {
        ContentValues row = new ContentValues();
        row.put(column, value);
        if ("policy".equals(column)) {
            // Any explicit policy write clears pending, so getPendingPackages lists only apps
            // still on the policy insert gave them.
            row.put("pending", 0);
        }
        database.update("apps", row, "name = ?", new String[]{packageName});
    }

    public void addListener(ControlListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ControlListener listener) {
        listeners.remove(listener);
    }

    /**
     * A new app is BlockAlways while BLOCK_NEW_APPS is on, else BasedOnCategory, and pending until a policy is set.
     */
    public void addPackage(String packageName) {
        insert(packageName);
        changed();
    }

    public void removePackage(String packageName) {
        database.delete("apps", "name = ?", new String[]{packageName});
        changed();
    }

    /**
     * Adds the app if it is unknown.
     */
    public void setPolicy(String packageName, Policy policy) {
        // insert first so an unknown app gets a row; the update then overwrites the insert-time
        // policy and sets pending to 0.
        insert(packageName);
        update(packageName, "policy", policy.value);
        changed();
    }

    /**
     * Sets each listed app's policy; an app listed with none (null) gets packageType.
     */
    public void setPackagePolicies(Map<String, Policy> packageList, Policy packageType) {
        for (Map.Entry<String, Policy> entry : packageList.entrySet()) {
            insert(entry.getKey());
            // For example {a: null, b: BlockAlways} with packageType AllowAlways stores
            // AllowAlways for a and BlockAlways for b; listeners hear one changed() after the
            // whole map.
            update(entry.getKey(), "policy", (entry.getValue() == null ? packageType : entry.getValue()).value);
        }
        changed();
    }

    /**
     * An unknown or BasedOnCategory app takes its category's status (1, 0, -1) from ParentalControlSettings.
     */
    public Policy getPolicy(String packageName, String packageType) {
        Policy policy = storedPolicy(packageName);
        // Only a stored BasedOnCategory is replaced; any explicit policy ignores packageType, and
        // the category's status number goes through Policy.fromValue like a stored one.
        if (policy == Policy.BasedOnCategory) {
            policy = Policy.fromValue(ParentalControlSettings.getInstance().getCategoryStatus(packageType));
        }
        return policy;
    }

    public void setPackageStatus(String packageName, int allowedAdhoc) {
        update(packageName, "status", allowedAdhoc);
        changed();
    }

    public int getPackageStatus(String packageName) {
        // 0 for an unknown app and for a row whose status was never set.
        return (int) first("SELECT status FROM apps WHERE name = ?", 0, packageName);
    }

    public void setLastUsed(String packageName, Date lastUsed) {
        update(packageName, "last_used", lastUsed.getTime());
        changed();
    }

    /**
     * The date the app was last used, else added; null for an unknown app.
     */
    public Date getPackageDate(String packageName) {
        // COALESCE falls back to added while last_used is NULL; -1 stands for no row, and any
        // negative result gives null.
        long date = first("SELECT COALESCE(last_used, added) FROM apps WHERE name = ?", -1, packageName);
        return date < 0 ? null : new Date(date);
    }

    public int countPackages(Policy policy) {
        // Counts stored policies only, so a BasedOnCategory app that its category blocks is not in
        // the BlockAlways count.
        return (int) first("SELECT COUNT(*) FROM apps WHERE policy = ?", 0, String.valueOf(policy.value));
    }

    public int getBlockedCount() {
        return countPackages(Policy.BlockAlways);
    }

    /**
     * The number of apps under time limits.
     */
    public int getLimitCount() {
        return countPackages(Policy.AllowWithTimeLimits);
    }

    public List<String> getPackageNames() {
        return names("1");
    }

    public Set<String> getPendingPackages() {
        return new LinkedHashSet<>(names("pending = 1"));
    }

    /**
     * Blocked apps are BlockAlways; allowed ones AllowAlways or AllowWithTimeLimits.
     */
    public ArrayList<String> getPackagesList(boolean blocked) {
        // Both lists test the stored number, blocked by exact match and allowed as a range from
        // AllowAlways.value up, so a BasedOnCategory row never follows its category here.
        return blocked ? names("policy = ?", String.valueOf(Policy.BlockAlways.value))
            : names("policy >= ?", String.valueOf(Policy.AllowAlways.value));
    }

    public Set<String> getBlockedPackages() {
        return new LinkedHashSet<>(getPackagesList(true));
    }

    public Set<String> getAllowedPackages() {
        return new LinkedHashSet<>(getPackagesList(false));
    }

    public List<PackageInfo> getInstalledPackages() {
        return MobileSecurityApplication.getInstance().getPackageManager().getInstalledPackages(0);
    }

    /**
     * Adds missing installed apps; drops uninstalled ones while REMOVE_UNINSTALLED_APPLICATIONS_FROM_DATABASE is on.
     */
    public void refresh() {
        Set<String> installed = new HashSet<>();
        for (PackageInfo info : getInstalledPackages()) {
            installed.add(info.packageName);
            insert(info.packageName);
        }
        if (isSettingOn(SettingKey.REMOVE_UNINSTALLED_APPLICATIONS_FROM_DATABASE)) {
            // Read after the inserts, so only rows missing from installed are deleted; one
            // changed() covers all inserts and deletes.
            for (String name : getPackageNames()) {
                if (!installed.contains(name)) {
                    database.delete("apps", "name = ?", new String[]{name});
                }
            }
        }
        changed();
    }

    /**
     * Initialized once the database holds an app.
     */
    public boolean isInitialized() {
        return first("SELECT COUNT(*) FROM apps", 0) > 0;
    }

    /**
     * Forgets all apps and schedules.
     */
    public void clearAll() {
        database.delete("apps", null, null);
        database.delete("schedules", null, null);
        changed();
    }

    /**
     * Clears all and sets the flags and AD_HOC_TIME back as AppControlDefaults starts them.
     */
    public void reset() {
        for (SettingKey key : new SettingKey[]{SettingKey.APPLICATION_CONTROL_ENABLED, SettingKey.TIME_LIMITS_ENABLED,
            SettingKey.HAS_APP_CONTROL_CONSENT, SettingKey.REMOTE_APP_CONTROL_ENABLED}) {
            // putValue skips putSetting and notifies nobody; the one changed() comes from clearAll
            // after REMOTE_APP_CONTROL_ENABLED is false, so listeners hear that no sync is needed.
            settings.putValue(key, Boolean.FALSE, Boolean.class);
        }
        settings.putValue(SettingKey.AD_HOC_TIME, 0, Integer.class);
        clearAll();
    }

    /**
     * A day with no stored schedule gets the default: no time limits, inactive.
     */
    public TimeLimitSchedule getSchedule(int day) {
        // day is a Calendar DAY_OF_WEEK number, 1 for Sunday to 7 for Saturday, as
        // getRemainingTime and getAllowedMinutes pass it.
        try (Cursor cursor = database.rawQuery("SELECT schedule FROM schedules WHERE day = ?", new String[]{String.valueOf(day)})) {
            if (cursor.moveToFirst()) {
                return settings.converter.<TimeLimitSchedule>parse(cursor.getString(0), TimeLimitSchedule.class);
            }
        }
        try {
            // The default is built on each call and never stored; an InvalidParameterException
            // from its constructor is rethrown unchecked.
            return new TimeLimitSchedule(day);
        } catch (InvalidParameterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setSchedule(TimeLimitSchedule schedule) {
        ContentValues row = new ContentValues();
        row.put("day", schedule.day);
        row.put("schedule", settings.converter.convert(schedule, TimeLimitSchedule.class));
        database.replace("schedules", null, row);
        changed();
    }

    /**
     * Milliseconds left in the window holding the time, 0 outside; to midnight if the day has no active windows.
     */
    public int getRemainingTime(Calendar day) {
        TimeLimitSchedule schedule = getSchedule(day.get(Calendar.DAY_OF_WEEK));
        // Milliseconds since midnight in the calendar's own time zone: 14:30:15.250 gives
        // ((14*60+30)*60+15)*1000+250 = 52215250.
        int now = ((day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE)) * 60 + day.get(Calendar.SECOND)) * 1000
            + day.get(Calendar.MILLISECOND);
        if (!hasTimeLimits() || !schedule.active || schedule.timeLimits.isEmpty()) {
            // With no limits in force the rest of the day is left: at 14:30:15.250 that is
            // 86400000 - 52215250 = 34184750.
            return 86400000 - now;
        }
        for (TimeLimit limit : schedule.timeLimits) {
            // Windows are half-open, [startTime, endTime), in the same units, and the first match
            // wins: now 52215250 in [50400000, 54000000) returns 1784750.
            if (now >= limit.startTime && now < limit.endTime) {
                return limit.endTime - now;
            }
        }
        // Outside every window the time is used up, which isAllowedAt and isLimitReached report as
        // not allowed.
        return 0;
    }

    public boolean isAllowedAt(Calendar day) {
        return getRemainingTime(day) > 0;
    }

    /**
     * The day's daily limit and ad hoc time plus the AD_HOC_TIME minutes.
     */
    public int getAllowedMinutes(Calendar day) {
        TimeLimitSchedule schedule = getSchedule(day.get(Calendar.DAY_OF_WEEK));
        // Both schedule times are summed in milliseconds before the integer division: 5400000 +
        // 30000 gives 90 minutes, dropping the half minute, and AD_HOC_TIME is then added as whole
        // minutes.
        return (schedule.dailyLimit + schedule.adHocTime) / 60000 + getSettingInt(SettingKey.AD_HOC_TIME);
    }

    /**
     * Whether now is outside today's time limit windows.
     */
    public boolean isLimitReached() {
        return !isAllowedAt(Calendar.getInstance());
    }

    /**
     * While blocking is active: BlockAlways apps, and AllowWithTimeLimits ones once the limit is reached.
     */
    public boolean isPackageBlocked(String packageName) {
        Policy policy = storedPolicy(packageName);
        // && binds tighter than ||, so the limit check applies to AllowWithTimeLimits only;
        // BasedOnCategory and unknown apps are never blocked here, whatever their category status.
        return isBlockingActive() && (policy == Policy.BlockAlways || policy == Policy.AllowWithTimeLimits && isLimitReached());
    }

    /**
     * Blocking needs Application Control on and consent given.
     */
    public boolean isBlockingActive() {
        return isEnabled() && isSettingOn(SettingKey.HAS_APP_CONTROL_CONSENT);
    }

    /**
     * Available when the product includes Parental Control and no malfunction is flagged.
     */
    public boolean isAppControlAvailable(Context context) {
        return ProductFeature.PARENTAL_CONTROL.isEnabledInResources(context) && !isSettingOn(SettingKey.MALFUNCTION_STATUS);
    }

    public boolean isEnabled() {
        return isSettingOn(SettingKey.APPLICATION_CONTROL_ENABLED);
    }

    public void setEnabledFlag(boolean enabled) {
        putSetting(SettingKey.APPLICATION_CONTROL_ENABLED, enabled);
    }

    public boolean hasTimeLimits() {
        return isSettingOn(SettingKey.TIME_LIMITS_ENABLED);
    }

    public void setConsent(boolean hasConsent) {
        putSetting(SettingKey.HAS_APP_CONTROL_CONSENT, hasConsent);
    }

    /**
     * Whether the stored consent equals hasConsent.
     */
    public boolean checkConsent(boolean hasConsent) {
        return isSettingOn(SettingKey.HAS_APP_CONTROL_CONSENT) == hasConsent;
    }

    public void setRemoteControl(boolean enabled) {
        putSetting(SettingKey.REMOTE_APP_CONTROL_ENABLED, enabled);
    }

    public void setAdHocTime(int adHocMinutes) {
        putSetting(SettingKey.AD_HOC_TIME, adHocMinutes);
    }

    public boolean isSettingOn(SettingKey key) {
        return settings.getBoolean(key);
    }

    public int getSettingInt(SettingKey key) {
        return settings.getInt(key);
    }

    public int getSettingsVersion() {
        return settings.getInt(SettingKey.SETTINGS_VERSION);
    }

    public void setSettingEnabled(SettingKey key, boolean setEnabled) {
        putSetting(key, setEnabled);
    }

    public void setSettingValue(SettingKey key, int value) {
        putSetting(key, value);
    }

    public void applySettings(Map<SettingKey, Object> values) {
        for (Map.Entry<SettingKey, Object> entry : values.entrySet()) {
            // Each value is stored with its runtime class, so none may be null; the direct
            // putValue calls notify nobody, and one changed() follows the whole map.
            settings.putValue(entry.getKey(), entry.getValue(), entry.getValue().getClass());
        }
        changed();
    }

    /**
     * Adds the filter to the settings store, which tells it the store is ready; false if added before.
     */
    public boolean hasAnySetting(SettingFilter<SettingKey> filter) {
        boolean added = filters.add(filter);
        // Only a newly added filter is passed on, so one filter hears STATE_READY from here once,
        // however often it is offered.
        if (added) {
            settings.addFilter(filter);
        }
        return added;
    }

    /**
     * Whether the filter was added through hasAnySetting.
     */
    public boolean matchesFilter(SettingFilter filter) {
        return filters.contains(filter);
    }
}
