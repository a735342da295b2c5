package com.privilin.hmcp.enums;

/**
 * The direction of a cloud file transfer.
 */
public enum CloudOperation {
    DOWNLOAD,
    UPLOAD
}
