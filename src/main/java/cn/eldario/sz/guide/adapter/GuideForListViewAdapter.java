/*
 * Reads two string arrays once, at construction, and serves rows from them by position.
 * currentSelectedItem is the only state that decides which checkbox is ticked. Selection goes
 * through setCurrentSelectedItem, which redraws every row so the previously ticked one clears.
 */
package cn.eldario.sz.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.eldario.sz.R;

/**
 * 引导页“说话风格”列表适配器：每行一种风格和一句示例(两个数组等长、同序)，单选，默认选中第一行
 */
public class GuideForListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] styleNames;
	private String[] styleExamples;
	private int currentSelectedItem = 0;

	public GuideForListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		styleNames = context.getResources().getStringArray(R.array.guide_talk_style_names);
		styleExamples = context.getResources().getStringArray(R.array.guide_talk_style_examples);
	}

	/**
	 * 选中一行并刷新列表
	 */
	public void setCurrentSelectedItem(int position) {
		currentSelectedItem = position;
		notifyDataSetChanged();
	}

	public int getCurrentSelectedItem() {
		return currentSelectedItem;
	}

	@Override
	public int getCount() {
		// The row count comes from the names array alone, so the examples array must be at least
		// as long or getView throws for the extra rows.
		return styleNames.length;
	}

	@Override
	public Object getItem(int position) {
		return styleNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_guide_talk_style, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_style_name);
			holder.tvExample = (TextView) convertView.findViewById(R.id.tv_style_example);
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(styleNames[position]);
		holder.tvExample.setText(styleExamples[position]);
		// Every bind recomputes the tick, so a recycled row never keeps an old check. A position
		// outside 0 to count-1 leaves all rows unticked.
		holder.cbSelect.setChecked(position == currentSelectedItem);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvExample;
		CheckBox cbSelect;
	}
}
