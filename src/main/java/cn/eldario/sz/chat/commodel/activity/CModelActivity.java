/*
 * Screen for one device's modes, with three tabs: a timed-task list, a scene list and a list of
 * pending timing orders. The device id, types and panel come in as Intent extras and go into the
 * requests. Scenes and pending orders are fetched with Volley requests whose callbacks update the
 * views directly. Deleting and switching scenes instead run blocking posts on a new thread and
 * report back as MHandler messages, which then update the adapter. Cycle lists confirmed in
 * ViewEditDialog wait in pendingCycleList until the switch-on reply arrives.
 */
package cn.eldario.sz.chat.commodel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.anim.ViewExpandAnimation;
import cn.eldario.sz.anim.ViewExpandAnimationT;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.adapter.ModeSceneAdapter;
import cn.eldario.sz.chat.adapter.ModeSceneAdapter.OnButtonClickListener;
import cn.eldario.sz.chat.bean.ControllerPanelBean.ItemPanel;
import cn.eldario.sz.chat.bean.GetModeResponse;
import cn.eldario.sz.chat.bean.InstBean;
import cn.eldario.sz.chat.bean.Model2Been;
import cn.eldario.sz.chat.parser.GetExecuteModelParser;
import cn.eldario.sz.chat.parser.GetModeParser;
import cn.eldario.sz.chat.view.SceneView;
import cn.eldario.sz.chat.view.SceneWeekSetting;
import cn.eldario.sz.chat.view.TimeListView;
import cn.eldario.sz.chat.view.TimingOrderView;
import cn.eldario.sz.chat.view.ViewEditDialog;
import cn.eldario.sz.chat.view.ViewSceneSaveDialog.OnEditDialogButtonClickListener;
import cn.eldario.sz.framework.LvIBaseHandler;
import cn.eldario.sz.framework.activity.LvBaseActivity;
import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.parser.SubBaseParser;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.parser.TimingOrderParser;
import cn.eldario.sz.login.response.TimingOrderResponse;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.widget.CustomDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CModelActivity extends LvBaseActivity {
	/**
	 * Request code for the screen that adds a timed task; onActivityResult reloads the time list
	 * when that screen returns RESULT_OK under this code.
	 */
	public static final int INTENT_ADD_TIME = 1;
	@InjectView(R.id.view_time_list)
	TimeListView viewTimeList;

	@InjectView(R.id.view_scene)
	SceneView viewScene;

	@InjectView(R.id.view_time_order)
	TimingOrderView viewTimeOrder;
	@InjectView(R.id.tv_time)
	TextView tvTime;// 定时
	@InjectView(R.id.iv_time)
	ImageView ivTime;
	@InjectView(R.id.tv_sence)
	TextView tvScene;
	@InjectView(R.id.iv_sence)
	ImageView ivScene;
	@InjectView(R.id.tv_todo)
	TextView tvTodo;
	@InjectView(R.id.iv_todo)
	ImageView ivTodo;

	private ModeSceneAdapter adapterScene;// 情景listiew适配器

	private String devId;
	private String panelId;

	/**
	 * Receives the result messages posted from the background threads of deleteModel and
	 * sendExecuteModelCMD; it is created in dealLogicBeforeInitView.
	 */
	private MHandler mInterfaceHandler;

	private ArrayList<ItemPanel> itemPanels;
	private String iconUrl;
	private ViewEditDialog editDialog;
	private String devType;
	/**
	 * Scenes from the last reply whose RTN was ACB0, null until such a reply arrives; positions
	 * from the adapter callbacks index into it.
	 */
	private List<Model2Been> model2list;
	/**
	 * Confirmation dialog for deleting a scene, kept apart from customDialog, which confirms
	 * cancelling pending timing orders.
	 */
	private CustomDialog mCustomDialog;
	private CustomDialog customDialog;
	@SuppressWarnings("unused")
	private String bigType;

	private String infraTypeID;

	/**
	 * Cycle list confirmed in the edit dialog, held between sending the switch-on request and its
	 * result: the handler copies it into the item on 4616 and clears it on 4616 or 4625, so null
	 * means no edit is waiting.
	 */
	private List<Integer> pendingCycleList;

	/**
	 * Packs the arguments as extras under the keys read back in dealLogicBeforeInitView and
	 * dealLogicAfterInitView; iconUrl travels under the key icon, and itemPanels is read back with
	 * getSerializableExtra.
	 */
	public static Intent createIntent(Context context, ArrayList<ItemPanel> itemPanels, String devId, String panelId,
			String iconUrl, String devType, String bigType, String infraTypeID) {
		Intent intent = new Intent(context, CModelActivity.class);
		intent.putExtra("itemPanels", itemPanels);
		intent.putExtra("devId", devId);
		intent.putExtra("panelId", panelId);
		intent.putExtra("devType", devType);
		intent.putExtra("icon", iconUrl);
		intent.putExtra("bigType", bigType);
		intent.putExtra("infraTypeID", infraTypeID);
		return intent;
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.acy_model_common);
		// Binds the annotated views as soon as the layout is set, so any later setup that touches
		// them finds them assigned.
		ButterKnife.inject(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		devId = intent.getStringExtra("devId");
		panelId = intent.getStringExtra("panelId");
		iconUrl = intent.getStringExtra("icon");
		devType = intent.getStringExtra("devType");
		bigType = intent.getStringExtra("bigType");
		infraTypeID = intent.getStringExtra("infraTypeID");
		// MHandler gets this activity through LvIBaseHandler and only acts on a message when its
		// canGoNext() allows it.
		mInterfaceHandler = new MHandler(this);
	}

	@Override
	public void initView() {
		// The stop-all button lives inside the pending-orders view; it opens a confirmation that
		// cancels the selected orders.
		viewTimeOrder.findViewById(R.id.stopAll).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});// 取消

		adapterScene = new ModeSceneAdapter(softApplication, softApplication.getUserInfo().user_id);
		// model2list is whatever was last fetched here, possibly null; httpGetScenes hands the
		// adapter the list again on every reply.
		adapterScene.setModel2list(model2list);
		viewScene.getListView().setAdapter(adapterScene);
		adapterScene.setOnButtonClickListener(new OnButtonClickListener() {

			@Override
			public void onDeleteClicked(int position) {
				showRemoveModeDialog(position);
			}

			@Override
			public void onRecycleClicked(final TextView viewFrom, final View viewTo, int position) {

				// viewTo is measured once if it has no height yet, because the collapse offset
				// below is taken from its measured height.
				if (viewTo.getMeasuredHeight() == 0) {
					CommonUtil.measureHeight(viewTo);
				}
				// When hidden, the view is first pulled up by its full height before
				// ViewExpandAnimationT runs, e.g. a 120 px footer gets a bottom margin of -120;
				// the arrow points down while opening and right while closing.
				if (!viewTo.isShown()) {// 收起---》展开
					LayoutParams mViewLayoutParams = (LayoutParams) viewTo.getLayoutParams();
					mViewLayoutParams.bottomMargin = -viewTo.getMeasuredHeight();
					Drawable right = getResources().getDrawable(R.drawable.arrows_todown);
					right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
					viewFrom.setCompoundDrawables(null, null, right, null);
				} else {
					Drawable right = getResources().getDrawable(R.drawable.arrows_toright);
					right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
					viewFrom.setCompoundDrawables(null, null, right, null);
				}
				AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
				ViewExpandAnimationT viewExpandAnimation = new ViewExpandAnimationT(viewTo, 300);
				viewExpandAnimation.setInterpolator(accelerateDecelerateInterpolator);
				viewTo.startAnimation(viewExpandAnimation);

			}

			@Override
			public void onSwitchClicked(SceneWeekSetting view, View iv_switch, int position) {
				// The switch is flipped first and its new state picks the command: selected sends
				// 4627 (switch on), cleared sends 4628 (switch off) with an empty cycle array;
				// startTime is always empty here.
				iv_switch.setSelected(!iv_switch.isSelected());
				Model2Been bb = model2list.get(position);
				String operateGroup = bb.getOperGroup();

				String startTime = "";
				if (iv_switch.isSelected()) {
					// When view is given, its result is sent as the cycle; otherwise the item's
					// stored cycle list is copied, e.g. [1, 3, 5] becomes [1, 3, 5], and a null or
					// empty list becomes the single value 7.
					if (view != null) {
						sendExecuteModelCMD(devId, operateGroup, startTime, view.getResult(),
								4627, position);
					} else {
						JSONArray ja = new JSONArray();
						List<Integer> cycleList = bb.getCycleList();
						if (cycleList == null || cycleList.isEmpty()) {
							ja.add(7);
						}else{
							for (int i = 0; i < cycleList.size(); i++) {
								Integer value = cycleList.get(i);
								ja.add(value);
							}
						}
						sendExecuteModelCMD(devId, operateGroup, startTime, ja, 4627,
								position);
					}

				} else {
					JSONArray jsonArray = new JSONArray();
					sendExecuteModelCMD(devId, operateGroup, startTime, jsonArray, 4628,
							position);
				}
			}

			@Override
			public void onEditClicked(int position) {
				// Opens the edit dialog prefilled with the item's current cycle list; the item
				// comes from the adapter, not from model2list.
				Model2Been item = (Model2Been) adapterScene.getItem(position);
				showEditDialogT(position, item.getCycleList());
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		itemPanels = (ArrayList<ItemPanel>) getIntent().getSerializableExtra("itemPanels");
		viewTimeList.initShow(panelId, devId, devType, infraTypeID);
		// The placeholder is added to the list's own parent because ListView.setEmptyView only
		// toggles visibility and does not insert the view into the layout.
		RelativeLayout emptyView = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_empty, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ListView sceneListView = viewScene.getListView();
		((ViewGroup) sceneListView.getParent()).addView(emptyView);
		sceneListView.setEmptyView(emptyView);
		sceneListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Tapping a row runs ViewExpandAnimation on that row's footer.
				final View footerView = view.findViewById(R.id.item_footer);
				ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(footerView, 300);
				view.startAnimation(viewExpandAnimation);

				// parent.getCount() counts every row, so with 5 rows only position 4 takes the
				// delayed setSelection.
				if (position == parent.getCount() - 1) {
					viewScene.getListView().postDelayed(new Runnable() {

						@Override
						public void run() {
							viewScene.getListView().setSelection(position);
						}
					}, 300L);// 对于最后一个item，延时一段时间，等待动画结束，再设置Selection
				}
			}
		});
		// Both lists load as soon as the views are ready, each request showing its own loading and
		// error state.
		httpGetScenes();
		httpGetTimes();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the add-time screen reloads the timed list; cancelled results and
		// other request codes change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case INTENT_ADD_TIME:
				viewTimeList.loadData();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the edit dialog and cancels every Volley request sent with requestTag, so
		// their callbacks are not delivered after the screen is gone.
		dismissEditDialog();
		VolleyHelper.cancelAllRequests(softApplication, requestTag);
	}

	@OnClick(R.id.tv_common_back)
	public void turnBack() {
		finish();
	}

	@OnClick(R.id.ll_time)
	public void showTime() {
		// The isShown check makes a tap on the open tab do nothing; otherwise this tab's view,
		// underline and label become visible, green and primary green while the other two tabs are
		// hidden and reset to transparent and white.
		if (!viewTimeList.isShown()) {
			viewTimeList.setVisibility(View.VISIBLE);
			viewScene.setVisibility(View.GONE);
			viewTimeOrder.setVisibility(View.GONE);
			ivTime.setBackgroundResource(R.drawable.line_mode_green);
			ivScene.setBackgroundResource(R.drawable.line_mode_transparent);
			ivTodo.setBackgroundResource(R.drawable.line_mode_transparent);
			tvTime.setTextColor(getResources().getColor(R.color.primary_green));
			tvScene.setTextColor(getResources().getColor(R.color.white));
			tvTodo.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@OnClick(R.id.ll_sence)
	public void showScene() {
		if (!viewScene.isShown()) {
			viewTimeList.setVisibility(View.GONE);
			viewScene.setVisibility(View.VISIBLE);
			viewTimeOrder.setVisibility(View.GONE);

			ivTime.setBackgroundResource(R.drawable.line_mode_transparent);
			ivScene.setBackgroundResource(R.drawable.line_mode_green);
			ivTodo.setBackgroundResource(R.drawable.line_mode_transparent);
			tvTime.setTextColor(getResources().getColor(R.color.white));
			tvScene.setTextColor(getResources().getColor(R.color.primary_green));
			tvTodo.setTextColor(getResources().getColor(R.color.white));
		}

	}

	@OnClick(R.id.ll_todo)
	public void showTodo() {
		// Also reached from showTimeOrder after a scene switches on; nothing changes if this tab
		// is already open.
		if (!viewTimeOrder.isShown()) {
			viewTimeList.setVisibility(View.GONE);
			viewScene.setVisibility(View.GONE);
			viewTimeOrder.setVisibility(View.VISIBLE);

			ivTime.setBackgroundResource(R.drawable.line_mode_transparent);
			ivScene.setBackgroundResource(R.drawable.line_mode_transparent);
			ivTodo.setBackgroundResource(R.drawable.line_mode_green);
			tvTime.setTextColor(getResources().getColor(R.color.white));
			tvScene.setTextColor(getResources().getColor(R.color.white));
			tvTodo.setTextColor(getResources().getColor(R.color.primary_green));
		}
	}

	/**
	 * Nulling the field makes the next showDialog build a fresh dialog.
	 */
	private void dismissDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
	}

	private void showDialog() {
		if (customDialog == null) {
			// Width is 6/7 of DensityUtil.getWidth with integer division, e.g. 1080 px gives 925
			// px; the dialog is built once and reused until dismissDialog clears it.
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
			customDialog.setCanceledOnTouchOutside(false);
			((TextView) customDialog.findViewById(R.id.tv_content)).setText(R.string._n_sure_delete_timing);
			TextView tv_yes = ((TextView) customDialog.findViewById(R.id.tv_yes));
			tv_yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends whatever getSelectSection returns at the moment of the tap.
					dismissDialog();
					cancelTimingOrder(viewTimeOrder.getSelectSection());
				}
			});
			tv_yes.setText(R.string._d_sure);
			TextView tv_false = ((TextView) customDialog.findViewById(R.id.tv_false));
			tv_false.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
			tv_false.setText(R.string._n_cancel);

		}
		customDialog.show();
	}

	public ArrayList<ItemPanel> getItemPanels() {
		return itemPanels;
	}

	/**
	 * Cancels a span of pending orders in one ABA0 request. The list must be non-empty: afterTime
	 * comes from its first entry and beforeTime from its last, e.g. entries at t1, t2, t3 give
	 * afterTime t1 and beforeTime t3. Only RTN ABB0 counts as success and calls
	 * viewTimeOrder.cancelSucceed.
	 */
	private void cancelTimingOrder(ArrayList<InstBean> arrayList) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {// 网络检测
			showToast(R.string.network_is_not_available);
			return;
		}
		String url = CommonUtil.getServerAddr();
		JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "ABA0", devId);
		commonRequest.put("beforeTime", arrayList.get(arrayList.size() - 1).getExeTime());
		commonRequest.put("afterTime", arrayList.get(0).getExeTime());
		commonRequest.put("infraTypeID", infraTypeID);
		String body = commonRequest.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissProgress();
				if ("ABB0".equals(response.getString("RTN"))) {
					showToast(R.string._n_cancel_succeed);
					viewTimeOrder.cancelSucceed();
				} else {
					showToast(R.string._n_cancel_failed);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showToast(R.string._request_time_out);
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	/**
	 * Called by the handler on message 4616: reloads the pending list and brings its tab to the
	 * front.
	 */
	public void showTimeOrder() {
		httpGetTimes();
		showTodo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the views again after the base onCreate; the injector assigns the same fields and
		// sets the click listeners anew.
		ButterKnife.inject(this);
	}

	/**
	 * The dialog and its listener are created once and kept until dismissEditDialog; each call
	 * only updates the position and the shown cycle list. The confirm listener uses the position
	 * the dialog passes back, not this call's argument.
	 */
	private void showEditDialogT(int position, List<Integer> list) {
		if (editDialog == null) {
			editDialog = new ViewEditDialog(this, R.style.dialog);
			editDialog.setEditDialogButtonClickListener(new OnEditDialogButtonClickListener() {

				@Override
				public void onConfirmClicked(List<Integer> result, Object ja, int position, String name,
						String startTime) {
					// The dialog shows progress until the handler calls showSucceed or showFail on
					// it.
					editDialog.showProgress();
					Model2Been bb = (Model2Been) adapterScene.getItem(position);
					String operGroup = bb.getOperGroup();
					String str = "";
					// The cycle list and open flag are written only when the request succeeds
					// (message 4616).
					pendingCycleList = result;
					sendExecuteModelCMD(devId, operGroup, str, ja, 4627, position);
				}
			});

		}
		editDialog.setPosition(position);
		editDialog.initDisplay(list);
		editDialog.show();
	}

	private void dismissEditDialog() {
		if (editDialog != null) {
			editDialog.dismiss();
			editDialog = null;
		}
	}

	private void showRemoveModeDialog(final int position) {
		// A dialog that is no longer showing is thrown away so the new one names this position's
		// scene; one still showing is kept and nothing new is shown.
		if (mCustomDialog != null && !mCustomDialog.isShowing()) {
			mCustomDialog = null;
		}
		if (mCustomDialog == null) {
			Model2Been bb = model2list.get(position);
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			mCustomDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
			mCustomDialog.setCanceledOnTouchOutside(false);
			((TextView) mCustomDialog.findViewById(R.id.tv_content))
					.setText(String.format(getString(R.string._n_delete_scene), bb.getGroupName()));
			mCustomDialog.findViewById(R.id.tv_yes).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item is looked up again at tap time by the captured position, and the
					// delete is keyed by its operGroup rather than by position.
					Model2Been bb = model2list.get(position);
					String operGroup = bb.getOperGroup();
					deleteModel(operGroup, devType);
					mCustomDialog.dismiss();
					mCustomDialog = null;
				}
			});
			mCustomDialog.findViewById(R.id.tv_false).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCustomDialog.dismiss();
					mCustomDialog = null;
				}
			});
		}

		if (!mCustomDialog.isShowing()) {
			mCustomDialog.show();
		}
	}

	@SuppressWarnings("javadoc")
	public void deleteModel(final String operGroup, final String devType) {
		// Runs the blocking post on a thread from a fresh cached pool. An empty or null reply
		// gives a timeout toast; RTN AHB0 posts 4611 with operGroup so the handler removes that
		// scene from the adapter; any other reply gives a delete-failure toast.
		ExecutorService newCachedThreadPool = Executors.newCachedThreadPool();
		newCachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "AHA0");
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("operGroup", operGroup);

				jb.put("devType", devType);
				String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());

				if (StringUtil.isNullOrEmpty(requestPost)) {
					showToast(R.string._request_time_out);
				} else {
					SubBaseParser parser = new SubBaseParser();
					SubBaseResponse response = parser.parse(requestPost);
					if ("AHB0".equals(response.RTN)) {

						// 删除成功
						mInterfaceHandler.obtainMessage(4611, operGroup).sendToTarget();

					} else {
						showToast(R.string._n_delete_failed);
					}
				}
			}

		});
	}

	/**
	 * 获取模式列表
	 */
	public void httpGetScenes() {
		// Offline: shows the error state and sends nothing.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {// 网络检测
			showToast(R.string.network_is_not_available);
			viewScene.showError();
			return;
		}
		viewScene.showLoading();

		String url = CommonUtil.getServerAddr();
		JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "ACA0", devId);
		commonRequest.put("devType", devType);// 传设备类型
		commonRequest.put("bigType", bigType);
		commonRequest.put("infraTypeID", infraTypeID);
		String body = commonRequest.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Any reply ends the loading state. A reply whose RTN is not ACB0 keeps the
				// previous model2list, which is still pushed to the adapter and redrawn.
				viewScene.showContent();
				GetModeParser mModeParser = new GetModeParser();
				GetModeResponse result = mModeParser.parse(response.toString());
				if ("ACB0".equals(result.RTN)) {
					model2list = result.model2list;
				}
				adapterScene.setModel2list(model2list);
				adapterScene.notifyDataSetChanged();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				viewScene.showError();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		request.setDescription("情景列表");
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	/**
	 * 执行情景
	 * 
	 * what 为 4627 时开启情景，否则关闭
	 */
	private void sendExecuteModelCMD(final String devID, final String operGroup, final String startTime,
			final Object cycleList, final int what, final int position) {
		// Offline: the failure messages go out at once, 4625 plus 8214 for switch on or 4626 for
		// switch off, so the handler clears the pending edit and redraws the list as it does for a
		// failed reply.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
			if (what == 4627) {
				mInterfaceHandler.obtainMessage(4625, position).sendToTarget();
				mInterfaceHandler.obtainMessage(8214, devID).sendToTarget();
			} else {
				mInterfaceHandler.obtainMessage(4626, position).sendToTarget();
			}
			return;
		} else {
			// The post blocks, so it runs on a thread from a fresh cached pool; progress is shown
			// before it and dismissed right after, whatever the outcome.
			ExecutorService newCachedThreadPool = Executors.newCachedThreadPool();
			newCachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// 情景的开关和灯的开关一样
					if (what == 4627) {
						showProgress(getString(R.string._n_open_ing));
					} else {
						showProgress(getString(R.string._n_close_ing));
					}

					JSONObject jb = new JSONObject();
					jb.put("CMD", "AFA0");
					jb.put("sender", SharedPrefHelper.getInstance().getUserId());
					jb.put("IMGroup", "");
					jb.put("devID", devID);
					jb.put("operGroup", operGroup);
					jb.put("startTime", startTime);
					jb.put("cycleList", cycleList);
					jb.put("infraTypeID", infraTypeID);

					String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
					dismissProgress();
					// An empty reply gives a timeout toast and the failure message; RTN AFB0 gives
					// a success toast and 8213 then 4616 for switch on, or 4617 for switch off;
					// any other RTN gives the failure message and the server's Content as the
					// toast. Every message carries position, except 8213 and 8214, which carry
					// devID.
					if (StringUtil.isNullOrEmpty(requestPost)) {
						showToast(R.string._request_time_out);
						if (what == 4627) {
							mInterfaceHandler.obtainMessage(4625, position).sendToTarget();
						} else {
							mInterfaceHandler.obtainMessage(4626, position)
									.sendToTarget();
						}
					} else {
						GetExecuteModelParser parser = new GetExecuteModelParser();
						SubBaseResponse response = parser.parse(requestPost);
						if ("AFB0".equals(response.RTN)) {
							if (what == 4627) {
								showToast(R.string._n_open_scene_succeed);
								mInterfaceHandler.obtainMessage(8213, devID).sendToTarget();
								mInterfaceHandler.obtainMessage(4616, position)
										.sendToTarget();
							} else {
								showToast(R.string._n_close_scene_succeed);
								mInterfaceHandler.obtainMessage(4617, position)
										.sendToTarget();
							}
						} else {
							if (what == 4627) {
								mInterfaceHandler.obtainMessage(4625, position)
										.sendToTarget();
							} else {
								mInterfaceHandler.obtainMessage(4626, position)
										.sendToTarget();
							}
							showToast(response.Content);
						}
					}
				}
			});
		}
	}

	/**
	 * 获取待执行列表
	 */
	public void httpGetTimes() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {// 网络检测
			showToast(R.string.network_is_not_available);
			viewTimeOrder.showError();
			return;
		} else {
			viewTimeOrder.showLoading();
		}
		String url = CommonUtil.getServerAddr();
		JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "D8A0", devId);
		// Asks for the command list of pending orders; only a D8B0 reply replaces the rows shown,
		// while any other reply ends the loading state and leaves the old rows.
		commonRequest.put("return", "CMDList");
		commonRequest.put("infraTypeID", infraTypeID);
		String body = commonRequest.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				viewTimeOrder.showContent();
				TimingOrderParser parser = new TimingOrderParser();
				TimingOrderResponse timeOrderResult = parser.parse(response.toJSONString());
				if ("D8B0".equals(timeOrderResult.RTN)) {
					viewTimeOrder.setAdapter(timeOrderResult, devType);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				viewTimeOrder.showError();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		request.setDescription("待执行列表");
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	/**
	 * Static, so it holds no implicit reference to the activity; it reaches the activity only
	 * through LvIBaseHandler's getActivity.
	 */
	public static class MHandler extends LvIBaseHandler<CModelActivity> {

		public MHandler(CModelActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case reads msg.obj as the type its sender put there: the operGroup String for
			// 4611 and an Integer position for the rest.
			if (canGoNext()) {
				CModelActivity activity = getActivity();
				Model2Been bb;
				switch (msg.what) {
				case 4611: {// 删除情景成功
					String operGroup = (String) msg.obj;
					activity.adapterScene.removeItem(operGroup);
				}
					break;
				case 4616: {// 开启情景成功
					int position = (Integer) msg.obj;

					// The item is read from the adapter at the position the request was sent for,
					// and the analytics event is S_ plus its operGroup, e.g. S_g1 for group g1.
					bb = (Model2Been) activity.adapterScene.getItem(position);
					MobclickAgent.onEvent(activity, "S_" + bb.getOperGroup());
					// pendingCycleList is set only by a confirm in the edit dialog, so a plain
					// switch tap skips this copy and only setItemState below marks the row on.
					if (activity.pendingCycleList != null) {
						bb.setCycleList(activity.pendingCycleList);
						bb.setOpen(true);
						activity.pendingCycleList = null;
						activity.adapterScene.notifyDataSetChanged();
					}
					activity.showTimeOrder();
					if (activity.editDialog != null) {
						activity.editDialog.showSucceed();
					}
					activity.adapterScene.setItemState(position, true);

				}
					break;
				case 4625: {// 开启情景失败
					// Drops an edit the server did not accept, so the item keeps its previous
					// cycle list.
					activity.pendingCycleList = null;
					if (activity.editDialog != null) {
						activity.editDialog.showFail();
					}
					activity.adapterScene.notifyDataSetChanged();

				}
					break;
				case 4617: {// 关闭情景成功
					int position = (Integer) msg.obj;
					activity.adapterScene.setItemState(position, false);

				}
					break;
				// A switch-off never sets pendingCycleList, so there is nothing to clear here.
				case 4626: {// 关闭情景失败
					if (activity.editDialog != null) {
						activity.editDialog.showFail();
					}
					activity.adapterScene.notifyDataSetChanged();
				}
					break;
				default:
					break;
				}
			}
		}
	}
}
