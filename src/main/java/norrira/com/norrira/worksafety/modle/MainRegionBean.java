/*
 * City list reply: each row pairs a numeric cityId with its display name, on top of ResultBean's
 * code and msg.
 */
package norrira.com.norrira.worksafety.modle;

import norrira.com.norrira.worksafety.http.ResultBean;

import java.util.List;

/**
 * 用户的城市 (query_City_By_UserId): rows.
 */
public class MainRegionBean extends ResultBean {
    /**
     * Null, not empty, when the JSON has no rows key.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private int cityId;
        private String cityName;

        public int getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }
    }
}
