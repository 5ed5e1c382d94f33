package norrira.com.norrira.worksafety.tool;

import android.content.Context;
import android.text.TextUtils;

import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.seadrainter.storage.PrefsUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Added to every request by HttpRequester: sends the login token (header "token") and, when the
 * preference "server" is set (e.g. http://127.0.0.1:8181), sends requests for the built-in server
 * address there instead.
 */
public class HeaderInterceptor implements Interceptor {
    private static final String SERVER = "http://203.0.113.10:8181";
    private Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (AppGlobal.token != null) {
            builder.header("token", AppGlobal.token);
        }
        String server = PrefsUtils.getString(context, AppGlobal.prefsName, "server");
        String url = request.url().toString();
        if (!TextUtils.isEmpty(server) && url.startsWith(SERVER)) {
            builder.url(server + url.substring(SERVER.length()));
        }
        return chain.proceed(builder.build());
    }
}
