/*
 * Immutable pair of file path and MIME type with value-based equality, so FileUploadManager treats
 * requests for the same file and type as one cache key.
 */
package com.netease.glfacedetect.upload;

public class UploadInfo {

    private String filePath;
    private String mimeType;

    public UploadInfo(String filePath, String mimeType) {
        this.filePath = filePath;
        this.mimeType = mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UploadInfo)) {
            return false;
        }
        UploadInfo uploadInfo = (UploadInfo) obj;
        // A null field equals only a null field, so two instances with null paths and the same
        // type are equal and hash alike.
        if (getFilePath() != null ? !getFilePath().equals(uploadInfo.getFilePath()) : uploadInfo.getFilePath() != null) {
            return false;
        }
        if (getMimeType() != null ? !getMimeType().equals(uploadInfo.getMimeType()) : uploadInfo.getMimeType() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = getFilePath() != null ? getFilePath().hashCode() : 0;
        result = 31 * result + (getMimeType() != null ? getMimeType().hashCode() : 0);
        return result;
    }
}
