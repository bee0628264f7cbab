/*
 * Binds a list of FriendInfo to rows that show the nickname and two buttons. A click on either
 * button goes to one listener along with the row index. setDatalist swaps in a new list and the
 * caller then notifies the adapter. A null list shows as no rows.
 */
package cn.eldario.sz.facservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.contactlist.bean.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 厂商服务设备列表适配器：每行一个设备，右边两个按钮——客服图标(ImageView)和设置(TextView)，
 * 点击时把按钮和行号交给 OnRightButtonClickListener
 */
public class FacServiceAdapter extends BaseAdapter {

	public interface OnRightButtonClickListener {
		/**
		 * @param v
		 *            被点的按钮：ImageView 为客服，TextView 为设置
		 * @param pos
		 *            行号，即数据列表的下标
		 */
		void onRightButtonClicked(View v, int pos);
	}

	private LayoutInflater mInflater;
	private List<FriendInfo> datalist = new ArrayList<FriendInfo>();
	private OnRightButtonClickListener onRightButtonClickListener;

	public FacServiceAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置数据，调用者再 notifyDataSetChanged
	 */
	public void setDatalist(List<FriendInfo> list) {
		// Kept by reference, not copied; null is allowed.
		datalist = list;
	}

	public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
		onRightButtonClickListener = listener;
	}

	@Override
	public int getCount() {
		// Null counts as empty, so the list view asks for no rows.
		return datalist == null ? 0 : datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with the parent for its layout params but not attached; the ViewHolder tag
			// saves the findViewById calls when the row is recycled.
			convertView = mInflater.inflate(R.layout.item_fac_service, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivService = (ImageView) convertView.findViewById(R.id.iv_service);
			holder.tvSetting = (TextView) convertView.findViewById(R.id.tv_setting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendInfo friendInfo = datalist.get(position);
		holder.tvName.setText(friendInfo.nickname);
		// A new listener on each bind captures this row's position, so a recycled row reports its
		// current index, not the one it was first made for. The listener field is read at click
		// time, so a listener set later is still used.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRightButtonClickListener != null) {
					onRightButtonClickListener.onRightButtonClicked(v, position);
				}
			}
		};
		holder.ivService.setOnClickListener(listener);
		holder.tvSetting.setOnClickListener(listener);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		ImageView ivService;
		TextView tvSetting;
	}
}
