/*
 * Displays pictures through the Universal Image Loader singleton, which WSAppConfig.onCreate
 * configures, with memory and disk caching on for every call.
 */
package norrira.com.norrira.worksafety.tool;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 描述:图片显示(Universal Image Loader, 在WSAppConfig中初始化)
 */
public class ImageUtils {
    /**
     * One options object shared by all calls.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void displayImage(String uri, ImageView view) {
        ImageLoader.getInstance().displayImage(uri, view, options);
    }

    public static void loadImage(String url, ImageView view) {
        // Same as displayImage, with the arguments taken in swapped order.
        displayImage(url, view);
    }
}
