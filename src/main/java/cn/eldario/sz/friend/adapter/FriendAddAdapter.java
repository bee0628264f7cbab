/*
 * Backs a grid with exactly one fixed cell inflated from item_friend_add; the cell carries no
 * data, so the item id is just the position.
 */
package cn.eldario.sz.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.eldario.sz.R;

/**
 * 聊天详情中的成员格子
 * <p>
 * Holds the single "add" cell; ChatDetail opens the add-friend screen from it.
 */
public class FriendAddAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public FriendAddAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell has no per-position content, so a recycled view is returned unchanged.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend_add, parent, false);
		}
		return convertView;
	}
}
