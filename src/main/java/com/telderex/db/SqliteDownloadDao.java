/*
 * Stores and reads download records in the DownloadBean SQLite table through DbHelper. insert adds
 * a row built from the record's content values, update rewrites rows matched by url, and findByUrl
 * rebuilds a DownloadRecord from a matching row, so rows are looked up by url rather than by id.
 */
package com.telderex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteDownloadDao implements DownloadDao {

    public DbHelper dbHelper;
    /**
     * Projection used by findByUrl; every column it reads by name must be listed here or
     * getColumnIndexOrThrow throws.
     */
    public static String[] COLUMNS = {
            "id",
            "url",
            "e_tag",
            "total_length",
            "take_time",
            "finished",
            "data1",
            "data2",
            "data3",
            "data4",
            "data5"
    };

    public SqliteDownloadDao(DbHelper helper) {
        dbHelper = helper;
    }

    public int insert(DownloadRecord bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = db.insert("DownloadBean", null, bean.toContentValues());
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and the cast
        // keeps that -1.
        return (int) id;
    }

    // Updates by url the first record that has a database id
    public int update(DownloadRecord... beans) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (DownloadRecord bean : beans) {
            // An id of 0 marks a record that has no row yet; for update(a with id 0, b with id 5,
            // c), only b is written.
            if (bean.id == 0) {
                continue;
            }
            // Returns how many rows had b's url, so it can exceed one if urls repeat.
            return db.update("DownloadBean", bean.toContentValues(), "url = ?", new String[]{bean.url});
        }
        return 0;
    }

    public DownloadRecord findByUrl(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("DownloadBean", COLUMNS, "url = ?",
                new String[]{url},
                null, null,
                null);
        DownloadRecord bean = null;
        // When several rows share the url, each one replaces bean and the last is returned; null
        // means no row matched.
        while (cursor.moveToNext()) {
            bean = new DownloadRecord();
            bean.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            bean.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            bean.eTag = cursor.getString(cursor.getColumnIndexOrThrow("e_tag"));
            bean.totalLength = cursor.getLong(cursor.getColumnIndexOrThrow("total_length"));
            bean.takeTimeMs = cursor.getInt(cursor.getColumnIndexOrThrow("take_time"));
            bean.finished = cursor.getInt(cursor.getColumnIndexOrThrow("finished"));
            bean.data1 = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
            bean.data2 = cursor.getString(cursor.getColumnIndexOrThrow("data2"));
            bean.data3 = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
            bean.data4 = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
            bean.data5 = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
        }
        cursor.close();
        return bean;
    }

}
