/*
 * Application entry that keeps itself as a static instance and sets up Universal Image Loader with
 * its default configuration at start. The camera SDK is set up only later, when initialize is
 * called on that instance.
 */
package norrira.com.norrira.worksafety.global;

import android.app.Application;

import com.hikvision.sdk.VMSNetSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 描述:应用入口，初始化图片加载和海康 SDK
 */
public class WSAppConfig extends Application {
    private static WSAppConfig instance;

    /**
     * Returns null until onCreate has run.
     */
    public static WSAppConfig getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 描述:打开摄像头列表前初始化海康 SDK
     */
    public void initialize() {
        VMSNetSDK.getInstance().init(this);
    }
}
