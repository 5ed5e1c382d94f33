/*
 * Reads and writes strings in a named private preferences file, such as the "server" entry that
 * HeaderInterceptor reads.
 */
package norrira.com.norrira.worksafety.seadrainter.storage;

import android.content.Context;

/**
 * 描述:SharedPreferences 读写
 */
public class PrefsUtils {

    /**
     * 描述:未保存过时返回 ""
     */
    public static String getString(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        // commit writes synchronously, so the value is stored before this returns.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
