/*
 * Shows the activity_soldier layout with a title taken from the workSafetyName intent extra and
 * the logo click bound; initData, bindEvents and loadData are empty.
 */
package norrira.com.norrira.worksafety.activity;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.base.BaseActivity;

public class SoldierAct extends BaseActivity {

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_soldier);
        String workSafetyName = getIntent().getStringExtra("workSafetyName");
        getTitleBar().setTitleText(workSafetyName);
        bindLogoClick();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void loadData() {

    }
}
