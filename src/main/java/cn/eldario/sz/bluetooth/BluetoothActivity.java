/*
 * Pairs a new device with the user's account over three channels at once: Bluetooth, EspTouch
 * Wi-Fi provisioning and a UDP listener. After a location fix, a seed request ("A6A0") goes to the
 * server; its "A6B0" reply starts the UDP listener on port 7788, an EspTouch broadcast of the
 * stored Wi-Fi credentials, and a Bluetooth scan for devices whose names start with "CHAKONGER". A
 * Bluetooth command exchange or a UDP reply yields the device id, which is registered over XMPP
 * and then bound, either by HTTP or by polling family data for the seed. Two handlers bring
 * results to the main thread, and the progress step (0–3) chooses retry actions and failure text.
 */
package cn.eldario.sz.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.bind.LvUdpServer;
import cn.eldario.sz.bind.UdpClient;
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
 * Lint's HandlerLeak warning is suppressed for this class; both handlers it uses are static nested
 * classes built from the activity instance rather than anonymous handlers.
 */
@SuppressLint("HandlerLeak")
public class BluetoothActivity extends BaseActivity {

    /**
     * 显示失败提示对话框
     */
    private static final int DIALOG_SHOW = 10;

    /**
     * 下一步
     */
    private static final int NEXT_SHOW = 9;

    /**
     * 绑定成功
     */
    private static final int SUCCEED_SHOW = 8;

    // 重试扫描次数
    private static final int RETRY_DISCOVERY_COUNT = 3;
    // 重试连接次数
    private static final int RETRY_CONNECT_COUNT = 2;
    // 重试读取次数
    private static final int RETRY_READ_COUNT = 25;

    // 操作失败的返回码
    private static final int FAILED_RESULT_CODE0 = 0;

    // 轮询家庭数据
    public static final int MES_UDP_QUERY = 12;
    // UDP收到设备返回
    public static final int UDP_PAIR_RETURN = 27;
    // UDP监听端口
    public static final int UDP_PORT = 7788;

    /**
     * 配对任务状态
     */
    private static final int PAIR_TASK_RUNNING = 5;
    /**
     * Both pair-task values are only compared with pairTaskStatue in the discovery-finished branch
     * of the receiver.
     */
    private static final int PAIR_TASK_STOP = 6;

    /**
     * While this equals PAIR_TASK_RUNNING, the discovery-finished branch returns at once, with no
     * connect and no rescan.
     */
    private int pairTaskStatue = PAIR_TASK_STOP;

    // 蓝牙
    // 蓝牙名字字段
    public static final String DEVICE_NAME = "device_name";

    // 请求蓝牙enable
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Static, so it is shared by every instance of this activity: onCreate and onResume clear it,
     * onStop sets it. The seed callback, the receiver and startDiscovery read it so that no
     * scanning or channel start happens while the screen is stopped.
     */
    private static boolean hasPaused = false;

    // 扫描次数
    private int nDiscoveryCount = 0;
    // 连接次数
    private int nConnCount = 0;
    // 读取返回次数
    private int nReadCount = 0;
    // 发送格式
    private String[] m_strCmds = {"WiFiEntrySet@ssid:%s@pin:%s@svrIP:%s@svrPort:%s", "IPAddrGet", "DeviceIDGet"};


    /**
     * Set in initBluetooth. The receiver clears it when a device is found after a pause, and the
     * non-paused branch of startDiscovery dereferences it without a null check.
     */
    private BluetoothAdapter mBluetoothAdapter;

    // 蓝牙消息Handler
    private MHandler mHandler;

    // 蓝牙服务
    private BluetoothService mChatService;

    // 设备信息
    private String ipAddress;
    /**
     * Device id. It comes either from the DeviceIDGet reply over Bluetooth or from the devSn of a
     * UDP reply, and it serves as both the XMPP account name and the devID sent by bindToUser.
     */
    private String imei;
    /**
     * Password and SSID are copied from the application in dealLogicBeforeInitView; if either is
     * empty the activity finishes before any channel starts.
     */
    private String wifiPwd;
    private String wifiSsid;

    /**
     * Created and registered at most once, by registerBluetoothBroadcastReceiver; stopBluetooth
     * unregisters it and clears it so it can be registered again.
     */
    private BroadcastReceiver receiver;

    /**
     * Random seed made once per activity. It is sent with the A6A0 request, handed to the device
     * over UDP and with the Bluetooth DeviceIDGet command, and searched for in family-query
     * responses to detect that the device has been bound.
     */
    private String deviceEndRandomNum;
    /**
     * Its BSSID becomes the wifiMAC field of the bind request; when it is null an empty string is
     * sent.
     */
    private ScanResult mWifi;
    private TextView tv_desc;
    /**
     * Location from the first fix; it can still be null when a bind starts, and bindDevice then
     * sends null coordinates, city and area.
     */
    private AMapLocation amapLocation;
    /**
     * Current Bluetooth candidate: startDiscovery clears it at each scan round, and ACTION_FOUND
     * overwrites it and clears it again unless the name has the expected prefix.
     */
    private BluetoothDevice device;
    /**
     * Set just before binding. From then on MHandler ignores every Bluetooth message, so late
     * replies or state changes cannot restart the command exchange.
     */
    private boolean hasGetDeviceInfo = false;

    // 是否点击了前往设置，是的话不再弹出提示对话框
    private boolean isNewSwitch = false;
    /**
     * Step 0 scanning, 1 writing, 2 binding, 3 done. It is displayed, and it is also read back to
     * choose the retry action and the failure dialog text.
     */
    private BoundProgressView mBoundProgressView;

    // 请求标识
    private String requestTag = BluetoothActivity.class.getSimpleName();

    /**
     * Reused for every failure. It is dropped when the activity is inactive, when the back button
     * is pressed, or on destroy.
     */
    private CustomDialog customDialog;
    private RippleBackground rippleBackground;

