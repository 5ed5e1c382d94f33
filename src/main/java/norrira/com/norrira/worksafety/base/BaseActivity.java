/*
 * Base screen that, once created, records itself in ActivityStack and styles the title bar. It
 * then runs the subclass hooks initView, initData, bindEvents and loadData in that order, and
 * finally hides the soft keyboard. Subclasses share the context, headers and params fields, which
 * onCreate fills before any hook runs. The back key, and the title bar logo once bindLogoClick is
 * called, both go to handleBack, which finishes through ActivityStack.
 */
package norrira.com.norrira.worksafety.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.seadrainter.base.BActivity;
import norrira.com.norrira.worksafety.seadrainter.util.DensityUtil;
import norrira.com.norrira.worksafety.seadrainter.util.activity.ActivityStack;
import norrira.com.norrira.worksafety.seadrainter.view.AbTitleBar;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 父类 Activity
 */
public abstract class BaseActivity extends BActivity implements View.OnClickListener {
    protected Context context;
    private final String moduleCode = "423";
    protected ConcurrentHashMap<String, String> headers;
    protected ConcurrentHashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception from setup or from any hook is only printed, so the later hooks are skipped
        // and the screen stays open half set up.
        try {
            context = this;
            headers = new ConcurrentHashMap<String, String>();
            params = new ConcurrentHashMap<String, String>();
            // params starts with this one entry, so subclasses see a non-empty map.
            params.put("mapParamNo", "mapParamNo");
            ActivityStack.getInstance().addActivity(this);

            // 初始化头部
            setupTitleBar(context);
            // 初始化视图
            initView();
            // 初始化数据
            initData();
            // 绑定事件
            bindEvents();
            // 加载数据
            loadData();
            // 软键盘默认状态
            setSoftInputAdjust();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String title = null;

    @Override
    protected void onStart() {
        super.onStart();

    }
    private boolean exitEnabled = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    // ============布局控制============//
    // 设置软键盘默认状态
    protected void setSoftInputAdjust() {
        // Subclasses may override this to keep the keyboard open on entry; it runs after loadData.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     *  字义抽象方法，不同子类完成不同逻辑操作
     */
    protected abstract void initView();

    protected abstract void initData();

    protected abstract void bindEvents();

    protected abstract void loadData();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * The logo becomes a 48 dp square with the return icon centred inside it, and the bar is full
     * width and 48 dp high; dip2px turns dp into pixels for this context's screen density.
     */
    private void setupTitleBar(Context context) {
        AbTitleBar titleBar = getTitleBar();
        titleBar.getLogoView().setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 48),
                DensityUtil.dip2px(context, 48)));
        titleBar.getLogoView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        titleBar.getLogoView().setImageResource(R.mipmap.icon_return);
        titleBar.setLogo(android.R.color.transparent);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 48)));
        titleBar.setTitleBarBackground(R.color.title_bg);
        titleBar.setTitleTextSize(16);
        titleBar.getTitleTextButton().setTextColor(getResources().getColor(R.color.title_textcolor));
        titleBar.setTitleGravity(Gravity.CENTER, Gravity.CENTER);
    }


    // ============工具函数============//

    /**
     * 启动Activity
     */
    protected void openActivity(Class<?> pClass) {
        startActivity(new Intent(context, pClass));
    }


    /**
     * 处理返回事件
     */
    protected void handleBack() {
        ActivityStack.getInstance().finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first event of a held back key calls handleBack; auto-repeat events,
                // which have a count above zero, are ignored.
                if (event.getRepeatCount() == 0) {
                    handleBack();
                }
                break;
        }
        // False is returned for every key, and the superclass handler is never called.
        return false;
    }


    /**
     * 描述:绑定Logo图标点击事件
     */
    public void bindLogoClick() {
        // onCreate does not call this, so a subclass must call it for the logo to act as back.
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }
}
