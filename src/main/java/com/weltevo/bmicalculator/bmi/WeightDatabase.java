/*
 * Stores dated weight entries in one SQLite table reached through DatabaseHelper. The constructor
 * only builds the CREATE TABLE statement and the helper, so open() must succeed before any query.
 * open() tries a writable database, falls back to a readable one and records the result in isOpen.
 * The list queries sort newest first by the date text and then by _id, and pages use LIMIT offset,
 * count.
 */
package com.weltevo.bmicalculator.bmi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.weltevo.bmicalculator.helpers.DatabaseHelper;

public class WeightDatabase {

    private String dbName = "db_weight";
    private String tableName = "tb_weight";
    private Context context;
    private SQLiteDatabase database;
    private String createTableSql;
    private DatabaseHelper helper;

    public boolean isOpen = false;

    private String dateColumn = "date_";
    private String weightColumn = "weight_";

    //constructor
    public WeightDatabase(Context ctx) {
        this.context = ctx;

        // The column order (_id, date, weight) is what lets getLatestWeight read the weight at
        // index 2.
        createTableSql = "CREATE TABLE " + tableName + "(_id integer primary key autoincrement not null, " + dateColumn + " text not null, " + weightColumn + " real not null)";

        helper = new DatabaseHelper(this.context, dbName, tableName, createTableSql);

    }


    // custom functions

    public float getLatestWeight() {
        // Sorting by _id as well makes the later insert win when two entries share a date. An
        // empty table returns 0.
        String sql = "SELECT * FROM " + tableName + " ORDER BY " + dateColumn + " DESC, _id DESC LIMIT 0, 1";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        float latest = 0f;
        if (cursor.getCount() > 0) {
            latest = cursor.getFloat(2); // column 0 is "_id", column 1 the date, column 2 the weight
        }
        cursor.close();
        return latest;
    }

    /**
     * The caller owns the returned cursor; for example, offset 30 with pageSize 30 returns rows 31
     * to 60 in that order.
     */
    public Cursor queryPage(int offset, int pageSize) {
        String sql = "SELECT * FROM " + tableName + " ORDER BY " + dateColumn + " DESC, _id DESC LIMIT " + offset + ", " + pageSize;
        return database.rawQuery(sql, null);
    }

    public boolean deleteById(int id) {
        // True only when at least one row with that _id was removed.
        return database.delete(tableName, "_id" + "=" + id, null) > 0;
    }

    public boolean insertWeight(String date, float weight) {

        try {
            if (isOpen) {
                ContentValues content = new ContentValues();
                content.put(dateColumn, date);
                content.put(weightColumn, weight);
                // SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive
                // id counts as success.
                return (database.insert(tableName, null, content) > 0);
            }
        } catch (SQLException e) {
            return false;
        }
        return false;
    }

    public float getMinWeight() {
        // An aggregate over the whole table, so the query yields exactly one row and no count
        // check is needed before reading it.
        Cursor cursor = database.query(tableName, new String[] {"min(" + weightColumn + ")"}, null, null, null, null, null);
        cursor.moveToFirst();
        float min = cursor.getFloat(0); // no need for count ()
        cursor.close();
        return min;
    }

    public float getMaxWeight() {
        Cursor cursor = database.query(tableName, new String[] {"max(" + weightColumn + ")"}, null, null, null, null, null);
        cursor.moveToFirst();
        float max = cursor.getFloat(0); // no need for count ()
        cursor.close();
        return max;
    }

    public int getCount() {
        // Counts rows by fetching every _id and reading the cursor's row count.
        String sql = "SELECT _id FROM " + tableName;
        Cursor c = database.rawQuery(sql, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * isOpen is true when either attempt returns a database, and false only when both throw.
     */
    public void open() {
        try {
            database = helper.getWritableDatabase();
            isOpen = true;
        } catch (SQLException e) {

            try {
                database = helper.getReadableDatabase();
                isOpen = true;
            } catch (SQLException e1) {
                isOpen = false;
            }

        }
    }


    /**
     * isOpen is only cleared when close succeeds, so a failed close leaves it set.
     */
    public void close() {
        if (database != null) {
            if (isOpen) {
                try {
                    database.close();
                    isOpen = false;
                } catch (SQLException e) {
                }
            }
        }
    }


}
