/*
 * Static shortcuts over HttpRequester, and every call ends as a POST. get sends one form field
 * whose name and value are both empty, getWithParams sends one field per map entry, and upload
 * sends a multipart form holding one file under the given key.
 */
package norrira.com.norrira.worksafety.api;

import android.content.Context;

import norrira.com.norrira.worksafety.http.HttpRequester;
import norrira.com.norrira.worksafety.http.HttpRequester.Param;
import norrira.com.norrira.worksafety.http.HttpRequester.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHelper {

    public static void get(Context context, String url, ResponseCallback<String> callback) {
        HttpRequester.request(context, url, new Param[]{new Param("", "")}, callback);
    }

    public static void getWithParams(Context context, String url, ConcurrentHashMap<String, String> params, ResponseCallback<String> callback) {
        // The map goes through HttpRequester's Map overload, which copies it into Params.
        HttpRequester.request(context, url, params, callback);
    }

    public static void upload(Context context, String url,
                              ResponseCallback<String> callback, File file, String key, Param[] params) throws IOException {
        HttpRequester.upload(context, url, callback, file, key, params);
    }
}
