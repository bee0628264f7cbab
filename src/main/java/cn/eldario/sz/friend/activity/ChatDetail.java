/*
 * Single-chat settings screen that shows a grid filled by FriendAddAdapter. Tapping any cell opens
 * ChatAddFriend, and the back view closes the screen.
 */
package cn.eldario.sz.friend.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.friend.adapter.FriendAddAdapter;

/**
 * 单聊设置界面
 */
public class ChatDetail extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView mGridView;
	@Override
	public void setContentLayout() {
		this.setContentView(R.layout.layout_chat_detail);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		this.findViewById(R.id.tv_common_back).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("聊天详情");
		// The adapter is built with the application context, and cells are not told apart on
		// click.
		FriendAddAdapter mAdapter = new FriendAddAdapter(getApplicationContext());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.tv_common_back:
				this.finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0 , View arg1 , int arg2 , long arg3) {
		Intent intent = new Intent(getApplicationContext(), ChatAddFriend.class);
		startActivity(intent);
	}
}
