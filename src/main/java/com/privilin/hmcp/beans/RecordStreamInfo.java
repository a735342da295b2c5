/*
 * Holds the file path of a recorded stream, printed by toString.
 */
package com.privilin.hmcp.beans;

public class RecordStreamInfo {

    public String filePath;

    public RecordStreamInfo(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "RecordStreamInfo:" + filePath;
    }

}
