package cn.eldario.sz.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.activity.GroupChatActivity;
import cn.eldario.sz.chat.uploadvoice.AmrLoader;
import cn.eldario.sz.chat.uploadvoice.ImageLoader;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.activity.LoginActivity;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.network.LvIBaseRequest;
import cn.eldario.sz.network.request.SystemMsgRequest;
import cn.eldario.sz.newhome.database.SystemMsgBean;
import cn.eldario.sz.newhome.database.SystemMsgDao;
import cn.eldario.sz.newhome.response.SystemMsgResponse;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.ParseUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;
import cn.eldario.sz.xmppmanager.XmppService;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.mime.VolleyHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Bound service behind the chat features. It keeps the XMPP listeners attached, batches incoming
 * chat messages into unread counts and notifications, and runs a polling loop that pulls device,
 * system and health messages over HTTP.
 */
@SuppressLint("HandlerLeak")
public class ChatService extends Service {

	/**
	 * Broadcast sent after incoming messages are stored, so open screens can refresh their lists.
	 */
	private static final String COM_BROADCAST_BOXIN = "com.broadcast.boxin";
	public static final String COM_BROADCAST_ADD_NEW_FRIEND = "com.broadcast.addNewFriend";
	public static final String COM_BROADCAST_DEVICE_CHAT = "com.broadcast.device.chat";
	public static final String COM_BROADCAST_WX_CHAT = "com.broadcast.wx.chat";
	private boolean isLogining = false;
	public final static String TAG = "notification";
	/**
	 * The NOTIFY_TYPE values and VERIFICATION_MESSAGE are used as notification ids and as
	 * PendingIntent request codes. Each kind of notification therefore replaces its own earlier
	 * one instead of stacking.
	 */
	public final static int NOTIFY_TYPE_NEW_MSG = 3;
	public final static int NOTIFY_TYPE_NEW_MSG_GROUP = 4;
	public final static int VERIFICATION_MESSAGE = 5;

	public static final int SYSTEM_NOTIFY_ID = 2004;
	
	public static final int SYSTEM_HEALTH_ID=2015;

	/**
	 * messageList holds only the messages not yet counted, and is emptied after each count.
	 * tmpMsgList and userSet keep growing until the chat is opened or clearReadMsg runs, so the
	 * notification text shows totals since the last read.
	 */
	private List<Message> messageList = new ArrayList<Message>();
	private List<Message> tmpMsgList = new ArrayList<Message>();
	private Set<String> userSet = new HashSet<String>();
	private Map<String, Integer> privateChatMap = new HashMap<String, Integer>();
	private Map<String, Integer> groupChatMap = new HashMap<String, Integer>();

	/**
	 * Group counterparts of the lists above; groupSubjectSet is keyed by message subject, not sender.
	 */
	private List<Message> groupMessageList = new ArrayList<Message>();
	private List<Message> groupTmpMsgList = new ArrayList<Message>();
	private Set<String> groupSubjectSet = new HashSet<String>();
	private ChatBinder binder;
	private AppDataBaseHelper appDataBaseHelper;
	private ConnectionListener connectionListener;
	private PacketFilter packetFilter;
	private PacketListener subscribeListener;
	private NotificationManager mNotificationManager;
	/**
	 * Shared by every alert path for a 2000 ms sound/vibration throttle.
	 */
	private long lastTime = 0;

	private NetworkListener networkListener;
	private PacketListener packetListener;
	private PacketFilter filter;
	private int currentNetState;
	private OnNewFriendChangeListener mOnNewFriendChangeListener;

	public interface OnNewFriendChangeListener {
		public void OnNewFriendChanged();
	}

	private String voiceTime;
	private SQLiteDatabase db;
	/**
	 * Static, so the polling loop outlives this service instance and a new instance sees the one
	 * already running.
	 */
	private static BackGetThread backRunnable = null;
	private OnTimingBackListener backListener;
	private ExecutorService mFixedThreadPool;
	private LvIBaseRequest request;
	private String requestTag = ChatService.class.getSimpleName();

	public interface OnTimingBackListener {
		boolean accept(String deviceName);

		void onTimingBacked(Message message);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log("-----------------  ChatService  onCreate --------------");
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		appDataBaseHelper = AppDataBaseHelper.getInstance(ChatService.this);
		db = appDataBaseHelper.getWritableDatabase();

		// A single thread, so at most one polling loop runs on this pool at a time.
		mFixedThreadPool = Executors.newFixedThreadPool(1);
	}

