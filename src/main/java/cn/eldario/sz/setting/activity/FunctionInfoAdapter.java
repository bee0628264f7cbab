/*
 * Supplies an expandable list of help topics from two parallel in-memory arrays. groups holds the
 * topic titles, and childrens holds the text lines under each title at the same index. Every row
 * is a new TextView from getGenericView, with convertView never reused. Titles are larger and
 * blue; text lines are smaller and indented further.
 */
package cn.eldario.sz.setting.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.util.DensityUtil;

public class FunctionInfoAdapter extends BaseExpandableListAdapter{
	
	private Context context; 
	/**
	 * Pixel sizes of 10 and 5 dp for this screen's density, computed once in the constructor and
	 * used only for vertical padding; horizontal padding is given in raw pixels.
	 */
	private int dip_10;
	private int dip_5;
	
	public FunctionInfoAdapter(Context context) {
		super();
		this.context = context;
		dip_10 = DensityUtil.dip2px(context, 10);
		dip_5 = DensityUtil.dip2px(context, 5);
	}

	public String[] groups = {"安装软件","注册账号","控控安装","添加设备","控制设备",
			"WIFI设置","指示灯"};
	/**
	 * Must hold one inner array per entry in groups, in the same order, because getChildrenCount
	 * and getChild index it by group position; each inner array here has a single line.
	 */
	public String[][] childrens = {
			{"用手机微信扫描插座标签上的二维码或去以下网址下载”控控”软件安装：www.vendor.example/download。"},
			{"登录界面, 点击注册帐号, 输入用户名，输入密码，输入确认密码，点击“提交”按钮。"},
			{"把电器设备连接到”控控”，再把”控控”连接到本地电源插孔，硬件连接完毕。 "},
			{"点击“+”图标，可以添加控控设备。"},
			{"可以通过电器设备的控制窗口，使用对应的控制图标，控制连接电器的开关定时等各种参数。"},
			{"可以通过wifi网络搜索网络中空闲的控控设备，通过蓝牙绑定。目前”控控”仅支持2.4GHz的WIFI,请不要选择连接其他频段的WIFI。"},
			{"”控控”接入电源，等待红灯连闪停止，进入配置状态。”控控”配置成功的时候, 会连闪约几秒,然后熄灭。”控控”正常工作的时候, 常灭。”控控”收到指令的时候, 会有一个红灯闪烁。"}
			
	};
	
	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrens[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrens[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves, which never change with these fixed arrays; that is
		// why hasStableIds can return true.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		TextView textView = getGenericView();
		textView.setTextSize(18);
		textView.setTextColor(context.getResources().getColor(R.color.bt1_bg_blue));
		textView.setPadding(10, dip_10, 20, dip_10);
		textView.setText(getGroup(groupPosition).toString());
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView = getGenericView();
		textView.setTextSize(16);
		textView.setPadding(36, dip_5, 20, dip_5);
		textView.setText(getChild(groupPosition, childPosition).toString());
		return textView;
	}

	public TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	

}
