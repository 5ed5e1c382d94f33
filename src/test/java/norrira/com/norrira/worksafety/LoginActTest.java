/*
 * Tests LoginAct's flow against the test server. A saved user name is shown in the field on start.
 * A wrong password gives an error toast, leaves the user logged out and stores an empty password.
 * The right password fills AppGlobal's session fields, saves the name and password value, finishes
 * the screen and starts MainActivity. Malformed input is refused locally before any request.
 */
package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import norrira.com.norrira.worksafety.activity.LoginAct;
import norrira.com.norrira.worksafety.activity.MainActivity;
import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.seadrainter.storage.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActTest extends AppTestSupport {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void savedNameShownRefusedThenLoggedInOpensMain() {
        // The name is saved before the activity is built, so it is already there when the screen
        // starts.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), AppGlobal.prefsName, "userName", "admin01");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        assertEquals("admin01", ((EditText) login.findViewById(R.id.login_username)).getText().toString());

        type(login, R.id.login_password, "654321");
        login.findViewById(R.id.login_btn).performClick();
        // The answer comes from the server on another thread, so the toast is awaited.
        await(() -> "用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(AppGlobal.loggedIn);
        // After a refused login, the stored password is the empty string.
        assertEquals("", PrefsUtils.getString(login, AppGlobal.prefsName, "passWord"));

        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        await(() -> AppGlobal.token != null);
        assertTrue(AppGlobal.loggedIn);
        assertEquals("张工", AppGlobal.loginName);
        assertEquals("admin01", PrefsUtils.getString(login, AppGlobal.prefsName, "userName"));
        // The stored password is not the typed text but the same 32-hex-digit value HttpTest sends
        // as passWord.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", PrefsUtils.getString(login, AppGlobal.prefsName, "passWord"));
        // On success the screen finishes itself, and next() fails unless MainActivity was started.
        assertTrue(login.isFinishing());
        next(login, MainActivity.class);
    }

    @Test
    public void inputChecksBeforeAnyRequest() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // A padded name is refused synchronously, so the toast is asserted without waiting.
        type(login, R.id.login_username, "  admin  ");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入正确的用户名", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_username, "admin01");
        // A password of only spaces is also refused locally.
        type(login, R.id.login_password, "   ");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());

        // six characters pass the local check and reach the server, which refuses them
        type(login, R.id.login_username, "admin1");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // This attempt passed the local check, so the refusal arrives from the server and must be
        // awaited.
        await(() -> "用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