	/**
	 * Runs on a background executor because every step does network I/O. Offline messages are
	 * fetched and deleted before available presence is sent; XEP-0013 retrieval has to happen
	 * before initial presence, or the server pushes them as ordinary messages.
	 */
	private void initMessageTypeFilter() {
		ExecutorHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					if (connection != null) {
						addLocalConnectionListener(connection);
						initPacketListener(connection);
						initSubscribeListener(connection);
						initOfflineManager(connection);
						updatePresenceAvailable();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}



	public void initNetworkChangeReceiver() {
		if (networkListener == null) {
			networkListener = new NetworkListener();
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(networkListener, filter);
		}

	}

	/**
	 * Safe to call repeatedly; it only unregisters while a receiver is held.
	 */
	public void unRegistNetworkChangeReceiver() {
		if (networkListener != null) {
			unregisterReceiver(networkListener);
			networkListener = null;
		}
	}

	protected class NetworkListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the previous state before overwriting it (1 = network up, 2 = down), so the
			// handler can act only on a real transition.
			currentNetState = SharedPrefHelper.getInstance().getCurrentNetState();
			if (NetUtil.isNetDeviceAvailable(SoftApplication.softApplication)) {
				SharedPrefHelper.getInstance().setCurrentNetState(1);
				handler.sendEmptyMessage(1);
			} else {
				SharedPrefHelper.getInstance().setCurrentNetState(2);
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * The anonymous Handler is created with the service, so it posts onto the main looper. Codes:
	 * 1 network up, 2 network down, 3 relogin succeeded, 4 relogin failed, 5 account logged in
	 * elsewhere, 6 connection timed out. Toasts and activity starts here rely on running on the
	 * main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Relogin only on a down-to-up transition and only when none is already running,
				// so repeated connectivity broadcasts do not start parallel logins.
				if (currentNetState == 2 && SharedPrefHelper.getInstance().getCurrentNetState() == 1 && !isLogining) {
					doRelogin();
				}
				break;

			case 2:
				if (currentNetState == 1 && SharedPrefHelper.getInstance().getCurrentNetState() == 2) {
					ToastUtil.showToast(ChatService.this, "您已断开网络连接，请开启网络连接");
					isLogining = false;
				}
				break;
			case 3:

				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChatService.this);
				Intent reconnectedIntent = new Intent("com.action.xmpp.reconnected");
				localBroadcastManager.sendBroadcast(reconnectedIntent);

				ToastUtil.showToast(ChatService.this, "您已成功连接服务器");
				break;

			case 4:
				Intent reconnectFailedIntent = new Intent("com.action.xmpp.reconnected");
				reconnectFailedIntent.putExtra("isSucced", false);
				LocalBroadcastManager.getInstance(ChatService.this).sendBroadcast(reconnectFailedIntent);

				LogUtil.log("连接通讯服务器失败");
				isLogining = false;

				break;
			case 5:
				// the account was logged in elsewhere: log out and return to the login screen
				SharedPrefHelper.getInstance().setLogin(false);
				ToastUtil.showToast(ChatService.this, "您的帐号在其他地方登录，请重新登录或修改密码");
				// Every tracked activity is finished before LoginActivity starts, so Back cannot
				// return to a logged-in screen.
				List<Activity> activityList = SoftApplication.unDestroyActivityList;
				if (activityList != null) {
					for (Activity activity : activityList) {
						if (activity != null) {
							activity.finish();
						}
					}
					activityList.clear();
				}

				Intent unbindIntent = new Intent();
				unbindIntent.setAction("unbind_chat_service");
				sendBroadcast(unbindIntent);
				ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
				if (chatBinder != null) {
					chatBinder.clearNotification();
				}
				SoftApplication.softApplication.logout();

				ChatServiceHandler.getInstance().removeBind();
				CoreServiceHandler.getInstance().removeBind();

				SharedPrefHelper.getInstance().setLogin(false);
				Intent intent = null;

				// Only the saved password for the active platform is wiped, so the next login asks
				// for it again.
				if (CommonUtil.isPlatformHaier((SoftApplication) ChatService.this.getApplication())) {
					SharedPrefHelper.getInstance().setUHomePsw("");
					SharedPrefHelper.getInstance().setUhomeChecked(false);
					intent = new Intent(ChatService.this, LoginActivity.class);

				} else {
					SharedPrefHelper.getInstance().setPassword("");
					SharedPrefHelper.getInstance().setIschecked(false);
					intent = new Intent(ChatService.this, LoginActivity.class);
				}
				// NEW_TASK is required because the activity is started from a Service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case 6:
				ToastUtil.showToast(ChatService.this, "连接超时，与服务器断开连接");
				break;
			default:
				break;
			}

		}

	};

	public void doRelogin() {
		doRelogin(true);
	}

	/**
	 * Does nothing when offline or while the friend list is being fetched. The login work itself
	 * runs on the shared executor.
	 */
	private void doRelogin(boolean atNetConnect) {
		if (NetUtil.isNetDeviceAvailable(ChatService.this)) {
			boolean isGettingFriendList = SharedPrefHelper.getInstance().isGettingFriendList();
			if (isGettingFriendList) {
				return;
			}
			// Set before the work is posted, so relogin() and network events skip while it runs.
			// The finally block clears it whatever the outcome.
			if (SoftApplication.softApplication.isLogin()) {
				isLogining = true;
				final String account_String = SharedPrefHelper.getInstance().getCurrentAccount();
				final String password_String = SharedPrefHelper.getInstance().getCurrentPassword();
				ExecutorHelper.getExecutor().execute(new Runnable() {

					@Override
					public void run() {
						try {
							// An already authenticated connection only gets its listeners
							// reattached. Those helpers remove before adding, so this does not
							// double the connection and packet listeners.
							if (XmppConnection.isConnected() && XmppConnection.isAuthenticated()) {
								XMPPConnection connection = XmppConnection.getConnection(false);
								addLocalConnectionListener(connection);
								initPacketListener(connection);
								initSubscribeListener(connection);
							} else {
								LogUtil.log("重新登录");
								// The old connection is closed first, so login happens on the
								// connection returned next, not on the dropped one.
								XmppConnection.closeConnection();

								XMPPConnection connection = XmppConnection.getConnection(false);

								String im_address = SharedPrefHelper.getInstance().getIMAddress();
								connection.login(account_String + "@" + im_address, password_String);

								Roster roster = connection.getRoster();
								// Manual mode stops Smack from answering subscription requests by
								// itself, leaving them to subscribeListener.
								roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
								initMessageTypeFilter();
								SoftApplication.softApplication.setOpenFireUid(account_String);

								handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							// On any failure the connection is closed and code 4 tells the UI
							// through the reconnected broadcast with isSucced=false.
							XmppConnection.closeConnection();
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						} finally {
							isLogining = false;
						}

					}
				});

			}
		}
	}

	/**
	 * One listener instance is reused. Removing it before adding keeps exactly one registration on
	 * the connection, however often this is called.
	 */
	protected void addLocalConnectionListener(XMPPConnection connection) {
		if (connection != null) {
			if (connectionListener == null) {
				connectionListener = new ConnectionListener() {

					@Override
					public void reconnectionSuccessful() {
						Log.e("connection", "来自连接监听,conn重连成功");
					}

					@Override
					public void reconnectionFailed(Exception e) {
						Log.e("connection", "来自连接监听,conn重连失败");
					}

					@Override
					public void reconnectingIn(int seconds) {
						Log.e("connection", "来自连接监听,conn重连中..." + seconds);
					}

					@Override
					public void connectionClosedOnError(Exception e) {
						Log.e("connection", "来自连接监听,conn关闭出现错误");
						String errorMsg = e.getMessage() == null ? "" : e.getMessage();
						Log.e("connection", errorMsg);
						// A "conflict" close is treated as the account being logged in elsewhere
						// and triggers the forced logout in code 5.
						if (errorMsg.contains("conflict")) {
							// 断开连接 通知用户
							XmppConnection.closeConnection();
							handler.sendEmptyMessage(5);
						} else if (errorMsg.contains("Connection timed out")) {
							handler.sendEmptyMessage(6);
						} else {
							LogUtil.log(getClass(), "重连设备");
						}
					}

					@Override
					public void connectionClosed() {
						Log.e("connection", "来自连接监听,conn正常关闭");
					}
				};
			}

			connection.removeConnectionListener(connectionListener);
			connection.addConnectionListener(connectionListener);
		}

	}

	/**
	 * Handles every Presence packet and branches on its type. In the verification table, status
	 * "0" marks a pending incoming request and "2" an accepted outgoing one.
	 */
	private void initSubscribeListener(XMPPConnection connection) {
		if (subscribeListener == null) {
			packetFilter = new PacketTypeFilter(Presence.class);
			subscribeListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Presence presence = (Presence) packet;
					String fromUserJids = presence.getFrom();
					String friend_id = DoOpenfireUtil.getAccountId(fromUserJids);
					String verificationIsAgreeStatus = appDataBaseHelper.getVerificationIsAgreeStatus(db, friend_id,
							SoftApplication.softApplication.getOpenFireUid());
					if (presence.getType().equals(Presence.Type.subscribe)) {
						// 保存验证信息
						String timestamp = presence.getTimestamp();
						String lastRequestTime = SharedPrefHelper.getInstance().getLastRequestTime();
						// Requests with an empty or "-1" timestamp are ignored. One equal to the
						// last stored timestamp is dropped, so a redelivered request is saved and
						// notified only once.
						if (StringUtil.isNotNull(timestamp) && !"-1".equals(timestamp)) {// 订阅信息不为空
							if (lastRequestTime.equals(timestamp)) {
								return;
							}
							SharedPrefHelper.getInstance().setLastRequestTime(timestamp);
							// A request already stored as pending is not saved or notified again.
							if ("0".equals(verificationIsAgreeStatus)) {// 已经在验证表中存在
								return;
							} else {
								appDataBaseHelper.saveVerificationMessage(db, friend_id, fromUserJids, "" + System.currentTimeMillis(),
										"0", SoftApplication.softApplication.getOpenFireUid());
								sendVerificationMessageNotify(friend_id, "请求添加我为好友");
								Intent intent = new Intent(COM_BROADCAST_ADD_NEW_FRIEND);
								sendBroadcast(intent);

								if (mOnNewFriendChangeListener != null) {
									mOnNewFriendChangeListener.OnNewFriendChanged();
								}
							}
						}
					} else if (presence.getType().equals(Presence.Type.subscribed)) {
						// 我主动添加对方为好友时，对方同意添加
						if ("2".equals(verificationIsAgreeStatus)) {
							return;
						} else {
							appDataBaseHelper.saveVerificationMessage(db, friend_id, fromUserJids, "" + System.currentTimeMillis(),
									"2", SoftApplication.softApplication.getOpenFireUid());
							sendVerificationMessageNotify(friend_id, "已通过了您的好友请求");
							Intent intent = new Intent(COM_BROADCAST_ADD_NEW_FRIEND);
							sendBroadcast(intent);

							Intent intent2 = new Intent("com.action.needFlushFriendList");
							intent2.setPackage(getPackageName());
							intent2.putExtra("friendId", friend_id);
							sendBroadcast(intent2);

							if (mOnNewFriendChangeListener != null) {
								mOnNewFriendChangeListener.OnNewFriendChanged();
							}

							// Answers with subscribed so the subscription goes both ways.
							sendPresence(fromUserJids);
						}
					} else if (presence.getType().equals(Presence.Type.unsubscribe) || presence.getType().equals(Presence.Type.unsubscribed)) {
						// 删除好友时，对方同意删除
						FriendInfo friendInfo = new FriendInfo();
						friendInfo.friendId = friend_id;
						friendInfo.name = friend_id;

						deletFriend(fromUserJids);

						Intent intent = new Intent("com.action.delete.friend.succeed");
						intent.setPackage(getPackageName());
						intent.putExtra("FriendInfo", friendInfo);
						sendBroadcast(intent);
					}
				}
			};
		}
		connection.addPacketListener(subscribeListener, packetFilter);
	}

	private void sendPresence(final String fromUserJids) {
		ExecutorHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					Presence subscription = new Presence(Presence.Type.subscribed);
					subscription.setTo(fromUserJids);
					connection.sendPacket(subscription);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void deletFriend(final String fjid) {
		ExecutorHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					Roster roster = connection.getRoster();
					XmppService.removeUser(roster, fjid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Turns one polled device message into a chat Message from the device id with its prefix
	 * removed. If the timing listener accepts the raw device id, the message goes only to it and
	 * is neither stored nor counted.
	 */
	private void parseDeviceMessage(String uid, SystemMsgBean systemMsgBean) {
		Message message = new Message();
		message.setBody(systemMsgBean.getContent());
		message.setFrom(systemMsgBean.getDevId().replace("ckrlvau_", ""));
		message.setTo(SharedPrefHelper.getInstance().getCurrentAccount());
		message.setType(Message.Type.chat);
		message.setMsgType("0");
		message.setMsgTime(DateUtil.yyyy_MM_dd_HHmmss.format(new Date(System.currentTimeMillis())));
		message.setBody(systemMsgBean.getContent());
		message.setMsgUrl(systemMsgBean.getUrl());
		message.setInfraTypeID(systemMsgBean.getDevTypeID());
		
		if (backListener != null && backListener.accept(systemMsgBean.getDevId())) {
			backListener.onTimingBacked(message);
		} else {
			deviceChatRecord(uid, message);
		}
	}

	private void parseDeviceMessage(String uid, List<SystemMsgBean> systemMsgBeans) {
		for (int i = 0; i < systemMsgBeans.size(); i++) {
			parseDeviceMessage(uid, systemMsgBeans.get(i));
		}
	}

	/**
	 * Synchronized because polled messages arrive on the Rx io scheduler. The flow is the same as
	 * onPersonMessage, but stored records carry no URL and the notification opens the device-chat
	 * broadcast.
	 */
	private synchronized void deviceChatRecord(String uid, Message message) {
		if (StringUtil.isNullOrEmpty(message.getMsgType())) {
			message.setMsgType("0");
		}
		String fid = DoOpenfireUtil.getAccountId(message.getFrom());
		messageList.add(message);
		tmpMsgList.add(message);
		// 判断用户是否开启了聊天界面
		if (!fid.equals(SoftApplication.softApplication.getCurrrentChatFriendId())) {
			if (!messageList.isEmpty()) {
				for (Message msg : messageList) {
					if (msg != null) {
						String id = DoOpenfireUtil.getAccountId(msg.getFrom());
						if (StringUtil.isNotNull(id)) {
							userSet.add(id);
						}
					}
				}
				// Counts start from the database each time and messageList is emptied afterwards,
				// so each message adds exactly one. Example: the database holds 2 for sender A and
				// one new message from A arrives, so 3 is written back.
				Map<String, Integer> tmpmap = appDataBaseHelper.getFriendInfoUnReadMsgMap(db, uid);
				if (tmpmap != null) {
					privateChatMap = tmpmap;
				}
				if (userSet.size() > 0) {
					for (Message msg : messageList) {
						privateChatMap.put(DoOpenfireUtil.getAccountId(msg.getFrom()),
								(privateChatMap.get(DoOpenfireUtil.getAccountId(msg.getFrom())) == null ? 0 : privateChatMap.get(DoOpenfireUtil
										.getAccountId(msg.getFrom()))) + 1);
						// Only type "0" is written to chat records; types "1" and "2" raise the
						// unread count but are not stored here.
						if ("1".equals(msg.getMsgType())) {
						} else if ("2".equals(msg.getMsgType())) {
						} else if ("0".equals(msg.getMsgType())) {
							appDataBaseHelper.saveChatRecordInfo(db, uid, DoOpenfireUtil.getAccountId(msg.getFrom()), msg.getMsgType(),
									msg.getMsgTime(), "", msg.getBody(), "1", "", "" + System.currentTimeMillis(), message.getInfraTypeID());
							appDataBaseHelper.updateFriendInfoSendState(db, uid, DoOpenfireUtil.getAccountId(msg.getFrom()));
						}
					}
					// Every entry is written back, unchanged ones included, each with a fresh
					// timestamp.
					Iterator<Map.Entry<String, Integer>> iter = privateChatMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Integer> entry = iter.next();
						String key = entry.getKey();
						Integer count = entry.getValue();
						appDataBaseHelper.updateFriendInfounReadMsgCount(db, uid, key, count, "" + System.currentTimeMillis());
					}

					// 通知通知栏
					if (CommonUtil.isBackground(getApplicationContext())) {
						// Totals are cumulative since the last read; 5 messages from 2 senders
						// read "2个联系人发来5条消息".
						sendDeviceChatMessageNotify("消息通知", userSet.size() + "个联系人发来" + tmpMsgList.size() + "条消息",
								ChatService.NOTIFY_TYPE_NEW_MSG, tmpMsgList, userSet.size(), false);
					} else {
						makeVibrateAndSound();
					}

					Intent intent = new Intent(COM_BROADCAST_BOXIN);
					sendBroadcast(intent);

					messageList.clear();
				}
			}
		} else {
			privateChatMap.clear();
			messageList.clear();
			userSet.clear();
			tmpMsgList.clear();
		}

	}

	/**
	 * Only chat-type messages reach this listener. Remove-then-add keeps a single registration.
	 */
	private void initPacketListener(XMPPConnection connection) {
		if (connection != null) {
			try {
				if (packetListener == null) {
					filter = new MessageTypeFilter(Message.Type.chat);
					packetListener = new PacketListener() {

						@Override
						public void processPacket(Packet packet) {
							String uid = SoftApplication.softApplication.getOpenFireUid();
							// Dropped when no user is logged in and when the body is null.
							if (StringUtil.isNullOrEmpty(uid)) {
								return;
							}
							Message message = (Message) packet;
							if (message == null) {
								return;
							}
							if (message.getBody() == null) {// body为null就返回
								return;
							}
							String from = message.getFrom();
							// Senders containing SERVER_HOST_TAG are group messages. Senders with
							// the listed prefixes are dropped, and "ckrlvwx_" senders go out as a
							// package-scoped broadcast without being stored.
							if (from.contains(XmppConnection.SERVER_HOST_TAG)) {
								onGroupMessage(uid, message);
							} else {
								if (from.contains("ckrlvsys") || from.contains("ckrlvau_")) {
									return;
								} else if (from.contains("ckrlvwx_")) {
									Intent intent = new Intent(COM_BROADCAST_WX_CHAT);
									intent.setPackage(getPackageName());
									intent.putExtra("from", message.getFrom());
									intent.putExtra("body", message.getBody());
									intent.putExtra("msgType", message.getMsgType());
									sendBroadcast(intent);
								} else {
									onPersonMessage(uid, message);
								}
							}

						}
					};
				}
				connection.removePacketListener(packetListener);
				connection.addPacketListener(packetListener, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The group name is the local part of the JID and the sender id is the resource after "/". A
	 * JID without a resource throws, the outer catch swallows it and the message is dropped.
	 */
	private void onGroupMessage(String uid, Message message) {
		try {
			String groupName = message.getFrom().split("@")[0];
			Boolean isOtherCommand = false;
			if (message.getBody().contains("CMD")) {
				if (!message.getBody().contains("A0B0") && !message.getBody().contains("A0B2")) {
					isOtherCommand = true;
				}
			}
			Boolean isself = false;
			if (message.getFrom().split("/")[1].equals(SoftApplication.softApplication.getOpenFireUid())) {
				isself = true;
			}
			// Not counted when the group screen is open, when the message is this user's own echo,
			// or for "CMD" bodies other than the two listed ones.
			if (!groupName.equals(SoftApplication.softApplication.getCurrentGroupName()) && !isself && !isOtherCommand) {
				groupMessageList.add(message);
				groupTmpMsgList.add(message);
				if (!groupMessageList.isEmpty()) {
					for (Message msg : groupMessageList) {
						if (msg != null) {
							String subject = msg.getSubject();
							if (StringUtil.isNotNull(subject)) {
								groupSubjectSet.add(subject);
							}
						}
					}
					Map<String, Integer> tmpgroupmap = appDataBaseHelper.getGroupInfoUnReadMsgMap(db, uid);
					if (tmpgroupmap != null) {
						groupChatMap = tmpgroupmap;
					}
					if (groupSubjectSet.size() > 0) {
						for (Message msg : groupMessageList) {
							groupChatMap.put(groupName, (groupChatMap.get(groupName) == null ? 0 : groupChatMap.get(groupName))
									+ 1);
							if ("1".equals(msg.getMsgType())) {// 语音
								saveGroupVoiceMessage(uid, msg);
							} else if ("2".equals(msg.getMsgType())) {// 图片
								saveGroupPictureMessage(uid, msg);
							} else if ("0".equals(msg.getMsgType())) {
								appDataBaseHelper.saveGroupChatRecordInfo(db, msg.getSubject(), uid,
										CommonUtil.getAccountId(msg.getFrom()), msg.getMsgType(), msg.getMsgTime(), "", msg.getBody(), "1", "",
										"" + System.currentTimeMillis(), "", "", "");
							} else {
								// Other types parse the body into body, DevStatus and devType and
								// are stored as type "0".
								Map<String, String> contentMap = ParseUtil.getContent(message.getBody());
								String body = contentMap.get("body");
								String DevStatus = contentMap.get("DevStatus");
								String devType = contentMap.get("devType");
								appDataBaseHelper.saveGroupChatRecordInfo(db, DoOpenfireUtil.getAccountId(msg.getFrom()), uid,
										CommonUtil.getAccountId(msg.getFrom()), "0", msg.getMsgTime(), "", body, "1", "", ""
												+ System.currentTimeMillis(), "", devType, DevStatus);
							}
						}
						Iterator<Map.Entry<String, Integer>> iter = groupChatMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, Integer> entry = iter.next();
							String key = entry.getKey();
							Integer count = entry.getValue();
							appDataBaseHelper.updateGroupInfoUnReadMsgCount(db, uid, key, count, "" + System.currentTimeMillis());
						}
						// 通知通知栏
						if (CommonUtil.isBackground(getApplicationContext())) {
							sendChatMessageNotify("群组消息通知", groupSubjectSet.size() + "个群组发来" + groupTmpMsgList.size() + "条消息",
									ChatService.NOTIFY_TYPE_NEW_MSG_GROUP, groupTmpMsgList, groupSubjectSet.size(), true);
						} else {
							makeVibrateAndSound();
						}

						Intent intent = new Intent(COM_BROADCAST_BOXIN);
						sendBroadcast(intent);

						groupMessageList.clear();

					}
				} else {
					groupChatMap.clear();
					groupMessageList.clear();
					groupSubjectSet.clear();
					groupTmpMsgList.clear();
				}
				// Registered again on every counted message. Reading the group clears the pending
				// group lists, so the next notification starts from zero.
				GroupChatActivity.setOnReadNewMsgListener(new GroupChatActivity.OnGroupReadNewMsgListener() {

					@Override
					public void onReadNewMsg(boolean isRead) {
						if (isRead) {
							groupMessageList.clear();
							groupSubjectSet.clear();
							groupTmpMsgList.clear();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片消息
	 */
	private void saveGroupPictureMessage(final String uid, final Message msg) {
		String picUrl = msg.getBody();
		ImageLoader.download(picUrl, new ImageLoader.ImageLoaderListener() {

			@Override
			public void onImageLoadSuccess(File imagePath) {
				if (imagePath != null) {
					appDataBaseHelper.saveGroupChatRecordInfo(db, msg.getSubject(), uid, DoOpenfireUtil.getAccountId(msg.getFrom()),
							msg.getMsgType(), msg.getMsgTime(), "", msg.getBody(), "1", imagePath.getAbsolutePath(), ""
									+ System.currentTimeMillis(), "", "", "");
				}
			}

			@Override
			public void onImageLoadFailed() {
			}
		});
	}

	/**
	 * voiceTime is a field set before the download starts, and the callback reads it when the
	 * download completes. Example: body "5_and_<url>" downloads <url> and stores "5" as the
	 * duration; the stored body keeps the full original text.
	 */
	private void saveGroupVoiceMessage(final String uid, final Message msg) {
		String voice = msg.getBody();
		voiceTime = "";
		// body format: "<duration>_and_<url>"
		if (voice.contains("_and_")) {
			String temp[] = voice.split("_and_");
			voice = temp[1];
			voiceTime = temp[0];
		}
		AmrLoader.download(voice, new AmrLoader.AmrLoaderListener() {

			@Override
			public void onAmrLoadSuccess(File voicePath) {
				if (voicePath != null) {
					appDataBaseHelper.saveGroupChatRecordInfo(db, msg.getSubject(), uid, DoOpenfireUtil.getAccountId(msg.getFrom()),
							msg.getMsgType(), msg.getMsgTime(), "", msg.getBody(), "1", voicePath.getAbsolutePath(), ""
									+ System.currentTimeMillis(), voiceTime, "", "");
				}
			}

			@Override
			public void onAmrLoadFailed() {

			}
		});
	}

	/**
	 * Counts one incoming private chat message, stores text messages and alerts, unless that chat
	 * is open. Stored records take the URL of the triggering message.
	 */
	public synchronized void onPersonMessage(String uid, Message message) {
		if (StringUtil.isNullOrEmpty(message.getMsgType())) {
			message.setMsgType("0");
		}
		String fid = DoOpenfireUtil.getAccountId(message.getFrom());
		messageList.add(message);
		tmpMsgList.add(message);
		// 判断用户是否开启了聊天界面
		if (!fid.equals(SoftApplication.softApplication.getCurrrentChatFriendId())) {
			if (!messageList.isEmpty()) {
				for (Message msg : messageList) {
					if (msg != null) {
						String id = DoOpenfireUtil.getAccountId(msg.getFrom());
						if (StringUtil.isNotNull(id)) {
							userSet.add(id);
						}
					}
				}
				Map<String, Integer> tmpmap = appDataBaseHelper.getFriendInfoUnReadMsgMap(db, uid);
				if (tmpmap != null) {
					privateChatMap = tmpmap;
				}
				if (userSet.size() > 0) {
					for (Message msg : messageList) {
						privateChatMap.put(DoOpenfireUtil.getAccountId(msg.getFrom()),
								(privateChatMap.get(DoOpenfireUtil.getAccountId(msg.getFrom())) == null ? 0 : privateChatMap.get(DoOpenfireUtil
										.getAccountId(msg.getFrom()))) + 1);
						if ("1".equals(msg.getMsgType())) {// 语音
						} else if ("2".equals(msg.getMsgType())) {// 图片
						} else if ("0".equals(msg.getMsgType())) {
							appDataBaseHelper.saveChatRecordInfo(db, uid, DoOpenfireUtil.getAccountId(msg.getFrom()), msg.getMsgType(),
									msg.getMsgTime(), "", msg.getBody(), "1", StringUtil.isNullOrEmpty(message.getMsgUrl()) ? "" : message
											.getMsgUrl(), "" + System.currentTimeMillis(), message.getInfraTypeID());
							appDataBaseHelper.updateFriendInfoSendState(db, uid, DoOpenfireUtil.getAccountId(msg.getFrom()));
						}
					}
					Iterator<Map.Entry<String, Integer>> iter = privateChatMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Integer> entry = iter.next();
						String key = entry.getKey();
						Integer count = entry.getValue();
						appDataBaseHelper.updateFriendInfounReadMsgCount(db, uid, key, count, "" + System.currentTimeMillis());
					}

					// 通知通知栏
					if (CommonUtil.isBackground(getApplicationContext())) {
						sendChatMessageNotify("消息通知", userSet.size() + "个联系人发来" + tmpMsgList.size() + "条消息",
								ChatService.NOTIFY_TYPE_NEW_MSG, tmpMsgList, userSet.size(), false);
					} else {
						makeVibrateAndSound();
					}

					Intent intent = new Intent(COM_BROADCAST_BOXIN);
					sendBroadcast(intent);

					messageList.clear();
				}
			}
		} else {
			privateChatMap.clear();
			messageList.clear();
			userSet.clear();
			tmpMsgList.clear();
		}

	}

	/**
	 * Reads the flexible offline messages and then deletes them on the server, so the next login
	 * does not see them again. Errors are only logged.
	 */
	private void initOfflineManager(XMPPConnection connection) {
		try {
			OfflineMessageManager offlineManager = new OfflineMessageManager(connection);
			Set<String> tmpset = new HashSet<String>();
			Iterator<Message> it = offlineManager.getMessages();
			List<Message> offlineMessages = new ArrayList<Message>();
			while (it.hasNext()) {
				Message msg = it.next();
				offlineMessages.add(msg);
				if (msg != null) {
					String from = DoOpenfireUtil.getAccountId(msg.getFrom());
					if (StringUtil.isNotNull(from)) {
						tmpset.add(from);
					}
				}
			}

			offlineManager.deleteMessages();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent only on an authenticated connection; otherwise does nothing.
	 */
	private void updatePresenceAvailable() {
		XMPPConnection connection = XmppConnection.getConnection(false);
		if (connection != null && connection.isAuthenticated()) {
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
		}
	}

	/**
	 * shutdownNow interrupts the loop's 5 s sleep, and cancel makes the loop exit on its next
	 * check.
	 */
	public void closeBackGetThread() {
		if (mFixedThreadPool != null) {
			mFixedThreadPool.shutdownNow();
			mFixedThreadPool = null;
		}
		if (backRunnable != null) {
			backRunnable.cancel();
			backRunnable = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log("-----------------  ChatService  onDestroy --------------");
		clearAllResource();

	}

	/**
	 * Nulling the listeners makes the next connection get new instances.
	 */
	private void clearAllResource() {
		unRegistNetworkChangeReceiver();

		clearAllNotification();// 清除通知
		closeBackGetThread();

		connectionListener = null;
		subscribeListener = null;
		packetFilter = null;
		filter = null;
	}

	/**
	 * Silent in do-not-disturb. lastTime is updated even when nothing fires, so alerts closer than
	 * 2 s apart keep each other quiet. Example: messages at 0 s, 1.5 s and 3 s vibrate only at 0
	 * s.
	 */
	public void makeVibrateAndSound() {
		if (!CommonUtil.isDisturb()) {

			boolean voiceReminder = SharedPrefHelper.getInstance().getVoiceReminder();
			boolean vibrationReminder = SharedPrefHelper.getInstance().getVibrationReminder();

			if (voiceReminder && (System.currentTimeMillis() - lastTime > 2000)) {
			}

			if (vibrationReminder && (System.currentTimeMillis() - lastTime > 2000)) {
				CommonUtil.makeVibrateDouble(getApplicationContext());
			}
			lastTime = System.currentTimeMillis();
		}
	}

	public class ChatBinder extends Binder {
		public void initWork() {
			initMessageTypeFilter();
			initNetworkChangeReceiver();
		}

		/**
		 * A running loop started for a different account forces a restart and drops the cached
		 * request. A loop that has shown no progress for over 5 minutes is also restarted through
		 * the recursive call. That call returns after one level because the new loop is not yet
		 * running.
		 */
		public synchronized void initBackGetThread(boolean isReNew) {
			if (backRunnable != null) {
				if (!backRunnable.currentAccount.equals(SharedPrefHelper.getInstance().getCurrentAccount())) {
					isReNew = true;
					request = null;
				}
			}
			if (isReNew) {
				if (backRunnable != null) {// 中断报警线程
					backRunnable.cancel();
					backRunnable = null;
				}
				if (mFixedThreadPool != null) {
					mFixedThreadPool.shutdownNow();
					mFixedThreadPool = null;
				}
			}

			if (mFixedThreadPool == null) {
				mFixedThreadPool = Executors.newSingleThreadExecutor();
			}

			if (backRunnable == null) {
				backRunnable = new BackGetThread();
			}

			// isRunnig turns true only after the loop has passed its login and network checks.
			if (backRunnable.isRunnig) {
				boolean isError = backRunnable.checkStatues();
				if (isError) {// 中断报警线程
					initBackGetThread(true);
				}
			} else {
				backRunnable.stopBack = false;
				mFixedThreadPool.execute(backRunnable);
			}

		}

		public void closeBackGetThread() {
			if (backRunnable != null) {// 中断报警线程
				backRunnable.cancel();
				backRunnable = null;
			}
		}

		public void relogin() {
			if (!isLogining) {
				doRelogin();
			}

		}

		public void roster() {
			ExecutorHelper.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					if (XmppConnection.isAuthenticated()) {
						DoOpenfireUtil.saveFriendList(appDataBaseHelper, db, XmppConnection.connection.getRoster(),
								SoftApplication.softApplication.getOpenFireUid());
						SharedPrefHelper.getInstance().setNeedFreshFriend(false);
						Intent intent = new Intent(Constants.ACTION_NEED_FLUSH_FRIEND_LIST);
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
					}
				}
			});
		}

		public void clearNotification() {
			LogUtil.log("ChatBinder : clearNotification()");
			clearAllNotification();
		}

		public void addMessageTypeFilter() {
			LogUtil.log("ChatBinder : addMessageTypeFilter()");
			initMessageTypeFilter();
		}

		public void updatePresenceAvailable() {
			LogUtil.log("ChatBinder : updatePresenceAvailable()");
			ChatService.this.updatePresenceAvailable();
		}

		/**
		 * notifyType is the notification id to cancel.
		 */
		public void clearSingleNotification(int notifyType) {
			LogUtil.log("ChatBinder : clearSingleNotification()");
			try {
				if (mNotificationManager != null) {
					mNotificationManager.cancel(notifyType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void clearReadMsg() {
			synchronized (ChatService.this) {
				messageList.clear();
				userSet.clear();
				tmpMsgList.clear();
			}
		}

		public void setOnNewFriendChangeListener(OnNewFriendChangeListener listener) {
			mOnNewFriendChangeListener = listener;
		}

		public void setOnTimeBackListener(OnTimingBackListener listener) {
			backListener = listener;
		}

		public void removeOnTimeBackListener() {
			backListener = null;
		}

		/**
		 * Anything other than the health id cancels the system notification.
		 */
		public void cancelSystemNotify(int healthId) {
			if (SYSTEM_HEALTH_ID == healthId) {
				cancelHealthNotify();
			} else {
				ChatService.this.cancelSystemNotify();
			}
			
		}

	}

	/**
	 * Only type and count fit into the intent, so the message list goes on the application object
	 * for the receiver. Using the notification id as request code keeps private and group intents
	 * apart, and FLAG_UPDATE_CURRENT updates their extras. Unlike sendChatMessageNotify, this path
	 * does not check do-not-disturb.
	 */
	private void sendDeviceChatMessageNotify(String title, String detail, int notificationId, List<Message> list, int msgCount, boolean isGroup) {
		Notification n = new Notification(R.drawable.ic_launcher, Constants.APP_NAME, System.currentTimeMillis());
		boolean voiceReminder = SharedPrefHelper.getInstance().getVoiceReminder();
		boolean vibrationReminder = SharedPrefHelper.getInstance().getVibrationReminder();

		if (voiceReminder && (System.currentTimeMillis() - lastTime > 2000)) {
			n.defaults |= Notification.DEFAULT_SOUND;
		}

		if (vibrationReminder && (System.currentTimeMillis() - lastTime > 2000)) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}
		lastTime = System.currentTimeMillis();
		// Later updates of the same id do not sound or vibrate again.
		n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;// 指声音和震动等提醒标示只提示一次

		Intent intent = new Intent(COM_BROADCAST_DEVICE_CHAT);

		intent.putExtra("type", notificationId);
		intent.putExtra("msgCount", msgCount);
		if (isGroup) {
			SoftApplication.softApplication.setGroupMessageList(list);
		} else {
			SoftApplication.softApplication.setMessageList(list);
		}

		PendingIntent pi = PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this, title, detail, pi);
		mNotificationManager.notify(notificationId, n);

	}

	private void sendChatMessageNotify(String title, String detail, int notificationId, List<Message> list, int msgCount, boolean isGroup) {
		Notification n = new Notification(R.drawable.ic_launcher, Constants.APP_NAME, System.currentTimeMillis());
		boolean voiceReminder = SharedPrefHelper.getInstance().getVoiceReminder();
		boolean vibrationReminder = SharedPrefHelper.getInstance().getVibrationReminder();

		if (voiceReminder && (System.currentTimeMillis() - lastTime > 2000) && !CommonUtil.isDisturb()) {
			n.defaults |= Notification.DEFAULT_SOUND;
		}

		if (vibrationReminder && (System.currentTimeMillis() - lastTime > 2000) && !CommonUtil.isDisturb()) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}
		lastTime = System.currentTimeMillis();
		n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;// 指声音和震动等提醒标示只提示一次

		Intent intent = new Intent("com.broadcast.clickNotification");

		intent.putExtra("type", notificationId);
		intent.putExtra("msgCount", msgCount);
		if (isGroup) {
			SoftApplication.softApplication.setGroupMessageList(list);
		} else {
			SoftApplication.softApplication.setMessageList(list);
		}

		PendingIntent pi = PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this, title, detail, pi);
		mNotificationManager.notify(notificationId, n);

	}

	/**
	 * In the foreground there is only vibration. In the background one verification notification
	 * is posted under a fixed id, so a newer one replaces the older one, and it ignores the 2 s
	 * throttle.
	 */
	private void sendVerificationMessageNotify(String from, String body) {
		Notification n;
		if (!CommonUtil.isBackground(getApplicationContext())) {// ui前台时提示
			makeVibrateAndSound();
		} else {
			String topic = from.replace("ckrhu_", "");
			n = new Notification(R.drawable.ic_launcher, getString(R.string.app_name), System.currentTimeMillis());
			boolean voiceReminder = SharedPrefHelper.getInstance().getVoiceReminder();
			boolean vibrationReminder = SharedPrefHelper.getInstance().getVibrationReminder();
			if (!CommonUtil.isDisturb()) {
				if (voiceReminder) {
					n.defaults |= Notification.DEFAULT_SOUND;
				}

			}

			if (!CommonUtil.isDisturb()) {
				if (vibrationReminder) {
					n.defaults |= Notification.DEFAULT_VIBRATE;
				}
			}

			n.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent("com.broadcast.VerificationMessageActivity");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(this, "验证消息", topic + body, pendingIntent);
			mNotificationManager.notify(VERIFICATION_MESSAGE, n);
		}

	}

	public void clearAllNotification() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFY_TYPE_NEW_MSG);
			mNotificationManager.cancel(NOTIFY_TYPE_NEW_MSG_GROUP);
			mNotificationManager.cancel(VERIFICATION_MESSAGE);
		}
	}

	/**
	 * The binder is created once. isLogining is reset only on that first bind.
	 */
	@Override
	public synchronized IBinder onBind(Intent intent) {
		if (binder == null) {
			binder = new ChatBinder();
			isLogining = false;
		}
		return binder;
	}

	public void requestSystemMsg() {
		if (NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			Context context = getApplicationContext();
			LvIBaseRequest request = makeSysRequest();
			VolleyHelper.addRequest(context, request, requestTag);
		}
	}

	/**
	 * The cached request is reused while the server address is unchanged. Its body is rebuilt on
	 * every call, so it always carries the current account.
	 */
	public LvIBaseRequest makeSysRequest() {
		String url = CommonUtil.getServerAddr();
		if (request != null && StringUtil.isNotNull(request.getOriginUrl()) && !request.getOriginUrl().equals(url)) {
			request = null;
		}
		if (request == null) {
			Response.Listener<SystemMsgResponse> listener = new Response.Listener<SystemMsgResponse>() {

				@Override
				public void onResponse(final SystemMsgResponse response) {
					// The response handling does database writes, so it is moved to the io
					// scheduler. The subscriber ignores both completion and errors.
					Observable.create(new Observable.OnSubscribe<Object>() {

						@Override
						public void call(Subscriber<? super Object> s) {

							if (response == null) {
								s.onError(new Exception());
							}
							
							if (response.isSystemMsgNotNull()) {
								List<SystemMsgBean> listSystemMsg = response.getListSystemMsg();
								for (int i = 0; i < listSystemMsg.size(); i++) {
									SystemMsgBean systemMsgBean = listSystemMsg.get(i);
									// Beans with a device id become device chat messages; the
									// others are saved as system messages and raise the system
									// notification.
									if (StringUtil.isNotNull(systemMsgBean.getDevId())) {
										String currentAccount = SharedPrefHelper.getInstance().getCurrentAccount();
										parseDeviceMessage(currentAccount, systemMsgBean);
									} else {
										String currentAccount = SharedPrefHelper.getInstance().getCurrentAccount();
										SystemMsgDao.saveSystemMsg(db, systemMsgBean, currentAccount);

										Intent intent = new Intent("com.sellery.systemmsg");
										sendBroadcast(intent);

										String str = "插空儿有新消息了";
										showNotify(str, SYSTEM_NOTIFY_ID);
									}
								}
							}

							if (response.isDeviceMsgNotNull()) {

								parseDeviceMessage(SharedPrefHelper.getInstance().getCurrentAccount(), response.getListDeviceMsg());
							}

							// Each device status item goes out as its own package-scoped
							// broadcast.
							if (response.isDeviceNotNull()) {
								List<SystemMsgBean> listDevice = response.getListDevice();
								for (int i = 0; i < listDevice.size(); i++) {
									SystemMsgBean systemMsgBean = listDevice.get(i);
									Intent intent = new Intent("com.action.im.push.statues");
									intent.setPackage(getPackageName());
									intent.putExtra("body",systemMsgBean.getNotify() );
									sendBroadcast(intent, Constants.PERMISSION_IM_PUSH);
								}

							}
							
							//health
							if (response.isHealthMsgNotNull()) {
								String currentAccount = SharedPrefHelper.getInstance().getCurrentAccount();
								SystemMsgDao.saveSystemMsg(db, response.getListHealths(), currentAccount);

								Intent intent = new Intent("com.sellery.systemmsg");
								sendBroadcast(intent);

								String str = "插空儿有新的健康报告了";
								showNotify(str, SYSTEM_HEALTH_ID);
							}
							
							s.onCompleted();
						}

					}).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {

						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable arg0) {
							Log.e(requestTag, "system message handling failed", arg0);
						}

						@Override
						public void onNext(Object arg0) {
						}
					});
				}
			};

			request = new SystemMsgRequest(url, null, listener, null);
			request.setDescription("后台GET消息");
		}

		JSONObject obj = CommonUtil.getCommonRequest(getApplicationContext(), "A3A0", null);
		obj.put("userName", SharedPrefHelper.getInstance().getCurrentAccount());
		String string = obj.toJSONString();
		request.setBody(string);

		return request;
	}

	/**
	 * Polling loop. position is a progress marker, and lastUpdateTime changes only when position
	 * changes, so a loop stuck at one step, such as a blocked HTTP call, shows up in checkStatues.
	 */
	private class BackGetThread implements Runnable {

		private HashMap<String, String> request = null;
		private long id = -1;
		private volatile boolean isRunnig = false;
		private volatile boolean stopBack = false;
		public int position = 0;
		public long lastUpdateTime = 0;
		/**
		 * Captured at construction; initBackGetThread compares it to detect an account switch.
		 */
		public String currentAccount = SharedPrefHelper.getInstance().getCurrentAccount();

		public BackGetThread() {
			id = System.currentTimeMillis();
			lastUpdateTime = System.currentTimeMillis();
			isRunnig = false;
			request = new HashMap<String, String>();
			request.put("suid", currentAccount);
			start();
		}

		public void cancel() {
			stopBack = true;
		}

		public void start() {
			stopBack = false;
		}

		public boolean checkStatues() {
			// 判断线程阻塞是否大于五分钟，则返回true
			return (System.currentTimeMillis() - lastUpdateTime) > 1000 * 60 * 5 ? true : false;
		}

		@Override
		public void run() {
			setPosition(0);
			// Exits on logout or loss of network. It then stays stopped until initBackGetThread
			// starts it again.
			while (!stopBack) {
				setPosition(1);
				if (!SharedPrefHelper.getInstance().isLogin()) {
					stopBack = true;
					break;
				}
				setPosition(2);
				if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
					stopBack = true;
					break;
				}
				setPosition(3);
				isRunnig = true;

				setPosition(4);
				// A non-empty reply means messages are waiting and they are fetched through
				// requestSystemMsg. An empty reply waits 5 s before the next try.
				String msg = HttpRequestUtil.requestGetForUser(request);
				setPosition(5);
				LogUtil.e("BackGetThread return : " + id);
				if (StringUtil.isNotNull(msg)) {
					// Checked again after the blocking call, so a cancel made during the request
					// prevents one more fetch.
					if (stopBack) {
						break;
					}
					requestSystemMsg();
				} else {
					setPosition(9);
					try {
						// An interrupt from shutdownNow only ends the sleep; the loop exits
						// through stopBack.
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				setPosition(7);
			}
			setPosition(8);
			isRunnig = false;
			LogUtil.log("------------------GET Service  " + id + "------------- stop");

		}

		public void setPosition(int position) {
			if (this.position != position) {
				this.position = position;
				lastUpdateTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * Posts a system or health notification with a custom layout showing the text and the posting
	 * time. Sound and vibration are off in do-not-disturb, and the click broadcast carries
	 * notifyId as actionId.
	 */
	public void showNotify(String content, int notifyId) {

		// 获取NotificationManager实例
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 实例化Notification
		Notification notification = new Notification(R.drawable.ic_launcher, "插空儿有新消息", System.currentTimeMillis());
		// 定义Notification的各种属性
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_layout);
		notification.contentView = contentView;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		if (!CommonUtil.isDisturb()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		contentView.setTextViewText(R.id.n_tv, content);
		Date date = new Date(System.currentTimeMillis());
		// Fixed pattern and locale, so the time shown does not depend on device settings.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String dateString = format1.format(date);
		contentView.setTextViewText(R.id.n_time, dateString);

		// 广播跳转
		Intent intent = new Intent("com.broadcast.systemmsg");
		intent.putExtra("actionId", notifyId);
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 当点击消息时就像启动Activity一样转向intent对应的组件
		notification.contentIntent = contentIntent;
		// 设置notification相关属性并且发出
		nm.notify(notifyId, notification);
	}
	
	public void cancelHealthNotify(){
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(SYSTEM_HEALTH_ID);
	}
	
	public void cancelSystemNotify(){
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(SYSTEM_NOTIFY_ID);
	}

}
