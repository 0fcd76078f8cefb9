/*
 * Records battery readings in an app-private SQLite database, one row per reading of percentage,
 * temperature and voltage, keyed by the local time it was stored. Every operation goes through
 * openDatabase, which opens the connection once, creates the table on first use and caches the
 * connection for later calls.
 */
package com.melmemex.batterypercentage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BatteryDatabase {
    private Context context;
    private SQLiteDatabase database = null;

    BatteryDatabase(Context context) {
        this.context = context;
    }

    private SQLiteDatabase openDatabase() {
        // The field is set before tableExists runs, since tableExists calls back into openDatabase
        // and would otherwise recurse endlessly.
        if (database == null) {
            database = context.openOrCreateDatabase("db_battery_percentage", Context.MODE_PRIVATE, null);

            if (!tableExists())
                database.execSQL("CREATE TABLE " +
                        "battery_percentage (" +
                        "time DATETIME NOT NULL DEFAULT (datetime('now', 'localtime')) PRIMARY KEY, " +
                        "percentage INTEGER NOT NULL, " +
                        "temperature INTEGER NOT NULL, " +
                        "voltage INTEGER NOT NULL" +
                        ");");
        }

        return database;
    }

    private boolean tableExists() {
        // Searches SQLite's schema table for this table name; zero matching rows means the table
        // still needs creating.
        Cursor cursor = openDatabase().query(
                /* String table: */ "sqlite_master",
                /* String[] columns: */ new String[]{"name"},
                /* String selection: */ "type='table' and name = ?",
                /* String[] selectionArgs: */ new String[]{"battery_percentage"},
                /* String groupBy: */ null,
                /* String having: */ null,
                /* String orderBy: */ null,
                /* String limit: */ null);

        boolean tableExists = (cursor.getCount() != 0);
        cursor.close();
        return tableExists;
    }

    void close() {
        if (database != null) {
            database.close();
        }
    }

    void insertRecord(int percentage, int temperature, int voltage) {
        SQLiteDatabase db = openDatabase();
        ContentValues values = new ContentValues();
        values.put("percentage", percentage);
        values.put("temperature", temperature);
        values.put("voltage", voltage);
        // Time takes its local-time default; because time is the primary key, a second insert
        // within the same second fails and insert returns -1.
        db.insert("battery_percentage", null, values);
    }

    // Keeps only the newest 10000 rows.
    void trimRecords() {
        // In SQLite LIMIT -1 means no limit, so with 10005 rows the subquery skips the 10000
        // highest ROWIDs and the 5 lowest are deleted.
        openDatabase().execSQL(
                "DELETE FROM battery_percentage WHERE ROWID IN (SELECT ROWID FROM battery_percentage " +
                        "ORDER BY ROWID DESC LIMIT -1 OFFSET 10000);"
        );
    }

    Cursor loadRecords() {
        return openDatabase().rawQuery("SELECT * FROM battery_percentage", new String[0]);
    }
}
