/*
 * Shows the timing entries stored locally for one panel and lets the user select them, then
 * execute one or save several as a scene on the server. initShow stores the panel and device
 * identifiers and starts a background database load that fills the adapter on the main thread. The
 * adapter reports selection counts back, and those counts decide which buttons are visible. The
 * click handlers read the adapter's selected items and post JSON requests via Volley. The view
 * casts its context to CModelActivity throughout, so it must be hosted by that activity.
 */
package cn.eldario.sz.chat.view;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.adapter.CTimeListAdapter;
import cn.eldario.sz.chat.adapter.ModeAdapter;
import cn.eldario.sz.chat.bean.TimingBean;
import cn.eldario.sz.chat.commodel.activity.CAddTimingActivity;
import cn.eldario.sz.chat.commodel.activity.CModelActivity;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.widget.FButton;
import cn.eldario.sz.widget.swaplistview.SwipeMenu;
import cn.eldario.sz.widget.swaplistview.SwipeMenuCreator;
import cn.eldario.sz.widget.swaplistview.SwipeMenuItem;
import cn.eldario.sz.widget.swaplistview.SwipeMenuListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Inflates its layout into itself and binds views before anything else runs. The swipe list,
 * buttons and listeners therefore exist from construction onward.
 */
public class TimeListView extends RelativeLayout {
	
	/**
	 * Holds the loaded timings and the current selection. The handlers read getIndexArray for the
	 * selected items.
	 */
	public CTimeListAdapter mCTimeListAdapter;

	@InjectView(R.id.modelxml_lv)
	SwipeMenuListView swipeListView;

	@InjectView(R.id.model_checkbox)
	CheckBox modelCheckbox;

	@InjectView(R.id.tv_clear)
	TextView tvClear;

	@InjectView(R.id.modelxml_delete01)
	FButton btnDelete;

	@InjectView(R.id.modelxml_add)
	FButton btnAdd;

	@InjectView(R.id.modelxml_yes)
	FButton btnExecute;

	@InjectView(R.id.modelxml_save)
	FButton btnSave;
	
	/**
	 * These four identifiers are null until initShow runs. They feed the database query and both
	 * server requests.
	 */
	private String devId;
	private String infraName;
	private String infraTypeID;
	private String panelId;
	
	/**
	 * The pending database load, kept so a newer load or recycle can cancel it.
	 */
	private Subscription mLocalDataSubscription;

	/**
	 * Set to the class's simple name, so every request queued by this view shares one tag.
	 */
	private String requestTag;
	/**
	 * A snapshot of the selection taken when the save button is pressed. The dialog's confirm
	 * callback reads it later.
	 */
	private List<TimingBean> selectedList;
	
	private ViewSceneSaveDialog mSceneSaveDialog; // 保存场景对话框

	public TimeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 初始化布局及注册事件监听
	 */
	private void initView() {
		requestTag = this.getClass().getSimpleName();
		LayoutInflater.from(getContext()).inflate(R.layout.model_clock_fragment, this, true);
		// Must follow inflate, since the injector looks the views up inside this layout.
		ButterKnife.inject(this);
		initSwapListView();
	}

	/**
	 * 初始化SwipeMenuListView
	 */
	private void initSwapListView() {
		mCTimeListAdapter = new CTimeListAdapter(getContext());
		mCTimeListAdapter.setDataList(null);
		swipeListView.setAdapter(mCTimeListAdapter);
		// totalNum is compared with the adapter's row count, so it acts as the number of selected
		// rows. For example, 3 selected out of 5 shows clear, delete and save labelled "(3)" and
		// leaves the checkbox unchecked. 1 selected shows execute instead of save. 0 selected
		// shows only add.
		mCTimeListAdapter.setOnItemNumChangeListener(new ModeAdapter.OnItemNumChangeListener() {

			@Override
			public void onNumChanged(int totalNum) {
				if (totalNum <= 0) {
					tvClear.setVisibility(View.INVISIBLE);
					btnDelete.setVisibility(View.INVISIBLE);
					btnAdd.setVisibility(View.VISIBLE);
					btnExecute.setVisibility(View.GONE);
					btnSave.setVisibility(View.GONE);
				} else {
					if (totalNum == 1) {
						tvClear.setVisibility(View.VISIBLE);
						btnDelete.setVisibility(View.VISIBLE);
						btnAdd.setVisibility(View.GONE);
						btnExecute.setVisibility(View.VISIBLE);
						btnSave.setVisibility(View.GONE);
					} else {
						tvClear.setVisibility(View.VISIBLE);
						btnDelete.setVisibility(View.VISIBLE);
						btnAdd.setVisibility(View.GONE);
						btnExecute.setVisibility(View.GONE);
						btnSave.setVisibility(View.VISIBLE);
						btnSave.setText(getResources().getString(R.string._saveScene) + "(" + totalNum + ")");
					}
				}
				// The zero test comes first, so an empty list with nothing selected leaves the
				// checkbox unchecked even though 0 equals the row count.
				if (totalNum == 0) {
					modelCheckbox.setChecked(false);
				} else if (totalNum == mCTimeListAdapter.getCount()) {
					modelCheckbox.setChecked(true);
				} else {
					modelCheckbox.setChecked(false);
				}
			}
		});
		// The empty view is added to the list's parent. The list hides itself and shows this view
		// while the adapter has no rows.
		RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
		((TextView) emptyView.getChildAt(0)).setText(R.string._n_none_scene);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		((ViewGroup) swipeListView.getParent()).addView(emptyView);
		swipeListView.setEmptyView(emptyView);

		swipeListView.setAdapter(mCTimeListAdapter);
		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Two swipe buttons per row. Index 0 is edit, index 1 is delete, and
				// onMenuItemClick switches on that index.
				SwipeMenuItem openItem = new SwipeMenuItem(getContext().getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));

