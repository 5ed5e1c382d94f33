/*
 * Signs the user in. loadData fills the username field with the name saved in preferences. A click
 * on the login button validates both fields, encrypts the password, and sends the credentials with
 * device and app version values as request parameters. On a successful response the username and
 * encrypted password are saved, the session fields in AppGlobal are filled in, this screen is
 * left, MainActivity is opened and the static loginListener, if set, is told that the login
 * changed.
 */
package norrira.com.norrira.worksafety.activity;

import okhttp3.Request;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.base.BaseActivity;
import norrira.com.norrira.worksafety.http.ErrorToastCallback;
import norrira.com.norrira.worksafety.http.AuthHelper;
import norrira.com.norrira.worksafety.http.bean.LoginResponse;
import norrira.com.norrira.worksafety.api.HttpHelper;
import norrira.com.norrira.worksafety.seadrainter.storage.PrefsUtils;
import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.util.ToastUtil;
import norrira.com.norrira.worksafety.seadrainter.crypto.Encryptor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录页面
 */
public class LoginAct extends BaseActivity {


    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private String username;
    private String password;

    /**
     * Static, so a listener set through setLoginListener before this screen opens is still there
     * when a login succeeds.
     */
    public static MainActivity.LoginChangeListener loginListener;

    public static void setLoginListener(MainActivity.LoginChangeListener loginListener) {
        LoginAct.loginListener = loginListener;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initData() {
        usernameEdit = (EditText) findViewById(R.id.login_username);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_btn);
    }

    @Override
    protected void bindEvents() {
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        username = PrefsUtils.getString(context, AppGlobal.prefsName, "userName");

        usernameEdit.setText(username);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.login_btn: // 登录

                username = usernameEdit.getText().toString().trim();

                // 密码加密
                password = Encryptor.encrypt(passwordEdit.getText().toString().trim());

                PackageInfo packageInfo = ToastUtil.getPackageInfo(context);
                // The package versionCode is sent as the "version" parameter.
                int appVersion = packageInfo.versionCode;

                // Both fields need at least 6 characters after trimming, for example "abc12" is
                // rejected with the username message.
                if (TextUtils.isEmpty(username) || username.length() < 6) {
                    ToastUtil.show(context, "请输入正确的用户名");
                } else if (TextUtils.isEmpty(password) || passwordEdit.getText().toString().trim().length() < 6) {
                    ToastUtil.show(context, "请输入正确的密码");
                } else {
                    // headers is a shared map inherited from BaseActivity, so it is cleared first
                    // to keep keys from an earlier request out of this one.
                    headers.clear();
                    headers.put("deviceVersion", android.os.Build.MODEL);
                    headers.put("osType", "1");
                    headers.put("osVersion", "" + Build.VERSION.RELEASE);
                    headers.put("version", "" + appVersion);
                    headers.put("userName", username);
                    headers.put("passWord", password);
                    // The map is sent by getWithParams as the login request's parameters.
                    login(headers);

                }
                break;

            default:
                break;
        }
    }

    /**
     * 登录
     */
    public void login(ConcurrentHashMap<String, String> requestParams) {
        String url = "http://203.0.113.10:8181/worksafety/group/user/login.htm";

        HttpHelper.getWithParams(context, url, requestParams, new ErrorToastCallback<String>(context) {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Parsing errors and missing data fields are caught and only printed, so the user
                // sees no message in that case.
                try {
                    Log.d("gzf", "登录---");

                    LoginResponse loginResponse = (LoginResponse) AuthHelper.parseResponse(context, s, LoginResponse.class);

                    if (loginResponse.isSuccess()) {
                        // The credentials are saved only after the server accepts them, and the
                        // password is stored in its encrypted form.
                        PrefsUtils.putString(context, AppGlobal.prefsName, "userName", username);
                        PrefsUtils.putString(context, AppGlobal.prefsName, "passWord", password);

                        // AppGlobal holds the session shared with the other screens: display name,
                        // user id, login flag and token.
                        AppGlobal.loginName = loginResponse.getData().getNickName();
                        AppGlobal.userId = loginResponse.getData().getUserId();
                        AppGlobal.loggedIn = true;
                        AppGlobal.token = loginResponse.getData().getToken();


                        // This screen is closed before MainActivity is opened, and the listener
                        // runs last.
                        handleBack();
                        openActivity(MainActivity.class);

                        if (loginListener != null)
                            loginListener.onLoginChanged();
                    } else {
                        // On rejection the server's message is shown; the "" prefix turns a null
                        // message into the text "null" instead of throwing.
                        ToastUtil.show(context, "" + loginResponse.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, Exception exception) {
                super.onFailure(request, exception);
            }
        });
    }
}
