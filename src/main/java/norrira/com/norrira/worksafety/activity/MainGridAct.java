/*
 * Second-level screen showing the child items of one safety project in a grid. initView reads the
 * project id and name from the intent and puts the name in the title bar. bindEvents sends the id
 * as the parentId parameter to the child-list endpoint, and a successful reply with at least one
 * row gets an adapter and a click listener. A CAMERA row opens LiveAct with the whole row
 * serialized, and a SOLDIER row opens SoldierAct with its camera id and name.
 */
package norrira.com.norrira.worksafety.activity;

import okhttp3.Request;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.base.BaseActivity;
import norrira.com.norrira.worksafety.http.ErrorToastCallback;
import norrira.com.norrira.worksafety.http.AuthHelper;
import norrira.com.norrira.worksafety.api.HttpHelper;
import norrira.com.norrira.worksafety.adapter.MainGridAdapter;
import norrira.com.norrira.worksafety.util.ToastUtil;
import norrira.com.norrira.worksafety.modle.MainParentIdBean;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主页二级界面
 */
public class MainGridAct extends BaseActivity {

    private GridView gridView;
    private String workSafetyId;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_main_grid);
        // The extras are read in initView, so workSafetyId is set before bindEvents uses it.
        workSafetyId = getIntent().getStringExtra("workSafetyId");
        String workSafetyName = getIntent().getStringExtra("workSafetyName");
        getTitleBar().setTitleText(workSafetyName);
        bindLogoClick();
    }

    @Override
    protected void initData() {
        gridView = (GridView) findViewById(R.id.main_grid);
    }

    @Override
    protected void bindEvents() {
        // headers is a shared map inherited from BaseActivity; it is cleared so only parentId is
        // sent.
        headers.clear();
        headers.put("parentId", workSafetyId);    // 安全项目id

        // The request starts from bindEvents, which is why loadData below is empty.
        loadSubItems(headers);
    }

    @Override
    protected void loadData() {

    }

    public void loadSubItems(ConcurrentHashMap<String, String> requestParams) {
        String url = "http://203.0.113.10:8181/worksafety/workSafety/query_App_WorkSafety_List_By_ParentId.htm";

        HttpHelper.getWithParams(context, url, requestParams, new ErrorToastCallback<String>(context) {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    Log.d("gzf", "查询摄像头列表接口(二级界面)---" + s);

                    final MainParentIdBean mainParent = (MainParentIdBean) AuthHelper.parseResponse(context, s, MainParentIdBean.class);

                    // The grid is filled only for a successful reply with at least one row; a
                    // successful reply with no rows shows the server message instead.
                    if (mainParent.isSuccess() && mainParent.getRows().size() > 0) {

                        MainGridAdapter gridAdapter = new MainGridAdapter(context, mainParent);
                        gridView.setAdapter(gridAdapter);


                        // The listener is installed only after the data arrives and keeps
                        // mainParent, so positions map directly to rows.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // LiveAct with no extras is the default, so a row of any type
                                // other than CAMERA or SOLDIER opens LiveAct without data.
                                Intent i = new Intent(context, LiveAct.class);
                                if ("CAMERA".equals(mainParent.getRows().get(position).getWorkSafetyType())) {
                                    i = new Intent(context, LiveAct.class);
                                    // The row is cast to Serializable for the extra, so LiveAct
                                    // receives the whole row.
                                    i.putExtra("RowsBean", (Serializable) mainParent.getRows().get(position));
                                } else if ("SOLDIER".equals(mainParent.getRows().get(position).getWorkSafetyType())) {
                                    i = new Intent(context, SoldierAct.class);
                                    i.putExtra("cameraUuid", mainParent.getRows().get(position).getCameraUuid());   // 摄像头编号
                                    i.putExtra("workSafetyName", mainParent.getRows().get(position).getWorkSafetyName());
                                }
                                startActivity(i);
                            }
                        });
                    } else {
                        ToastUtil.show(context, "" + mainParent.getMsg());
                    }
                } catch (Exception e) {
                    // Parsing errors are only printed, so the grid stays empty with no message.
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
