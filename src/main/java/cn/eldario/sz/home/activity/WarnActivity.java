/*
 * Shows the activity_find_warn layout and sets its title view to a fixed warning-information
 * label; the other lifecycle hooks and the click handler have empty bodies.
 */
package cn.eldario.sz.home.activity;

import android.view.View;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;

public class WarnActivity extends BaseActivity {
	private TextView tView,tv_title;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_find_warn);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		tv_title=(TextView) findViewById(R.id.main_title_title);
		tv_title.setText("警告信息");
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View view) {
	}
}
