/*
 * A screen titled for setting the electricity price that inflates its layout, binds a list view
 * through ButterKnife and closes on the back button.
 */
package cn.eldario.sz.newhome.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;

public class SettingElecActivity extends BaseActivity {

    @InjectView(R.id.listview)
    ListView mListView;

    @Override
    public void setContentLayout() {
        // setContentView has to run before ButterKnife.inject, since inject finds the bound views
        // in this layout.
        setContentView(R.layout.activity_setting_elec);
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void initView() {
        setTitle("设置电价");
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View view) {

    }

    @OnClick(R.id.tv_common_back)
    public void turnBack() {
        finish();
    }

}
