package norrira.com.norrira.worksafety.modle;

import norrira.com.norrira.worksafety.http.ResultBean;

import java.io.Serializable;
import java.util.List;

/**
 * 安全项目列表 (query_App_WorkSafety_List_By_ParentId / search_WorkSafety_List_By_UserId): rows.
 */
public class MainParentIdBean extends ResultBean {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    /** One site, camera or soldier; handed to LiveAct in an Intent. */
    public static class RowsBean implements Serializable {
        private int workSafetyId;
        private int parentId;
        private String workSafetyName;
        private String workSafetyType;
        private String cameraUuid;
        private String keyBoardCode;
        /** the item's picture: JSON text {"accessUrl": ...} for types and sites, the picture's address itself for the items of the camera grid */
        private String parameter;
        private String icon;
        private double latitude;
        private double longitude;

        public int getWorkSafetyId() {
            return workSafetyId;
        }

        public int getParentId() {
            return parentId;
        }

        public String getWorkSafetyName() {
            return workSafetyName;
        }

        public String getWorkSafetyType() {
            return workSafetyType;
        }

        public String getCameraUuid() {
            return cameraUuid;
        }

        public String getKeyBoardCode() {
            return keyBoardCode;
        }

        public String getParameter() {
            return parameter;
        }

        public String getIcon() {
            return icon;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
