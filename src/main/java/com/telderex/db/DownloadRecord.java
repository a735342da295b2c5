/*
 * Holds one DownloadBean row in public fields and turns it into ContentValues keyed by the table's
 * column names, for inserts and updates. newCreate and path live in memory only and are never
 * written.
 */
package com.telderex.db;

import android.content.ContentValues;

/**
 * 下载记录表 实体对象
 */
public class DownloadRecord {

    public long id;//数据库id
    public String url;//下载链接
    public String eTag;//文件eTag
    public long totalLength;//文件总大小
    /**
     * Stored in the take_time column.
     */
    public int takeTimeMs;//链接耗时
    public int finished;//是否完成
    public String data1;//预留字段
    public String data2;//预留字段
    public String data3;//预留字段
    public String data4;//预留字段
    public String data5;//预留字段
    /**
     * Like path, this is not put by toContentValues, and findByUrl leaves it false.
     */
    public boolean newCreate;
    public String path;//本地文件路径（不入库）

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // An id of 0 or less is left out, so on insert the AUTOINCREMENT primary key assigns a new
        // id. A positive id is written as given, on update too.
        if (id > 0) {
            cv.put("id", id);
        }
        cv.put("url", url);
        cv.put("e_tag", eTag);
        cv.put("total_length", totalLength);
        cv.put("take_time", takeTimeMs);
        cv.put("finished", finished);
        cv.put("data1", data1);
        cv.put("data2", data2);
        cv.put("data3", data3);
        cv.put("data4", data4);
        cv.put("data5", data5);
        return cv;
    }

    /**
     * Prints newCreate but not path.
     */
    @Override
    public String toString() {
        return "DownloadBean{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", eTag='" + eTag + '\'' +
                ", totalLength=" + totalLength +
                ", takeTimeMs=" + takeTimeMs +
                ", finished=" + finished +
                ", data1='" + data1 + '\'' +
                ", date2='" + data2 + '\'' +
                ", date3='" + data3 + '\'' +
                ", date4='" + data4 + '\'' +
                ", date5='" + data5 + '\'' +
                ", isNewCreate=" + newCreate +
                '}';
    }
}
