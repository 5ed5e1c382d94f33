/*
 * Base activity that builds its own view tree in onCreate: a RelativeLayout with an AbTitleBar at
 * the top and a FrameLayout filling the space below it. Subclasses call super.onCreate first. They
 * then call setContentLayout to inflate their layout into that area and getTitleBar to style the
 * bar.
 */
package norrira.com.norrira.worksafety.seadrainter.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import norrira.com.norrira.worksafety.seadrainter.view.AbTitleBar;

/**
 * 描述:带标题栏的 Activity 基类，标题栏在上，内容区在标题栏下方
 */
public class BActivity extends Activity {
    private AbTitleBar titleBar;
    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout rootLayout = new RelativeLayout(this);
        titleBar = new AbTitleBar(this);
        // The bar needs an id because the content's BELOW rule refers to it. Without one the
        // content would start at the top, under the bar.
        titleBar.setId(View.generateViewId());
        rootLayout.addView(titleBar, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The rule sits on the content's params, so it stays when the bar's params are replaced.
        contentLayout = new FrameLayout(this);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        rootLayout.addView(contentLayout, contentParams);
        setContentView(rootLayout);
    }

    /**
     * 描述:获取标题栏
     */
    public AbTitleBar getTitleBar() {
        // Null until onCreate has run.
        return titleBar;
    }

    /**
     * 描述:把布局加载到标题栏下方的内容区
     */
    public void setContentLayout(int layoutResID) {
        // Attaches to the content area, so each call adds another layout on top of the earlier
        // ones instead of replacing them.
        LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
    }
}
