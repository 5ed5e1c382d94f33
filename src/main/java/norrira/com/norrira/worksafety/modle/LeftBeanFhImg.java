/*
 * Upload reply: besides code and msg, data carries the accessUrl of the uploaded file.
 */
package norrira.com.norrira.worksafety.modle;

import norrira.com.norrira.worksafety.http.ResultBean;

/**
 * 文件上传返回 (file/upload): data.accessUrl.
 */
public class LeftBeanFhImg extends ResultBean {
    /**
     * Null when the reply has no data key.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String accessUrl;

        public String getAccessUrl() {
            return accessUrl;
        }
    }
}
