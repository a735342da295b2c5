/*
 * An empty interface with no methods, implemented by SqliteDownloadDao.
 */
package com.telderex.db;

public interface DownloadDao {

}
