/*
 * Opens ParentalControlSettings.db once per singleton through the application context and lets
 * callers close it or delete its files. delete clears the singleton, so the next getInstance opens
 * a new, empty database.
 */
package core;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * The legacy parental control database, ParentalControlSettings.db.
 */
public final class ParentalDatabase {
    public static final String NAME = "ParentalControlSettings.db";
    private static ParentalDatabase instance;
    private final SQLiteDatabase database;

    private ParentalDatabase() {
        // Mode 0 is Context.MODE_PRIVATE, with no cursor factory;
        // MobileSecurityApplication.onCreate must have run first.
        database = MobileSecurityApplication.getInstance().openOrCreateDatabase(NAME, 0, null);
    }

    public static synchronized ParentalDatabase getInstance() {
        if (instance == null) {
            instance = new ParentalDatabase();
        }
        return instance;
    }

    public synchronized void close() {
        database.close();
    }

    /**
     * Deletes the database file and its journal; the helper is gone with it.
     */
    public boolean delete() {
        // Locks on the class, the same lock getInstance uses, so clearing cannot interleave with
        // lazy creation.
        synchronized (ParentalDatabase.class) {
            instance = null;
        }
        // Returns true if any of the database's files existed and were deleted.
        return SQLiteDatabase.deleteDatabase(MobileSecurityApplication.getInstance().getDatabasePath(NAME));
    }
}
