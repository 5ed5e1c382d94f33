/*
 * Reply whose rows Gson fills as plain coordinate pairs, with code and msg coming from ResultBean.
 */
package norrira.com.norrira.worksafety.modle;

import norrira.com.norrira.worksafety.http.ResultBean;

import java.util.List;

/**
 * 轨迹记录 (get_Track_Record): rows of track points (positionX longitude, positionY latitude).
 */
public class MainListBean extends ResultBean {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        /**
         * Primitive doubles, so a point missing a coordinate in the JSON reads as 0 rather than
         * null.
         */
        private double positionX;
        private double positionY;

        public double getPositionX() {
            return positionX;
        }

        public double getPositionY() {
            return positionY;
        }
    }
}
