/*
 * Static feedback screen: it inflates its layout, sets the header title through
 * BaseActivity.setTitle and closes itself when back is tapped. It loads no data.
 */
package cn.eldario.sz.facservice.activity;

import android.view.View;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;

public class FeedBack extends BaseActivity {
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_feedback);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("在线反馈");
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		}
	}

}
