/*
 * Shows a message detail screen: once the layout is set, initView gives the shared header a fixed
 * title, looks up the content view and wires the header's back area, whose tap closes the
 * activity.
 */
package cn.eldario.sz.setting.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;

/**
 * 消息详情
 */
public class InfoDetailActivity extends BaseActivity {
    private LinearLayout main_title_back_linear;
    private TextView tv_title;
    private TextView tv_content;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_info_detail);
    }

    @Override
    public void dealLogicBeforeInitView() {
        
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.main_title_title);
        tv_title.setText("详细信息");
        tv_content = (TextView) findViewById(R.id.tv_content);
        main_title_back_linear = (LinearLayout) findViewById(R.id.main_title_back_linear);
        // The activity itself is the listener, which compiles only because BaseActivity makes it a
        // View.OnClickListener; onClickEvent then finishes the screen for this id.
        main_title_back_linear.setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_linear:
                finish();
                break;
        }

    }

}
