/*
 * Callback that keeps a loading indicator up while a request runs and turns any failure into a
 * toast. It shows the busy-server text when NetworkUtil reports a connection and the network-error
 * text otherwise.
 */
package norrira.com.norrira.worksafety.http;

import okhttp3.Request;

import android.content.Context;

import norrira.com.norrira.worksafety.http.HttpRequester.ResponseCallback;
import norrira.com.norrira.worksafety.seadrainter.util.LoadingHelper;
import norrira.com.norrira.worksafety.seadrainter.util.NetworkUtil;
import norrira.com.norrira.worksafety.util.ToastUtil;

public class ErrorToastCallback<T> extends ResponseCallback<String> {
    private Context context;

    /**
     * The implicit super() sets responseType from the runtime class's generic superclass: a plain
     * instance gets String, while an anonymous subclass such as new ErrorToastCallback<X>(ctx){}
     * gets X.
     */
    public ErrorToastCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onStart(Request request) {
        super.onStart(request);
        LoadingHelper.hide();
        LoadingHelper.show(context);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        LoadingHelper.hide();
    }

    @Override
    public void onFailure(Request request, Exception e) {
        // HttpRequester calls onFinish right after this, so the indicator is hidden a second time
        // there.
        LoadingHelper.hide();
        if (NetworkUtil.isConnected(context)) {//系统繁忙
            ToastUtil.show(context, "系统繁忙，请稍后再试"); //系统繁忙
        } else {
            ToastUtil.show(context, "网络异常，请检查您的网络!");//网络异常
        }

    }

    @Override
    public void onSuccess(String result) {
      LoadingHelper.hide();
    }
}
