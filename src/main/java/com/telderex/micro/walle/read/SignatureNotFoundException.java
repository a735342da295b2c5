package com.telderex.micro.walle.read;

/**
 * The APK has no APK Signing Block (v1-only or not a zip).
 */
final class SignatureNotFoundException extends Exception {
    SignatureNotFoundException(String message) {
        super(message);
    }
}
