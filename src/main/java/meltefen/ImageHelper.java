/*
 * Chooses how to put a face or picture into an ImageView. An absolute http(s) path is always
 * loaded from the network. Otherwise the type decides between a bundled drawable and a URL built
 * from the application base URL.
 */
package meltefen;

import android.content.Context;
import android.widget.ImageView;

import com.netease.ccrecordlivesdk.R;

public class ImageHelper extends ImageLoaderUtils {

    public static void showFaceOrImage(Context context, ImageView imageView, String imagePath, int type) {
        String APPLICATION_ROOT_URL = UrlPaths.baseUrl;

        if (StringUtil.isNotEmptyOrNull(imagePath) && (imagePath.startsWith("http://") || imagePath.startsWith("https://"))) {
            loadImageWithFallback(imageView, APPLICATION_ROOT_URL, imagePath, null, true);
            return;
        }

        switch (type) {
            case 0:
            case 1:
                int imageResId = -1;
                // Only all-digit paths are looked up, so "12" becomes the drawable field face_12,
                // read by reflection.
                if (StringUtil.isNotEmptyOrNull(imagePath) && StringUtil.isAllDigits(imagePath)) {
                    String resName = StringUtils2.concat("face_", imagePath);
                    try {
                        // A missing field or a failed parse throws, and the exception is
                        // swallowed. imageResId then stays -1, so the default face drawable is
                        // shown.
                        imageResId = Integer.parseInt(R.drawable.class.getDeclaredField(resName).get(R.drawable.class).toString());
                    } catch (Exception ignored) {
                    }
                }

                imageView.setImageResource(imageResId != -1 ? imageResId : R.drawable.ccrlsdk_face_0);
                break;
            case 2:
                // Type 2 prefixes a relative path with the base URL. Types other than 0, 1 and 2
                // leave the view unchanged.
                loadImageWithFallback(imageView, APPLICATION_ROOT_URL, imagePath, null, true);
                break;
        }
    }

    public static void showImage(String path, ImageView imageView) {
        ImageLoaderUtils.displayImage(path, imageView);
    }

    /**
     * An empty path or null view does nothing. Otherwise defaultIcon picks the default icon or a
     * transparent drawable, used as both the loading and the error image.
     */
    public static void loadImageWithFallback(ImageView imageView, String rootPath, String imagePath, ImageLoadListener2 listener, boolean defaultIcon) {
        if (StringUtil.isNotEmptyOrNull(imagePath)) {
            String imageUrl = (imagePath.startsWith("http://") || imagePath.startsWith("https://")) ? imagePath : StringUtils2.concat(rootPath, imagePath);
            if (imageView != null) {
                int defImg;
                if (defaultIcon) {
                    defImg = R.drawable.ccrlsdk_default_icon;
                } else {
                    defImg = R.drawable.transparent;
                }

                ImageLoaderOptions.displayImage2(imageUrl, imageView, defImg, defImg, 0, listener);
            }
        }
    }
}
