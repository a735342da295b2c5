package com.netease.cc.voice;

/**
 * What the voice engine's control and data calls return; an empty one when the engine library
 * is not there.
 */
public class JNIRetObject {
}
