/*
 * Declares the operations of Application Control: per-package policies, per-weekday
 * TimeLimitSchedule objects, integer and on/off settings keyed by SettingKey, consent, and
 * ControlListener registration. The nested Policy enum converts between policies and their integer
 * codes, and fromValue turns any unknown code into BasedOnCategory.
 */
package app.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Application Control manager interface.
 */
public interface AppControlManager {
    /**
     * Application Control policies.
     */
    public static enum Policy {
        /**
         * Each constant carries a distinct integer code from -1 to 2, and fromValue is the reverse
         * mapping.
         */
        BasedOnCategory(-1), BlockAlways(0), AllowAlways(1), AllowWithTimeLimits(2);

        /**
         * Looks the code up in valueLookup and falls back to BasedOnCategory when no constant has
         * it, so the result is never null and no exception is thrown; fromValue(2) gives
         * AllowWithTimeLimits, while fromValue(7) or fromValue(-5) gives BasedOnCategory.
         */
        public static Policy fromValue(int policy) {

            Policy returnPolicy = valueLookup.get(policy);

            if (returnPolicy == null) {
                returnPolicy = BasedOnCategory;
            }

            return returnPolicy;
        }

        final int value;

        Policy(int setValue) {
            this.value = setValue;
        }

        /**
         * Enum constants are created before this field, and the static block below then fills it
         * from values(), so the block must stay after this declaration; because the four codes are
         * distinct, each key maps to exactly one constant.
         */
        private static final SparseArray<Policy> valueLookup = new SparseArray<Policy>();
        static {
            for (Policy policy : Policy.values()) {
                valueLookup.put(policy.value, policy);
            }
        }
    }

    /**
     * Listeners implement ControlListener, whose onChanged receives a syncNeeded flag.
     */
    void addListener(ControlListener listener);

    void addPackage(String packageName);

    boolean checkConsent(boolean hasConsent);

    int countPackages(Policy policy);

    List<PackageInfo> getInstalledPackages();

    Policy getPolicy(String packageName, String packageType);

    /**
     * TimeLimitSchedule accepts only Calendar.MONDAY through Calendar.SUNDAY as its day, so those
     * constants are the meaningful values here.
     */
    TimeLimitSchedule getSchedule(int day);

    int getSettingInt(SettingKey key);

    boolean hasAnySetting(SettingFilter<SettingKey> filter);

    void clearAll();

    boolean matchesFilter(SettingFilter filter);

    boolean isSettingOn(SettingKey key);

    void applySettings(Map<SettingKey, Object> settings);

    int getSettingsVersion();

    boolean isAllowedAt(Calendar day);

    int getAllowedMinutes(Calendar day);

    int getRemainingTime(Calendar day);

    void removePackage(String packageName);

    void removeListener(ControlListener listener);

    void setAdHocTime(int adHocMinutes);

    void setConsent(boolean hasConsent);

    void setPackagePolicies(Map<String, Policy> packageList, Policy packageType);

    void setPackageStatus(String packageName, int allowedAdhoc);

    void setLastUsed(String packageName, Date lastUsed);

    void setPolicy(String packageName, Policy policy);

    void setSchedule(TimeLimitSchedule schedule);

    void setSettingEnabled(SettingKey key, boolean setEnabled);

    void setSettingValue(SettingKey key, int value);

    Set<String> getPendingPackages();

    Set<String> getBlockedPackages();

    Set<String> getAllowedPackages();

    int getPackageStatus(String packageName);

    ArrayList<String> getPackagesList(boolean blocked);

    boolean isAppControlAvailable(Context context);

    void setEnabledFlag(boolean enabled);

    boolean isInitialized();

    Date getPackageDate(String packageName);

    List<String> getPackageNames();

    void reset();

    void refresh();

    void setRemoteControl(boolean enabled);

    int getBlockedCount();

    boolean isBlockingActive();

    boolean hasTimeLimits();

    boolean isLimitReached();

    int getLimitCount();

    boolean isPackageBlocked(String packageName);

    boolean isEnabled();

}
