/*
 * Adapts a list of TimingBean entries into rows inflated from R.layout.timing_item, always ending
 * with one extra placeholder entry whose num is "+" and whose other fields are empty.
 * setTimingBList adds that placeholder and stores the list. getCount, getItem and getView then
 * read the same list, so the placeholder counts as a normal position. getView reuses row views
 * through a ViewHolder kept in the view tag. It only switches the three row groups between GONE
 * for the last position and VISIBLE for every other position.
 */
package cn.eldario.sz.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.bean.TimingBean;

import java.util.List;

public class TimingAdapter extends BaseAdapter{

	/**
	 * Stays null until setTimingBList is called. It is the caller's own list object, so later
	 * changes the caller makes to it show up here.
	 */
	private List<TimingBean> timingblist;	
	private Context mcontext;
	
	public TimingAdapter(Context mcontext) {
		this.mcontext=mcontext;
	}
			
	public List<TimingBean> getTimingBList() {
		return timingblist;
	}

	/**
	 * Appends the placeholder to the list that is passed in, which changes the caller's list, and
	 * then keeps a reference to it. Calling this twice with the same list appends two
	 * placeholders. Passing null throws a NullPointerException at the add call.
	 */
	public void setTimingBList(List<TimingBean> timingBList) {	    
		TimingBean tb=new TimingBean();
		tb.setNum("+");
	    tb.setTime1("");
	    tb.setTime2("");
	    tb.setIsCheck(false);
	    tb.setMode("");
	    tb.setTemperature("");
	    tb.setWind_direction("");
	    tb.setWind_speed("");
		timingBList.add(tb);
		this.timingblist=timingBList;
	}

	@Override
	public int getCount() {
		// Yields 0 when no list is set or the list is empty; otherwise the size includes the
		// placeholder, so 3 timings give 4 rows.
		int count=0;
		if(timingblist!=null&&timingblist.size()!=0){
			count=timingblist.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Expects a position below getCount; the last valid position returns the placeholder bean.
		return timingblist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView == null){
			holder=new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.timing_item, null);
			holder.timing_item_linear1_num=(TextView) convertView.findViewById(R.id.timing_item_linear1_num);
			holder.timing_item_linear1_time1=(TextView) convertView.findViewById(R.id.timing_item_linear1_time1);
			holder.timing_item_linear1_time2=(TextView) convertView.findViewById(R.id.timing_item_linear1_time2);
			holder.timing_item_linear2_mode=(TextView) convertView.findViewById(R.id.timing_item_linear2_mode);
			holder.timing_item_linear2_temperature=(TextView) convertView.findViewById(R.id.timing_item_linear2_temperature);
			holder.timing_item_linear2_wind_speed=(TextView) convertView.findViewById(R.id.timing_item_linear2_wind_speed);
			holder.timing_item_linear2_wind_direction=(TextView) convertView.findViewById(R.id.timing_item_linear2_wind_direction);
			holder.timing_item_checkbox=(CheckBox) convertView.findViewById(R.id.timing_item_checkbox);
			holder.timing_item_linear1=(LinearLayout) convertView.findViewById(R.id.timing_item_linear1);
			holder.timing_item_linear2=(LinearLayout) convertView.findViewById(R.id.timing_item_linear2);
			holder.timing_item_linear3=(LinearLayout) convertView.findViewById(R.id.timing_item_linear3);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		if(timingblist!=null){
		}		
		// the last entry is the "+" placeholder appended in setTimingBList
		if(timingblist.size()-1==position){
			// A recycled view may last have shown either kind of row, so both branches set all
			// three groups explicitly instead of relying on the previous state.
			holder.timing_item_linear1.setVisibility(View.GONE);
			holder.timing_item_linear2.setVisibility(View.GONE);
			holder.timing_item_linear3.setVisibility(View.GONE);
		}else{
			holder.timing_item_linear1.setVisibility(View.VISIBLE);
			holder.timing_item_linear2.setVisibility(View.VISIBLE);
			holder.timing_item_linear3.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	
	/**
	 * Caches the child views of one inflated row so getView does not repeat findViewById on every
	 * bind.
	 */
	class ViewHolder{
		TextView timing_item_linear1_num;
		TextView timing_item_linear1_time1;
		TextView timing_item_linear1_time2;
		LinearLayout timing_item_linear1;
		LinearLayout timing_item_linear2;
		LinearLayout timing_item_linear3;
		
		TextView timing_item_linear2_mode;
		TextView timing_item_linear2_temperature;
		TextView timing_item_linear2_wind_speed;
		TextView timing_item_linear2_wind_direction;
		
		CheckBox timing_item_checkbox;
		
	}
	

}
