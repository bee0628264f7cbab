/*
 * Base for screens that follow device pushes, built on BaseActivity. After the parent's onCreate
 * it registers an in-process receiver for family changes and a permission-guarded receiver for
 * push broadcasts; onDestroy removes both. Each handled push becomes a call to the abstract
 * refreshDeviceInfo with one of the RECEIVER_TYPE codes plus the fields for that code. The N5A0
 * path uses appDataBaseHelper, db and softApplication inherited from BaseActivity.
 */
package cn.eldario.sz.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.eldario.sz.aircmd.CmdAction;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

public abstract class SubDeviceStatuesActivity extends BaseActivity {
	/**
	 * These are the what codes passed to refreshDeviceInfo. ALL comes with no strings and REPLY
	 * with only the raw body.
	 */
	public static final int RECEIVER_TYPE_ALL = 0x1101;
	public static final int RECEIVER_TYPE_STATUES = 0x1102;
	public static final int RECEIVER_TYPE_CHANGE = 0x1103;
	public static final int RECEIVER_TYPE_OWNER = 0x1104;
	public static final int RECEIVER_TYPE_INFRA = 0x1105;
	public static final int RECEIVER_TYPE_REPLY = 0x1106;
	private QueryFamilyBroadCast queryFamilyBroadCast;
	private BroadcastReceiver sysReceiver;
	private LocalBroadcastManager lbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// lbManager must be set before registerFamilyBroadCast, which registers through it.
		lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
		registerFamilyBroadCast();
		initSysReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sysReceiver != null) {
			unregisterReceiver(sysReceiver);
			sysReceiver = null;
		}
		unRegisterFamilyBroadcast();
	}

	/** 注册家庭改变广播 */
	protected void registerFamilyBroadCast() {
		queryFamilyBroadCast = new QueryFamilyBroadCast();
		IntentFilter filter = new IntentFilter("com.action.query.family");
		lbManager.registerReceiver(queryFamilyBroadCast, filter);
	}

	/** 反注册家庭改变广播接收者 */
	protected void unRegisterFamilyBroadcast() {
		if (queryFamilyBroadCast != null) {
			lbManager.unregisterReceiver(queryFamilyBroadCast);
			queryFamilyBroadCast = null;
			// lbManager is cleared as well, so it is null after destruction.
			lbManager = null;
		}
	}

	private void initSysReceiver() {
		sysReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String body = intent.getStringExtra("body");
				if (StringUtil.isNotNull(body)) {
					JSONObject jb;
					try {
						jb = JSONObject.parseObject(body);
					} catch (Exception e) {
						return;
					}
					String type = jb.getString("type");
					// A non-empty "type" field marks a reply: the whole body goes out as
					// RECEIVER_TYPE_REPLY and CMD is never read.
					if (StringUtil.isNotNull(type)) {
						refreshDeviceInfo(RECEIVER_TYPE_REPLY, body);
					} else {
						String uptime = jb.getString("uptime");
						String devID = jb.getString("devID");
						String cmdStr = jb.getString("CMD");
						// STATUES and INFRA are sent only when uptime is recent. CHANGE and OWNER
						// are sent without a time check, N4A0 is only logged, and other codes are
						// ignored.
						if ("N0A0".equals(cmdStr)) {
							if (checkInfoValid(uptime)) {
								String devStatue = jb.getString("devStatus");
								String level = jb.getString("level");
								// The strings, in order, are uptime, devID, devStatus, level and
								// the raw body.
								refreshDeviceInfo(RECEIVER_TYPE_STATUES, uptime, devID, devStatue, level, body);
							}
						} else if ("N1A0".equals(cmdStr)) {
							LogUtil.log("红外变更");
							String devType = jb.getString("devType");
							String infratype = jb.getString("infratype");
							String bigtype = jb.getString("bigType");
							// The strings, in order, are devType, infratype, bigType, devID and
							// the raw body as a fifth string.
							refreshDeviceInfo(RECEIVER_TYPE_CHANGE, devType, infratype, bigtype, devID, body);
						} else if ("N2A0".equals(cmdStr)) {
							String userName = jb.getString("userName");
							String newUserName = jb.getString("newUserName");
							refreshDeviceInfo(RECEIVER_TYPE_OWNER, userName, newUserName, devID);
						} else if ("N4A0".equals(cmdStr)) {
							LogUtil.log("红外同步 __ 不处理该消息");
						} else if ("N5A0".equals(cmdStr)) {
							LogUtil.log(SubDeviceStatuesActivity.this.getClass().getSimpleName() + "   -----   " + uptime);
							if (checkInfoValid(uptime)) {
								String actionID = jb.getString("actionID");
								String infraInst = jb.getString("inst");
								String bigType = jb.getString("bigType");
								// An empty result from setInfra skips both the database write and
								// the refresh. Otherwise the instruction is stored as the device's
								// last command for the logged-in user, and then the subclass gets
								// the instruction, devID and bigType.
								infraInst = CmdAction.setInfra(infraInst, actionID);
								if (StringUtil.isNotNull(infraInst)) {
									appDataBaseHelper.modifyDeviceLastCmd(db, infraInst, softApplication.getUserInfo().user_id, devID);
									refreshDeviceInfo(RECEIVER_TYPE_INFRA, infraInst, devID, bigType);
								}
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
		registerReceiver(sysReceiver, filterImPush, Constants.PERMISSION_IM_PUSH, null);
	}

	/**
	 * Accepts uptime only if its parsed time is at or after now minus Constants.DIFF_TIME.
	 * Example: with a DIFF_TIME of 300,000 ms and now at 1,000,000 ms, 700,000 passes as equal to
	 * the bound and 699,999 fails.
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
	 * Every family-change broadcast triggers RECEIVER_TYPE_ALL with no extra strings.
	 */
	protected class QueryFamilyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshDeviceInfo(RECEIVER_TYPE_ALL);
		}
	}

	public abstract void refreshDeviceInfo(int what, String... msg);

	/**
	 * Asks the chat service, through the binder held by ChatServiceHandler, to log in again. It
	 * does nothing when no binder is held.
	 */
	protected void reloginOpenFire() {
		ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
		if (chatBinder != null) {
			chatBinder.relogin();
		}
	}
}
