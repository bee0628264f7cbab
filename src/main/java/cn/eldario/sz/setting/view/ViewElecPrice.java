/*
 * Vertical list of price rows that setData builds from ElecPrice entries or, when those are null,
 * from plain city names. Each row pairs a city with its price from elecPriceMap and stores its
 * index as the price cell's tag. Tapping a price opens ElecPriceSetting for a result and remembers
 * that cell, so setTextShow can write the chosen price into it.
 */
package cn.eldario.sz.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.setting.activity.ElecPriceSetting;
import cn.eldario.sz.setting.bean.ElecPrice;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class ViewElecPrice extends LinearLayout implements	View.OnClickListener{

	private Activity context;
	private HashMap<String, String> elecPriceMap;
	private List<ElecPrice> powerPrice;
	private List<Object> cities;
	private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");
	public ViewElecPrice(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Precondition: context and elecPriceMap are non-null, and cities is non-null when powerPrice
	 * is null, with every entry a String. Rows are appended, so a second call adds rows after the
	 * existing ones.
	 */
	public void setData(Activity context, List<Object> cities, List<ElecPrice> powerPrice, HashMap<String, String> elecPriceMap){
		this.context = context;
		this.powerPrice = powerPrice;
		this.elecPriceMap = elecPriceMap;
		this.cities = cities;
		if (powerPrice != null) {
			int size = this.powerPrice.size();
			for (int i = 0; i < size; i++) {
				ElecPrice elecPrice = powerPrice.get(i);
				this.addItemView(elecPrice, i);
			}
		}else{
			for (int i = 0; i < cities.size(); i++) {
				String city = (String) cities.get(i);
				this.addItemView(city, i);
			}
		}
	}
	
	public List<ElecPrice> getData(){
		return powerPrice;
	}
	
	public void addItemView(ElecPrice elecPrice, int position){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_elec_price, this, false);
		TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
		tv_left.setText(elecPrice.city);
		TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
		// Map values are parsed as floats and shown with two decimals plus the _tv_price suffix,
		// so "0.6" becomes "0.60" followed by that suffix. An empty or missing value leaves the
		// cell blank.
		String price = (StringUtil.isNullOrEmpty(elecPriceMap.get(elecPrice.city))) ? ""
				: mDecimalFormat.format(Float.parseFloat(elecPriceMap
						.get(elecPrice.city)))
						+ String.format(
								context.getString(R.string._tv_price), "");
		tv_right.setText(price);
		tv_right.setOnClickListener(this);
		tv_right.setTag(Integer.valueOf(position));
		addView(view);
	}
	
	public void addItemView(String city, int position){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_elec_price, this, false);
		TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
		tv_left.setText(city);
		TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
		// Unlike the ElecPrice variant, the stored value is shown as is and is not reformatted.
		String price = elecPriceMap.get(city) + String.format(context.getString(R.string._tv_price), "");
		if (StringUtil.isNullOrEmpty(elecPriceMap.get(city))) {
			price = "";
		}
		
		tv_right.setText(price);
		tv_right.setOnClickListener(this);
		tv_right.setTag(Integer.valueOf(position));
		addView(view);
	}

	private TextView currentTextView;
	
	@Override
	public void onClick(View v) {
		// setTextShow writes into this cell, so it must only be called after a click.
		currentTextView = (TextView) v;
		int position = (Integer)v.getTag();
		LogUtil.log("position : " + position);
		Intent intent = new Intent(context, ElecPriceSetting.class);
		if (powerPrice != null) {
			// The tag index matches the list position of the row's entry, because setData adds
			// rows in list order. The city's distribute list goes along as prices.
			intent.putExtra("prices", (Serializable)powerPrice.get(position).distribute);
			intent.putExtra("city", powerPrice.get(position).city);
		}else{
			intent.putExtra("city", (String)cities.get(position));
		}
		context.startActivityForResult(intent, 0x2103);
	}
	
	public void setTextShow(String text){
		currentTextView.setText(text + String.format(context.getString(R.string._tv_price), ""));
	}
	
}
