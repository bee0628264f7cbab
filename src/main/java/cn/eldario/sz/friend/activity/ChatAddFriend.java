/*
 * Shows a contact picker: a row that opens the group list, followed by the current user's person
 * contacts from the local database. Tapping a contact starts the chat screen for that contact and
 * closes the picker. Choosing groups leaves the picker open.
 */
package cn.eldario.sz.friend.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.home.adapter.ContactAdapter;

import java.util.List;

/**
 * 选择联系人界面（聊天详情中的“+”）
 * <p>
 * "选择一个群" opens the group list (ChatAddGroup); below it the user's family members (person
 * contacts stored in friend_info) are listed, and tapping one opens the chat with that person.
 */
public class ChatAddFriend extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private ContactAdapter<FriendInfo> mAdapter;
	private List<FriendInfo> friendInfoList;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_chat_add_friend);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Only person contacts of the current uid are listed here; groups are reached through the
		// separate row.
		friendInfoList = appDataBaseHelper.getFriendInfoList(db, softApplication.getOpenFireUid(), "person");
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.rl_select_group).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("选择联系人");
		mAdapter = new ContactAdapter<FriendInfo>(this);
		mAdapter.setDataList(friendInfoList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast relies on the adapter holding the FriendInfo list set in
		// dealLogicAfterInitView.
		FriendInfo friendInfo = (FriendInfo) mAdapter.getItem(position);
		Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		// The same jid goes into both FRIENDID and user, with the nickname as username.
		intent.putExtra("FRIENDID", friendInfo.getJid());
		intent.putExtra("user", friendInfo.getJid());
		intent.putExtra("username", friendInfo.getNickname());
		startActivity(intent);
		// Finishing here means going back from the chat skips the picker.
		finish();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.rl_select_group:
			// The picker stays on the back stack, so going back from the group list lands here
			// again.
			startActivity(new Intent(getApplicationContext(), ChatAddGroup.class));
			break;
		default:
			break;
		}
	}
}
