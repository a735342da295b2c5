/*
 * Holds a mutable width and height pair, set from the constructor arguments.
 */
package app.diagnostics;

public class ImageSize {

    public int width;
    public int height;

    public ImageSize(int deviceWidth, int deviceHeight) {
        height = deviceHeight;
        width = deviceWidth;
    }
}
