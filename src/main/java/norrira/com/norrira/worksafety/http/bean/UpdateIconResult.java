package norrira.com.norrira.worksafety.http.bean;

import norrira.com.norrira.worksafety.http.ResultBean;

/**
 * 修改头像返回 {code, msg}.
 */
public class UpdateIconResult extends ResultBean {
}
