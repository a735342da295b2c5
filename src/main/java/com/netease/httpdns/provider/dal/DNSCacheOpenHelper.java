/*
 * Opens the SQLite database that holds one server-list row per network type, and publishes a
 * process-wide instance for the data managers. A caller constructs the helper and then calls init,
 * after which getInstance returns it; before that getInstance gives null. The table is keyed on
 * the network type, so a second write for the same type replaces the row.
 */
package com.netease.httpdns.provider.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the server lists, one row per network type.
 */
public class DNSCacheOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "httpdns_cache.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_SERVER = "dns_server";
    public static final String COLUMN_NETWORK_TYPE = "network_type";
    public static final String COLUMN_RESPONSE = "response";
    public static final String COLUMN_IP_STACK_TYPE = "ip_stack_type";

    private static volatile DNSCacheOpenHelper instance;

    public DNSCacheOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Makes this helper the one the data managers use.
     */
    public void init() {
        instance = this;
    }

    public static DNSCacheOpenHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SERVER + " (" + COLUMN_NETWORK_TYPE + " TEXT PRIMARY KEY, "
                + COLUMN_RESPONSE + " TEXT, " + COLUMN_IP_STACK_TYPE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored lists and recreates an empty table; rows are not
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVER);
        onCreate(db);
    }
}