    /**
     * True when the device id came from UDP; bindDevice then polls family data instead of calling
     * bindToUser directly.
     */
    private boolean isFromUdp = false;
    /**
     * A fresh single-thread executor is made by each startEsptouch and shut down and cleared by
     * stopEsptouch.
     */
    private ExecutorService executorService;
    private EspTouchRunnable espTouchRunnable;
    /**
     * Non-null while a UDP listener is running; startUdpReceiver checks it so a second listener is
     * never created.
     */
    private LvUdpServer lvUdpServer;
    /**
     * Set once the server acknowledges the seed; onStart then restarts the UDP listener and
     * EspTouch when the user comes back to the screen.
     */
    private boolean isSeedSendSucceed = false;
    /**
     * Number of family queries that failed or did not contain the seed; polling gives up with
     * bindFailed when it reaches 10.
     */
    private int checkTimes = 0;

    /**
     * Only the send-complete callback matters here; individual EspTouch results are ignored
     * because the device announces itself through the UDP listener.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
        }

        @Override
        public void sendComplete(boolean isSuccess) {
            // Binding fails from this path only when the EspTouch send failed and no Bluetooth
            // device was found; otherwise the Bluetooth flow keeps running on its own.
            LogUtil.log(getClass(), "send Complete");
            if (device == null) { // 未发现蓝牙设备且发送失败时，绑定失败
                if (!isSuccess) {
                    bindFailed();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate because the static flag may still be true from an earlier
        // instance that was stopped.
        hasPaused = false;
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the long pairing sequence is not interrupted by the device
        // sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 设置布局
     */
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_bluetooth);
    }

    /**
     * @Title: dealLogicBeforeInitView 处理初始化布局之前的业务逻辑
     */
    @Override
    public void dealLogicBeforeInitView() {
        isFromUdp = false;
        // A new seed per activity instance, so an old binding cannot match this attempt's family
        // query.
        deviceEndRandomNum = CommonUtil.getDeviceRandomNum();
        wifiSsid = softApplication.getWifiitem();
        wifiPwd = softApplication.getWifipw();

        mWifi = softApplication.getMwifi();
        // Without both Wi-Fi credentials neither EspTouch nor the WiFiEntrySet command can work,
        // so the screen shows a toast and closes.
        if (StringUtil.isNullOrEmpty(wifiSsid) || StringUtil.isNullOrEmpty(wifiPwd)) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string._reconnect_wifi));
            finish();
            return;
        }
        String serverAddress = sharedp.getServerAddress();
        String serverAddressPort = sharedp.getServerAddressPort();
        String tempStr;
        // The platform check replaces the stored server port with the fixed port string; the
        // stored server address is used in both cases.
        if (CommonUtil.isPlatformHaier(softApplication)) {
            // Example: SSID "home", password "pw1", server "s.example" and port "5222" give
            // "WiFiEntrySet@ssid:home@pin:pw1@svrIP:s.example@svrPort:5222".
            tempStr = String.format(m_strCmds[0], wifiSsid, wifiPwd, serverAddress, "7721");
        } else {
            tempStr = String.format(m_strCmds[0], wifiSsid, wifiPwd, serverAddress, serverAddressPort);
        }
        // The template is replaced in place by the filled command, so every later startWrite sends
        // this same string.
        m_strCmds[0] = tempStr;
        // MHandler receives BluetoothService messages. SubInterfaceHandler receives dialog,
        // success, polling and UDP messages; it is assigned to the mInterfaceHandler field
        // declared outside this class.
        mHandler = new MHandler(BluetoothActivity.this);
        mInterfaceHandler = new SubInterfaceHandler(BluetoothActivity.this);
    }

    /**
     * 初始化布局对象
     */
    @Override
    public void initView() {
        rippleBackground = (RippleBackground) findViewById(R.id.content);
        // Started here and stopped in onDestroy.
        rippleBackground.startRippleAnimation();
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        mBoundProgressView = (BoundProgressView) findViewById(R.id.bottom_bpv);
    }

    /**
     * 处理布局之后的业务逻辑
     */
    @Override
    public void dealLogicAfterInitView() {
        // The screen starts at step 0, scanning, before any channel is running.
        mBoundProgressView.setStep(0);
        tv_desc.setText(R.string.desc_one);
        // The pairing chain starts only after a location fix. The listener unregisters itself on
        // the first callback, so exactly one seed request is sent.
        GdLocationUtil.getInstance().registerLocationListener(new GdLocationUtil.LocationListener() {

            @Override
            public void locationFinish(AMapLocation amapLocation) {
                GdLocationUtil.getInstance().unregisterLocationListener(this);
                BluetoothActivity.this.amapLocation = amapLocation;
                // Coordinates are turned into strings by concatenation with an empty string, as
                // the request expects.
                String lat = "" + amapLocation.getLatitude();
                String lng = "" + amapLocation.getLongitude();
                String city = amapLocation.getCity();
                String area = amapLocation.getDistrict();
                sendBindSeed(lng, lat, city, area);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasPaused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the UDP listener and EspTouch are restarted after the screen comes back; Bluetooth
        // discovery is not restarted here.
        if (isSeedSendSucceed) {
            startUdpReceiver();
            startEsptouch();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen paused before stopping the UDP listener and EspTouch, so callbacks that
        // arrive later do not restart them.
        hasPaused = true;
        stopUdpReceiver();
        stopEsptouch(false);
    }

    private void sendBindSeed(String lng, String lat, String city, String area) {
        // Family name is the current account name followed by the suffix "的家庭".
        String familyName = String.format("%s的家庭", sharedp.getCurrentAccount());
        String url = CommonUtil.getServerAddr();
        // "A6A0" is also the command of bindToUser; this first request carries the seed and
        // location but no device fields.
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "A6A0",
                null);
        // BTimes reports how many discovery rounds have run; it is usually 0 here because
        // Bluetooth starts only after this reply.
        commonRequest.put("BTimes", nDiscoveryCount);
        commonRequest.put("userName", sharedp.getCurrentAccount());
        commonRequest.put("familyName", familyName);
        commonRequest.put("lng", lng);
        commonRequest.put("lat", lat);
        commonRequest.put("city", city);
        commonRequest.put("area", area);
        commonRequest.put("seed", deviceEndRandomNum);

        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // If the reply arrives while the screen is stopped, only success is recorded, and
                // onStart then starts UDP and EspTouch. A failure reply arriving while paused is
                // ignored.
                if (hasPaused) {
                    if ("A6B0".equals(response.getString("RTN"))) {
                        isSeedSendSucceed = true;
                    }
                } else {
                    String rtn = response.getString("RTN");
                    // Any RTN other than "A6B0" counts as a network problem and closes the screen.
                    if (!"A6B0".equals(rtn)) {
                        showToastHandle(R.string.network_is_not_available);
                        finish();
                    } else {
                        if (!hasPaused) {
                            isSeedSendSucceed = true;
                            // On success the three channels start in order: UDP listener, EspTouch
                            // broadcast, Bluetooth scan.
                            startUdpReceiver();
                            startEsptouch();
                            initBluetooth();
                        }
                    }
                }
            }
        };
        // Any Volley error, including a timeout after the retry, closes the screen.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToastHandle(R.string.network_is_not_available);
                finish();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener,
                Request.Priority.HIGH);
        // 30 s timeout with one retry and a backoff multiplier of 1.0, so the second attempt also
        // waits 30 s, about 60 s in all.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, 1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        // Tagged with requestTag so onDestroy can cancel it.
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }

    /**
     * 一键启动
     */
    private void startEsptouch() {
        if (!isFinishing()) {
            EspWifiAdminSimple mWifiAdmin = new EspWifiAdminSimple(this);
            String apSsid = wifiSsid;
            // The BSSID is read from the Wi-Fi network the phone is connected to now, while the
            // SSID and password come from the stored values.
            String apBssid = mWifiAdmin.getWifiConnectedBssid();
            String apPassword = wifiPwd;
            // EspTouch blocks its thread, so it gets a dedicated executor; stopEsptouch shuts it
            // down.
            executorService = Executors.newSingleThreadExecutor();
            espTouchRunnable = new EspTouchRunnable(apSsid, apBssid, apPassword, BluetoothActivity.this);
            executorService.execute(espTouchRunnable);
        }
    }

    private void stopEsptouch(boolean isSucceed) {
        // The success flag is passed to the task before it is interrupted.
        if (espTouchRunnable != null)
            espTouchRunnable.cancel(isSucceed);
        if (executorService != null) {
            // shutdown lets a running task continue; the task itself is ended by the interrupt in
            // cancel.
            executorService.shutdown();
            executorService = null;
        }
    }

    /**
     * Subscription to the UDP observable; both stop paths unsubscribe it if it is still active.
     */
    private Subscription subscribe;

    public void startUdpReceiver() {
        // Creates nothing while finishing or while a listener already exists.
        if (!isFinishing() && lvUdpServer == null) {
            lvUdpServer = new LvUdpServer(UDP_PORT, -1, getApplicationContext());
            // The receive and send work runs on the RxJava io scheduler; completion and error
            // callbacks are delivered on the main thread.
            subscribe = Observable.create(new Observable.OnSubscribe<String>() {
                // Send attempts for this subscription; sendServerInfo shares it across its
                // recursive retries.
                int count = 0;

                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Blocks for one datagram. A null or empty result ends call without any event,
                    // so the subscription stays open until stopUdpReceiver.
                    String result = lvUdpServer.receiveSpecLenBytes();
                    if (!StringUtil.isNullOrEmpty(result)) {
                        LogUtil.e("RESULT返回数据 : " + result);
                        // The device's datagram is expected to be JSON with devSn, address and
                        // port; the reply is sent back to that address and port.
                        JSONObject parseObject = JSONObject.parseObject(result);
                        String devSn = parseObject.getString("devSn");
                        String address = parseObject.getString("address");
                        int port = parseObject.getIntValue("port");

                        String serverAddress = SharedPrefHelper.getInstance().getServerAddress();
                        String serverAddressPort = SharedPrefHelper.getInstance().getServerAddressPort();
                        // Reply to the device: server domain and port from preferences, this
                        // attempt's seed, and the device's own devSn echoed back.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("domain", serverAddress);
                        jsonObject.put("port", serverAddressPort);
                        jsonObject.put("seed", deviceEndRandomNum);
                        jsonObject.put("devSn", devSn);
                        LogUtil.e("发送数据 ---" + jsonObject.toString());
                        // False only after three failed sends, by which time onError has already
                        // been raised.
                        if (!sendServerInfo(subscriber, address, port, jsonObject)) {
                            return;
                        }
                        // devSn goes to the main-thread handler as UDP_PAIR_RETURN, which stores
                        // it as imei and starts a UDP-style bind.
                        Message message = mInterfaceHandler.obtainMessage(UDP_PAIR_RETURN);
                        message.obj = devSn;
                        mInterfaceHandler.sendMessage(message);
                        subscriber.onCompleted();
                    }
                }

                // Each attempt increments count, and an exception retries recursively while count
                // < 3. Example: attempts 1 and 2 throw, attempt 3 runs; if it also throws, count
                // is 3 and onError fires, so at most three sends per subscription.
                private boolean sendServerInfo(Subscriber<? super String> subscriber, String address, int port, JSONObject jsonObject) {
                    try {
                        count++;
                        LogUtil.e(getClass(), String.format("address : %s    port : %s", address, port));
                        UdpClient.getInstance().sendBroadCastSignaling(address, port, jsonObject.toString().getBytes("UTF-8"));
                        // Pauses 200 ms after a send before the result is reported.
                        Thread.sleep(200);
                        return true;
                    } catch (Exception e) {
                        LogUtil.log(getClass(), " ------- 这里异常？？？" + count);
                        e.printStackTrace();
                        if (count < 3) {
                            return sendServerInfo(subscriber, address, port, jsonObject);
                        } else {
                            subscriber.onError(new Exception());
                            return false;
                        }
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {
                                    // Completion means the device took the server info: EspTouch
                                    // is stopped with the success flag and the listener is closed.
                                    stopEsptouch(true);
                                    stopUdpReceiver();
                                    if (subscribe != null && !subscribe.isUnsubscribed()) {
                                        subscribe.unsubscribe();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed reply to the device ends the whole attempt through
                                    // bindFailed, which closes the screen.
                                    stopUdpReceiver();
                                    bindFailed();
                                }

                                @Override
                                public void onNext(String s) {
                                }
                            });
        }
    }

    public void stopUdpReceiver() {
        if (lvUdpServer != null) {
            // Interrupting the server ends its blocking receive; clearing the field allows
            // startUdpReceiver to create a new one.
            lvUdpServer.interrupt();
            lvUdpServer = null;
        }
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }

    /**
     * 具体控件的onClick事件处理方法
     *
     * @param view
     */
    @Override
    public void onClickEvent(View view) {
        // Handles the failure dialog buttons, which showNoticeDialog wires to this activity.
        switch (view.getId()) {
            case R.id.btn_go:
                // 前往设置页面
                isNewSwitch = true;
                if (customDialog != null) {
                    customDialog.dismiss();
                }
                break;
            case R.id.btn_retry:
                // 再次连接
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
                // 返回
                if (customDialog != null) {
                    customDialog.dismiss();
                    customDialog = null;
                }
                Intent intent = getIntent();
                // FAILED_RESULT_CODE0 is 0, the same value as Activity.RESULT_CANCELED, so the
                // caller sees a cancelled result.
                setResult(FAILED_RESULT_CODE0, intent);
                finish();
                break;
        }
    }

    /**
     * 响应开启蓝牙请求的返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // After the user enables Bluetooth, old bonds with prefixed devices are removed
                // before scanning starts.
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                    removeBond();
                    startBluetooth();
                } else {
                    // 蓝牙未开启，退出
                    finish();
                }
                break;
        }
    }

    /**
     * 销毁的时候调用
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 终止蓝牙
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
        // Pending polls are removed and the handler is cleared; handleFailResult checks for null
        // so late worker-thread failures post nothing.
        if (mInterfaceHandler != null) {
            mInterfaceHandler.removeMessages(MES_UDP_QUERY);
            mInterfaceHandler = null;
        }
    }

    /**
     * 注册蓝牙消息广播
     */
    private void registerBluetoothBroadcastReceiver() {
        // The null check keeps the receiver from being registered twice when startBluetooth runs
        // again on retry.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 接收到广播的Action
                    String action = intent.getAction();
                    if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                        // 蓝牙搜索开始
                        LogUtil.log("ACTION_DISCOVERY_STARTED");
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                        // 蓝牙搜索结束
                        LogUtil.log("ACTION_DISCOVERY_FINISHED");
                        // Discovery-finished events are ignored while the service is still
                        // connecting, so one connection attempt is never doubled.
                        if (mChatService == null || mChatService.getState() != BluetoothService.STATE_CONNECTING) {
                            if (PAIR_TASK_RUNNING == pairTaskStatue) {
                                return;
                            }
                            // && binds tighter than ||, so this reads (device named with the
                            // prefix) || nDiscoveryCount > 3. If it holds, a non-null device is
                            // connected; otherwise another round is scanned.
                            if (device != null && device.getName() != null && device.getName().startsWith("CHAKONGER") || nDiscoveryCount > 3) {
                                if (device != null) {
                                    connectDevice(device);
                                }
                            } else {
                                startDiscovery();
                            }
                        }
                    } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        // 找到设备了
                        if (hasPaused) {
                            // A device found while paused stops discovery and drops the adapter
                            // reference.
                            if (mBluetoothAdapter != null) {
                                mBluetoothAdapter.cancelDiscovery();
                                mBluetoothAdapter = null;
                            }
                        } else {
                            // 从Intent获取设备
                            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            LogUtil.log("device : " + device.getName() + " : " + device.toString() + " : " + device.getBondState());
                            // 如果搜索到的设备不是指定的蓝牙设备，则不做处理
                            if (device != null && device.getName() != null) {
                                if (device.getName().startsWith("CHAKONGER")) {
                                    // 搜索到对应设备停止搜索
                                    if (mBluetoothAdapter.isDiscovering()) {
                                        mBluetoothAdapter.cancelDiscovery();
                                    }
                                } else {
                                    // 清空
                                    device = null;
                                }
                            }
                        }
                    }
                }
            };
            // 注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 连接蓝牙设备
     *
     * @param device
     */
    protected void connectDevice(BluetoothDevice device) {
        // One service is created lazily and reused across reconnect attempts; it reports to
        // mHandler.
        if (mChatService == null) {
            mChatService = new BluetoothService(BluetoothActivity.this, mHandler);
        }
        mChatService.connect(device, false);
    }

    /**
     * 初始化蓝牙
     */
    private void initBluetooth() {
        // Starts only if the adapter exists and is already enabled; a disabled adapter leaves this
        // path idle.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                startBluetooth();
            }
        }
    }

    /**
     * 开启蓝牙通信
     */
    public void startBluetooth() {
        // The receiver must be registered before discovery starts so the first broadcasts are not
        // missed.
        registerBluetoothBroadcastReceiver();
        startDiscovery();
    }

    /**
     * 扫描设备，超过重试次数则提示失败
     */
    private void startDiscovery() {
        // While paused, discovery is cancelled instead of started.
        if (hasPaused) {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
            }
        } else {
            // Each round increments the count before scanning. Starting from 0, rounds run at
            // counts 1, 2 and 3, and the fourth call fails with the dialog.
            if (nDiscoveryCount >= RETRY_DISCOVERY_COUNT) {
                handleFailResult("", FAILED_RESULT_CODE0);
            } else {
                // Clearing the device and connect count gives each scan round a fresh candidate
                // and its own connection retries.
                device = null;
                nConnCount = 0;
                nDiscoveryCount++;
                // An ongoing scan is left running rather than restarted.
                if (!mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.startDiscovery();
                }
            }
        }
    }

    /**
     * 移除蓝牙配对
     */
    private void removeBond() {
        // Runs on the shared executor. Each bonded device with the prefix is unbonded through
        // ClsUtils, and a failure on one device is logged while the loop continues.
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothAdapter != null) {
                    Set<BluetoothDevice> boundDevices = mBluetoothAdapter.getBondedDevices();
                    if (null != boundDevices) {
                        for (BluetoothDevice temp : boundDevices) {
                            if (null != temp && null != temp.getName() && temp.getName().startsWith("CHAKONGER")) {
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

    /**
     * 终止蓝牙
     */
    private void stopBluetooth() {
        // Bonds are removed on exit too, so the next pairing starts from an unbonded device.
        removeBond();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        if (mChatService != null) {
            mChatService.stop();
        }

    }

    /**
     * 主页面发送数据
     *
     * @param message
     */
    private void sendMessage(final String message) {
        // 连接中时不做处理
        if (mChatService.getState() != BluetoothService.STATE_CONNECTING) {
            // When the service is not connected, a connect is started and the message is dropped;
            // the STATE_CONNECTED message later calls startWrite again.
            if (mChatService.getState() != BluetoothService.STATE_CONNECTED) {
                // 未连接时先连接设备
                if (device == null) {
                    LogUtil.log("请选择要连接的蓝牙设备");
                } else {
                    mChatService.connect(device, false);
                }
            } else if (message.length() > 0) {
                // Get the message bytes and tell the BluetoothService to write
                LogUtil.log("sendmsg = " + message);
                // The write runs 2 s later on the Bluetooth handler; an empty message is never
                // sent.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Encoded with the platform default charset, while replies are decoded as
                        // UTF-8.
                        byte[] send = message.getBytes();
                        mChatService.write(send);
                    }
                }, 2000);
            }
        }
    }

    /**
     * 向蓝牙写入数据
     */
    public void startWrite() {
        sendMessage(m_strCmds[0]);
    }

    /**
     * 蓝牙内容反馈！
     *
     * @param read
     */
    private void handleReadData(final String read) {
        // The first Bluetooth reply stops EspTouch and UDP, so only the Bluetooth path continues
        // from here.
        stopEsptouch(false);
        stopUdpReceiver();
        // One counter covers replies to all three commands; failure triggers only when it reaches
        // exactly 25.
        nReadCount++;
        if (!StringUtil.isNullOrEmpty(read)) {
            // Sequence: WiFiEntrySet, then on OK DeviceIDGet with the seed, then on an id
            // IPAddrGet, and on a usable address the bind.
            if (read.startsWith("WiFiEntrySet")) {
                // WiFiEntrySet
                if (!read.contains("OK")) {
                    if (nReadCount == RETRY_READ_COUNT) {
                        handleFailResult("", FAILED_RESULT_CODE0);
                    } else {
                        startWrite();
                    }
                } else {
                    // Example: seed "a1b2" sends "DeviceIDGet@seed:a1b2".
                    sendMessage(m_strCmds[2] + "@seed:" + deviceEndRandomNum);
                }
            } else {
                if (read.startsWith("IPAddrGet")) {
                    // IPAddrGet
                    String[] data = read.split("@");
                    if (data.length == 3) {
                        ipAddress = data[1].trim().substring(3);
                    }
                    if (StringUtil.isNullOrEmpty(ipAddress) || "255.255.255.255".equals(ipAddress)) {
                        if (nReadCount == RETRY_READ_COUNT) {
                            handleFailResult("", FAILED_RESULT_CODE0);
                        } else {
                            sendMessage(m_strCmds[1]);
                        }
                        return;
                    }
                } else if (read.startsWith("DeviceIDGet")) {
                    // DeviceIDGet
                    String[] data = read.split("@");
                    if (data.length == 3) {
                        // The id is the text after the first ':' of the third part. Example:
                        // "DeviceIDGet@seed:a1b2@id:123" gives "123".
                        imei = data[2].split(":", -1)[1];
                    }
                    if (StringUtil.isNullOrEmpty(imei)) {
                        if (nReadCount == RETRY_READ_COUNT) {
                            handleFailResult("", FAILED_RESULT_CODE0);
                        } else {
                            sendMessage(m_strCmds[2] + "@seed:" + deviceEndRandomNum);
                        }
                        return;
                    }
                    // Once the id is known, the IP address is requested; binding waits for that
                    // reply.
                    sendMessage(m_strCmds[1]);
                    return;
                }
                // 到此得到ip和imei，进入绑定
                if (!StringUtil.isNotNull(imei) || !StringUtil.isNotNull(ipAddress) || "255.255.255.255".equals(ipAddress)) {
                    handleFailResult("", FAILED_RESULT_CODE0);
                } else {
                    // Set before binding so MHandler ignores every later Bluetooth message.
                    hasGetDeviceInfo = true;
                    changeShow(2);
                    if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
                        handleFailResult("", FAILED_RESULT_CODE0);
                    } else {
                        // A Bluetooth-obtained id binds directly instead of polling.
                        isFromUdp = false;
                        bindDevice(amapLocation);
                    }
                }
            }
        }
    }

    /**
     * 定位完成后绑定设备
     */
    @Override
    public void locationFinish(AMapLocation amapLocation) {
        // Reached after startLocation, as in retry step 2; the location service is stopped before
        // binding with the new fix.
        stopLocation();
        bindDevice(amapLocation);
    }

    /**
     * 失败的话，都统一显示结果
     *
     * @param errorResult
     */
    private void handleFailResult(String errorResult, int errorCode) {
        // The arguments do not affect the dialog: this logs the step and posts DIALOG_SHOW, so it
        // can be called from worker threads and the dialog text is chosen by the step.
        LogUtil.log("pair failed in step " + mBoundProgressView.getStep());
        if (null != mInterfaceHandler) {
            mInterfaceHandler.obtainMessage(DIALOG_SHOW).sendToTarget();
        }
    }

    /**
     * 成功信息
     */
    private void handleSucceedResult() {
        // Shows step 3 at once, then after 2 s NEXT_SHOW returns RESULT_OK and closes the screen.
        mInterfaceHandler.sendEmptyMessage(SUCCEED_SHOW);
        Message message = Message.obtain();
        message.what = NEXT_SHOW;
        mInterfaceHandler.sendMessageDelayed(message, 2000);
        // Bluetooth is switched off again when the stored Bluetooth flag in preferences is false.
        if (!sharedp.isBluetoothStatues()) {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.disable();
            }
        }
    }

    /**
     * 修改界面显示
     *
     * @param type
     */
    private void changeShow(int type) {
        // Steps 0–2 only move the progress view; step 3 also shows the success text.
        switch (type) {
            case 0:
                // 开启扫描
                mBoundProgressView.setStep(0);
                break;
            case 1:
                // 开启写蓝牙数据
                mBoundProgressView.setStep(1);
                break;
            case 2:
                // 开启定位，开启绑定
                mBoundProgressView.setStep(2);
                break;
            case 3:
                // 绑定成功显示
                tv_desc.setText(R.string.desc_two);
                mBoundProgressView.setStep(3);
                break;
        }
    }

    private void checkFamilyData() {
        // Uses requestTag so onDestroy cancels an outstanding query.
        VolleyHelper.addRequest(getApplicationContext(), getQueryFamilyRequest(), requestTag);
    }

    /**
     * 查询家庭信息的请求
     */
    public JsonObjectRequest getQueryFamilyRequest() {
        String url = CommonUtil.getServerAddr();

        // "A0A0" asks the server for the account's family data.
        JSONObject mJsonObject = CommonUtil.getCommonRequest(softApplication, "A0A0", "");
        String body = mJsonObject.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success is detected by the seed appearing anywhere in the serialized response.
                if (response.toJSONString().contains(deviceEndRandomNum)) {
                    // Pending poll ticks are removed before the success flow so no extra query
                    // runs.
                    mInterfaceHandler.removeMessages(MES_UDP_QUERY);
                    CommonUtil.queryFamily();
                    // 跳转到页面
                    handleSucceedResult();
                } else {
                    // No reschedule is needed here; the MES_UDP_QUERY tick already queued the next
                    // one.
                    checkTimes++;
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After an error, the pending tick is replaced by one that fires 5 s later (10 ×
                // 500 ms).
                mInterfaceHandler.removeMessages(MES_UDP_QUERY);
                checkTimes++;
                mInterfaceHandler.sendEmptyMessageDelayed(MES_UDP_QUERY, 10 * 500);
            }
        };
        return new JsonObjectRequest(url, body, listener, errorListener);
    }

    /**
     * 进行设备的绑定，包括注册设备，同时把设备绑定到账号，绑定家庭结构等操作
     */
    private void bindDevice(final AMapLocation amapLocation) {
        // Registration and the HTTP bind block, so they run on the shared executor; results return
        // to the UI through handler messages.
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String deviceId = imei;
                try {
                    // The device id is used for both the XMPP user name and the password.
                    registerCKR(deviceId, deviceId);
                    XmppConnection.closeDefaultConnection();
                    // 非UDP方式时直接绑定家庭，否则轮询家庭数据
                    if (!isFromUdp && deviceId.length() == 15) {
                        mInterfaceHandler.removeMessages(MES_UDP_QUERY);
                        String wifimac = "";

                        if (null != mWifi) {
                            wifimac = mWifi.BSSID;
                        }
                        String nick;
                        if (deviceId.length() == 15) {
                            // A 15-character id uses its last four characters. Example:
                            // "123456789012345" gives "2345".
                            nick = deviceId.substring(deviceId.length() - 4, deviceId.length());
                        } else {
                            nick = deviceId.substring(deviceId.length() - 9, deviceId.length() - 5);
                        }

                        // The device name is the literal "新控控" followed by the four-character
                        // nick.
                        String devname = String.format("%s%s%s", "新", "控控".replace("儿", ""), nick);
                        String familyname = String.format("%s%s", sharedp.getCurrentAccount(), "的家庭");
                        String lat = null;
                        String lng = null;
                        String city = null;
                        String area = null;
                        if (null != amapLocation) {
                            lat = "" + amapLocation.getLatitude();
                            lng = "" + amapLocation.getLongitude();
                            city = amapLocation.getCity();
                            area = amapLocation.getDistrict();
                        }
                        // bindToUser throws unless the server answers "A6B0", so the success steps
                        // run only after a confirmed bind.
                        bindToUser(wifimac, deviceId, devname, familyname, lng, lat, city, area);
                        CommonUtil.queryFamily();
                        // 跳转到页面
                        handleSucceedResult();
                    } else {
                        // Starts the polling loop on the main thread: a query every 5 s until the
                        // seed appears or checkTimes reaches 10.
                        mInterfaceHandler.sendEmptyMessage(MES_UDP_QUERY);
                    }
                } catch (IMRequestTimeoutException e) {
                    e.printStackTrace();
                    handleFailResult(BluetoothActivity.this.getResources()
                            .getString(R.string.network_is_not_work_well), FAILED_RESULT_CODE0);
                } catch (ConnectFailedException e) {
                    e.printStackTrace();
                    handleFailResult(BluetoothActivity.this.getResources()
                            .getString(R.string.network_is_not_work_well), FAILED_RESULT_CODE0);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    handleFailResult(BluetoothActivity.this.getResources()
                            .getString(R.string.network_is_not_work_well), FAILED_RESULT_CODE0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handleFailResult("", FAILED_RESULT_CODE0);
                }
            }
        });
    }

    /**
     * 注册ckr设备上线
     *
     * @param username
     * @param pwd
     * @throws IMRequestTimeoutException
     */
    protected void registerCKR(String username, String pwd)
            throws IMRequestTimeoutException, ConnectFailedException {
        // Needs the default XMPP connection to be connected; otherwise the caller reports a
        // network failure.
        XMPPConnection connectionDefault = XmppConnection.getDefaultConnection();
        if (connectionDefault == null || !connectionDefault.isConnected()) {
            throw new ConnectFailedException();
        }
        Registration reg = new Registration();
        reg.setType(IQ.Type.SET);
        reg.setTo(connectionDefault.getServiceName());
        // Example: id "123456789012345" registers user "ckrlvau_123456789012345" with password
        // "pa_123456789012345".
        reg.setUsername("ckrlvau_" + username);
        reg.setPassword("pa_" + pwd);
        reg.addAttribute("android", "android_smart_air_regist");
        // The collector is created before the packet is sent, so a fast reply with this packet id
        // cannot be missed.
        PacketFilter filter = new AndFilter(new PacketIDFilter(
                reg.getPacketID()), new PacketTypeFilter(IQ.class));
        PacketCollector collector = connectionDefault
                .createPacketCollector(filter);
        connectionDefault.sendPacket(reg);

        // Waits up to Smack's configured reply timeout; null means no reply arrived.
        IQ result = (IQ) collector.nextResult(SmackConfiguration
                .getPacketReplyTimeout());
        // Cancelling stops the collector from gathering further packets.
        collector.cancel();
        if (result == null) {
            throw new IMRequestTimeoutException("注册时请求超时");
        } else if (result.getType() == IQ.Type.ERROR) {
            // A conflict(409) error means the account already exists and is treated as success.
            if (result.getError().toString()
                    .equalsIgnoreCase("conflict(409)")) {
                LogUtil.log("注册设备失败 - 已经注册过");
            } else {
                LogUtil.log("注册设备失败");
                // Any other registration error becomes an IllegalStateException, which bindDevice
                // reports as a network failure.
                throw new IllegalStateException("注册设备失败");
            }
        } else if (result.getType() == IQ.Type.RESULT) {
            LogUtil.log("注册设备成功");
        }

    }


    /**
     * 绑定到用户
     *
     * @param wifimac
     * @param devid
     * @param devname
     * @param familyname
     * @param lng
     * @param lat
     * @param city
     * @param area
     * @throws Exception
     */
    private void bindToUser(String wifimac, String devid, String devname,
                            String familyname, String lng, String lat, String city, String area)
            throws Exception {
        String resultStr;
        JSONObject jsonobject = new JSONObject();
        // Same "A6A0" command as the seed request, now with the sender, device id, name and Wi-Fi
        // MAC added.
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
        // A synchronous POST, so this must run off the main thread, as bindDevice does.
        resultStr = HttpRequestUtil.requestPost(jsonobject.toJSONString());

        // An empty reply is treated as a failure rather than parsed.
        if (StringUtil.isNullOrEmpty(resultStr)) {
            throw new Exception("未请求到数据");
        }

        // 解析返回的json
        AddFamilyInfoParser addFamilyInfoParser = new AddFamilyInfoParser();
        AddFamilyInfoResponse addFamilyInfoResponse = addFamilyInfoParser
                .parse(resultStr);
        // Only RTN "A6B0" counts as a successful bind; anything else throws.
        if (!"A6B0"
                .equals(addFamilyInfoResponse.RTN)) {
            throw new Exception("创建家庭失败");
        }
    }

    /**
     * 失败弹出失败显示
     */
    private void showNoticeDialog() {
        if (!isNewSwitch) {
            // When the activity is not active, the dialog reference is dropped and nothing is
            // shown.
            if (!isActivityActive) {
                customDialog = null;
                return;
            }
            final int step = mBoundProgressView.getStep();
            // 扫描阶段且未发现设备时不弹出
            if (step == 0 && device == null) {
                return;
            }

            if (customDialog == null) {
                // The dialog width is 437/540 of the screen width; example: 1080 px gives 874 px.
                int width = DensityUtil.getWidth(softApplication) * 437 / 540;
                customDialog = new CustomDialog(BluetoothActivity.this, width,
                        ViewGroup.LayoutParams.MATCH_PARENT, R.layout.dialog_bluetooth_notice,
                        R.style.dialog, false);

                customDialog.setCanceledOnTouchOutside(false);
                customDialog.setCancelable(false);
            }
            TextView tv_title = (TextView) customDialog.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) customDialog.findViewById(R.id.tv_content);
            // Listeners are set each time the dialog is shown; onClickEvent handles all three
            // buttons.
            customDialog.findViewById(R.id.btn_retry).setOnClickListener(this);
            customDialog.findViewById(R.id.btn_back).setOnClickListener(this);
            customDialog.findViewById(R.id.btn_go).setOnClickListener(this);
            // Step 3 has no text of its own, so the previous title and content stay.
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

    /**
     * EspTouch is stopped before the screen closes; onDestroy releases the other channels.
     */
    private void bindFailed() {
        stopEsptouch(false);
        showToastHandle(getString(R.string._bind_failed));
        finish();
    }

    /**
     * Its super call runs SubInterfaceHandler's handling first, so this handler also acts on the
     * dialog, success, poll and UDP message codes.
     */
    public static class MHandler extends SubInterfaceHandler {
        public MHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (canGoNext()) {
                BluetoothActivity activity = ((BluetoothActivity) getActivity());
                // Bluetooth messages that arrive after the device info is known are dropped.
                if (activity.hasGetDeviceInfo) {
                    return;
                }
                switch (msg.what) {
                    case BluetoothService.MESSAGE_STATE_CHANGE:
                        // 连接状态变化
                        switch (msg.arg1) {
                            case BluetoothService.STATE_CONNECTED:
                                // 已连接
                                LogUtil.log("连接成功");
                                // On connection the Wi-Fi command is sent and the progress moves
                                // to step 1.
                                activity.startWrite();
                                activity.changeShow(1);
                                break;
                            case BluetoothService.STATE_CONNECTING:
                                // 正在连接
                                LogUtil.log("连接中...");
                                break;
                            // STATE_LISTEN after a connect attempt is treated as a failed
                            // connection.
                            case BluetoothService.STATE_LISTEN:
                                //连接失败
                                LogUtil.log("连接失败");
                                if (activity.hasGetDeviceInfo || !activity.isActivityActive) {
                                    return;
                                }
                                // nConnCount goes 0 → 1 → 2, so at most two reconnects per scan
                                // round before the failure dialog.
                                if (activity.nConnCount < RETRY_CONNECT_COUNT) {
                                    if (activity.device != null) {
                                        activity.nConnCount++;
                                        activity.connectDevice(activity.device);
                                    } else {
                                        activity.handleFailResult("", FAILED_RESULT_CODE0);
                                    }
                                } else {
                                    activity.handleFailResult("", FAILED_RESULT_CODE0);
                                }
                                break;
                        }
                        break;
                    case BluetoothService.MESSAGE_READ:
                        //读取返回值
                        byte[] readBuf = (byte[]) msg.obj;
                        String readMessage = null;
                        try {
                            // Reads longer than 1024 bytes are dropped without parsing.
                            if (msg.arg1 > 1024) {
                                break;
                            }
                            // Only the first arg1 bytes are valid; they are decoded as UTF-8 and
                            // trimmed before parsing.
                            readMessage = new String(readBuf, 0, msg.arg1, "UTF-8");
                            LogUtil.log("read = " + readMessage);
                            activity.handleReadData(readMessage.trim());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case BluetoothService.MESSAGE_DEVICE_NAME:
                        // The device name is read from the bundle but not used.
                        msg.getData().getString(DEVICE_NAME);
                        break;
                }
            }
        }
    }

    /**
     * Main-thread dispatcher for UI results: failure dialog, success display, delayed close,
     * family polling and UDP replies.
     */
    public static class SubInterfaceHandler extends BaseActivity.InterfaceHandler {
        public SubInterfaceHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (canGoNext()) {
                final BluetoothActivity activity = ((BluetoothActivity) getActivity());
                // Messages go to the base handler only after canGoNext allows it.
                super.handleMessage(msg);
                switch (msg.what) {
                    case DIALOG_SHOW:
                        activity.showNoticeDialog();
                        break;
                    case NEXT_SHOW:
                        // 返回上一个页面
                        Intent intent = activity.getIntent();
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        break;
                    case SUCCEED_SHOW:
                        activity.changeShow(3);
                        break;
                    case MES_UDP_QUERY:
                        // Each tick queues the next one 5 s later and sends a query; checkTimes
                        // grows only on a miss or an error, so polling ends after 10 of those.
                        if (activity.checkTimes < 10) {
                            activity.changeShow(2);
                            Message message = obtainMessage(MES_UDP_QUERY);
                            sendMessageDelayed(message, 10 * 500);
                            activity.checkFamilyData();
                        } else {
                            activity.bindFailed();
                        }
                        break;
                    case UDP_PAIR_RETURN:
                        // The UDP devSn becomes the id, and isFromUdp makes bindDevice poll
                        // instead of calling bindToUser.
                        activity.imei = (String) msg.obj;
                        activity.isFromUdp = true;
                        activity.bindDevice(activity.amapLocation);
                        break;
                }
            }
        }
    }

    /**
     * Although an inner class, it reaches the activity through a weak reference, so a task still
     * running does not keep a destroyed activity alive.
     */
    public class EspTouchRunnable implements Runnable {

        private final String apSsid;
        private final String apBssid;
        private final String apPassword;
        private WeakReference<BluetoothActivity> wActivity;
        private IEsptouchTask mEsptouchTask;

        public EspTouchRunnable(String apSsid, String apBssid, String apPassword, BluetoothActivity mActvity) {
            this.apSsid = apSsid;
            this.apBssid = apBssid;
            this.apPassword = apPassword;
            wActivity = new WeakReference<BluetoothActivity>(mActvity);
        }

        @Override
        public void run() {
            BluetoothActivity bluetoothActivity = wActivity.get();
            if (bluetoothActivity != null) {
                boolean isSsidHidden = false;
                // The target network is assumed to broadcast its SSID.
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
                        isSsidHidden, bluetoothActivity);
                mEsptouchTask.setEsptouchListener(bluetoothActivity.myListener);
                try {
                    // Blocks until one result arrives or the task is interrupted through cancel.
                    mEsptouchTask.executeForResults(1);
                } catch (IOException e) {
                    LogUtil.log(getClass(), " ------ 发送报文错误！！！");
                    e.printStackTrace();
                }
            }
        }

        public void cancel(boolean isSucceed) {
            // A cancel before run has created the task does nothing, and run may still start
            // afterwards.
            if (mEsptouchTask != null) {
                mEsptouchTask.setIsSucceed(isSucceed);
                mEsptouchTask.interrupt();
            }
        }
    }
}