				openItem.setWidth(DensityUtil.dip2px(getContext().getApplicationContext(), 90));

				openItem.setTitle(R.string._change);

				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);

				SwipeMenuItem deleteItem = new SwipeMenuItem(getContext().getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));

				deleteItem.setWidth(DensityUtil.dip2px(getContext().getApplicationContext(), 90));

				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		swipeListView.setMenuCreator(swipeMenuCreator);

		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				String t_id;
				switch (index) {
					case 0: // 修改定时
						LogUtil.log("修改");
						TimingBean bb = mCTimeListAdapter.getDataList().get(position);

						// A ClassCastException here means the view is hosted outside
						// CModelActivity. The activity's result for INTENT_ADD_TIME is what brings
						// the edited timing back.
						CModelActivity activity = (CModelActivity) getContext();
						Intent intent = CAddTimingActivity.createIntent(activity, activity.getItemPanels(), panelId, bb);
						activity.startActivityForResult(intent, CModelActivity.INTENT_ADD_TIME);
						break;
					case 1// 删除定时
					:
						LogUtil.log("删除");
						TimingBean bb1 = mCTimeListAdapter.getDataList().get(position);
						t_id = bb1.getT_id();
						// Delete passes both the item's t_id and its position to the adapter.
						mCTimeListAdapter.deleteItem(t_id, position);
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Call this before loadData or any button handler. Otherwise panelId, devId and the infra
	 * fields are still null in the query and the requests.
	 */
	public void initShow(String panelId, String devId, String infraName, String infraTypeID) {
		this.devId = devId;
		this.panelId = panelId;
		this.infraName = infraName;
		this.infraTypeID = infraTypeID;
		loadData();
	}

	public void loadData() {
		// Cancelling the earlier load keeps its result from arriving after a newer one and
		// overwriting the list.
		if (mLocalDataSubscription != null && !mLocalDataSubscription.isUnsubscribed())
			mLocalDataSubscription.unsubscribe();

		mLocalDataSubscription = Observable.create(new Observable.OnSubscribe<List<TimingBean>>() {
			@Override
			public void call(Subscriber<? super List<TimingBean>> subscriber) {
				AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(getContext());
				SQLiteDatabase db = appDataBaseHelper.getWritableDatabase();
				// Reads every timing ("all") for the current panelId from the local database.
				List<TimingBean> timeList = appDataBaseHelper.getTimingList(db, "all", panelId);
				subscriber.onNext(timeList);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<TimingBean>>() {
			@Override
			public void call(List<TimingBean> timingBeans) {
				mCTimeListAdapter.setDataList(timingBeans);
				mCTimeListAdapter.notifyDataSetChanged();
			}
		});
	}

	@OnClick(R.id.modelxml_add)
	public void addTiming() {
		CModelActivity activity = (CModelActivity) getContext();
		Intent intent = CAddTimingActivity.createIntent(activity, activity.getItemPanels(), panelId, null);
		activity.startActivityForResult(intent, CModelActivity.INTENT_ADD_TIME);
	}

	@OnClick(R.id.tv_clear)
	public void clearAll() {
		ArrayList<TimingBean> indexArray = mCTimeListAdapter.getIndexArray();
		// Acts only when something is selected. It unchecks the box and passes false to the
		// adapter to deselect every row.
		if (indexArray != null && indexArray.size() != 0) {
			modelCheckbox.setChecked(false);
			mCTimeListAdapter.isCheckAll(modelCheckbox.isChecked());
		}
	}

	@OnClick(R.id.rl_checkbox)
	public void selectAll() { // 全选
		// Toggles the checkbox and passes its new state to the adapter. Nothing happens while the
		// list is empty.
		if (mCTimeListAdapter != null && mCTimeListAdapter.getCount() > 0) {
			modelCheckbox.setChecked(!modelCheckbox.isChecked());
			mCTimeListAdapter.isCheckAll(modelCheckbox.isChecked());
		}
	}

	@OnClick(R.id.modelxml_delete01)
	public void deleteSelectedTimes() {
		mCTimeListAdapter.deleteItem();
	}

	@OnClick(R.id.modelxml_yes)
	public void executeSelectedTime() {
		ArrayList<TimingBean> indexArray = mCTimeListAdapter.getIndexArray();
		// Runs only with exactly one selected item, matching the count at which onNumChanged shows
		// the execute button.
		if (indexArray == null || indexArray.size() != 1) { 
			return;
		}

		TimingBean timingBean = indexArray.get(0);
		String inst = timingBean.getCode();
		String duration = timingBean.getTime2();
		String exeTime = null;
		String delay = null;
		
		// time2 selects the timing mode. For CERT, exeTime is derived from time1 and duration
		// stays null. For DELAY, minutes become seconds, so 5 minutes gives duration "300". For
		// IMME, duration is "0". Any other value leaves both fields null.
		if("CERT".equals(duration)) { // 定值
			exeTime = CommonUtil.checkExecuTime(timingBean.getTime1());
			delay = null;
		} else if("DELAY".equals(duration)) { // 延时
			exeTime = null;
			int totalSecond = CommonUtil.pairMinuteNum(timingBean.getTime1(), getContext()) * 60;
			delay = String.format("%d", totalSecond);
			
		} else if("IMME".equals(duration)) { // 即时
			exeTime = null;
			delay = "0";
		} 

		String url = CommonUtil.getServerAddr();
		// The shared request fields are built for devId, then the chosen timing's command, text
		// and duration are added.
		JSONObject commonRequest = CommonUtil.getCommonRequest(getContext(), "AEA0", devId);
		commonRequest.put("exeTime", exeTime);
		commonRequest.put("actionID", "6");
		commonRequest.put("inst", inst);
		commonRequest.put("text", timingBean.getMode());
		commonRequest.put("duration", delay);
		commonRequest.put("infraTypeID", infraTypeID); 
		String body = commonRequest.toJSONString();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The success and error paths both dismiss the progress shown before the request
				// was queued. A reply other than "AEB0" is treated as a failure.
				CModelActivity activity = (CModelActivity) getContext();
				activity.dismissProgress();
				if ("AEB0".equals(response.getString("RTN"))) {
					activity.showToast("执行成功");
					// On success the selection is cleared and the activity switches to its timing
					// order display.
					mCTimeListAdapter.clearIndexArray();
					activity.showTimeOrder();
				} else {
					activity.showToast("发送失败");
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CModelActivity activity = (CModelActivity) getContext();
				activity.dismissProgress();
				activity.showToast(R.string.network_is_not_work_well);
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		request.setDescription("执行定时");
		CModelActivity activity = ((CModelActivity) getContext());
		// Progress is shown before queueing, so a fast reply cannot dismiss it before it appears.
		activity.showProgress();
		VolleyHelper.addRequest(getContext(), request, requestTag);
	}

	@OnClick(R.id.modelxml_save)
	public void saveToSence() {
		ArrayList<TimingBean> indexArray = mCTimeListAdapter.getIndexArray();
		if (selectedList == null) {
			selectedList = new ArrayList<TimingBean>();
		}
		// The snapshot is refilled on each press, so the dialog always saves the selection as it
		// was when save was tapped.
		selectedList.clear();
		for (int i = 0; i < indexArray.size(); i++) {
			TimingBean bb = indexArray.get(i);
			selectedList.add(bb);
		}
		showSaveSceneDialog();
	}

	private void showSaveSceneDialog() {
		// The dialog and its listener are created once and reused. reset runs before every show so
		// earlier input does not carry over.
		if (mSceneSaveDialog == null) {
			mSceneSaveDialog = new ViewSceneSaveDialog(getContext(), R.style.dialog);
			mSceneSaveDialog.setEditDialogButtonClickListener(new ViewSceneSaveDialog.OnEditDialogButtonClickListener() {
				@Override
				public void onConfirmClicked(List<Integer> result, Object ja, int position, String name, String info) {
					// The cycle data ja is passed on only when the dialog returns a non-empty
					// result. Otherwise the scene is saved without a cycle.
					if (result == null || result.size() <= 0) {
						saveSceneToService(name, info, selectedList, null);
					} else {
						saveSceneToService(name, info, selectedList, ja);
					}
					mSceneSaveDialog.dismiss();
				}
			});
		}
		mSceneSaveDialog.reset();
		mSceneSaveDialog.show();
	}

	/** 
	 * 保存场景
	 * 
	 * @Title: saveSceneToService 
	 * @param name
	 * @param info
	 * @param selectedList
	 * @param ja 循环周期 void
	 */ 
	protected void saveSceneToService(String name, String info, List<TimingBean> selectedList, Object ja) {
		// Nothing is sent when selectedList is null.
		if (selectedList != null) {
			String url = CommonUtil.getServerAddr();
			JSONObject commonRequest = CommonUtil.getCommonRequest(getContext(), "ADA0", devId);
			commonRequest.put("devType", infraName);
			commonRequest.put("note", info);
			commonRequest.put("groupName", name);
			commonRequest.put("infraTypeID", infraTypeID);

			// cycleList and devID are added only for scenes with a cycle.
			if (ja != null) {
				commonRequest.put("cycleList", ja);
				commonRequest.put("devID", devId);
			}

			JSONArray array = new JSONArray();
			for (int i = 0; i < selectedList.size(); i++) {
				TimingBean bb = selectedList.get(i);
				// Items whose time2 is not CERT, DELAY or IMME are skipped, so instList can be
				// shorter than the selection.
				if ("CERT".equals(bb.getTime2())) {
					JSONObject ob = new JSONObject();
					ob.put("text", bb.getMode());
					ob.put("inst", bb.getCode());
					// For CERT items the colons are stripped from time1, so "08:30" is sent as
					// "0830".
					ob.put("exeTime", bb.getTime1().replace(":", ""));
					array.add(ob);
				} else if ("DELAY".equals(bb.getTime2())) {
					JSONObject ob = new JSONObject();
					ob.put("text", bb.getMode());
					ob.put("inst", bb.getCode());
					ob.put("exeTime", "");

					int totalSecond = CommonUtil.pairMinuteNum(bb.getTime1(), getContext()) * 60;
					String delay = Integer.valueOf(totalSecond).toString();
					ob.put("duration", delay);
					array.add(ob);
				} else if ("IMME".equals(bb.getTime2())) {
					JSONObject ob = new JSONObject();
					ob.put("text", bb.getMode());
					ob.put("inst", bb.getCode());
					ob.put("exeTime", "");
					ob.put("duration", "0");
					array.add(ob);
				}
			}
			commonRequest.put("instList", array);

			String body = commonRequest.toJSONString();

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					CModelActivity cModelActivity = ((CModelActivity) getContext());
					// On "ADB0" the selection is cleared, scenes and timings are fetched again and
					// the scene view is shown. This flow uses no progress dialog.
					if ("ADB0".equals(response.getString("RTN"))) {
						cModelActivity.showToast(getContext().getString(R.string._save_scene_succeed));
						mCTimeListAdapter.clearIndexArray();
						cModelActivity.httpGetScenes();
						cModelActivity.httpGetTimes();
						cModelActivity.showScene();
					} else {
						cModelActivity.showToast(getContext().getString(R.string._save_scene_failed));
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CModelActivity cModelActivity = ((CModelActivity) getContext());
					cModelActivity.showToast(getContext().getString(R.string._save_scene_failed));
				}
			};

			JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
			VolleyHelper.addRequest(getContext(), request, requestTag);
		}
	}

	/**
	 * Cancels a pending load and dismisses the dialog. Dropping the dialog reference makes the
	 * next save build a fresh one.
	 */
	public void recycle() {
		if (mLocalDataSubscription != null && !mLocalDataSubscription.isUnsubscribed())
			mLocalDataSubscription.unsubscribe();
		if(mSceneSaveDialog != null) {
			if(mSceneSaveDialog.isShowing()) {
				mSceneSaveDialog.dismiss();
			}
			mSceneSaveDialog = null;
		}
	}
}
