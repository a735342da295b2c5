/*
 * Opens and creates the local SQLite file that holds download records and logs each creation and
 * open. On first creation it builds the DownloadBean table; SqliteDownloadDao and DownloadRecord
 * read and write its columns by name, so column names must stay in step across the three.
 */
package com.telderex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralmevex.common.utils.LogUtil;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * The database file is named "yike.db" at schema version 2 with the default cursor factory.
     * The file is opened or created only on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public DbHelper(Context context) {
        super(context, "yike.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        LogUtil.d("YiKeDbHelper", "onCreate");
        sqLiteDatabase.execSQL("CREATE TABLE DownloadBean " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "url TEXT," +
                "e_tag TEXT," +
                "total_length INTEGER NOT NULL," +
                "take_time INTEGER NOT NULL," +
                "finished INTEGER NOT NULL," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT)");
        sqLiteDatabase.execSQL("CREATE INDEX D_TABLE_INDEX ON DownloadBean(id)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d("YiKeDbHelper", "onOpen");
    }

    /**
     * Called when an existing file has a version below 2; the DownloadBean table and its rows are
     * left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
