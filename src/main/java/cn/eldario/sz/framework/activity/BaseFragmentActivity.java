/*
 * Base for the app's portrait fragment screens. onCreate sets up the application object, the
 * shared database helper with its writable database, preferences and theme. It then runs the
 * subclass hooks setContentLayout, dealLogicBeforeInitView, initView and dealLogicAfterInitView in
 * that order, and then registers two receivers. Both receivers feed the abstract
 * refreshDeviceInfo, whose first argument tells the subclass which kind of update arrived and
 * whose strings carry its fields. Progress dialogs and toasts are posted through InterfaceHandler,
 * so any thread can request them. onDestroy undoes the registrations and removes the activity from
 * the application's live-activity list.
 */
package cn.eldario.sz.framework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.eldario.sz.R;
import cn.eldario.sz.action.ActionHelper;
import cn.eldario.sz.aircmd.CmdAction;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.thirdplatform.location.GdLocationUtil;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.ProgressUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentActivity extends FragmentActivity implements GdLocationUtil.LocationListener, View.OnClickListener {
	private QueryFamilyBroadCast queryFamilyBroadCast;
	private BroadcastReceiver sysReceiver;
	private LocalBroadcastManager lbManager;
	protected boolean isActivityActive = false;
	public SoftApplication softApplication;
	/**
	 * 显示等待框
	 */
	protected static final int HANDLE_PROGRESS_SHOW = 0x1101;
	protected static final int HANDLE_PROGRESS_DISS = 0x1102;
	protected static final int HANDLE_TOAST_SHOW = 0x1103;
	/**
	 * 显示等待框
	 */
	protected static final int HANDLE_PROGRESS_SHOW_CANNOT_DISMISS = 0x1104;
	/**
	 * Created in onCreate on the main thread, so its messages are handled on the main looper. The
	 * empty anonymous body is there only because InterfaceHandler is abstract. The progress and
	 * toast helpers below need onCreate to have run first, since they post through this handler.
	 */
	public Handler mInterfaceHandler;
	public AppDataBaseHelper appDataBaseHelper;
	public SQLiteDatabase db;
	protected SharedPrefHelper sharedp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removing the support library's saved fragment state stops FragmentActivity from
		// recreating the previous fragments when the activity is restored from the bundle.
		if (savedInstanceState != null) {
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		softApplication = (SoftApplication) getApplicationContext();
		// Paired with the removal in onDestroy, so the list holds each instance from creation
		// until destruction.
		SoftApplication.unDestroyActivityList.add(this);
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		db = appDataBaseHelper.getWritableDatabase();
		sharedp = SharedPrefHelper.getInstance();
		// The match is on the fully qualified class name, so only that exact class gets the
		// swipe-back theme; a subclass falls through to the stored theme. Either theme is applied
		// before setContentLayout, so the inflated layout uses it.
		if (getClass().getName().equals("cn.eldario.sz.chat.activity.ChatDeviceActivity")) {
			setTheme(R.style.AppThemeSwipeback);
		} else {
			setTheme(sharedp.getTheme());
		}
		isActivityActive = true;
		/** 初始化Handler */
		mInterfaceHandler = new InterfaceHandler(this) {
		};
		setContentLayout();
		dealLogicBeforeInitView();
		initView();
		dealLogicAfterInitView();
		// lbManager must be set before registFamilyBroadCast, which registers through it.
		lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
		registFamilyBroadCast();
		initSysReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActionHelper.pagestatuesAction("onStart", getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause is reported to ActionHelper under the name "onStop".
		ActionHelper.pagestatuesAction("onStop", getClass().getSimpleName());
	}

	/**
	 * Results arrive in locationFinish, which does nothing unless overridden. onDestroy always
	 * calls stopLocation, so callers need not unregister themselves.
	 */
	protected void startLocation() {
		GdLocationUtil.getInstance().registerLocationListener(this);
	}

	protected void stopLocation() {
		GdLocationUtil.getInstance().unregisterLocationListener(this);
	}

	@Override
	public void locationFinish(final AMapLocation AMapLocation) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityActive = false;
		SoftApplication.unDestroyActivityList.remove(this);
		stopLocation();
		if (sysReceiver != null) {
			unregisterReceiver(sysReceiver);
			sysReceiver = null;
		}
		// This also clears lbManager, so after destruction lbManager is null.
		unRegistFamilyBroadcat();
	}

	/** 注册家庭改变广播 */
	protected void registFamilyBroadCast() {
		queryFamilyBroadCast = new QueryFamilyBroadCast();
		IntentFilter filter = new IntentFilter("com.action.query.family");
		lbManager.registerReceiver(queryFamilyBroadCast, filter);
	}

	/** 反注册家庭改变广播接收者 */
	protected void unRegistFamilyBroadcat() {
		// The null check makes a second call a no-op.
		if (queryFamilyBroadCast != null) {
			lbManager.unregisterReceiver(queryFamilyBroadCast);
			queryFamilyBroadCast = null;
			lbManager = null;
		}
	}

	private void initSysReceiver() {
		sysReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Pushes carry a JSON string in the "body" extra; a missing, empty or unparsable
				// body is ignored.
				String body = intent.getStringExtra("body");
				if (StringUtil.isNotNull(body)) {
					JSONObject jb;
					try {
						jb = JSONObject.parseObject(body);
					} catch (Exception e) {
						return;
					}
					String uptime = jb.getString("uptime");
					String devID = jb.getString("devID");
					String cmdStr = jb.getString("CMD");
					// Dispatch on CMD. N0A0 and N5A0 are dropped unless uptime is recent (see
					// checkInfoValid). N1A0 and N2A0 are forwarded without a time check, N4A0 is
					// only logged, and any other code is ignored.
					if ("N0A0".equals(cmdStr)) {
						if (checkInfoValid(uptime)) {
							String devstatus = jb.getString("devStatus");
							String level = jb.getString("level");
							// The strings for 0x1102, in order, are uptime, devID, devStatus,
							// level and then the raw body.
							refreshDeviceInfo(0x1102, uptime, devID, devstatus, level, body);
						}
					} else if ("N1A0".equals(cmdStr)) {
						LogUtil.log("红外变更");
						String devType = jb.getString("devType");
						String infratype = jb.getString("infratype");
						String bigtype = jb.getString("bigType");
						// The strings for 0x1103, in order, are devType, infratype, bigType and
						// devID.
						refreshDeviceInfo(0x1103, devType, infratype, bigtype, devID);
					} else if ("N2A0".equals(cmdStr)) {
						String userName = jb.getString("userName");
						String newUserName = jb.getString("newUserName");
						// The strings for 0x1104, in order, are the current user name, the new
						// user name and devID.
						refreshDeviceInfo(0x1104, userName, newUserName, devID);
					} else if ("N4A0".equals(cmdStr)) {
						LogUtil.log("红外同步");
					} else if ("N5A0".equals(cmdStr)) {
						if (checkInfoValid(uptime)) {
							String actionID = jb.getString("actionID");
							String infraInst = jb.getString("inst");
							String infraTypeID = jb.getString("infraTypeID");
							// setInfra combines the pushed instruction with the action ID. An
							// empty result skips both the database write and the refresh.
							infraInst = CmdAction.setInfra(infraInst, actionID);
							if (StringUtil.isNotNull(infraInst)) {
								// The device's last command is saved for the logged-in user before
								// the subclass receives 0x1105 with the instruction, devID and
								// infraTypeID. getUserInfo() must be non-null here.
								appDataBaseHelper.modifyDeviceLastCmd(db, infraInst, softApplication.getUserInfo().user_id, devID);
								refreshDeviceInfo(0x1105, infraInst, devID, infraTypeID);
							}
						}
					}  
				}
			}
		};
		IntentFilter filterImPush = new IntentFilter();
		filterImPush.addAction("com.action.im.push.infra");
		filterImPush.addAction("com.action.im.push.rebound");
		filterImPush.addAction("com.action.im.push.statues");
		// Registered with a permission, so only broadcasts from senders holding PERMISSION_IM_PUSH
		// are delivered. This is a global receiver, unlike the in-process family receiver.
		registerReceiver(sysReceiver, filterImPush, Constants.PERMISSION_IM_PUSH, null);
	}

	/**
	 * Returns true only when uptime is non-empty and its parsed millisecond value is no older than
	 * Constants.DIFF_TIME before now; future times also pass. Example: with now at 1,000,000 ms
	 * and a DIFF_TIME of 60,000, a parsed 950,000 passes and 930,000 is rejected.
	 */
	private boolean checkInfoValid(String uptime) {
		boolean isValid = false;
		if (StringUtil.isNotNull(uptime)) {
			long sendTime = DateUtil.getTimeLong(uptime, 0);
			long current = System.currentTimeMillis();
			if (sendTime >= current - Constants.DIFF_TIME) {
				isValid = true;
			} else {
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Any "com.action.query.family" local broadcast calls refreshDeviceInfo with only the code
	 * 0x1101 (HANDLE_PROGRESS_SHOW) and no strings.
	 */
	protected class QueryFamilyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshDeviceInfo(HANDLE_PROGRESS_SHOW);
		}
	}

	public void showProgress(String msg) {
		mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW, msg).sendToTarget();
	}

	protected void showProgress() {
		mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW, getString(R.string._hold_on)).sendToTarget();
	}

	/** 展示等待框,canTouchDissmiss 参数未使用 */
	protected void showProgress(String msg, boolean canTouchDissmiss) {
		// InterfaceHandler shows HANDLE_PROGRESS_SHOW_CANNOT_DISMISS exactly like
		// HANDLE_PROGRESS_SHOW, with the same non-cancelable flag.
		mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW_CANNOT_DISMISS, msg).sendToTarget();
	}

	/** 消除等待框 */
	protected void dismissProgress() {
		mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_DISS).sendToTarget();
	}

	/** 弹出toast,能够子线程调用 */
	public void showToastHandle(String msg) {
		mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, msg).sendToTarget();
	}

	/** 弹出toast,能够子线程调用 */
	public void showToastHandle(int msg) {
		mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, getString(msg)).sendToTarget();
	}
	


	/**
	 * Static and holding only a weak reference, so queued messages do not keep the activity
	 * reachable after it is gone.
	 */
	@SuppressLint("HandlerLeak")
	public static abstract class InterfaceHandler extends Handler {
		private WeakReference<Activity> weakRefActivity;

		public InterfaceHandler(Activity activity) {
			weakRefActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = weakRefActivity.get();
			switch (msg.what) {
			case HANDLE_PROGRESS_SHOW:
				ProgressUtil.showProgressDialog((String) msg.obj, activity, false);
				break;
			case HANDLE_PROGRESS_DISS:
				ProgressUtil.dismissProgressDialog();
				break;
			case HANDLE_TOAST_SHOW:
				ToastUtil.showToast(activity, (String) msg.obj);
				break;
			case HANDLE_PROGRESS_SHOW_CANNOT_DISMISS:
				ProgressUtil.showProgressDialog((String) msg.obj, activity, false);
				break;
			}
		}

		/**
		 * True while the weak reference still resolves. That can still be the case after
		 * onDestroy, until the activity is garbage-collected.
		 */
		public boolean canGoNext() {
			Activity activity = weakRefActivity.get();
			if (activity != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public abstract void onClick(View v);

	protected abstract void dealLogicBeforeInitView();

	protected abstract void dealLogicAfterInitView();

	protected abstract void setContentLayout();

	protected abstract void initView();

	/**
	 * 刷新设备信息，what 为消息类型
	 */
	public abstract void refreshDeviceInfo(int what, String... msg);

}
