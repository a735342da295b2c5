/*
 * Declares an adapter type between ImageLoadListener2 and the image loader's ImageLoadingListener,
 * with no members of its own.
 */
package meltefen;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadingListenerImpl implements ListenerAdapter<ImageLoadListener2, ImageLoadingListener> {
}
