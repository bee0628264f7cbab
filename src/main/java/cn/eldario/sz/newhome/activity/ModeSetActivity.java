/*
 * A mode settings screen that inflates its layout, binds its list view through ButterKnife, sets
 * its title once the views are ready and closes on the back button.
 */
package cn.eldario.sz.newhome.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;

public class ModeSetActivity extends BaseActivity {

    @InjectView(R.id.listview)
    ListView mListView;

    @Override
    public void setContentLayout() {
        // ButterKnife.inject must come after setContentView, because the bound views are looked up
        // in the layout that was just set.
        setContentView(R.layout.activity_setmode);
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void dealLogicAfterInitView() {
        setTitle("模式设置");
    }

    @Override
    public void onClickEvent(View view) {

    }

    @OnClick(R.id.tv_common_back)
    public void turnBack() {
        finish();
    }



}
