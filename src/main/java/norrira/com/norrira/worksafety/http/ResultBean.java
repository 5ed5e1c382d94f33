package norrira.com.norrira.worksafety.http;

/**
 * 接口返回的公共部分 {code, msg}; Gson fills the fields from the JSON keys.
 */
public class ResultBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }
}
