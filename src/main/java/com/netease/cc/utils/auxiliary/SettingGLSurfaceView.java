/*
 * A GLSurfaceView subclass whose only constructor passes a null Context to the superclass.
 */
package com.netease.cc.utils.auxiliary;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class SettingGLSurfaceView extends GLSurfaceView
{
	protected SettingGLSurfaceView()
	{
		super((Context) null);
	}
}
