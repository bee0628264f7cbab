/*
 * Shows a fixed help screen. The title bar gets a fixed title and a back button that finishes the
 * activity, and an expandable list is filled from FunctionInfoAdapter with the default group arrow
 * removed.
 */
package cn.eldario.sz.setting.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;

public class FunctionInfo extends BaseActivity {

	private ExpandableListView exListView;//扩展列表
	private FunctionInfoAdapter adapter;
	private ImageView iv_back;
	private TextView tv_title;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_function_info);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		iv_back = (ImageView) findViewById(R.id.main_title_back);
		tv_title = (TextView) findViewById(R.id.main_title_title);
		iv_back.setOnClickListener(this);
		tv_title.setText("功能介绍");
		exListView = (ExpandableListView) findViewById(R.id.expanble_listview01);
	}

	@Override
	public void dealLogicAfterInitView() {
		adapter = new FunctionInfoAdapter(this);
		// Passing null removes the group indicator, so each group row shows only its text.
		exListView.setGroupIndicator(null);
		exListView.setAdapter(adapter);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.main_title_back:  //返回上一级界面
			finish();
			break;
		
		default:
			break;
		}
	}

}
