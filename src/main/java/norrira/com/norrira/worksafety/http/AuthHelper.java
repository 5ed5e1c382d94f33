/*
 * Parses a JSON reply with Gson into the given ResultBean subclass and reacts to two codes. "403"
 * shows a login message, opens LoginAct and finishes through ActivityStack, while "500" shows a
 * busy message. The bean is returned either way.
 */
package norrira.com.norrira.worksafety.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import norrira.com.norrira.worksafety.activity.LoginAct;
import norrira.com.norrira.worksafety.http.ResultBean;
import norrira.com.norrira.worksafety.seadrainter.util.activity.ActivityStack;
import norrira.com.norrira.worksafety.util.ToastUtil;

import com.google.gson.Gson;

public class AuthHelper {

    public static ResultBean parseResponse(Context context, String body, Class<? extends ResultBean> clazz) throws Exception {
        // An empty body makes Gson return null, so the code check then throws NullPointerException
        // to the caller.
        ResultBean resultBean = new Gson().fromJson(body, clazz);
        if ("403".equals(resultBean.getCode())) {
            showError(context, resultBean.getMsg(), "请先登录系统");
            context.startActivity(new Intent(context, LoginAct.class));
            ActivityStack.getInstance().finishActivity();
        } else if ("500".equals(resultBean.getCode())) {
            showError(context, resultBean.getMsg(), "服务器繁忙");
        }
        return resultBean;
    }

    private static void showError(Context context, String serverTip, String fallbackTip) {
        // The server's message wins when it is non-empty; otherwise the fixed tip is shown.
        if (!TextUtils.isEmpty(serverTip)) {
            ToastUtil.show(context, serverTip);
        } else {
            ToastUtil.show(context, fallbackTip);
        }
    }
}
