/*
 * Shows pictures in ImageViews from a local path or an http address, through a memory cache and a
 * disk cache. displayImage answers from the memory cache at once. On a miss it runs load on one of
 * three background threads, stores the bitmap in memory and posts it to the view on the main
 * thread. load decodes local paths directly. For http addresses it downloads once into a cache
 * file named from a CRC64 of the address, then decodes that file.
 */
package norrira.com.norrira.worksafety.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import norrira.com.norrira.worksafety.util.CacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述:图片加载(内存缓存 + 磁盘缓存), 本地路径直接解码, http地址先下载到磁盘缓存
 */
public class ImageLoader {
    private static ImageLoader instance;
    private Context context;
    /**
     * Keyed by the address as given. Its total size, measured per bitmap by
     * CacheUtils.getBitmapSize, is capped at one-eighth of the heap limit from maxMemory.
     */
    private LruCache<String, Bitmap> memoryCache;
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps the application context, so the singleton does not hold an activity.
     */
    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return CacheUtils.getBitmapSize(value);
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * When load returns null, after a failed download or an undecodable file, nothing is cached
     * and the view keeps whatever it showed.
     */
    public void displayImage(final ImageView view, final String url) {
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        // Any address not starting with "http" is treated as a file path; "https" addresses also
        // pass this test.
        if (!url.startsWith("http")) {
            return BitmapFactory.decodeFile(url);
        }
        // The same address always maps to the same file, so a picture once downloaded is decoded
        // from disk without a network request.
        File file = CacheUtils.getCacheFile(context, String.valueOf(CacheUtils.crc64(CacheUtils.toBytes(url))));
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
                conn.disconnect();
            } catch (Exception e) {
                file.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getPath());
    }
}
