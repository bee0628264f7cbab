/*
 * Binds a new device to the user's account by giving it the chosen Wi‑Fi credentials and a random
 * seed over three channels at once. After the first location fix, an A6A0 seed request goes to the
 * server; an A6B0 reply starts a UDP receiver, an EspTouch broadcast and Bluetooth discovery. On
 * the Bluetooth path the app connects to a device with a matching name, writes the Wi‑Fi command,
 * then reads back the device ID and IP. On the UDP path the device announces its serial and the
 * app answers with the server and seed. Both paths end in bindDevice, which registers an IM
 * account and then binds directly or polls the family list until the seed appears. Shared fields
 * such as imei, the retry counters and the static hasPaused link the threads and the two handlers.
 */
package cn.eldario.sz.guide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.bind.LvUdpServer;
import cn.eldario.sz.bind.UdpClient;
import cn.eldario.sz.bluetooth.BluetoothService;
import cn.eldario.sz.bluetooth.been.AddFamilyInfoResponse;
import cn.eldario.sz.bluetooth.newapi.ClsUtils;
import cn.eldario.sz.bluetooth.parser.AddFamilyInfoParser;
import cn.eldario.sz.exception.ConnectFailedException;
import cn.eldario.sz.exception.IMRequestTimeoutException;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.guide.view.BoundProgressView;
import cn.eldario.sz.guide.view.RippleBackground;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.thirdplatform.location.GdLocationUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.CustomDialog;
import cn.eldario.sz.wifi.util.WifiUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.task.IEsptouchListener;
import com.espressif.iot.esptouch.task.IEsptouchResult;
import com.espressif.iot.esptouch.task.IEsptouchTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * HandlerLeak is suppressed because both handlers are static nested classes that reach this
 * activity through getActivity() and only act when canGoNext() allows.
 */
@SuppressLint("HandlerLeak")
public class GuideActivityT extends BaseActivity {

	/**
	 * Key for the device name in the data bundle of a MESSAGE_DEVICE_NAME message.
	 */
	public static final String DEVICE_NAME = "device_name";
	/**
	 * Message code for the family-list polling loop on mInterfaceHandler; it reposts itself every
	 * 5 s until removed.
	 */
	public static final int MES_UDP_QUERY = 12;
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Reconnects allowed after a STATE_LISTEN report. nConnCount goes 0 to 1 to 2, so a device
	 * gets one first try and two retries.
	 */
	private static final int RETRY_CONNECT_COUNT = 2;
	/**
	 * startDiscovery raises nDiscoveryCount on each round; when it is called with the count
	 * already at 3, it reports failure instead of a fourth round.
	 */
	private static final int RETRY_DISCOVERY_COUNT = 3;
	/**
	 * nReadCount counts every Bluetooth reply across all commands; failure fires only when a
	 * failing reply brings it to exactly 25.
	 */
	private static final int RETRY_READ_COUNT = 25;
	/**
	 * Posted 2 s after SUCCEED_SHOW to open the next screen.
	 */
	private static final int NEXT_SHOW = 9;
	private static final int DIALOG_SHOW = 10;

	/**
	 * Carries the device serial from the UDP reply in Message.obj to the main thread.
	 */
	public static final int UDP_PAIR_RETURN = 27;

	private static final int SUCCEED_SHOW = 8;
	/**
	 * Result code given to setResult when the user backs out of the dialog.
	 */
	private static final int FAILED_RESULT_CODE0 = 0;
	/**
	 * While pairTaskStatue equals PAIR_TASK_RUNNING, the discovery-finished broadcast neither
	 * connects nor starts another round.
	 */
	private static final int PAIR_TASK_RUNNING = 5;
	private static final int PAIR_TASK_STOP = 6;
	/**
	 * Local port the UDP receiver listens on for the device's announcement.
	 */
	private static final int UDP_RECEIVE_PORT = 7788;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Created lazily in connectDevice and reports connection state and read data to mHandler.
	 */
	private BluetoothService mChatService;

	/**
	 * Candidate found during discovery. startDiscovery resets it to null at each round, and
	 * ACTION_FOUND clears it for a named device without the prefix.
	 */
	private BluetoothDevice device;

	private BroadcastReceiver receiver;

	private RippleBackground rippleBackground;
	private TextView tv_desc;
	private BoundProgressView mBoundProgressView;

	private int pairTaskStatue = PAIR_TASK_STOP;

	/**
	 * Once true, MHandler ignores all further Bluetooth messages, so late replies cannot restart
	 * the command exchange.
	 */
	private boolean hasGetDeviceInfo = false;
	private int nDiscoveryCount = 0; // 寻找设备次数
	private int nConnCount = 0; // 连接次数
	private int nReadCount = 0; // 读取设备返回次数
	private String wifiSsid, wifiPwd;
	/**
	 * One seed per activity instance. It goes to the server in A6A0, to the device over Bluetooth
	 * and UDP, and success polling looks for it in the family list.
	 */
	private String deviceEndRandomNum;
	private MHandler mHandler;
	/**
	 * Index 0 is a format template that dealLogicBeforeInitView overwrites with the filled
	 * command. Index 1 asks for the IP, and index 2 asks for the device ID and gets a seed suffix
	 * when sent.
	 */
	private String[] m_strCmds = new String[] { "WiFiEntrySet@ssid:%s@pin:%s@svrIP:%s@svrPort:%s", "IPAddrGet", "DeviceIDGet", };
	private String ipAddress; // 设备IP
	private String imei;// 设备ID
	/**
	 * Set by btn_go; from then on showNoticeDialog returns without showing anything.
	 */
	private boolean isNewSwitch = false;
	/**
	 * When true, bindDevice polls the family list instead of posting the bind itself.
	 */
	private boolean isFromUdp = false;

