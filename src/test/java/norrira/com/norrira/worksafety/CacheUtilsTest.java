/*
 * Checks three CacheUtils helpers in a Robolectric environment. toBytes must match Java's UTF-16LE
 * encoding. crc64 must give -1 for no input, the same key for the same input, and a distinct key
 * for each of 85536 different strings. getBitmapSize and getCacheFile must give the byte count of
 * a bitmap and the cache location, which changes once external storage is mounted.
 */
package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import norrira.com.norrira.worksafety.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    @Test
    public void toBytesIsUtf16LowByteFirst() {
        // Covers one-byte, Latin-accented and CJK characters plus a surrogate pair, so every
        // UTF-16 unit is checked with its low byte first; for example 'a' must become 0x61, 0x00.
        String s = "a/é中\uD83D\uDE00";
        assertArrayEquals(s.getBytes(StandardCharsets.UTF_16LE), CacheUtils.toBytes(s));
    }

    @Test
    public void crc64KeysAreDistinct() {
        // Empty input gives -1, which has all 64 bits set.
        assertEquals(-1L, CacheUtils.crc64(new byte[0]));
        assertEquals(CacheUtils.crc64(CacheUtils.toBytes("http://x/a.png")), CacheUtils.crc64(CacheUtils.toBytes("http://x/a.png")));
        Set<Long> keys = new HashSet<>();
        for (int c = 0; c < 65536; c++) {
            keys.add(CacheUtils.crc64(CacheUtils.toBytes(String.valueOf((char) c))));
        }
        for (int i = 0; i < 20000; i++) {
            keys.add(CacheUtils.crc64(CacheUtils.toBytes("http://127.0.0.1:8181/worksafety/files/u" + i + ".png")));
        }
        // The set reaches 65536 + 20000 entries only if no two inputs share a key.
        assertEquals(65536 + 20000, keys.size());
    }

    @Test
    public void bitmapSizeAndCacheFileLocation() {
        // RGB_565 stores 2 bytes per pixel, so 10 × 7 pixels give 140 bytes.
        assertEquals(10 * 2 * 7, CacheUtils.getBitmapSize(Bitmap.createBitmap(10, 7, Bitmap.Config.RGB_565)));
        Application app = RuntimeEnvironment.getApplication();
        // Before the storage state is set to mounted, the file lies in the internal cache dir.
        assertEquals(new File(app.getCacheDir(), "123"), CacheUtils.getCacheFile(app, "123"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache/123"),
                CacheUtils.getCacheFile(app, "123"));
    }
}
