/*
 * FragmentActivity counterpart of BaseActivity for chat screens. onCreate locks portrait, adds the
 * activity to SoftApplication's live-activity list, opens the writable database and registers the
 * IM reconnect receiver, and only then calls initView. It sets no theme or window features and has
 * no handler or analytics, and click handling is left to subclasses. onDestroy removes the list
 * entry, stops location updates and unregisters the receiver.
 */
package cn.eldario.sz.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.eldario.sz.action.ActionHelper;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.thirdplatform.location.GdLocationUtil;

import com.amap.api.location.AMapLocation;

public abstract class BaseChatFragmentActivity extends FragmentActivity implements
		 GdLocationUtil.LocationListener, View.OnClickListener {
	/** 窗口显示 */
	protected boolean isActivityActive = false;
	protected SQLiteDatabase db;
	protected AppDataBaseHelper appDataBaseHelper;
	/** sharedpreferences文件存储器 */
	protected SharedPrefHelper sharedp;
	protected SoftApplication softApplication;
	protected LocalBroadcastManager lbManager;
	private BroadcastReceiver xmppReconnectedBroadcast;

	protected static final int HANDLE_PROGRESS_SHOW = 0x1101;
	protected static final int HANDLE_PROGRESS_DISS = 0x1102;
	protected static final int HANDLE_TOAST_SHOW = 0x1103;

	/** 初始化视图 */
	protected abstract void initView();
	
	/**
	 * Subclasses implement onClick directly; no onClickEvent step sits in between.
	 */
	@Override
	public abstract void onClick(View v);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		softApplication = (SoftApplication) getApplicationContext();
		SoftApplication.unDestroyActivityList.add(this);
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		db = appDataBaseHelper.getWritableDatabase();
		sharedp = SharedPrefHelper.getInstance();
		
		isActivityActive = true;
		// Unlike BaseActivity, the receiver is registered before the subclass's view setup runs.
		initIMReconnectReceiver();
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 记录页面状态
		ActionHelper.pagestatuesAction("onStart", getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The status reported on pause is labelled onStop, the same as in BaseActivity.
		ActionHelper.pagestatuesAction("onStop", getClass().getSimpleName());
	}

	protected void startLocation() {
		GdLocationUtil.getInstance().registerLocationListener(this);
	}

	protected void stopLocation() {
		GdLocationUtil.getInstance().unregisterLocationListener(this);
	}

	@Override
	public void locationFinish(AMapLocation amapLocation) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityActive = false;
		SoftApplication.unDestroyActivityList.remove(this);
		// stopLocation runs on every destroy, whether or not startLocation was ever called.
		stopLocation();
		removeReconnectReceiver();
	}

	private void initIMReconnectReceiver() {
		xmppReconnectedBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing isSucced extra is treated as a successful reconnect.
				boolean isSucced = intent.getBooleanExtra("isSucced", true);
				IMReconnectListen(isSucced);
			}
		};
		this.lbManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter(
				"com.action.xmpp.reconnected");
		lbManager.registerReceiver(xmppReconnectedBroadcast, intentFilter);
	}

	private void removeReconnectReceiver() {
		// Cleared after unregistering, so a second call does nothing.
		if (null != xmppReconnectedBroadcast) {
			lbManager.unregisterReceiver(xmppReconnectedBroadcast);
			xmppReconnectedBroadcast = null;
		}

	}

	/* xmpp重连监听器 */
	public void IMReconnectListen(boolean result) {

	}

}
