/*
 * Exposes the library FileProvider under this package's own class name and adds no behavior.
 */
package com.telderex.micro.provider;

import androidx.core.content.FileProvider;

public class MicroFileProvider extends FileProvider {
}
