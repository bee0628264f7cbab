/*
 * Shows power statistics for each of the user's family devices in two chart lists. For every
 * stored device a background request fetches its power history and reports the result. The result
 * becomes a line chart over seven days, which also feeds one combined multi-line chart, and a bar
 * chart. Chart items travel back through SubInterfaceHandler, which adds them to the adapters on
 * the handler's thread. A radio group picks which list is visible. A segment control switches the
 * adapters between no price map and priceMap, and the second view is allowed only when
 * checkCanShowMoney, run on every resume, finds prices for the devices.
 */
package cn.eldario.sz.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.parser.HistoryPowerParser;
import cn.eldario.sz.chat.response.HistoryPowerResponse;
import cn.eldario.sz.chat.util.LineChartSetting;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.home.adapter.UsedChartAdapter;
import cn.eldario.sz.home.chart.BarChartItem;
import cn.eldario.sz.home.chart.LineChartItem;
import cn.eldario.sz.home.chart.MultiLineChartItem;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.setting.activity.SettingActivity;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.segmentControl.SegmentControl;
import cn.eldario.sz.widget.xlistview.XListView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class StatisticalActivity extends BaseActivity {
	@InjectView(R.id.segment_control)
	SegmentControl mSegmentControl;
	@InjectView(R.id.statistical_7_listview)
	XListView usedListView;
	@InjectView(R.id.statistical_y_listview)
	XListView predictListView;
	@InjectView(R.id.radio_group)
    RadioGroup titleRadioGroup;
	/**
	 * used7Adapter backs the seven-day line list and predictAdapter the bar list; both are created
	 * in dealLogicAfterInitView, and the segment listener and the handler dereference them.
	 */
	private UsedChartAdapter used7Adapter,predictAdapter;
	/**
	 * Seven-day x-axis labels, shared by every device's line chart and by the combined chart.
	 */
	private ArrayList<String> xValues;
	/**
	 * End date passed to every history request, taken from CommonUtil.getYestday; startDay is the
	 * start of the same range.
	 */
	private String today;
	private String startDay;
	/**
	 * Prices keyed by city, or by the "默认电价" entry; reloaded by checkCanShowMoney on every resume.
	 */
	private HashMap<String, String> priceMap;
	/**
	 * Gates the price segment; true only when checkCanShowMoney found a default price or a price
	 * for every device's city.
	 */
	private boolean isCanShow=false;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_statistical);
		ButterKnife.inject(this);
		
	}

	@Override
	public void dealLogicBeforeInitView() {
		mInterfaceHandler=new SubInterfaceHandler(this);
		xValues=CommonUtil.initXSevenDay();
		startDay=CommonUtil.getStartDay();
		today=CommonUtil.getYestday();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Prices may have been set in SettingActivity, which the segment listener opens, so
		// availability is rechecked each time the screen returns.
		checkCanShowMoney();
	}

	@Override
	public void initView() {
		setTitle("用电统计");
        findViewById(R.id.tv_common_back).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		mSegmentControl.setCurrentIndex(0);
		mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
			@Override
			public boolean onSegmentControlClick(int index) {
				boolean flag=false;
				if(index==0){
					used7Adapter.setPriceMap();
					predictAdapter.setPredictPriceMap();
				}else if(index==1){
					if(isCanShow==false){
						Intent intent=new Intent(softApplication,SettingActivity.class);
						startActivity(intent);
						showToastHandle("请设置电价后查看");
						mSegmentControl.setCurrentIndex(0);
						return flag;
					}
					used7Adapter.setPriceMap(priceMap);
					predictAdapter.setPredictPriceMap(priceMap);
				}
				return true;
			}
		});
		usedListView.setPullLoadEnable(false);
		usedListView.setPullRefreshEnable(false);
		// The adapters are created before the device requests below are started, so chart messages
		// from those requests find them in place.
		used7Adapter=new UsedChartAdapter(softApplication,"1.2");
		usedListView.setAdapter(used7Adapter);
		predictListView.setPullLoadEnable(false);
		predictListView.setPullRefreshEnable(false);
		predictAdapter=new UsedChartAdapter(softApplication,"1.2");
		predictListView.setAdapter(predictAdapter);
		titleRadioGroup
		  .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		   @Override
		   public void onCheckedChanged(RadioGroup group, int checkedId) {
		    // The left button shows the seven-day line list; any other checked ID shows the bar
		    // list instead.
		    if (checkedId == R.id.rb_left_7) {
		     usedListView.setVisibility(View.VISIBLE);
		     predictListView.setVisibility(View.GONE);
		    } else {
			 usedListView.setVisibility(View.GONE);
		     predictListView.setVisibility(View.VISIBLE);
		    }
		   }
		  });
		// One history request per stored device of the current user; with no devices no request is
		// made, no progress is shown and both lists stay empty.
		ArrayList<FamilyInfoDevice> familyInfoDevices=appDataBaseHelper.getFamilyInfoDevices(db, SharedPrefHelper.getInstance().getUserId());
		if(familyInfoDevices!=null && familyInfoDevices.size()>0){
			// A single progress dialog covers all requests; the first line-chart message handled
			// dismisses it.
			showProgress("加载中");
			for (FamilyInfoDevice mFamilyInfoDevice:familyInfoDevices) {
				FriendInfo temp = new FriendInfo();
				temp.type = FriendInfo.FRIEND_TYPE_DEVICE;
				temp.name = mFamilyInfoDevice.devName;
				temp.nickname = mFamilyInfoDevice.devName;
				temp.friendId = mFamilyInfoDevice.devID;
				temp.brand = mFamilyInfoDevice.brand;
				temp.mood = "1101";
				temp.devStatusID = mFamilyInfoDevice.DevStatus;
				temp.bigType = mFamilyInfoDevice.bigType;
				temp.devType = mFamilyInfoDevice.devType;
				getElectricity(startDay, today, temp.friendId,temp.name);
			}
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Message codes posted by the worker threads: a line-chart item, then a bar-chart item for the
	 * same device.
	 */
	private static final int HANDLE_SUCC_RESULT=8449;
	private static final int HANDLE_SUCC_BAR_RESULT=8450;
	@SuppressLint("HandlerLeak")
	private class SubInterfaceHandler extends InterfaceHandler{

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped while canGoNext is false; otherwise the base handler sees each
			// message before the cases here.
			if(canGoNext()){
				super.handleMessage(msg);
				switch(msg.what){
				case HANDLE_SUCC_RESULT:
					dismissProgress();
					// The combined chart is inserted only while the adapter is empty, so it is
					// added once, ahead of the first device chart, and then gathers each device's
					// history.
					if(used7Adapter.getCount()==0){
						MultiLineChartItem multiLineChartItem=new MultiLineChartItem(xValues,softApplication);
					    used7Adapter.addMultiItem(multiLineChartItem);
					}
					LineChartItem mLineChartItem=(LineChartItem)msg.obj;
					String familyDeviceCity=appDataBaseHelper.getFamilyDeviceCity(db, mLineChartItem.getDevId());
					mLineChartItem.setCity(familyDeviceCity);
					MultiLineChartItem multiItem=used7Adapter.getMultiItem();
					// Guards the case where getMultiItem returns no combined chart; the device
					// chart is still added.
					if(multiItem!=null){
					  multiItem.addData(mLineChartItem.getHistoryPower());
					}
		            used7Adapter.addItem(mLineChartItem);
					break;
				case HANDLE_SUCC_BAR_RESULT:
					BarChartItem mBarChartItem=(BarChartItem)msg.obj;
					String familyDeviceCity1=appDataBaseHelper.getFamilyDeviceCity(db, mBarChartItem.getDevId());
					mBarChartItem.setCity(familyDeviceCity1);
					predictAdapter.addItem(mBarChartItem);
					break;
				}
			}
		}
	}
	/**
	 * Checks the network on the calling thread, then runs the request on a newly created cached
	 * thread pool, one per call.
	 */
	private void getElectricity(final String startDay,final String endDay,final String devid,final String devName){
		// Offline: the progress is dismissed and a toast shown, once for each device in the
		// calling loop.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			dismissProgress();
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}
		Executors.newCachedThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				// Request body for the history command; sender and userID both carry the current
				// user's ID, and start/end bound the history range.
				JSONObject jb = new JSONObject();
				jb.put("CMD", "D8A0");
				jb.put("devID", devid);
				jb.put("return", "historyPower");
				jb.put("start", startDay);
				jb.put("end", endDay);
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("userID", softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				// On a null response or null historyPower, no chart is posted for this device; the
				// progress is still dismissed at the end.
				String response=HttpRequestUtil.requestPost(jb.toJSONString());
				if (response != null) {
					LineChartItem lineChartItem1;
					HistoryPowerParser historyPowerParser=new HistoryPowerParser();
					HistoryPowerResponse result=historyPowerParser.parse(response);
					if(result.historyPower!=null){
						lineChartItem1 = new LineChartItem(devName, xValues, result.historyPower,
								LineChartSetting.colors[2], LineChartSetting.colors[1], softApplication,devid);
						mInterfaceHandler.obtainMessage(HANDLE_SUCC_RESULT, lineChartItem1).sendToTarget();
						//日用电量统计图
						String w=result.socketOut_W;
						String y=result.socketOutY_W;
						// Both values are normalised before parseFloat, so a null or empty value
						// parses as 0.00 instead of throwing.
						y=floatFormat(y);
						w=floatFormat(w);
						ArrayList<String> xVals = new ArrayList<String>();
						xVals.add("昨日");
						xVals.add("今日");
						// yVals gets four entries in this order: 0, y from socketOutY_W,
						// todayPower[1], then w from socketOut_W, while xVals holds the two
						// labels.
						ArrayList<Float> yVals = new ArrayList<Float>();
						yVals.add(0f);
						yVals.add(Float.parseFloat(y));
						float[] todayPower = CommonUtil.getTodayPowerByNow(w);
						// The up/down flag comes from comparing todayPower[0] with y, and the bar
						// chart receives it.
						int grow_down = CommonUtil.getPowerUpOrDown(""+todayPower[0], y);
						yVals.add(todayPower[1]);
						yVals.add(Float.parseFloat(w));
						BarChartItem barChartItem=new BarChartItem(devName, xVals, yVals,grow_down,softApplication,devid);
						mInterfaceHandler.obtainMessage(HANDLE_SUCC_BAR_RESULT,barChartItem).sendToTarget();
					}
				}
				mInterfaceHandler.sendEmptyMessage(HANDLE_PROGRESS_DISS);
			}
			
			// Null or empty gives "0.00". A longer value is rounded to two decimals, e.g.
			// "12.345" becomes "12.35" and "12345.6" becomes "12345.60".
			private String floatFormat(String y){
				if (StringUtil.isNullOrEmpty(y)) {
					y = "0.00";
				} else if (y.length() > 4) {
					y = CommonUtil.floatFormat(y);
				}
				return y;
			}
		});
	}

	/**
	 * isCanShow ends true when priceMap has the default-price key, or when every device has a
	 * non-empty city that is a key of priceMap; an empty map leaves it false. Example: keys {A}
	 * and devices in cities A and B give false, because B has no price.
	 */
	private void checkCanShowMoney() {
		priceMap = CommonUtil.getPrice(softApplication);
		if(priceMap.isEmpty()){
			isCanShow=false;
		}else if(priceMap.containsKey("默认电价")){
			isCanShow=true;
		}else if(!priceMap.containsKey("默认电价")){
			isCanShow=true;
			// Without a default price every device's city must be priced; a miss sets the flag
			// false and later devices never set it back to true.
			ArrayList<FamilyInfoDevice> familyInfoDevices=appDataBaseHelper.getFamilyInfoDevices(db, sharedp.getUserId());
			for (int i = 0; i < familyInfoDevices.size(); i++) {
				FamilyInfoDevice familyInfoDevice = familyInfoDevices.get(i);
				String city = familyInfoDevice.position.city;
				if(StringUtil.isNullOrEmpty(city)){
					isCanShow=false;
				}else if(!priceMap.containsKey(city)){
					isCanShow=false;
				}
			}
		}
	}

}
