/*
 * Adapts a list of TimeOrderBean entries into rows that show a day label, an HH:mm time and the
 * parsed instruction of each entry's InstBean. Each row also has an optional checkbox and a device
 * icon that is visible on the first row only. Checkbox state is kept in checkedValue keyed by row
 * position: checkbox clicks and setSelectAll fill it, setShowType clears it, and getSelectedOrder
 * reads it back. setDevType and setDataList must both be called before rows are drawn, since
 * getView reads both.
 */
package cn.eldario.sz.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.chat.bean.InstBean;
import cn.eldario.sz.login.bean.TimeOrderBean;
import cn.eldario.sz.util.StringUtil;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class TimingOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TimeOrderBean> dataList;
	/**
	 * Status code passed unchanged to DeviceTypeUtil.getDeviceIcon whenever devType is not an
	 * http: address.
	 */
	private String devStatus = "A003";
	private String devType;
	private boolean isShowChecked = false;
	private boolean isSelectAll = false;

	/**
	 * Maps row position to checked state; a position with no entry counts as unchecked.
	 */
	private HashMap<Integer, Boolean> checkedValue;
	private Context context;
	/**
	 * Today's day of month, zero-padded to two characters, captured once when the adapter is
	 * built; getView compares each exeTime's day digits with it.
	 */
	private String day_of_month;

	public TimingOrderAdapter(Context context) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.checkedValue = new HashMap<Integer, Boolean>();
		this.day_of_month = StringUtil.addZreoIfLessThanTen(Calendar
				.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public void setDataList(List<TimeOrderBean> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return (dataList == null) ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data is read from dataList directly inside this
		// class.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_timing_order, parent,
					false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_left);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TimeOrderBean timeOrderBean = dataList.get(position);
		// exeTime must have at least 12 characters. Characters 6-7 give the day and 8-11 give hour
		// and minute, so a value whose characters 6-11 are "051430" yields day "05" and time
		// "14:30".
		String exeTime = "" + timeOrderBean.mInstBean.getExeTime();
		String time = exeTime.substring(8, 10) + ":"
				+ exeTime.substring(10, 12);
		String day = exeTime.substring(6, 8);
		String dayStr = context.getString(R.string._today);
		// Any day other than today's is labelled with R.string._tomorrow; no other day label is
		// chosen.
		if (!day_of_month.equals(day)) {
			dayStr = context.getString(R.string._tomorrow);
		}
		// getInst returns the parsed description, which is the literal "auto" only when the raw
		// instruction is "auto". That case uses the _temp_mode_auto format with the bean's type.
		if ("auto".equals(timeOrderBean.mInstBean.getInst())) {
			holder.tv.setText(String.format(
					context.getString(R.string._temp_mode_auto), dayStr, time,
					timeOrderBean.mInstBean.getType()));
		} else
			holder.tv.setText(String.format("%s%s  %s", dayStr, time,
					timeOrderBean.mInstBean.getInst()));
		if (isShowChecked) {
			holder.cb.setVisibility(View.VISIBLE);
			boolean isChecked = false;
			// Positions never touched have no map entry, so the checkbox starts unchecked instead
			// of reusing the recycled view's state.
			if (this.checkedValue.containsKey(position)) {
				isChecked = this.checkedValue.get(position);
			}
			holder.cb.setChecked(isChecked);
			// The listener keeps the holder and the position of this bind. Each rebind of a
			// recycled view installs a new listener, so clicks are recorded under the row's
			// current position.
			final ViewHolder clickHolder = holder;
			holder.cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TimingOrderAdapter.this.checkedValue.put(position, clickHolder.cb.isChecked());
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not
			// shift when check mode is switched.
			holder.cb.setVisibility(View.INVISIBLE);
		}
		if (position == 0) {
			holder.iv.setVisibility(View.VISIBLE);
		} else {
			holder.iv.setVisibility(View.INVISIBLE);
		}
		// An http: devType is treated as an image address and loaded with Picasso. Any other value
		// is resolved to a drawable resource.
		if (devType.startsWith("http:")) {
			Picasso.with(context).load(devType).into(holder.iv);
		} else
			holder.iv.setImageResource(DeviceTypeUtil.getDeviceIcon(context,
					devStatus, devType, null));
		return convertView;
	}

	class ViewHolder {
		TextView tv;
		ImageView iv;
		CheckBox cb;
	}

	/**
	 * Each call flips isSelectAll and writes the new value for every position, so two calls in a
	 * row select all and then clear all.
	 */
	public void setSelectAll() {
		if (dataList == null || dataList.size() == 0)
			return;
		isSelectAll = !isSelectAll;

		for (int i = 0; i < dataList.size(); i++) {
			this.checkedValue.put(i, isSelectAll);
		}
		notifyDataSetChanged();
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	/**
	 * Returns null, not an empty list, when no position is checked. The list follows HashMap
	 * iteration order, not row order.
	 */
	public ArrayList<InstBean> getSelectedOrder() {
		ArrayList<InstBean> selectedOrder = null;

		for (Map.Entry<Integer, Boolean> entry : checkedValue.entrySet()) {
			Integer key = entry.getKey();
			Boolean value = entry.getValue();
			if (value) {
				if (selectedOrder == null)
					selectedOrder = new ArrayList<InstBean>();
				selectedOrder.add(dataList.get(key).mInstBean);
			}
		}
		return selectedOrder;
	}

	/**
	 * Returns the first and last entries' InstBean: one item when there is one entry, two when
	 * there are more, and an empty list when there are none.
	 */
	public ArrayList<InstBean> getStartAndEnd() {
		ArrayList<InstBean> selectedOrder = new ArrayList<InstBean>();
		if (dataList.size() == 1) {
			TimeOrderBean timeOrderBean = dataList.get(0);
			selectedOrder.add(timeOrderBean.mInstBean);
		} else if (dataList.size() > 1) {
			TimeOrderBean timeOrderBean = dataList.get(0);
			selectedOrder.add(timeOrderBean.mInstBean);

			timeOrderBean = dataList.get(dataList.size() - 1);
			selectedOrder.add(timeOrderBean.mInstBean);
		}
		return selectedOrder;
	}

	/**
	 * Clears all checks so entering or leaving check mode starts with nothing selected.
	 * isSelectAll is not reset, so the next setSelectAll flips from its previous value.
	 */
	public void setShowType(boolean showType) {
		this.checkedValue.clear();
		isShowChecked = showType;
		notifyDataSetChanged();
	}
}
