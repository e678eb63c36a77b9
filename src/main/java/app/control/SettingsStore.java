/*
 * Maps keys to JSON strings in a one-table SQLite database, using the key's getValue number as the
 * row ID and Gson both ways. getStored returns the stored text or else the converted default,
 * getValue parses it, and setValue writes only when the new text differs from it. Writes may be
 * grouped between beginTransaction and commitTransaction or rollbackTransaction.
 */
package app.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import core.ValuedKey;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Settings persisted in the SQLite database named by the store ID: one row per key, holding the
 * value as JSON text. A key with no stored value reads as its default.
 */
public class SettingsStore<K extends ValuedKey> {
    /**
     * The open and ready state told to filters.
     */
    public static final int STATE_READY = 1;

    /**
     * Turns values into their stored form.
     */
    public static final class Converter {
        private final Gson gson = new Gson();

        public final String convert(Object value, Type type) {
            return gson.toJson(value, type);
        }

        final <T> T parse(String stored, Type type) {
            return gson.fromJson(stored, type);
        }
    }

    /**
     * Public so callers such as ChildPolicy build stored forms with the same Gson setup.
     */
    public final Converter converter = new Converter();
    private final SQLiteDatabase database;
    private final Map<K, Object> defaults;

    protected SettingsStore(Context context, String storeId, Map<K, Object> defaults) {
        this.defaults = defaults;
        database = context.openOrCreateDatabase(storeId, Context.MODE_PRIVATE, null);
        // key holds ValuedKey.getValue, so the keys of one store must give distinct numbers.
        database.execSQL("CREATE TABLE IF NOT EXISTS settings (key INTEGER PRIMARY KEY, value TEXT)");
    }

    /**
     * Stores the default of each key that has no stored value yet, so later changes of the
     * defaults keep what was there.
     */
    protected final void registerKeys(K[] keys) {
        for (K key : keys) {
            Object value = defaults.get(key);
            if (value != null) {
                ContentValues row = new ContentValues();
                row.put("key", key.getValue());
                row.put("value", converter.convert(value, value.getClass()));
                database.insertWithOnConflict("settings", null, row, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    private String getStored(K key) {
        try (Cursor cursor = database.rawQuery("SELECT value FROM settings WHERE key = ?", new String[]{String.valueOf(key.getValue())})) {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        // An absent row falls back to the default converted as registerKeys would store it, so
        // setValue treats writing the default as no change.
        Object value = defaults.get(key);
        return value == null ? null : converter.convert(value, value.getClass());
    }

    public synchronized <T> T getValue(K key, Class<T> type) {
        String stored = getStored(key);
        // null only when there is neither row nor default, or the stored JSON is null.
        return stored == null ? null : converter.<T>parse(stored, type);
    }

    /**
     * Stores a value already in its stored form; returns whether it changed.
     */
    public synchronized boolean setValue(K key, Object value) {
        // value must be the converter's String, or the cast fails. For example putValue(key, true,
        // Boolean.class) arrives as "true", so over a stored or default true this returns false
        // and writes nothing.
        String stored = (String) value;
        if (stored.equals(getStored(key))) {
            return false;
        }
        ContentValues row = new ContentValues();
        row.put("key", key.getValue());
        row.put("value", stored);
        database.replace("settings", null, row);
        return true;
    }

    public final void putValue(K key, Object value, Class<?> type) {
        // The changed flag from setValue is dropped here, so putValue callers cannot tell whether
        // anything was written.
        setValue(key, converter.convert(value, type));
    }

    public final int getInt(K key) {
        Integer value = getValue(key, Integer.class);
        return value == null ? 0 : value;
    }

    public final Boolean getBoolean(K key) {
        // Anything but a stored or default true, including null, reads false.
        return Boolean.TRUE.equals(getValue(key, Boolean.class));
    }

    public final String getString(K key) {
        return getValue(key, String.class);
    }

    public final void putString(K key, String value) {
        putValue(key, value, String.class);
    }

    public final void beginTransaction() {
        // The begin and its commit or rollback must run on the same thread, since the transaction
        // belongs to that thread's use of the database.
        database.beginTransaction();
    }

    public final void commitTransaction() {
        database.setTransactionSuccessful();
        // setTransactionSuccessful before endTransaction makes the end commit; rollbackTransaction
        // ends without it, discarding the writes.
        database.endTransaction();
    }

    public final void rollbackTransaction() {
        database.endTransaction();
    }

    /**
     * The store is open once constructed, so the filter is told STATE_READY at once.
     */
    public final void addFilter(SettingFilter<K> filter) {
        filter.onStateChanged(STATE_READY);
    }
}
