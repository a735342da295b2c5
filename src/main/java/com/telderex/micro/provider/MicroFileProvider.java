package com.telderex.micro.provider;

import android.support.v4.content.FileProvider;

/**
 * Declared as a separate subclass so it has its own class name for a manifest provider entry.
 */
public class MicroFileProvider extends FileProvider {
}
