// Stand-in for the bundled camera view's aspect ratio (see CameraView).
package com.netease.glfacedetect.video.cameraview;

public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Keeps x and y unreduced, unlike CameraView's AspectRatio.of, which divides them by their
     * greatest common divisor.
     */
    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    public boolean matches(Size size) {
        return (long) x * size.getHeight() == (long) y * size.getWidth();
    }

    public float toFloat() {
        return (float) x / y;
    }
}
