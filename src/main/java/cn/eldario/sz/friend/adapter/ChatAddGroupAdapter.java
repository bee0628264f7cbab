/*
 * Adapts a caller-supplied list of CKRgroups into single-TextView rows inflated from
 * item_add_group. Each row caches its TextView in a ViewHolder stored as the view's tag, so
 * recycled rows skip the lookup.
 */
package cn.eldario.sz.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.groupchat.bean.CKRgroups;
import cn.eldario.sz.util.StringUtil;

import java.util.List;

/**
 * 群聊列表适配器
 * <p>
 * One row per group: the group's natural name (the part before "_and_"), or its group name when
 * it has none.
 */
public class ChatAddGroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CKRgroups> groupInfoList;

	public ChatAddGroupAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public List<CKRgroups> getGroupInfoList() {
		return groupInfoList;
	}

	/**
	 * This only swaps the reference, so the caller must call notifyDataSetChanged for a list
	 * already on screen to redraw.
	 */
	public void setGroupInfoList(List<CKRgroups> groupInfoList) {
		this.groupInfoList = groupInfoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return groupInfoList == null ? 0 : groupInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_add_group, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CKRgroups group = groupInfoList.get(position);
		String name = group.getNaturalName();
		// Example: the natural name "Family_and_x1" shows as "Family", while a name without the
		// marker is shown whole.
		if (StringUtil.isNotNull(name) && name.contains("_and_")) {
			name = name.split("_and_")[0];
		}
		holder.tv_name.setText(StringUtil.isNotNull(name) ? name : group.getGroupName());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
	}
}
