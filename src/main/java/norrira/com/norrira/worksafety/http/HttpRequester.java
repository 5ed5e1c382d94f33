/*
 * Singleton OkHttp wrapper that POSTs either a URL-encoded form of name/value Params or a
 * multipart form with one file. Each callback learns its target type from its generic superclass
 * when it is built. enqueue reads the body and parses it once as ResultBean to check for an empty
 * reply or a "403", then hands over the raw String or a Gson object of that type. onSuccess or
 * onFailure, each followed by onFinish, is posted through a main-looper Handler. The shared client
 * field is rebuilt with a HeaderInterceptor on every request.
 */
package norrira.com.norrira.worksafety.http;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述:Http请求助手
 */
public class HttpRequester {
    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile HttpRequester instance;
    /**
     * Replaced by enqueue on every request, so the constructor's client only lasts until the first
     * call.
     */
    private OkHttpClient client;
    private ClientConfig clientConfig = new ClientConfig();
    private Handler mainHandler;
    private FileParser fileParser = new FileParser();
    private Gson gson;
    private JsonHelper jsonHelper = new JsonHelper();
    private HeaderHolder headerHolder = new HeaderHolder();
    private RequestSender sender = new RequestSender();
    private String baseUrl = "";
    /**
     * Holds the body of the latest response, written from OkHttp's background thread.
     */
    private  String responseBody ;

    /**
     * Set together with pendingRequest only for a "403" reply while AppGlobal.loginRequired is
     * true; later such replies overwrite both.
     */
    private ResponseCallback pendingCallback; //等待重登陆的回调
    private Request pendingRequest;

    /**
     * Used when a caller passes no callback; as an anonymous ResponseCallback<String> it resolves
     * to String, so it receives the raw body and drops it.
     */
    private final ResponseCallback<String> emptyCallback = new ResponseCallback<String>() {

        @Override
        public void onFailure(Request request, Exception e) {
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

    /**
     * Timeouts are 10 s to connect and 30 s to read or write; the Handler is bound to the main
     * looper so deliveries run on the UI thread.
     */
    private HttpRequester() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        mainHandler = new Handler(Looper.getMainLooper());
        gson = new Gson();
    }

    public static HttpRequester getInstance() {
        // The outer check skips locking once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from each creating one.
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

        // Both static request overloads pass null as body, so buildRequest sets no tag.
        getInstance().getSender().send(context, url, params, callback, null);
    }

    public static void request(Context context, String url, Map<String, String> params, ResponseCallback callback) {
        getInstance().getSender().send(context, url, params, callback, null);
    }

    public class RequestSender {
        private final MediaType octetStreamType = MediaType.parse("application/octet-stream" + ";charset=utf-8");
        private final MediaType textType = MediaType.parse("text/plain" + ";charset=utf-8");

        public void send(Context context, String url, Map<String, String> params, ResponseCallback callback, Object body) {
            // The map is first copied into a Param array in the map's own iteration order.
            send(context, url, mapToParams(params), callback, body);
        }

        public void send(Context context, String url, Param[] params, ResponseCallback callback, Object body) {
            Request request = buildRequest(context, url, params, body);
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

        /**
         * Runs on the caller's thread before the request is queued, whereas onFinish runs on the
         * main thread after onSuccess or onFailure.
         */
        public void onStart(Request request) {
        }// 开始
        public void onFinish() {} // 完成
        public abstract void onSuccess(T result);
        public abstract void onFailure(Request request, final Exception e);

        /**
         * Takes the first type argument of the runtime class's direct superclass. For class A
         * extends ResponseCallback<User> it yields User, but for class B extends A the superclass
         * is the plain class A, so this throws "Missing type parameter.".
         */
        static Type resolveType(Class<?> subClass) {
            Type superType = subClass.getGenericSuperclass();

            if (superType instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }

            return $Gson$Types.canonicalize(((ParameterizedType) superType).getActualTypeArguments()[0]);
        }

        /**
         * Because this runs in every constructor, a subclass without a type argument fails at
         * construction, before any request is sent.
         */
        public ResponseCallback() {
            this.responseType = resolveType(getClass());
        }
    }

    /**
     * Looks up the name's extension in the JDK file name map; names it does not know fall back to
     * application/octet-stream.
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
     * A fresh client with a HeaderInterceptor for this context is built and stored each time, and
     * a null callback is swapped for emptyCallback before onStart runs on the calling thread.
     */
    private void enqueue(Context context, ResponseCallback callback, Request request) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);
        builder.addInterceptor(new HeaderInterceptor(context));
        client = builder.build();
        callback = callback == null ? emptyCallback : callback;
        callback.onStart(request);
        final ResponseCallback target = callback;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(request, e, target);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body into memory and closes it; this callback runs
                    // on an OkHttp background thread.
                    String body = response.body().string();
                    responseBody = body;
                    //判断主动退出 是否重新登录
                    ResultBean resultBean = gson.fromJson(body, ResultBean.class);
                    if (resultBean == null) {
                        throw new JsonParseException("empty body");
                    }
                    // The pending pair is only recorded here; delivery below still goes ahead as
                    // for any other reply.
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
                        deliverSuccess(gson.fromJson(body, target.responseType), target);
                    }
                } catch (final IOException e) {
                    deliverError(response.request(), e, target);
                } catch (final JsonParseException e) {
                    deliverError(response.request(), e, target);
                }
            }
        });
    }

    /**
     * Posting to the main looper means onFailure and then onFinish run on the UI thread, in that
     * order.
     */
    private void deliverError(final Request request, final Exception e, final ResponseCallback callback) {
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
        // A null map gives an empty array; otherwise each entry becomes one Param, e.g. {a=1, b=2}
        // gives two Params in the map's iteration order.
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
     * Every request is a POST with a URL-encoded form body, which is empty when params is null; a
     * non-null body is attached as the request's tag and is not sent.
     */
    private Request buildRequest(Context context, String url, Param[] params,
                                      Object body) { //设置Url监听请求
        if (params == null) {
            params = new Param[]{};
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Param param : params) {
            formBuilder.add(param.name, param.value);
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(formBuilder.build());
        if (body != null) {
            builder.tag(body);
        }
        return builder.build();
    }

    private Request buildMultipartRequest(Context context, String url, File[] files, String[] keys,
                                               Param[] params) {
        Param[] ps = nonNullParams(params);
        // Uses the fixed boundary AaB03x. Each Param becomes a form-data part with no content
        // type, and each file becomes a part named keys[i] with its file name and guessed type, so
        // keys needs at least as many entries as files.
        MultipartBody.Builder builder = new MultipartBody.Builder("AaB03x").setType(MultipartBody.FORM);
        for (Param param : ps) {
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + param.name + "\""), RequestBody.create(null, param.value));
        }
        if (files != null) {
            File file;
            String filename;
            RequestBody body;
            for (int i = 0; i < files.length; i++) {
                file = files[i];
                filename = file.getName();
                body = RequestBody.create(MediaType.parse(guessMimeType(filename)), file);
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + keys[i] + "\"; filename=\"" + filename + "\""), body);
            }
        }
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    /**
     * Wraps the single file and key into one-element arrays for buildMultipartRequest.
     */
    private void doUpload(Context context, String url, ResponseCallback callback, File file, String key, Param... params) throws IOException {
        Request request = buildMultipartRequest(context, url, new File[]{file}, new String[]{key}, params);
        enqueue(context, callback, request);
    }

    public static void upload(Context context, String url,
                              ResponseCallback callback, File file, String key, Param... params) throws IOException {
        getInstance().doUpload(context, url, callback, file, key, params);
    }
}