	/**
	 * Lets onStart restart UDP and EspTouch after a stop, but only once the server has accepted
	 * the seed.
	 */
	private boolean isSeedSendSucceed = false;

	/**
	 * Static, so its value outlives an instance. It is true after onStop and false after onCreate
	 * or onResume, and the seed callback, discovery and ACTION_FOUND check it.
	 */
	private static boolean hasPaused = false;

	private CustomDialog customDialog;
	/**
	 * Location saved by the first fix and reused by the UDP path. bindDevice accepts null and then
	 * sends null coordinates.
	 */
	private AMapLocation amapLocation;

	/**
	 * Non-null means a receiver exists, and startUdpReceiver will not create a second one.
	 */
	private LvUdpServer lvUdpServer;
	private Subscription subscribe;
	/**
	 * Every Volley request uses this tag so onDestroy can cancel them all together.
	 */
	private String requestTag = GuideActivityT.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reset before super.onCreate because the static flag may still be true from an earlier
		// instance that was stopped.
		hasPaused = false;
		super.onCreate(savedInstanceState);

		// 设备绑定时不允许锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_bluetooth);
	}

	@Override
	public void dealLogicBeforeInitView() {
		isFromUdp = false;

		deviceEndRandomNum = CommonUtil.getDeviceRandomNum();

		// 获取传递过来的WiFi信息
		wifiSsid = getIntent().getStringExtra("ssid");
		wifiPwd = getIntent().getStringExtra("pwd");
		// Missing SSID or password ends the screen at once, and the handlers are never created.
		if (StringUtil.isNullOrEmpty(wifiSsid) || StringUtil.isNullOrEmpty(wifiPwd)) {// 如果WiFi信息有为空的
			ToastUtil.showToast(getApplicationContext(), "请重新选择wifi");
			finish();
		} else {
			String serverAddress = sharedp.getServerAddress();
			String serverAddressPort = sharedp.getServerAddressPort();

			// 判断是否是海尔定制版 默认传海尔定制端口7721
			String tempStr = null;
			// The platform check picks the fixed port 7721 over the stored one. For example, ssid
			// "home" and pwd "1234" give "WiFiEntrySet@ssid:home@pin:1234@svrIP:" followed by the
			// server and "@svrPort:7721".
			if (CommonUtil.isPlatformHaier(softApplication)) {
				tempStr = String.format(m_strCmds[0], wifiSsid, wifiPwd, serverAddress, "7721");
			} else {
				tempStr = String.format(m_strCmds[0], wifiSsid, wifiPwd, serverAddress, serverAddressPort);
			}

			// The filled string replaces the template in the array, so the formatting must happen
			// only once per instance.
			m_strCmds[0] = tempStr;

			// Later code posts to both handlers without null checks until onDestroy clears
			// mInterfaceHandler.
			mHandler = new MHandler(this);
			mInterfaceHandler = new SubInterfaceHandler(this);

		}

	}

	@Override
	public void initView() {
		rippleBackground = (RippleBackground) findViewById(R.id.content);
		// The animation runs for the whole screen and is stopped in onDestroy.
		rippleBackground.startRippleAnimation();
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		mBoundProgressView = (BoundProgressView) findViewById(R.id.bottom_bpv);
	}

	@Override
	public void dealLogicAfterInitView() {
		mBoundProgressView.setStep(0);
		tv_desc.setText(R.string.desc_one);

		// Binding begins only after a location fix. The listener removes itself on the first fix,
		// so the seed is sent once per registration.
		GdLocationUtil.getInstance().registerLocationListener(new GdLocationUtil.LocationListener() {
			@Override
			public void locationFinish(AMapLocation amapLocation) {
				GdLocationUtil.getInstance().unregisterLocationListener(this);
				GuideActivityT.this.amapLocation = amapLocation;
				String lat = "" + amapLocation.getLatitude();
				String lng = "" + amapLocation.getLongitude();
				String city = amapLocation.getCity();
				String area = amapLocation.getDistrict();
				sendBindSeed(lng, lat, city, area);
			}
		});
	}

	// onStart() and onStop() both appear for visible lifetime
	// onResume and onPause both appear for foreground lifetime
	@Override
	protected void onResume() {
		super.onResume();
		hasPaused = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isSeedSendSucceed) {
			startUdpReceiver();
			startEsptouch();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		hasPaused = true;
		stopUdpReceiver();
		stopEsptouch(false);
	}

	// 发送绑定种子
	private void sendBindSeed(String lng, String lat, String city, String area) {
		// Family name is the user's user_name plus a suffix; bindDevice builds its own from the
		// current account instead.
		String familyName = SoftApplication.softApplication.getUserInfo().user_name + "的家庭";
		String url = CommonUtil.getServerAddr();
		JSONObject mJsonObjectRequest = CommonUtil.getCommonRequest(softApplication, "A6A0", null);
		// BTimes carries nDiscoveryCount, which is still 0 when the first fix arrives.
		mJsonObjectRequest.put("BTimes", nDiscoveryCount);
		mJsonObjectRequest.put("userName", sharedp.getCurrentAccount());
		mJsonObjectRequest.put("familyName", familyName);
		mJsonObjectRequest.put("lng", lng);
		mJsonObjectRequest.put("lat", lat);
		mJsonObjectRequest.put("city", city);
		mJsonObjectRequest.put("area", area);
		mJsonObjectRequest.put("seed", deviceEndRandomNum);
		String body = mJsonObjectRequest.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// If the screen is not stopped, all three channels start. If it is stopped, only
				// the flag is recorded, so onStart later starts UDP and EspTouch but not
				// Bluetooth.
				if (!hasPaused) {
					// 成功后请求返回数据
					String rtn = response.getString("RTN");
					// Any RTN other than A6B0 ends the screen with a network toast.
					if (!"A6B0".equals(rtn)) {
						showToastHandle(R.string.network_is_not_available);
						GuideActivityT.this.finish();
					} else {

						if (!hasPaused) {
							isSeedSendSucceed = true;
							startUdpReceiver();
							startEsptouch();
							initBluetooth();
						}

					}
				} else if ("A6B0".equals(response.getString("RTN"))) {
					isSeedSendSucceed = true;
				}

			}
		};
		// Any Volley error, including a timeout after the retry, ends the screen.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToastHandle(R.string.network_is_not_available);
				GuideActivityT.this.finish();
			}

		};

		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener, Request.Priority.HIGH);
		// 30 s timeout, one retry, and backoff multiplier 1.0, so the retry also waits 30 s.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
		request.setRetryPolicy(retryPolicy);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	// 请求后执行
	private void startEsptouch() {
		// 判断activity是否销毁
		if (!isFinishing()) {
			// The BSSID comes from the current Wi‑Fi connection, but the SSID and password come
			// from the intent.
			EspWifiAdminSimple mWifiAdmin = new EspWifiAdminSimple(this);
			String apSsid = wifiSsid;
			String apBssid = mWifiAdmin.getWifiConnectedBssid();

			// A new single-thread executor on each call; stopEsptouch shuts it down and clears the
			// field.
			executorService = Executors.newSingleThreadExecutor();
			espTouchRunnable = new EspTouchRunnable(apSsid, apBssid, wifiPwd, this);
			executorService.execute(espTouchRunnable);

		}
	}

	private EspTouchRunnable espTouchRunnable;

	/**
	 * The flag b goes to setIsSucceed before the interrupt. The UDP success path passes true and
	 * every other caller passes false.
	 */
	private void stopEsptouch(boolean b) {
		if (espTouchRunnable != null) {
			espTouchRunnable.cancel(b);
		}

		// shutdown only blocks new tasks; the running EspTouch task is stopped by cancel's
		// interrupt.
		if (executorService != null) {
			executorService.shutdown();
			executorService = null;
		}
	}

	/**
	 * Holds the activity through a WeakReference so the background task does not keep it
	 * reachable; run does nothing if it is already gone.
	 */
	public class EspTouchRunnable implements Runnable {
		private WeakReference<GuideActivityT> wActivity;
		private final String apSsid;
		private final String apBssid;
		private final String apPassword;
		private IEsptouchTask mEsptouchTask;

		public EspTouchRunnable(String apSsid, String apBssid, String apPassword, GuideActivityT mActvity) {
			this.apSsid = apSsid;
			this.apBssid = apBssid;
			this.apPassword = apPassword;
			wActivity = new WeakReference<GuideActivityT>(mActvity);

		}

		public void run() {
			GuideActivityT bluetoothActivity = wActivity.get();

			if (bluetoothActivity != null) {
				// Asks for one result; executeForResults blocks this executor thread until the
				// task ends or is interrupted.
				int taskResultCount = 1;
				boolean isSsidHidden = false;
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, bluetoothActivity);
				mEsptouchTask.setEsptouchListener(bluetoothActivity.myListener);
				try {
					mEsptouchTask.executeForResults(taskResultCount);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * If run has not yet created the task, there is nothing to cancel and the call does
		 * nothing.
		 */
		public void cancel(boolean b) {
			if (mEsptouchTask != null) {
				mEsptouchTask.setIsSucceed(b);
				mEsptouchTask.interrupt();
			}
		}
	}

	/**
	 * Added results are ignored. Only a failed send with no Bluetooth device found yet ends
	 * binding through bindFailed.
	 */
	private IEsptouchListener myListener = new IEsptouchListener() {

		@Override
		public void onEsptouchResultAdded(IEsptouchResult result) {
		}

		@Override
		public void sendComplete(boolean b) {
			if (device == null && !b) {
				bindFailed();
			}

		}

	};

	private ExecutorService executorService;

	public void startUdpReceiver() {

		// The null check makes repeated calls from onStart and the seed callback start at most one
		// receiver.
		if (!isFinishing()) {
			if (lvUdpServer == null) {
				lvUdpServer = new LvUdpServer(UDP_RECEIVE_PORT, -1, getApplicationContext());

				subscribe =
						Observable.create(new Observable.OnSubscribe<String>() {
							@Override
							public void call(Subscriber<? super String> subscriber) {
								// Runs on an io thread. A null or empty result ends call without
								// emitting or completing, leaving the subscription open.
								String result = lvUdpServer.receiveSpecLenBytes();

								if (!StringUtil.isNullOrEmpty(result)) {
									LogUtil.e("RESULT返回数据 : " + result);
									// The device's packet must be JSON with devSn, address and
									// port; the reply is sent to that address and port.
									JSONObject parseObject = JSONObject.parseObject(result);
									// 领世协议的
									String devSn = parseObject.getString("devSn");
									String address = parseObject.getString("address");
									int port = parseObject.getIntValue("port");

									// 1.取出domain 和 port
									String serverAddress = SharedPrefHelper.getInstance().getServerAddress();
									String serverAddressPort = SharedPrefHelper.getInstance().getServerAddressPort();
									// 2.发送JSON数据
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("domain", serverAddress);
									jsonObject.put("port", serverAddressPort);
									jsonObject.put("seed", deviceEndRandomNum);
									jsonObject.put("devSn", devSn);
									LogUtil.e("发送数据 ---" + jsonObject.toString());
									// 3.发送数据
									try {
										// Send errors are only logged, and the flow still goes on
										// to post the serial. The 200 ms sleep follows a
										// successful send.
										UdpClient.getInstance().sendBroadCastSignaling(address, port, jsonObject.toString().getBytes("UTF-8"));
										Thread.sleep(200);
									} catch (Exception e) {
										LogUtil.log(getClass() ," ------- 这里异常？？？");
										e.printStackTrace();
									}
									// 4、发出消息
									Message message = mInterfaceHandler.obtainMessage(UDP_PAIR_RETURN);
									message.obj = devSn;
									mInterfaceHandler.sendMessage(message);
									subscriber.onCompleted();
								}
							}

						}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {

					@Override
					public void onCompleted() {
						// UDP succeeded, so the EspTouch broadcast is stopped with true.
						// lvUdpServer stays set, so later startUdpReceiver calls do nothing until
						// stopUdpReceiver clears it.
						stopEsptouch(true);

						if (subscribe != null && !subscribe.isUnsubscribed()) {
							subscribe.unsubscribe();
						}

					}

					@Override
					public void onError(Throwable e) {
						// A parse or receive exception tears the receiver down, and nothing
						// restarts it here.
						stopUdpReceiver();
					}

					@Override
					public void onNext(String t) {

					}
				});

			}
		}

	}

	/**
	 * Can be called any number of times; each part is released once and then set to null.
	 */
	public void stopUdpReceiver() {
		if (lvUdpServer != null) {
			lvUdpServer.interrupt();
			lvUdpServer = null;
		}
		if (subscribe != null) {
			if (!subscribe.isUnsubscribed()) {
				subscribe.unsubscribe();
			}
			subscribe = null;
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// The user chose to go on, so later failures show no dialog.
		case R.id.btn_go:
			isNewSwitch = true;
			if (customDialog != null) {
				customDialog.dismiss();
			}
			break;

		case R.id.btn_retry:
			// Retry resumes at the current progress step. Step 0 resets all counters and
			// rediscovers, step 1 resets the read count and rewrites the Wi‑Fi command, and step 2
			// asks for a new location, whose result reaches locationFinish.
			int step = mBoundProgressView.getStep();
			if (step == 0) {
				nDiscoveryCount = 0;
				nConnCount = 0;
				nReadCount = 0;
				initBluetooth();
				changeShow(0);
			} else if (step == 1) {
				nReadCount = 0;
				startWrite();
				changeShow(1);
			} else if (step == 2) {
				changeShow(2);
				startLocation();
			}

			if (customDialog != null) {
				customDialog.dismiss();
			}
			break;

		case R.id.btn_back:
			if (customDialog != null) {
				customDialog.dismiss();
				customDialog = null;
			}
			// Returns the launching intent unchanged with result code 0.
			Intent intent = getIntent();
			setResult(FAILED_RESULT_CODE0, intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only the Bluetooth-enable request is handled. If the user refuses, the screen closes.
		case REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				LogUtil.log("成功打开蓝牙");

				// Old bonds are removed on a background executor while discovery starts at once,
				// without waiting for removal.
				removeBond();
				startBluetooth();

			} else {
				LogUtil.log("无法打开蓝牙");
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops Bluetooth, which also removes bonds again, then location, UDP and EspTouch.
		stopBluetooth();
		stopLocation();
		stopUdpReceiver();
		stopEsptouch(false);
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}

		VolleyHelper.cancelAllRequests(softApplication, requestTag);

		if (rippleBackground != null) {
			rippleBackground.stopRippleAnimation();
			rippleBackground = null;
		}

		// Removing the pending poll and clearing the handler ends the 5 s family-list loop;
		// handleFailResult checks for this null.
		if (mInterfaceHandler != null) {
			mInterfaceHandler.removeMessages(MES_UDP_QUERY);
			mInterfaceHandler = null;
		}

	}

	private void registerBluetoothBroadcastReceiver() {

		// Registered once per instance and unregistered in stopBluetooth.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
						LogUtil.log("ACTION_DISCOVERY_STARTED");
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
						LogUtil.log("ACTION_DISCOVERY_FINISHED");
						// 搜索结束
						if (mChatService != null && mChatService.getState() == BluetoothService.STATE_CONNECTING) {
							// 正在连接，不再处理
						} else if (PAIR_TASK_RUNNING == pairTaskStatue) {
							// 配对任务进行中，不再处理
						} else {
							if ((device != null && device.getName() != null && device.getName().startsWith("CHAKONGER")) || nDiscoveryCount > 3) {
								if (device != null) {
									connectDevice(device);
								}
							} else {
								startDiscovery();
							}
						}
					} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						// A discovery result after onStop cancels discovery and drops the adapter
						// reference.
						if (hasPaused) {
							if (mBluetoothAdapter != null) {
								mBluetoothAdapter.cancelDiscovery();
								mBluetoothAdapter = null;
							}
						} else {
							// Each result overwrites device, and a named device without the prefix
							// is discarded. A match cancels discovery, which fires
							// DISCOVERY_FINISHED and leads to connectDevice.
							device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							LogUtil.log("device : " + device.getName() + " : " + device.toString() + " : " + device.getBondState());
							if (device != null && device.getName() != null) {
								if (device.getName().startsWith("CHAKONGER")) {
									if (mBluetoothAdapter.isDiscovering()) {
										mBluetoothAdapter.cancelDiscovery();
									}
								} else {
									device = null;
								}
							}
						}
					}
				}
			};
			// Register for broadcasts when a device is discovered
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			// Registered before startDiscovery runs, so the started and found broadcasts of the
			// first round are received.
			registerReceiver(receiver, filter);
		}

	}

	/**
	 * Reuses one service for all attempts; its state changes come back to MHandler.
	 */
	protected void connectDevice(BluetoothDevice device) {
		if (mChatService == null) {
			mChatService = new BluetoothService(this, mHandler);
		}
		mChatService.connect(device, false);

	}

	/** 初始化蓝牙 */
	private void initBluetooth() {

		// Get the local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Only an existing, enabled adapter starts discovery here. Otherwise nothing happens in
		// this method.
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				startBluetooth();// 如果已经打开蓝牙，则直接查找配对设备
			}

		}
	}

	/** 开始蓝牙绑定流程 */
	public void startBluetooth() {

		registerBluetoothBroadcastReceiver();
		startDiscovery();
	}

	// 开启查找蓝牙设备
	private void startDiscovery() {
		if (hasPaused) {
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.cancelDiscovery();
			}
		} else {
			// Each round clears the previous candidate and the per-device connect count.
			if (nDiscoveryCount >= RETRY_DISCOVERY_COUNT) {
				handleFailResult("", FAILED_RESULT_CODE0);
			} else {
				device = null;
				nConnCount = 0;
				nDiscoveryCount++;
				// A round already in progress is not restarted, but it still counts against the
				// limit.
				if (!mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.startDiscovery();
				}

			}
		}

	}

	private void removeBond() {
		// Runs on the shared executor. A removal that throws is logged, and the loop goes on to
		// the next bonded device.
		ExecutorHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				if (mBluetoothAdapter != null) {
					Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
					if (bondedDevices != null) {
						Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
						BluetoothDevice temp;
						while (iterator.hasNext()) {
							temp = iterator.next();
							if (temp != null && temp.getName() != null && temp.getName().startsWith("CHAKONGER")) {
								try {
									ClsUtils.removeBond(temp);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		});
	}

	private void stopBluetooth() {
		removeBond();

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}

		// Stop the Bluetooth chat services
		if (mChatService != null) {
			mChatService.stop();
		}

	}

	/**
	 * Three cases by service state. Connected: the bytes are written after a 2 s delay on
	 * mHandler. Connecting: the message is dropped. Otherwise it reconnects to device if known; on
	 * connect, MHandler sends the Wi‑Fi command again rather than this message.
	 */
	private void sendMessage(final String message) {

		if (mChatService.getState() == BluetoothService.STATE_CONNECTED) {
			// An empty message is never written.
			if (message.length() > 0) {
				LogUtil.log("sendmsg = " + message);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// getBytes uses the platform default charset, while replies are decoded as
						// UTF-8.
						byte[] send = message.getBytes();
						mChatService.write(send);
					}
				}, 2 * 1000);

			}
		} else if (mChatService.getState() == BluetoothService.STATE_CONNECTING) {
		} else {// 否则就直接连接蓝牙
			if (device == null) {
				LogUtil.log("请选择要连接的蓝牙设备");
			} else {
				mChatService.connect(device, false);
			}
		}
	}

	public void startWrite() {
		sendMessage(m_strCmds[0]);
	}

	private void handleReadData(String read) {
		// Any Bluetooth reply means the Bluetooth path has taken over, so EspTouch and UDP are
		// stopped first.
		stopEsptouch(false);
		stopUdpReceiver();

		nReadCount++;
		if (!StringUtil.isNullOrEmpty(read)) {
			// Exchange order: a WiFiEntrySet reply with OK leads to DeviceIDGet plus seed, then
			// its reply to IPAddrGet, and a valid IP reply falls through to binding.
			if (read.startsWith("WiFiEntrySet")) {
				// A reply without OK resends the Wi‑Fi command until the shared read count reaches
				// 25.
				if (!read.contains("OK")) {
					if (nReadCount == RETRY_READ_COUNT) {
						handleFailResult("", FAILED_RESULT_CODE0);
					} else {
						startWrite();
					}
				} else {
					sendMessage(m_strCmds[2] + "@seed:" + deviceEndRandomNum);
				}
			} else {
				if (read.startsWith("IPAddrGet")) {
					// A reply must split on '@' into exactly three parts; the IP is the second
					// part minus its first three characters. For example, parts "IPAddrGet",
					// "ip:X", "y" give X.
					String[] data = read.split("@");
					if (data.length == 3) {
						ipAddress = data[1].trim().substring(3);
					}

					// An empty result or the broadcast address counts as not yet on Wi‑Fi, so the
					// IP is asked for again.
					if (StringUtil.isNullOrEmpty(ipAddress) || "255.255.255.255".equals(ipAddress)) {
						if (nReadCount == RETRY_READ_COUNT) {
							handleFailResult("设备无法连接WiFi,请检查WiFi后重试...", FAILED_RESULT_CODE0);
							return;
						}
						sendMessage(m_strCmds[1]);
						return;
					}
				} else if (read.startsWith("DeviceIDGet")) {
					String[] data = read.split("@");
					if (data.length == 3) {
						// The ID is the text after the first ':' in the third part. The -1 limit
						// keeps an empty tail, so a part ending in ':' gives an empty ID and a
						// retry.
						imei = data[2].split(":", -1)[1];
					}

					if (StringUtil.isNullOrEmpty(imei)) {
						if (nReadCount == RETRY_READ_COUNT) {
							handleFailResult("", FAILED_RESULT_CODE0);
							return;
						}
						sendMessage(m_strCmds[2] + "@seed:" + deviceEndRandomNum);
						return;
					}
					// With an ID in hand, the IP is requested next; the bind starts only from the
					// IP reply.
					sendMessage(m_strCmds[1]);
					return;
				}

				// 如果未获取到设备ID或IP 直接停止发送 绑定失败提示
				if (StringUtil.isNotNull(imei) && StringUtil.isNotNull(ipAddress) && !("255.255.255.255").equals(ipAddress)) {
					// Setting this first makes MHandler drop any Bluetooth messages that arrive
					// during binding.
					hasGetDeviceInfo = true;
					changeShow(2);

					if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
						handleFailResult("绑定失败:网络异常,请检查网络后重试", FAILED_RESULT_CODE0);
					} else {
						// The Bluetooth path binds directly when the ID has 15 characters.
						isFromUdp = false;
						bindDevice(amapLocation);
					}

				} else {
					handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);
				}
			}

		}

	}

	@Override
	public void locationFinish(AMapLocation amapLocation) {// 定位完成
		// Reached after a step-2 retry. The new fix is passed to bindDevice but does not replace
		// the amapLocation field.
		stopLocation();

		bindDevice(amapLocation);

	}

	private void handleFailResult(String errorResult, int errorCode) {

		// Whatever arguments it gets, it logs the step and posts DIALOG_SHOW; the dialog content
		// depends on the current progress step.
		LogUtil.log("pair failed in step " + mBoundProgressView.getStep());
		// 弹出对话框 重试
		if (mInterfaceHandler != null) {
			mInterfaceHandler.obtainMessage(DIALOG_SHOW).sendToTarget();
		}

	}

	private void handleSucceedResult() {
		// Called from executor threads or Volley callbacks. Posting through the handler keeps UI
		// work on the main thread.
		mInterfaceHandler.sendEmptyMessage(SUCCEED_SHOW);
		Message message = Message.obtain();
		message.what = NEXT_SHOW;
		mInterfaceHandler.sendMessageDelayed(message, 2 * 1000);

		// Bluetooth is switched off again when sharedp.isBluetoothStatues() returns false.
		if (!sharedp.isBluetoothStatues()) {
			mBluetoothAdapter.disable();
		}

	}

	/**
	 * 状态切换
	 * 
	 * @param type
	 *            0 查找蓝牙 1发送数据 2 绑定状态 3 绑定成功
	 */
	private void changeShow(int type) {

		// Type 3 keeps the progress at step 2 and changes only the description text.
		switch (type) {
		case 0:
			mBoundProgressView.setStep(0);
			break;
		case 1:
			mBoundProgressView.setStep(1);
			break;
		case 2:
			mBoundProgressView.setStep(2);
			break;
		case 3:
			tv_desc.setText(R.string.desc_two);
			mBoundProgressView.setStep(2);
			break;
		}

	}

	private void checkFamilyData() {

		// One A0A0 family query per poll tick.
		VolleyHelper.addRequest(getApplicationContext(), getQueryFamilyRequest(), requestTag);

	}

	public JsonObjectRequest getQueryFamilyRequest() {
		String url = CommonUtil.getServerAddr();
		JSONObject mJsonObject = CommonUtil.getCommonRequest(softApplication, "A0A0", "");
		mJsonObject.put("userID", sharedp.getUserId());
		String body = mJsonObject.toJSONString();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Success is a plain substring match of the seed in the raw response text.
						// It stops polling, refreshes the family data and reports success.
						if (response.toJSONString().contains(deviceEndRandomNum)) {
							mInterfaceHandler.removeMessages(MES_UDP_QUERY);
							CommonUtil.queryFamily();
							handleSucceedResult();
						}

					}
				};

		// Errors are ignored, so the next poll tick simply tries again.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

		};

		return new JsonObjectRequest(url, body, listener, errorListener);
	}

	private void bindDevice(final AMapLocation amapLocation) {

		// Runs off the main thread because registerCKR and bindToUser block on network replies.
		ExecutorHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String deviceId = imei;
				try {
					// The device ID serves as both the IM username and password, each with a fixed
					// prefix added in registerCKR.
					registerCKR(deviceId, deviceId);
					XmppConnection.closeDefaultConnection();
					// UDP serials and IDs not 15 characters long take the polling path, which
					// waits for the server's family list to contain the seed.
					if (isFromUdp || deviceId.length() != 15) {
						mInterfaceHandler.sendEmptyMessage(MES_UDP_QUERY);
					} else {
						// Clears a poll posted by an earlier attempt so it cannot report success
						// twice.
						mInterfaceHandler.removeMessages(MES_UDP_QUERY);

						/** Imei15位 */
						String nick;
						if (deviceId.length() == 15) {
							// The nickname is the last four characters, so "123456789012345" gives
							// "2345".
							nick = deviceId.substring(deviceId.length() - 4, deviceId.length());
						} else {
							// 17位
							nick = deviceId.substring(deviceId.length() - 9, deviceId.length() - 5);
						}

						String devName = "新" + "控控".replace("儿", "") + nick;

						// 初始化家的名字
						String familyName = sharedp.getCurrentAccount() + "的家庭";// 默认家庭名称

						String lat = null;
						String lng = null;
						String city = null;
						String area = null;
						if (amapLocation != null) {
							lat = "" + amapLocation.getLatitude();
							lng = "" + amapLocation.getLongitude();
							city = amapLocation.getCity();
							area = amapLocation.getDistrict();
						}

						WifiUtil instance = WifiUtil.getInstance(softApplication);
						// The BSSID of the phone's current Wi‑Fi is sent as wifiMAC.
						String wifiMac = instance.getBSSID();

						// 将设备绑定到用户上
						bindToUser(wifiMac, deviceId, devName, familyName, lng, lat, city, area);
						CommonUtil.queryFamily();
						// Runs only if bindToUser did not throw; its exceptions fall to the
						// generic handler below.
						handleSucceedResult();

					}

				} catch (IMRequestTimeoutException e1) {

					e1.printStackTrace();
					// Timeout, no connection and a rejected registration all show the same retry
					// dialog.
					handleFailResult(getResources().getString(R.string.network_is_not_work_well), FAILED_RESULT_CODE0);

				} catch (ConnectFailedException e1) {

					e1.printStackTrace();
					handleFailResult(getResources().getString(R.string.network_is_not_work_well), FAILED_RESULT_CODE0);

				} catch (IllegalStateException e) {

					e.printStackTrace();
					handleFailResult(getResources().getString(R.string.network_is_not_work_well), FAILED_RESULT_CODE0);

				} catch (Exception e) {

					e.printStackTrace();
					handleFailResult("", FAILED_RESULT_CODE0);

				}
			}
		});

	}

	protected void registerCKR(String username, String pwd) throws IMRequestTimeoutException, ConnectFailedException {

		// Requires the default IM connection to be live; otherwise ConnectFailedException is
		// thrown without sending anything.
		XMPPConnection connectionDefault = XmppConnection.getDefaultConnection();

		if (connectionDefault == null || !connectionDefault.isConnected()) {
			throw new ConnectFailedException();
		} else {// connected
			Registration reg = new Registration();
			reg.setType(IQ.Type.SET);
			reg.setTo(connectionDefault.getServiceName());
			reg.setUsername("ckrlvau_" + username);
			reg.setPassword("pa_" + pwd);

			reg.addAttribute("android", "android_smart_air_regist");
			// The filter matches the ID and IQ type of this registration only. The collector is
			// created before sending so a quick reply is not lost.
			PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
			PacketCollector collector = connectionDefault.createPacketCollector(filter);
			connectionDefault.sendPacket(reg);

			// Waits up to the Smack reply timeout. No reply counts as a timeout, and the collector
			// is cancelled either way.
			IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();
			if (result == null) {
				throw new IMRequestTimeoutException("注册时请求超时");
			} else if (result.getType() == IQ.Type.ERROR) {
				// A conflict means the account already exists and is accepted as success. Any
				// other error throws IllegalStateException.
				if (result.getError().toString().equalsIgnoreCase("conflict(409)")) {
					LogUtil.log("注册设备失败 - 已经注册过");
				} else {
					LogUtil.log("注册设备失败");
					throw new IllegalStateException("注册设备失败");
				}
			} else if (result.getType() == IQ.Type.RESULT) {
				LogUtil.log("注册设备成功");
			}
		}
	}

	private void bindToUser(String wifimac, String devid, String devname, String familyname, String lng, String lat, String city, String area) throws Exception {

		JSONObject jsonobject = new JSONObject();
		jsonobject.put("CMD", "A6A0");
		jsonobject.put("wifiMAC", wifimac);
		jsonobject.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jsonobject.put("IMGroup", "");
		jsonobject.put("BTimes", nDiscoveryCount);
		jsonobject.put("userName", SoftApplication.softApplication.getUserInfo().user_name);
		jsonobject.put("devID", devid);
		jsonobject.put("devName", devname);
		jsonobject.put("familyName", familyname);
		jsonobject.put("lng", lng);
		jsonobject.put("lat", lat);
		jsonobject.put("city", city);
		jsonobject.put("area", area);
		jsonobject.put("seed", deviceEndRandomNum);

		// A blocking POST on the caller's thread. An empty reply or an RTN other than A6B0 throws,
		// and bindDevice turns that into the retry dialog.
		String reponsemessage = HttpRequestUtil.requestPost(jsonobject.toJSONString());
		if (StringUtil.isNullOrEmpty(reponsemessage)) {
			throw new Exception("未请求到数据");
		} else {
			AddFamilyInfoParser addFamilyInfoParser = new AddFamilyInfoParser();
			AddFamilyInfoResponse addFamilyResponse = addFamilyInfoParser.parse(reponsemessage);
			if (!"A6B0".equals(addFamilyResponse.RTN)) {
				throw new Exception("创建家庭失败");
			}
		}

	}

	private void showNoticeDialog() {
		if (isNewSwitch) {
			return;
		}
		// If the activity is not active, the dialog reference is dropped and nothing is shown.
		if (!isActivityActive) {
			customDialog = null;
		} else {

			int step = mBoundProgressView.getStep();
			// At step 0 with no device found, failure is silent.
			if (step == 0 && device == null) {// 如果是第一步，未发现设备，则不需要弹出提示框
				return;
			}

			if (customDialog == null) {
				// The dialog is 437/540 of the screen width, so 1080 px gives 874 px; it is built
				// once and reused.
				int width = DensityUtil.getWidth(softApplication) * 437 / 540;
				customDialog = new CustomDialog(this, width, -1, R.layout.dialog_bluetooth_notice, R.style.dialog, false);
				customDialog.setCanceledOnTouchOutside(false);
				customDialog.setCancelable(false);
			}
			TextView tv_title = (TextView) customDialog.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) customDialog.findViewById(R.id.tv_content);
			// Listeners are reattached on each show, and all three buttons route to onClickEvent.
			customDialog.findViewById(R.id.btn_retry).setOnClickListener(this);
			customDialog.findViewById(R.id.btn_back).setOnClickListener(this);
			customDialog.findViewById(R.id.btn_go).setOnClickListener(this);

			if (step == 0) {
				tv_title.setText(R.string.b_title_1);
				tv_content.setText(R.string.b_reason_1);
			} else if (step == 1) {
				tv_title.setText(R.string.b_title_2);
				tv_content.setText(R.string.b_reason_2);
			} else if (step == 2) {
				tv_title.setText(R.string.b_title_3);
				tv_content.setText(R.string.b_reason_3);
			}
			customDialog.show();

		}
	}

	private void bindFailed() {
		// Stops EspTouch as failed, shows a toast and closes the screen.
		stopEsptouch(false);

		showToastHandle("绑定失败，请检查网络后重试");
		finish();
	}

	public static class MHandler extends SubInterfaceHandler {

		public MHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Base handling runs first. Bluetooth service messages are then handled only until
			// device info has been read.
			super.handleMessage(msg);
			if (canGoNext()) {
				GuideActivityT activity = (GuideActivityT) getActivity();
				if (!activity.hasGetDeviceInfo) {
					switch (msg.what) {
					case BluetoothService.MESSAGE_STATE_CHANGE:// 连接状态变化
						switch (msg.arg1) {
						case BluetoothService.STATE_CONNECTED:// 连接成功
							LogUtil.log("连接成功");
							// On connect the Wi‑Fi command is sent after sendMessage's 2 s delay,
							// and progress moves to step 1.
							activity.startWrite();
							activity.changeShow(1);

							break;
						case BluetoothService.STATE_CONNECTING:
							LogUtil.log("连接中...");
							break;
						case BluetoothService.STATE_LISTEN:
							LogUtil.log("连接失败");
							// STATE_LISTEN is treated as a failed connect. While the screen is
							// active, the same device is retried up to RETRY_CONNECT_COUNT times,
							// then the dialog is shown.
							if (!activity.hasGetDeviceInfo && activity.isActivityActive) {

								if (activity.nConnCount < RETRY_CONNECT_COUNT) {
									if (activity.device != null) {
										activity.nConnCount++;
										activity.connectDevice(activity.device);
									} else {

										activity.handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);

									}
								} else {
									activity.handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);
								}
							}
							break;
						}
						break;

					case BluetoothService.MESSAGE_READ:// 读取到数据
						byte[] readBuf = (byte[]) msg.obj;
						// construct a string from the valid bytes in the
						// buffer
						String readMessage;
						try {
							// arg1 is the byte count. Reads over 1024 bytes are skipped, and
							// others are decoded as UTF-8 and trimmed before parsing.
							if (msg.arg1 <= 1024) {
								readMessage = new String(readBuf, 0, msg.arg1, "UTF-8");

								LogUtil.log("read = " + readMessage);
								activity.handleReadData(readMessage.trim());
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();

						}
						break;

					case BluetoothService.MESSAGE_DEVICE_NAME:
						msg.getData().getString(DEVICE_NAME);

						break;
					}
				}
			}

		}
	}

	public static class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Main-thread dispatcher for UI steps, the UDP result and the polling loop; it acts
			// only when canGoNext() allows.
			if (canGoNext()) {
				GuideActivityT activity = (GuideActivityT) getActivity();
				super.handleMessage(msg);
				switch (msg.what) {
				case SUCCEED_SHOW:
					activity.changeShow(3);
					break;
				case DIALOG_SHOW:
					activity.showNoticeDialog();
					break;
				case NEXT_SHOW:
					Intent i = new Intent(getActivity(), GuideActivityFor.class);
					// The bound device ID goes to GuideActivityFor, and this screen closes.
					i.putExtra("devId", activity.imei);
					activity.startActivity(i);
					activity.finish();

					break;
				case UDP_PAIR_RETURN:
					// The serial becomes imei, and isFromUdp makes bindDevice take the polling
					// path.
					activity.imei = (String) msg.obj;
					activity.isFromUdp = true;
					activity.bindDevice(activity.amapLocation);
					break;
				case MES_UDP_QUERY:
					activity.changeShow(2);

					// Reposts itself every 5 s before querying. The loop ends only when the query
					// finds the seed or onDestroy removes the message.
					Message message = this.obtainMessage(MES_UDP_QUERY);
					this.sendMessageDelayed(message, 5 * 1000);

					activity.checkFamilyData();
					break;

				}
			}
		}

	}
}
