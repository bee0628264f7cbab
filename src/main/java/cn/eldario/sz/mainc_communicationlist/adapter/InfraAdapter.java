/*
 * Binds the sorted infra type list to rows that show the type name and, on the first row of each
 * sort char group, a header with that char and a divider. Each row decides on a header by
 * comparing its sort char with the one just before it in the list, so the list must already be
 * sorted for each header to appear only once per group.
 */
package cn.eldario.sz.mainc_communicationlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.mainc_communicationlist.been.DeviceInfraTypeBeen;

import java.util.List;

public class InfraAdapter extends BaseAdapter {
	private List<DeviceInfraTypeBeen> dataList;
	private LayoutInflater mInflater;
	/**
	 * Recomputed from the previous item on every getView, so the result does not depend on the
	 * order in which rows are bound.
	 */
	private String lastSort = "";

	private class ViewHolder {
		ImageView iv_header;
		TextView tv_name;
		TextView tv_sort;
		View divider;
	}

	public void setDataList(List<DeviceInfraTypeBeen> dataList) {
		this.dataList = dataList;
	}

	public InfraAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_contact, parent, false);
			holder = new ViewHolder();
			holder.divider = convertView.findViewById(R.id.divider);
			holder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			// Set once at inflation, so every reused row keeps it visible.
			convertView.findViewById(R.id.item_up).setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DeviceInfraTypeBeen t = dataList.get(position);
		// Example: sort chars A, A, B show headers with dividers on rows 0 and 2, and row 1 hides
		// both.
		if (position == 0)
			lastSort = "";
		else if (position > 0)
			lastSort = dataList.get(position - 1).getSortChar();

		if (lastSort.equals(t.getSortChar())) {
			holder.tv_sort.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.tv_sort.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.tv_sort.setText(t.getSortChar());
		}
		// The header image is hidden on every row.
		holder.iv_header.setVisibility(View.GONE);
		holder.tv_name.setText(t.getInfraTypeName());
		return convertView;
	}
}
