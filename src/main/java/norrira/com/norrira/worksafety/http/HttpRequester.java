package norrira.com.norrira.worksafety.http;

import a.aa;
import a.ab;
import a.ac;
import a.e;
import a.f;
import a.q;
import a.s;
import a.v;
import a.w;
import a.x;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.http.ResultBean;
import norrira.com.norrira.worksafety.tool.HeaderInterceptor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 描述:Http请求助手
 */
public class HttpRequester {
    private static volatile HttpRequester instance;
    private x client;
    private ClientConfig configHolder = new ClientConfig();
    private Handler mainHandler;
    private FileParser handlerHolder = new FileParser();
    private Gson gson;
    private JsonHelper headerHolder = new JsonHelper();
    private HeaderHolder parserHolder = new HeaderHolder();
    private RequestSender sender = new RequestSender();
    private String baseUrl = "";
    private  String responseBody ;

    private ResponseCallback pendingCallback; //等待重登陆的回调
    private aa pendingRequest;

    private final ResponseCallback<String> emptyCallback = new ResponseCallback<String>() {

        @Override
        public void onFailure(aa request, Exception e) {
        }

        @Override
        public void onSuccess(String result) {
        }
    };

    public class ClientConfig {

    }

    public class FileParser {

    }

    public class JsonHelper {

    }

    public class HeaderHolder {

    }

    private HttpRequester() {
        x.a_2 builder = new x().y();
        builder.a(10, TimeUnit.SECONDS).c(30, TimeUnit.SECONDS).b(30, TimeUnit.SECONDS);
        client = builder.a();
        mainHandler = new Handler(Looper.getMainLooper());
        gson = new Gson();
    }

    /**
     * Created lazily. The second null check inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    public static HttpRequester getInstance() {
        if (instance == null) {
            synchronized (HttpRequester.class) {
                if (instance == null) {
                    instance = new HttpRequester();
                }
            }
        }
        return instance;
    }

    public RequestSender getSender() {
        return sender;
    }

    public static void request(Context context, String url, Param[] params, ResponseCallback callback) {

        getInstance().getSender().send(context, url, params, callback, null);
    }

    public static void request(Context context, String url, Map<String, String> params, ResponseCallback callback) {
        getInstance().getSender().send(context, url, params, callback, null);
    }

    public class RequestSender {
        private final v jsonType = v.a("application/octet-stream" + ";charset=utf-8");
        private final v textType = v.a("text/plain" + ";charset=utf-8");

        public void send(Context context, String url, Map<String, String> params, ResponseCallback callback, Object body) {
            send(context, url, mapToParams(params), callback, body);
        }

        public void send(Context context, String url, Param[] params, ResponseCallback callback, Object body) {
            aa request = buildRequest(context, url, params, body);
            enqueue(context, callback, request);
        }
    }

    public static class Param {
        String name;
        String value;

        public Param() {
        } //空参数构造

        public Param(String key, String value) {
            this.name = key;
            this.value = value;
        }

    }

    public abstract static class ResponseCallback<T> {

        Type responseType;

        public void onStart(aa request) {
        }// 开始
        public void onFinish() {} // 完成
        public abstract void onSuccess(T result);
        public abstract void onFailure(aa request, final Exception e);

        /**
         * The type is read from the immediate superclass only. A raw subclass throws, while new
         * ErrorToastCallback(ctx) resolves to String because of its extends clause.
         */
        static Type resolveType(Class<?> subClass) {
            Type superType = subClass.getGenericSuperclass();

            if (superType instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }

            return $Gson$Types.canonicalize(((ParameterizedType) superType).getActualTypeArguments()[0]);
        }

