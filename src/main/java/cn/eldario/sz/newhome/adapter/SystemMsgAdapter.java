/*
 * Adapts a list of system message beans to rows of item_system_msg, reusing row views through a
 * ViewHolder kept in each view's tag. Rows with status "2" show the content in black with a
 * half-size unread badge; all others show it in gray. Each row also shows the reformatted time,
 * and shows a detail hint only when the bean has a URL.
 */
package cn.eldario.sz.newhome.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.newhome.database.SystemMsgBean;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.StringUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 系统消息列表适配器
 *
 */
public class SystemMsgAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SystemMsgBean> dataList;
	private Drawable drawablUnread;
	private int textColorBlack;
	private int textColorGray;

	public SystemMsgAdapter(Context context, List<SystemMsgBean> list) {
		mInflater = LayoutInflater.from(context);
		dataList = list;
		textColorBlack = context.getResources().getColor(R.color.text_color_black);
		textColorGray = context.getResources().getColor(R.color.text_color_gray);
		drawablUnread = context.getResources().getDrawable(R.drawable.tab_unread_bg);
		// setCompoundDrawables uses the bounds as given, so they are set here at half the minimum
		// size; for example, 20x20 becomes 10x10.
		drawablUnread.setBounds(0, 0, drawablUnread.getMinimumWidth() / 2,
				drawablUnread.getMinimumHeight() / 2);
	}
	
	public void setDataList(List<SystemMsgBean> list) {
		// A null or empty list is ignored and the previous data stays; this method does not call
		// notifyDataSetChanged.
		if (list != null && !list.isEmpty()) {
			dataList = list;
		} 
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SystemMsgBean systemMsgBean = dataList.get(position);
		// Because rows are recycled, the code below sets color, badge and visibility in both
		// branches, so no state carries over from the previous bean.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_system_msg, parent, false);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.ivDetail = (ImageView) convertView.findViewById(R.id.iv_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if ("2".equals(systemMsgBean.getStatus())) {
			holder.tvContent.setTextColor(textColorBlack);
			holder.tvContent.setCompoundDrawables(null, null, drawablUnread, null);
		}else {
			holder.tvContent.setTextColor(textColorGray);
			holder.tvContent.setCompoundDrawables(null, null, null, null);
		}

		holder.tvContent.setText(systemMsgBean.getContent());
		holder.tvTime.setText(systemMsgBean.getTime());
		
		if (StringUtil.isNullOrEmpty(systemMsgBean.getUrl())) {
			// INVISIBLE rather than GONE keeps the detail views' space in the row layout.
			holder.tvDetail.setVisibility(View.INVISIBLE);
			holder.ivDetail.setVisibility(View.INVISIBLE);
		}else {
			holder.tvDetail.setVisibility(View.VISIBLE);
			holder.ivDetail.setVisibility(View.VISIBLE);
		}
		
		try {
			// The raw time has already been set; if it parses with the DateUtil.yyyyMMddHHmmss
			// formatter it is replaced by the reformatted text, otherwise the raw string stays.
			Date date = DateUtil.yyyyMMddHHmmss.parse(systemMsgBean.getTime());
			String str = DateUtil.yyyy_MM_dd_HHmmss.format(date);
			holder.tvTime.setText(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvContent;
		TextView tvTime;
		TextView tvDetail;
		ImageView ivDetail;
	}

}
