/*
 * Login reply: code and msg come from ResultBean, and data holds the nickname, user id and token
 * that Gson fills from the reply's JSON.
 */
package norrira.com.norrira.worksafety.http.bean;

import norrira.com.norrira.worksafety.http.ResultBean;

/**
 * 登录返回: data {nickName, userId, token}.
 */
public class LoginResponse extends ResultBean {
    /**
     * Gson leaves this null when the reply has no data key.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickName;
        private String userId;
        private String token;

        public String getNickName() {
            return nickName;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }
}
