/*
 * Builds a multi-select list from the person rows of friend_info for the current OpenFire uid, and
 * the inner adapter reads the activity's friendInfoList directly. Each FriendInfo carries its own
 * checked flag and background colour; setChecked updates both together and getView paints them.
 * The ids present on entry are copied into fixedPerson and marked checked, and clicks never change
 * them. Confirm rebuilds the id list with getSelectedPerson before finishing, while back finishes
 * without touching groupChatSelectPerson.
 */
package cn.eldario.sz.groupchat.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.cacheimage2.NetWorkImageView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群聊成员
 * <p>
 * Lists the user's family members (person contacts stored in friend_info). The ids that the
 * caller put into SoftApplication's groupChatSelectPerson are chosen from the start and stay
 * chosen; tapping any other row toggles it. Confirm writes the chosen ids back to
 * groupChatSelectPerson and closes the screen.
 */
public class FriendsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private FriendSelectAdapter mAdapter;
	private List<FriendInfo> friendInfoList = new ArrayList<FriendInfo>();
	/** 进入时已选的成员，不可取消 */
	private List<String> fixedPerson = new ArrayList<String>();

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_friends_list);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// A null selection leaves fixedPerson empty, so every row starts unchecked and can be
		// toggled.
		if (softApplication.getGroupChatSelectPerson() != null) {
			fixedPerson.addAll(softApplication.getGroupChatSelectPerson());
		}
		friendInfoList = appDataBaseHelper.getFriendInfoList(db, softApplication.getOpenFireUid(), "person");
		for (FriendInfo friendInfo : friendInfoList) {
			// Every entry gets an explicit flag and background here, so getView always has a
			// colour resource to pass to setBackgroundResource.
			setChecked(friendInfo, fixedPerson.contains(friendInfo.friendId));
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		TextView tv_comp = (TextView) findViewById(R.id.tv_common_comp);
		tv_comp.setVisibility(View.VISIBLE);
		tv_comp.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("选择成员");
		mAdapter = new FriendSelectAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendInfo friendInfo = friendInfoList.get(position);
		// Locked ids return before toggling, so a click on them neither changes the flag nor
		// redraws the list.
		if (fixedPerson.contains(friendInfo.friendId)) {
			return;
		}
		// The adapter holds no copy of the data, so notifyDataSetChanged is enough to repaint the
		// toggled row's checkbox and background.
		setChecked(friendInfo, !friendInfo.getIsChecked());
		mAdapter.notifyDataSetChanged();
	}

	private void setChecked(FriendInfo friendInfo, boolean checked) {
		friendInfo.setIsChecked(checked);
		// Checking a row sets chat_friend_selected and unchecking it restores white, which keeps
		// the flag and the background in step for every change made through this method.
		friendInfo.setItem_bg(checked ? R.color.chat_friend_selected : R.color.white);
	}

	/** 已选成员：进入时带来的在前，其后是列表中勾选的 */
	private List<String> getSelectedPerson() {
		// Example: fixed [a] with list rows a, b and c, where c is checked, gives [a, c]. The id a
		// is not added twice, and a fixed id that is missing from the list is still kept.
		List<String> selected = new ArrayList<String>(fixedPerson);
		for (FriendInfo friendInfo : friendInfoList) {
			if (friendInfo.getIsChecked() && !selected.contains(friendInfo.friendId)) {
				selected.add(friendInfo.friendId);
			}
		}
		return selected;
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_common_comp:
			// The stored value is replaced with a new list rather than edited in place.
			softApplication.setGroupChatSelectPerson(getSelectedPerson());
			finish();
			break;
		default:
			break;
		}
	}

	private class FriendSelectAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		FriendSelectAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return friendInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_chat_friend, parent, false);
				holder = new ViewHolder();
				holder.iv_header = (NetWorkImageView2) convertView.findViewById(R.id.iv_header);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FriendInfo friendInfo = friendInfoList.get(position);
			holder.iv_header.loadBitmap(friendInfo.friendId, R.drawable.default_avatar, true);
			// replace removes every occurrence of "ckrhu_" anywhere in the nickname, not only a
			// leading one.
			holder.tv_name.setText(friendInfo.getNickname().replace("ckrhu_", ""));
			// The checkbox is made visible on every bind, whatever state the inflated layout or a
			// recycled row had.
			holder.cb_select.setVisibility(View.VISIBLE);
			holder.cb_select.setChecked(friendInfo.getIsChecked());
			convertView.setBackgroundResource(friendInfo.getItem_bg());
			return convertView;
		}
	}

	static class ViewHolder {
		NetWorkImageView2 iv_header;
		TextView tv_name;
		CheckBox cb_select;
	}
}
