package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import java.net.ServerSocket;

import norrira.com.norrira.worksafety.activity.LoginAct;
import norrira.com.norrira.worksafety.activity.MainActivity;
import norrira.com.norrira.worksafety.api.HttpHelper;
import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.http.AuthHelper;
import norrira.com.norrira.worksafety.http.ErrorToastCallback;
import norrira.com.norrira.worksafety.http.ResultBean;
import norrira.com.norrira.worksafety.http.bean.LoginResponse;
import norrira.com.norrira.worksafety.seadrainter.storage.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestSupport {

    @Test
    public void answer403OnMainScreenReturnsToLogin() {
        ActivityController<LoginAct> login = login("admin01", "123456");
        await(() -> AppGlobal.token != null);
        AppGlobal.token = null;
        MainActivity main = next(login.get(), MainActivity.class).get();
        await(main::isFinishing);
        assertEquals("请先登录系统", ShadowToast.getTextOfLatestToast());
        LoginAct again = next(main, LoginAct.class).get();
        assertEquals("admin01", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void failedRequestShowsBusyOrNetworkToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        PrefsUtils.putString(app, AppGlobal.prefsName, "server", "http://127.0.0.1:" + port);
        LoginAct login = login("admin01", "123456").get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("系统繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        login.findViewById(R.id.login_btn).performClick();
        await(() -> "网络异常，请检查您的网络!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppGlobal.token);
    }

    @Test
    public void answer500ShowsServerMessageOrFallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResultBean bean = AuthHelper.parseResponse(app, "{\"code\":\"500\",\"msg\":\"参数错误\"}", LoginResponse.class);
        assertTrue(bean instanceof LoginResponse);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        AuthHelper.parseResponse(app, "{\"code\":\"500\",\"msg\":\"\"}", ResultBean.class);
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        bean = AuthHelper.parseResponse(app, "{\"code\":\"200\",\"msg\":\"登录成功\",\"data\":{\"token\":\"t\"}}", LoginResponse.class);
        assertEquals("t", ((LoginResponse) bean).getData().getToken());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
