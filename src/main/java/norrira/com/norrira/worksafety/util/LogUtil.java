/*
 * Writes debug-level log lines, all under the single tag "worksafety".
 */
package norrira.com.norrira.worksafety.util;

import android.util.Log;

/**
 * 描述:日志
 */
public class LogUtil {
    private static final String TAG = "worksafety";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
