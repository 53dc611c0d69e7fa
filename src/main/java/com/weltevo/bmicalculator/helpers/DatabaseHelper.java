/*
 * Opens a SQLite database whose single table is created from SQL passed in by the caller. The
 * version is fixed at 1, so onUpgrade runs only if that number is raised; it then drops tableName
 * and recreates it, discarding all stored rows.
 */
package com.weltevo.bmicalculator.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final String tableName;
    private final String createSql;

    public DatabaseHelper(Context context, String dbName, String tableName, String createSql) {
        super(context, dbName, null, 1);
        this.tableName = tableName;
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
