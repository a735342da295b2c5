/*
 * Holds one shared preview constant and no logic.
 */
package com.netease.glfacedetect.video;

public class GLConstant {

	//视频帧率
	public static final int PREVIEW_FPS = 6;
}