        public ResponseCallback() {
            this.responseType = resolveType(getClass());
        }
    }

    /**
     * Looks up the type from the file name's extension and falls back to application/octet-stream
     * when none is known.
     */
    private String guessMimeType(String path) {
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        String contentTypeFor = filenameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    private Param[] nonNullParams(Param[] params) {
        if (params == null) {
            params = new Param[]{};
        }
        return params;
    }

    /**
     * Replaces the shared client on every call, with a HeaderInterceptor bound to this context.
     * The timeouts repeat the constructor's 10/30/30 seconds. onStart runs on the calling thread
     * before the request is queued. A null callback is replaced by emptyCallback.
     */
    private void enqueue(Context context, ResponseCallback callback, aa request) {
        x.a_2 builder = new x().y();
        builder.a(10, TimeUnit.SECONDS).c(30, TimeUnit.SECONDS).b(30, TimeUnit.SECONDS);
        builder.a(new HeaderInterceptor(context));
        client = builder.a();
        callback = callback == null ? emptyCallback : callback;
        callback.onStart(request);
        final ResponseCallback target = callback;
        client.a(request).a(new f() {
            @Override
            public void a(e call, IOException e) {
                deliverError(request, e, target);
            }

            @Override
            public void a(e call, ac response) throws IOException {
                try {
                    String body = response.e().d();
                    responseBody = body;
                    //判断主动退出 是否重新登录
                    Gson gson = new Gson();
                    ResultBean resultBean = gson.fromJson(body, ResultBean.class);
                    if (resultBean == null) {
                        throw new JsonParseException("empty body");
                    }
                    if ("403".equals(resultBean.getCode()) && AppGlobal.loginRequired) {
                        pendingCallback = target;
                        pendingRequest = request;
                    }
                    // A String callback gets the raw body (a "403" too, so the caller's AuthHelper
                    // opens LoginAct). Any other type is parsed again with the shared gson into
                    // responseType.
                    if (target.responseType == String.class) {
                        deliverSuccess(body, target);
                    } else {
                        Object result = HttpRequester.this.gson.fromJson(body, target.responseType);
                        deliverSuccess(result, target);
                    }
                } catch (final IOException e) {
                    deliverError(response.a(), e, target);
                } catch (final JsonParseException e) {
                    deliverError(response.a(), e, target);
                }
            }
        });
    }

    /**
     * Posts to the main looper so callbacks touch views on the UI thread. onFinish always follows
     * onFailure.
     */
    private void deliverError(final aa request, final Exception e, final ResponseCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
                callback.onFinish();
            }
        });
    }// 失败

    //成功
    private void deliverSuccess(final Object result, final ResponseCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
                callback.onFinish();
            }
        });
    }

    //处理参数
    private Param[] mapToParams(Map<String, String> params) {
        Param[] ps;
        if (params == null) {
            ps = new Param[]{};
        } else {
            ps = new Param[params.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                ps[i++] = new Param(entry.getKey(), entry.getValue());
            }
        }
        return ps;
    }

    /**
     * A null params array sends no Param entries. The body is only set when it is non-null.
     */
    private aa buildRequest(Context context, String url, Param[] params,
                                      Object body) { //设置Url监听请求
        if (params == null) {
            params = new Param[]{};
        }
        q.a_2 headers = new q.a_2();
        for (Param header : params) {
            headers.a(header.name, header.value);
        }
        q hs = headers.a();
        aa.a_2 builder = new aa.a_2();
        builder.a(url).a(hs);
        if (body != null) {
            builder.a(body);
        }
        return builder.a();
    }

    /**
     * keys[i] names files[i], so keys must be at least as long as files. Every part uses the fixed
     * boundary "AaB03x". Params are added before the files.
     */
    private aa buildMultipartRequest(Context context, String url, File[] files, String[] keys,
                                               Param[] params) {
        Param[] ps = nonNullParams(params);
        w.a_2 builder = new w.a_2("AaB03x").a(w.e);
        for (Param param : ps) {
            builder.a(s.a("Content-Disposition", "form-data; name=\"" + param.name + "\""), ab.a(null, param.value));
        }
        if (files != null) {
            File file;
            String filename;
            ab body;
            for (int i = 0; i < files.length; i++) {
                file = files[i];
                filename = file.getName();
                body = ab.a(v.a(guessMimeType(filename)), file);
                builder.a(s.a("Content-Disposition", "form-data; name=\"" + keys[i] + "\"; filename=\"" + filename + "\""), body);
            }
        }
        w multipartBody = builder.a();
        return new aa.a_2().a(url).a(multipartBody).a();
    }

    private void doUpload(Context context, String url, ResponseCallback callback, File file, String key, Param... params) throws IOException {
        aa request = buildMultipartRequest(context, url, new File[]{file}, new String[]{key}, params);
        enqueue(context, callback, request);
    }

    public static void upload(Context context, String url,
                              ResponseCallback callback, File file, String key, Param... params) throws IOException {
        getInstance().doUpload(context, url, callback, file, key, params);
    }
}
