/*
 * SQLite key-value store in the database named "test" at version 2. Its single options table is
 * seeded on creation with "ad_per_download" = "2" and "current_downloads" = "0". getOption reads a
 * value by key and setOption overwrites one. setOption only updates, so a key must already exist
 * as a row for a write to have any effect.
 */
package com.fast.vid.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OptionsDatabase extends SQLiteOpenHelper {


    public OptionsDatabase(Context applicationContext) {
        // onUpgrade does nothing, so an existing database created at an earlier version keeps its
        // schema and rows when opened at version 2.
        super(applicationContext, "test", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase dbr) {

        // option_key is UNIQUE, so each key occupies at most one row.
        dbr.execSQL("CREATE TABLE `options` (\n" +
                "\t`option_key`\tTEXT UNIQUE ,\n" +
                "\t`option_value`\tTEXT\n" +
                ");");

        dbr.execSQL("INSERT INTO `options` (`option_key`, `option_value`) " +
                "VALUES ('ad_per_download','2')");

        dbr.execSQL("INSERT INTO `options` (`option_key`, `option_value`) " +
                "VALUES ('current_downloads', '0'); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase dbr, int oldVersion, int newVersion) {


    }

    public String getOption(String optionKey) {
        SQLiteDatabase db = this.getReadableDatabase();
        String q = "SELECT * from  options where option_key=? LIMIT 1;";
        Cursor cursor = db.rawQuery(q, new String[]{optionKey});

        // move to the first row
        cursor.moveToFirst();

        // A key with no row yields an empty string rather than null.
        String option_value = "";
        // check if we got results
        if (cursor.isAfterLast() == false) {
            option_value = cursor.getString(cursor.getColumnIndex("option_value"));

        }
        cursor.close();
        // The database is closed after every read, so each call reopens it.
        db.close();
        return option_value;
    }

    public boolean setOption(String optionKey, String optionValue) {


        SQLiteDatabase db = this.getWritableDatabase();
        // An UPDATE on an absent key changes zero rows and still returns true; true means only
        // that no SQL exception was thrown.
        String sql = " UPDATE `options` SET `option_value` = ? " +
                "WHERE `option_key` = ?;";
        try {
            db.execSQL(sql, new Object[]{optionValue, optionKey});
        } catch (Exception err) {

            return false;
        }
        return true;
    }


}
