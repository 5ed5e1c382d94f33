package norrira.com.norrira.worksafety.modle;

import norrira.com.norrira.worksafety.http.ResultBean;

import java.util.List;

/**
 * 安全项目类型 (query_App_WorkSafety_Type_List): rows of work-safety items
 * (workSafetyId, workSafetyType, icon, parameter).
 */
public class MainQueryBean extends ResultBean {
    private List<MainParentIdBean.RowsBean> rows;

    public List<MainParentIdBean.RowsBean> getRows() {
        return rows;
    }
}
