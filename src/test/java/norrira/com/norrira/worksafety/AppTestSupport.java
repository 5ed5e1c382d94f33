package norrira.com.norrira.worksafety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.hikvision.sdk.VMSNetSDK;

import java.util.function.BooleanSupplier;

import norrira.com.norrira.worksafety.activity.LoginAct;
import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.seadrainter.storage.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.WorkSafetyServer;

/**
 * Base of the app's tests: a fresh stand-in server on 127.0.0.1 for each test, pointed at through the
 * "server" preference, and a logged-out session.
 */
public abstract class AppTestSupport {
    protected WorkSafetyServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkSafetyServer.start(0);
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), AppGlobal.prefsName, "server", server.getBaseUrl());
        AppGlobal.loggedIn = false;
        AppGlobal.loginName = null;
        AppGlobal.userId = null;
        AppGlobal.token = null;
        // a fresh process: the camera SDK is prepared only by what the app calls
        ReflectionHelpers.setField(VMSNetSDK.getInstance(), "initialized", false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through LoginAct as the user of the stand-in's data; returns the screen. */
    public static ActivityController<LoginAct> login(String user, String password) {
        ActivityController<LoginAct> login = Robolectric.buildActivity(LoginAct.class).setup();
        Activity activity = login.get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Logs in as admin01 and waits for the token. */
    public static void login() {
        login("admin01", "123456");
        await(() -> AppGlobal.token != null);
    }

    /** The activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
