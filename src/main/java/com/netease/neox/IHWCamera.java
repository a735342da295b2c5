/*
 * Camera contract shared by the preview classes, with facing constants that HWCamera maps Camera2
 * lens values onto.
 */
package com.netease.neox;

public interface IHWCamera {
    /**
     * Facing codes returned by getFacing. HWCamera passes any other lens value through unchanged.
     */
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int FACING_EXTERNAL = 2;

    public int getIndex();
    public boolean isPreviewReady();

    public int getFacing();
    public boolean bindTexture(int textureId);
    public int[] getSupportedPreviewSizes();
    public boolean setPreviewSize(int width, int height);
    public int[] getPreviewSize();
    public boolean startPreview();
    public void onResume();
    public void onStop();
    public void updateTexture();
    public void stopPreview();
    public byte[] lockBuffer();
    public void unlockBuffer();
    public void close();
    public int getRotation();
}
