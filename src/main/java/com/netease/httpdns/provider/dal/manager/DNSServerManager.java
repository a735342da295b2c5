/*
 * Reads and writes the persisted server lists through the helper published by
 * DNSCacheOpenHelper.init, with one row per network type. Every method is synchronized on the
 * single instance, and each one does nothing or returns null when no helper has been published.
 * Failures are logged rather than thrown, so a caller cannot tell an error from a missing row.
 */
package com.netease.httpdns.provider.dal.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.provider.dal.DNSCacheOpenHelper;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.util.S;

/**
 * Stores the server lists so a later start (or another process) can use them without asking.
 */
public class DNSServerManager {
    private static final DNSServerManager INSTANCE = new DNSServerManager();

    public static DNSServerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null until DNSCacheOpenHelper.init has run; getWritableDatabase may create or upgrade the
     * database file on first use.
     */
    private SQLiteDatabase db() {
        DNSCacheOpenHelper helper = DNSCacheOpenHelper.getInstance();
        return helper == null ? null : helper.getWritableDatabase();
    }

    public synchronized void clearTable() {
        try {
            SQLiteDatabase db = db();
            if (db != null) {
                db.delete(DNSCacheOpenHelper.TABLE_SERVER, null, null);
            }
        } catch (Exception e) {
            S.LOG.e("[DNSServerManager]clearTable error", e);
        }
    }

    public synchronized void createOrUpdate(DNSServer dnsServer) {
        try {
            SQLiteDatabase db = db();
            if (db == null || dnsServer == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(DNSCacheOpenHelper.COLUMN_NETWORK_TYPE, dnsServer.getNetworkType());
            values.put(DNSCacheOpenHelper.COLUMN_RESPONSE, dnsServer.getResponse());
            // The stack type is stored by enum name, and query turns it back with valueOf. An
            // unknown name makes that query log an error and return null, and a null stack type
            // throws here, so the row is not written.
            values.put(DNSCacheOpenHelper.COLUMN_IP_STACK_TYPE, dnsServer.getIpStackType().name());
            // CONFLICT_REPLACE on the primary key makes this an upsert: saving WIFI twice leaves
            // one WIFI row holding the newer response.
            db.insertWithOnConflict(DNSCacheOpenHelper.TABLE_SERVER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            S.LOG.e("[DNSServerManager]createOrUpdate error", e);
        }
    }

    public synchronized DNSServer query(String networkType) {
        SQLiteDatabase db = db();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DNSCacheOpenHelper.TABLE_SERVER,
                    new String[]{DNSCacheOpenHelper.COLUMN_RESPONSE, DNSCacheOpenHelper.COLUMN_IP_STACK_TYPE},
                    DNSCacheOpenHelper.COLUMN_NETWORK_TYPE + " = ?", new String[]{networkType}, null, null, null);
            // Only the first row is read; the network type is the primary key, so there is at most
            // one.
            if (cursor.moveToFirst()) {
                return new DNSServer(networkType, cursor.getString(0), IpStackType.valueOf(cursor.getString(1)));
            }
        } catch (Exception e) {
            S.LOG.e("[DNSServerManager]query error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
