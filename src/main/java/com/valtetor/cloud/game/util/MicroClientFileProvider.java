/*
 * Subclasses the AndroidX FileProvider unchanged, so it can be declared under its own class name.
 */
package com.valtetor.cloud.game.util;

import androidx.core.content.FileProvider;

public class MicroClientFileProvider extends FileProvider {

}
