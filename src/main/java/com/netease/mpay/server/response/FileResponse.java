/*
 * Carries a named file's content as a byte array, with both set by the constructor.
 */
package com.netease.mpay.server.response;

public class FileResponse extends BaseResponse {
    public String fileName;
    public byte[] data;

    public FileResponse(String name, byte[] data) {
        this.fileName = name;
        this.data = data;
    }
}
