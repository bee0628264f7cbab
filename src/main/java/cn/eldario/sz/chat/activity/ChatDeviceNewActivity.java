/*
 * Runs the chat screen for one smart device, chosen by the "devID" intent extra: it shows the
 * message history, a controller panel and weather, and sends commands to a server. Setup starts in
 * dealLogicBeforeInitView (location upload, firmware check), continues in initView (list and
 * adapter) and dealLogicAfterInitView. onStart registers the IM push receiver, loads history pages
 * from SQLite and starts speech input, and onResume reloads device data on an IO thread. A command
 * goes sendCmd → makeInstRequest → Volley, and cmdIsSending allows one at a time. Its reply is
 * either shown at once or parked in showResult until an N5A0 push or the 12-second
 * CHECK_SEND_STATUS timeout ends it. New messages are appended to the adapter's list, written to
 * the chat database, and then refreshed and scrolled to the end through MHandler.
 */
package cn.eldario.sz.chat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.action.ActionHelper;
import cn.eldario.sz.chat.adapter.ChatDeviceRAdapter;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.chat.bean.LvBKV;
import cn.eldario.sz.chat.bean.WeatherBean;
import cn.eldario.sz.chat.parser.InfraConfigParser;
import cn.eldario.sz.chat.view.ControllerPanelView;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.framework.LvIBaseHandler;
import cn.eldario.sz.framework.activity.LvBaseActivity;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.db.table.TableUniteDevice;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.mainc_communicationlist.activity.SetDeviceActivity;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.network.request.DeviceStatusRequest;
import cn.eldario.sz.newhome.activity.WebActivity;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.util.BinderListener;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.thirdplatform.location.GdLocationUtil;
import cn.eldario.sz.thirdplatform.xfspeech.SpeechUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.CustomDialog;
import cn.eldario.sz.widget.dialog.LvDcaDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatDeviceNewActivity extends LvBaseActivity {

    /**
     * Message types select the request shape in makeInstRequest; TEXT, and any value not listed,
     * becomes an A7A0 chat request.
     */
    public static final int MSG_TYPE_TEXT = 2;
    public static final int MSG_TYPE_CONTROL = 1;
    public static final int MSG_TYPE_PRE_DEFINE = 3;
    public static final int MSG_TYPE_TRANS = 4;

    /**
     * Values of the "flag" extra read in onNewIntent.
     */
    public static final int I_FLAG_UPDATE = 1;
    public static final int I_FLAG_CHAT_RECODE_CLEAR = 2;

    @InjectView(R.id.tv_common_title)
    TextView tvCommonTitle;
    @InjectView(R.id.iv_common_more)
    ImageView ivCommonMore;
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;
    @InjectView(R.id.iv_chat_bg)
    ImageView ivChatBg;
    @InjectView(R.id.iv_weather)
    ImageView ivWeather;
    @InjectView(R.id.tv_up)
    TextView tvUp;
    @InjectView(R.id.rl_weather)
    RelativeLayout rlWeather;
    @InjectView(R.id.rl_container)
    RelativeLayout rlContainer;
    @InjectView(R.id.root_controller_panel)
    ControllerPanelView mControllerPanelView;
    @InjectView(R.id.root_view)
    View rootView;

    /**
     * Stays null until initDeviceInfo's first onNext; later loads replace it only when the
     * unite-device count changes.
     */
    private FamilyInfoDevice deviceInfo;
    private String devID;
    /**
     * MIN_VALUE marks "no baseline yet"; the first global layout stores the root view's visible
     * bottom here.
     */
    private int rootBottom = Integer.MIN_VALUE;
    private BroadcastReceiver sysReceiver; // IM系统广播接收
    private ChatDeviceRAdapter msgRAdapter;
    private AppDataBaseHelper appDataBaseHelper;
    private String uid;
    private MHandler mInterfaceHandler; // 处理接口返回
    /**
     * True from sendCmd until the response, an error, an N5A0 push or the timeout clears it; while
     * it is true, new commands and typed messages are dropped.
     */
    private boolean cmdIsSending;
    /**
     * Holds a command response as JSON text while the device's confirming push is awaited;
     * non-null means a command is parked.
     */
    private String showResult;
    private SpeechUtil mSpeechUtil;
    private CustomDialog updateRomDialog;
    private boolean isQueryHistoryMsg = false; // 是否正在查询历史记录
    private boolean isMsgEnd = false; // 历史消息是否加载完毕
    private BinderListener mTimingBinderListener;

    public static Intent createIntent(Context context, String devID) {
        return createIntent(context, devID, -1);
    }

    public static Intent createIntent(Context context, int flag) {
        return createIntent(context, null, flag);
    }


    /**
     * A null devID and a flag of -1 are left out of the intent, so readers get their own defaults
     * (getIntExtra falls back to -1).
     */
    public static Intent createIntent(Context context, String devID, int flag) {
        Intent intent = new Intent(context, ChatDeviceNewActivity.class);
        if (devID != null) intent.putExtra("devID", devID);
        if (flag != -1) intent.putExtra("flag", flag);
        return intent;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() is not replaced here, so devID keeps the value read at creation; only flag
        // and devName come from the new intent.
        int flag = intent.getIntExtra("flag", -1);
        if (I_FLAG_UPDATE == flag) {
            // 设备名称修改
            httpGetDevStatus();
            String devName = intent.getStringExtra("devName");
            deviceInfo.devName = devName;
            tvCommonTitle.setText(deviceInfo.devName);
        } else if (I_FLAG_CHAT_RECODE_CLEAR == flag) {
            // 消息记录清空
            if (msgRAdapter != null) {
                msgRAdapter.clear();
            }
        }
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_chat_device_new);
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        devID = getIntent().getStringExtra("devID");
        uid = sharedp.getCurrentAccount();
        appDataBaseHelper = AppDataBaseHelper.getInstance(this);
        // With no devID the screen shows a toast and finishes; mInterfaceHandler is then never
        // created, and the network setup calls are skipped.
        if (StringUtil.isNullOrEmpty(devID)) {
            showToast(getString(R.string._n_unknown_device));
            turnBack();
        } else {
            mInterfaceHandler = new MHandler(this);
            uploadLocation(); // 上传定位信息
            httpCheckRom();
        }
    }

    @Override
    public void initView() {
        ivCommonMore.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the current account so it can tell the user's own messages from the
        // device's.
        msgRAdapter = new ChatDeviceRAdapter(this, sharedp.getCurrentAccount());
        recyclerView.setAdapter(msgRAdapter);

        msgRAdapter.setOnItemCLickListener(new ChatDeviceRAdapter.OnItemCLickListener() {
            @Override
            public void onContentLongClick(ChatMsgEntity chatMsgEntity, int position) {
                LogUtil.log(getClass(), "onContentLongClick");
                showTextItemLongClickDialog(chatMsgEntity.getFid(), chatMsgEntity);
            }

            @Override
            public void onHeadIconClick(String phone, boolean bool, int position) {
                LogUtil.log(getClass(), "onHeadIconClick");
                // The settings screen opens only for an item with an empty phone and a false flag;
                // other head-icon clicks are just logged.
                if (StringUtil.isNullOrEmpty(phone) && !bool) {
                    FamilyPanelBean item = mControllerPanelView.getItem();
                    Intent intent = SetDeviceActivity.createIntent(devID, deviceInfo.bigType, deviceInfo.devType, item.getInfraName());
                    startActivity(intent);
                }
            }

            @Override
            public void onUrlMsgClick(String msgUrl) {
                Intent intent = new Intent(ChatDeviceNewActivity.this, WebActivity.class);
                intent.putExtra("web_url", msgUrl);
                startActivity(intent);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // When scrolling stops with item 0 visible and older history remains, the next
                    // older page is loaded; getChatMsgHistory ignores calls while a query is
                    // running.
                    case RecyclerView.SCROLL_STATE_IDLE: // 滚动停止
                        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (lm.findFirstVisibleItemPosition() == 0 && !isMsgEnd) {
                            getChatMsgHistory();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Any touch on the list hides the keyboard and the face layout; returning false lets the
        // RecyclerView still handle the touch and scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.hideSoftKey(ChatDeviceNewActivity.this);
                mControllerPanelView.hideFaceLayout();
                return false;
            }
        });
    }

    @Override
    public void dealLogicAfterInitView() {
        // Registers for timed messages first, then fetches weather, then starts watching layout
        // changes to show or hide the panel.
        handleTimingBack();
        httpGetWeather();
        listenerSoftInputEvent();
    }

    /**
     * 设置文字的长按事件监听
     */
    private void showTextItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity) {
        // The dialog title is the message's fid, and the single item at index 0 copies the text;
        // null text is copied as an empty string.
        final String[] items = new String[]{getString(R.string._n_copy_msg)};
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) { // 复制
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setText(chatMsgEntity.getText() == null ? "" : chatMsgEntity.getText());
                }
            }
        }).create();
        alertDialog.show();
    }

    /**
     * 监听软件盘的打开与关闭
     */
    private void listenerSoftInputEvent() {
        // The first layout pass records the baseline bottom. Later passes hide the panel when the
        // visible bottom is above it (something such as the soft keyboard took space) and show it
        // otherwise. Example: baseline 1920, then 1100 → hidePanel; back to 1920 → showPanel.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getGlobalVisibleRect(r);
                if (rootBottom == Integer.MIN_VALUE) {
                    rootBottom = r.bottom;
                } else {
                    if (r.bottom < rootBottom) {
                        mControllerPanelView.hidePanel();
                    } else {
                        mControllerPanelView.showPanel();
                    }
                }
            }
        });
    }

    /**
     * The preference is a JSON object that maps each devID to "devTypeID&infraTypeID", read back
     * in the order split gives: result[0] is the dev type and result[1] the infra type. The loop
     * stops at the first infraTypeID match; otherwise it keeps the last devTypeID match seen, and
     * -1 means nothing matched. Example: "D1&I2" over [{dev D1, infra I9}, {dev D3, infra I2}] →
     * index 0 sets devPosition 0, index 1 matches I2 → position 1.
     */
    private void initDeviceLastUsed(FamilyInfoDevice deviceInfo) {
        String deviceLastUsed = sharedp.getDeviceLastUsed();
        if (StringUtil.isNotNull(deviceLastUsed)) {
            JSONObject jb = JSONObject.parseObject(deviceLastUsed);
            String s = jb.getString(devID);
            // 该设备还没有保存过最后一次选择
            if (s == null) return;
            String[] result = s.split("&");
            int devPosition = -1;
            int infraPosition = -1;
            String infraTypeIDString = "";
            String devTypeIDString = "";
            // A value that does not split into exactly two parts leaves both IDs empty, so only
            // beans whose IDs equal "" can match.
            if (result.length == 2) {
                infraTypeIDString = result[1];
                devTypeIDString = result[0];
            }
            List<FamilyPanelBean> uniteList = deviceInfo.getUniteList();
            for (int index = 0; index < uniteList.size(); index++) {
                FamilyPanelBean familyPanelBean = uniteList.get(index);
                if (infraTypeIDString.equals(familyPanelBean.getInfraTypeID())) {
                    infraPosition = index;
                    break;
                } else if (devTypeIDString.equals(familyPanelBean.getDevTypeID())) {
                    devPosition = index;
                }
            }
            mControllerPanelView.setDeviceLastUsed(infraPosition != -1 ? infraPosition : devPosition);
        }
    }

    /**
     * Called from onStart after onStop has recycled and nulled the previous instance, so each
     * start gets a freshly initialised recogniser and listener.
     */
    private void initSpeech() {
        mSpeechUtil = SpeechUtil.getInstance();
        mSpeechUtil.initSpeech(this);
        mSpeechUtil.registerListener(new SpeechUtil.SpeechListener() {
            @Override
            public void listenVoice(String content) {
                if (!StringUtil.isNullOrEmpty(content)) {
                    HashMap<String, String> mapVoice = Constants.MAP_VOICE;
                    // Every MAP_VOICE key is replaced by its value in HashMap iteration order, so
                    // overlapping keys are rewritten in an order the map decides.
                    for (Map.Entry<String, String> entry : mapVoice.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        content = content.replace(key, value);
                    }
                    // The recognised text is shown as the user's own message, then sent as a TEXT
                    // command with an empty actionID for the panel item selected now.
                    displayMimeText(content);
                    FamilyPanelBean item = mControllerPanelView.getItem();
                    sendCmd("", content, item.getInfraTypeID(), MSG_TYPE_TEXT, item.getDevTypeID());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.log(getClass(), "onStart --- ");
        // Registration here is paired with unregistration in onStop, so pushes are handled only
        // while the screen is visible.
        registerSysReceiver();
        getChatMsgHistory();
        initSpeech();
        clearUnReadMsg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; onNext keeps the current data when the unite-device count has not
        // changed.
        initDeviceInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.log(getClass(), "onStop --- ");
        unregisterSysReceiver();
        // 停止语音识别
        mSpeechUtil.recycle();
        mSpeechUtil = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved in onPause so the panel choice survives leaving the screen; initDeviceLastUsed
        // reads it back.
        saveDeviceLastUsed();
    }

    private void saveDeviceLastUsed() {
        // 保存设备面板的最后一次选择的infraTypeID
        String deviceLastUsed = sharedp.getDeviceLastUsed();
        JSONObject jb;
        // The existing JSON is updated in place, so entries stored for other devices are kept and
        // only this devID's entry is overwritten.
        if (StringUtil.isNotNull(deviceLastUsed)) {
            jb = JSONObject.parseObject(deviceLastUsed);
        } else {
            jb = new JSONObject();
        }
        // 获取到选中的infraTypeID + devTypeID
        String result = mControllerPanelView.getDeviceLastUsed();
        jb.put(devID, result);
        // 重新保存到sp
        sharedp.saveDeviceLastUsed(jb.toJSONString());
    }

    @OnClick(R.id.tv_common_back)
    public void turnBack() {
        // finish() only; receiver, speech and binder cleanup follow in onStop and onDestroy.
        finish();
    }

    @OnClick(R.id.ll_common_more)
    public void turnToSingleChatSetting() {
        // The settings screen receives the device id, its current name and the panel item selected
        // now.
        FamilyPanelBean item = mControllerPanelView.getItem();
        Intent intent_set = new Intent();
        intent_set.putExtra("fid", devID);
        intent_set.putExtra("fname", deviceInfo.devName);
        intent_set.putExtra("familyPanelBean", item);
        intent_set.setClass(this, SingleChatDeviceSettingActivity.class);
        startActivity(intent_set);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isFaceLayoutHide() is true the back key is consumed and the screen stays open;
        // otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mControllerPanelView.isFaceLayoutHide()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mControllerPanelView != null) {
            mControllerPanelView.recycle();
        }
        // Still set only if the service bind never succeeded, because a successful bind
        // unregisters the listener itself.
        if (mTimingBinderListener != null) {
            ChatServiceHandler.getInstance().unregisterCallBack(mTimingBinderListener);
            mTimingBinderListener = null;
        }
        ChatService.ChatBinder timingBinder = ChatServiceHandler.getInstance().getBinder();
        if (timingBinder != null) {
            // Detaches the timing listener from the service binder so that later timed messages
            // are no longer delivered to this screen.
            timingBinder.setOnTimeBackListener(null);
        }
        if (lvDcaDialog != null) {
            if (lvDcaDialog.isShowing()) lvDcaDialog.dismiss();
            lvDcaDialog = null;
        }
    }

    /**
     * 上传当前定位信息到服务器
     */
    private void uploadLocation() {
        // One-shot: the listener unregisters itself on the first fix and then posts the
        // coordinates, city and district.
        GdLocationUtil.getInstance().registerLocationListener(new GdLocationUtil.LocationListener() {
            @Override
            public void locationFinish(AMapLocation amapLocation) {
                GdLocationUtil.getInstance().unregisterLocationListener(this);
                double latitude = amapLocation.getLatitude();
                double longitude = amapLocation.getLongitude();
                String city = amapLocation.getCity();
                String area = amapLocation.getDistrict();
                httpPostLocation(longitude, latitude, city, area);
            }
        });
    }

    /**
     * 处理定时返回值
     */
    private void handleTimingBack() {
        // The field keeps the listener so onDestroy can unregister it if the bind never completed.
        // Once bound, the listener removes itself and installs an OnTimingBackListener on the
        // service binder.
        ChatServiceHandler.getInstance().registerCallBack(mTimingBinderListener = new BinderListener() {
            @Override
            public void bindSucceed(IBinder service, String param) {
                ChatServiceHandler.getInstance().unregisterCallBack(this);
                ChatService.ChatBinder chatBinder = (ChatService.ChatBinder) service;
                ChatService.OnTimingBackListener mOnTimingBackListener = new ChatService.OnTimingBackListener() {
                    @Override // 消息返回时进行回调
                    public void onTimingBacked(Message message) {
                        // 把数据丢回主框架
                        String msgStr = message.getBody();
                        // Timed messages are shown as device messages and written to the database;
                        // the message's infraTypeID is passed where the icon id goes.
                        displayDeviceText(msgStr, message.getMsgUrl(), true, message.getInfraTypeID());
                    }

                    @Override // 消息过滤器返回false时会被过滤掉
                    public boolean accept(String from) {
                        // Only senders whose address contains this devID are accepted; the rest
                        // are filtered out by the service.
                        if (from.contains(devID)) return true;
                        return false;
                    }
                };
                chatBinder.setOnTimeBackListener(mOnTimingBackListener);
            }
        });
    }

    private void clearUnReadMsg() {
        // 清除好友的未读信息
        SQLiteDatabase db = appDataBaseHelper.getWritableDatabase();
        // Resets the unread count for this device in the friend table; the notification part runs
        // only when the service binder exists.
        appDataBaseHelper.clearFriendInfoUnReadMsgCount(db, uid, devID);
        // 系统清除指定类型的信息
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        if (chatBinder != null) {
            chatBinder.clearSingleNotification(ChatService.NOTIFY_TYPE_NEW_MSG);
            chatBinder.clearReadMsg();
        }
    }

    /**
     * Only one DCA dialog is shown at a time; pushes that arrive while it is visible only refresh
     * the panel.
     */
    private LvDcaDialog lvDcaDialog;

    /**
     * 注册系统广播
     */
    private void registerSysReceiver() {
        // The null check stops onStart from registering a second receiver. onStop nulls the field,
        // so the next onStart builds a new one.
        if (sysReceiver == null) {
            sysReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String body = intent.getStringExtra("body");
                    if (StringUtil.isNotNull(body)) {
                        JSONObject jb;
                        try {
                            // Malformed JSON in the "body" extra is dropped silently.
                            jb = JSONObject.parseObject(body);
                        } catch (Exception ex) {
                            return;
                        }
                        String devID = jb.getString("devID");
                        // 如果属于该设备返回
                        if (ChatDeviceNewActivity.this.devID.equals(devID)) {
                            String type = jb.getString("type");
                            // A push with a "type" field opens a DCA dialog built from its
                            // valueList and refreshes the panel; pushes without one are dispatched
                            // on their "CMD".
                            if (StringUtil.isNotNull(type)) {
                                jb = JSONObject.parseObject(body);
                                LogUtil.log(getClass(), jb.toJSONString());
                                List<LvBKV> valueList = JSONArray.parseArray(jb.getString("valueList"), LvBKV.class);
                                String dType = jb.getString("type");
                                String id = jb.getString("id");
                                String name = jb.getString("name");
                                String title = jb.getString("title");
                                if (lvDcaDialog == null || !lvDcaDialog.isShowing()) {
                                    lvDcaDialog = new LvDcaDialog(ChatDeviceNewActivity.this, valueList, dType, id, devID, name, title);
                                    lvDcaDialog.show();
                                }
                                httpGetDevStatus(); // 刷新面板
                            } else {
                                String uptime = jb.getString("uptime");
                                String cmdStr = jb.getString("CMD");
                                LogUtil.log(getClass(), "CMD : " + cmdStr);
                                // N0A0 updates the device status, but only when the push carries a
                                // non-empty uptime; the synthetic push from parseResult sets one.
                                if ("N0A0".equals(cmdStr)) { // 设备状态
                                    String devStatus = jb.getString("devStatus");
                                    float level = jb.getFloatValue("level");
                                    if (ChatDeviceNewActivity.this.devID.contains(devID) && !StringUtil.isNullOrEmpty(uptime)) {
                                        // A005 要根据 level 进行分类
                                        if ("A005".equals(devStatus)) {
                                            if (level > 0f) {
                                                devStatus = "A004";
                                            } else {
                                                devStatus = "A003";
                                            }
                                        }
                                        // Only an actual change redraws the list and is written to
                                        // the friend table, so repeated identical status pushes
                                        // cost nothing.
                                        if (msgRAdapter != null && !msgRAdapter.getDevStatus().equals(devStatus)) {
                                            msgRAdapter.setDevStatus(devStatus);
                                            msgRAdapter.notifyDataSetChanged();
                                            // 设置状态值
                                            SQLiteDatabase db = appDataBaseHelper.getWritableDatabase();
                                            appDataBaseHelper.saveFriendInfo_devStatus(db, devStatus, devID, sharedp.getCurrentAccount());
                                        }
                                    }
                                } else if ("N1A0".equals(cmdStr) || "N1A1".equals(cmdStr)) { // 面板已经变更
                                    String devType = jb.getString("devType");
                                    String infratype = jb.getString("infratype");
                                    String bigType = jb.getString("bigType");
                                    // KGHW、KGKJ 以外的类型才解析红外配置
                                    if (!"KGHW".equals(bigType) && !"KGKJ".equals(bigType)) {
                                        InfraConfigParser infraConfigParser = new InfraConfigParser();
                                        infraConfigParser.parse(body);
                                    }
                                    httpGetDevStatus();
                                } else if ("N2A0".equals(cmdStr)) { // 取消绑定设备
                                    String userName = jb.getString("userName");
                                    String newUserName = jb.getString("newUserName");
                                    String boundDevID = jb.getString("devID");
                                    // Shows the notice and hides the panel only when the device
                                    // moved from the current account to a different account; the
                                    // notice is not stored in the database.
                                    if (boundDevID.contains(devID) && userName.equals(sharedp.getCurrentAccount()) && !newUserName.equals(sharedp.getCurrentAccount())) {
                                        showMsg(String.format(getString(R.string._n_bundle_away), newUserName), false, "");
                                        mControllerPanelView.setVisibility(View.GONE);
                                    }
                                } else if ("N4A0".equals(cmdStr)) {
                                    // 获取到最后一次操作
                                    String actionId = "6";
                                    String infraInst = jb.getString("infraInst");
                                    String bigType = jb.getString("bigType");
                                    String infraTypeID = jb.getString("infraTypeID");
                                    mControllerPanelView.setLastInst(actionId, infraInst, bigType, infraTypeID);
                                } else if ("N5A0".equals(cmdStr)) {
                                    String infraInst = jb.getString("inst");
                                    String bigType = jb.getString("bigType");
                                    String actionId = jb.getString("actionID");
                                    String infraTypeID = jb.getString("infraTypeID");
                                    // If a command response is parked, this push completes it: the
                                    // response is parsed, the sending flag is cleared and the
                                    // pending 12-second timeout is cancelled.
                                    if (showResult != null) {
                                        showItemProgressbar(false);
                                        parseResult(showResult);
                                        showResult = null;
                                        cmdIsSending = false;
                                        mInterfaceHandler.removeMessages(CHECK_SEND_STATUS);
                                    }
                                    mControllerPanelView.setLastInst(actionId, infraInst, bigType, infraTypeID);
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
            // Only senders that hold PERMISSION_IM_PUSH can deliver these three actions;
            // parseResult sends its status broadcast with that same permission.
            registerReceiver(sysReceiver, filterImPush, Constants.PERMISSION_IM_PUSH, null);
        }
    }

    private void unregisterSysReceiver() {
        if (sysReceiver != null) {
            unregisterReceiver(sysReceiver);
            sysReceiver = null;
        }
    }

    /**
     * 设备状态正常才会进行跳转
     */
    public void turnToMeter() {
        // Status A002 blocks the history screen and shows a toast; A002 is also the status that
        // makeInstRequest treats as an immediate result.
        if ("A002".equals(msgRAdapter.getDevStatus())) {
            showToast(getString(R.string._n_device_lost));
        } else {
            MobclickAgent.onEvent(softApplication, "058");
            ActionHelper.buttonAction("device_history");
            Intent intent = new Intent(getApplicationContext(), NewHistoryPowerActivity.class);
            intent.putExtra("fid", devID);
            startActivity(intent);
        }
    }

    /**
     * 异步方式读取设备信息
     */
    private void initDeviceInfo() {
        // The database read runs on the IO thread and the result is handled on the main thread. A
        // missing device row becomes onError, which shows a toast and closes the screen.
        Observable.create(new Observable.OnSubscribe<FamilyInfoDevice>() {
            @Override
            public void call(Subscriber<? super FamilyInfoDevice> subscriber) {
                AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(getApplicationContext());
                SQLiteDatabase db = appDataBaseHelper.getReadableDatabase();
                FamilyInfoDevice deviceInfo = appDataBaseHelper.getOneFamilyInfoDevices(db, sharedp.getUserId(), devID);
                if (deviceInfo == null) {
                    subscriber.onError(new Exception());
                } else {
                    deviceInfo.setUniteDevices(TableUniteDevice.query(db, sharedp.getUserId(), deviceInfo.devID));
                    subscriber.onNext(deviceInfo);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FamilyInfoDevice>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showToast(getString(R.string._n_get_device_info_failed));
                finish();
            }

            @Override
            public void onNext(FamilyInfoDevice friendInfo) {
                // After the first load, a result with the same number of unite devices is ignored.
                // Example: 3 then 3 → return; 3 then 4 → everything is reapplied.
                if (deviceInfo != null) {
                    int size = deviceInfo.getUniteList().size();
                    if (friendInfo.getUniteList().size() == size) {
                        return;
                    }
                }
                deviceInfo = friendInfo;
                // Must run before setDeviceInfo so the panel already knows which item to select
                // when it is filled.
                initDeviceLastUsed(deviceInfo); // 面板在主线程中选择上次使用的一项
                tvCommonTitle.setText(deviceInfo.devName); // 设置主标题，并将配置信息同步到面板控制中
                msgRAdapter.setBigType(deviceInfo.bigType);
                msgRAdapter.setDevType(deviceInfo.devType);
                msgRAdapter.setDevStatus(deviceInfo.DevStatus);
                msgRAdapter.notifyDataSetChanged();
                mControllerPanelView.setDeviceInfo(deviceInfo);
            }
        });
    }

    private void getChatMsgHistory() {
        // The flag blocks overlapping queries from the scroll listener and onStart; both
        // onCompleted and onError clear it.
        if (isQueryHistoryMsg) return;
        isQueryHistoryMsg = true;
        Observable.create(new Observable.OnSubscribe<List<ChatMsgEntity>>() {
            @Override
            public void call(Subscriber<? super List<ChatMsgEntity>> subscriber) {
                AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(getApplicationContext());
                SQLiteDatabase db = appDataBaseHelper.getReadableDatabase();
                // The current item count is the offset, so each call reads the next older page
                // past what is already shown.
                List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper.getChatMsgEntityListFromDB(db, sharedp.getCurrentAccount(), devID, msgRAdapter.getItemCount());
                if (chatMsgEntityList != null && chatMsgEntityList.size() > 0) {
                    appDataBaseHelper.updateFriendInfoSendState(db, sharedp.getCurrentAccount(), devID);
                } else {
                    // An empty page marks the history as exhausted, which stops loads triggered by
                    // scrolling.
                    isMsgEnd = true;
                }
                subscriber.onNext(chatMsgEntityList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ChatMsgEntity>>() {
            @Override
            public void onCompleted() {
                isQueryHistoryMsg = false;
            }

            @Override
            public void onError(Throwable e) {
                isQueryHistoryMsg = false;
            }

            @Override
            public void onNext(List<ChatMsgEntity> chatMsgEntityList) {
                // The adapter's list is changed here, on the main thread that draws it.
                int index = 0;
                if (chatMsgEntityList != null) {
                    index = chatMsgEntityList.size();
                    // Inserting at index 0 from the last element to the first keeps the page's own
                    // order ahead of the existing items. Example: page [a,b,c] → c, then b, then a
                    // at the front → [a,b,c,old…]. Entries the list already contains are skipped.
                    for (int i = index - 1; i >= 0; i--) { // 消息加载顺序是反的
                        ChatMsgEntity temp = chatMsgEntityList.get(i);
                        if (!msgRAdapter.getDataList().contains(temp)) msgRAdapter.getDataList().add(0, temp);
                    }
                }
                msgRAdapter.notifyDataSetChanged();
                LogUtil.log(this.getClass(), "count : " + msgRAdapter.getItemCount());
                // Scrolls to the last row of the new page, so the view stays near the point where
                // the user was reading.
                if (index > 1) recyclerView.scrollToPosition(index - 1);
            }
        });
    }

    /**
     * Fallback for a missing or failed weather reply: the weather container is hidden and the list
     * gets the default background with no padding.
     */
    private void weatherFailed() {
        rlContainer.setVisibility(View.GONE);
        recyclerView.setBackgroundResource(R.drawable.chat_bg_default);
        recyclerView.setPadding(0, 0, 0, 0);
    }

    private String encodeUrl(String url) throws UnsupportedEncodingException {
        String[] split = url.split("/");
        if (split.length < 2) return "";
        split[split.length - 1] = URLEncoder.encode(split[split.length - 1], "UTF-8");
        StringBuilder sbr = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            if (i > 0) sbr.append("/");
            sbr.append(split[i]);
        }
        return sbr.toString();
    }

    /**
     * Adds the user's own message (comMsg false). Nothing happens without network, with empty
     * text, or while a command is pending.
     */
    public void displayMimeText(String str) {
        if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) return;
        if (!StringUtil.isNotNull(str)) return;
        // 正在发命令/或插入提示语
        if (cmdIsSending) return;
        // 更新本地记录
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setDate(CommonUtil.getDate());
        entity.setComMsg(false);
        entity.setText(str);
        entity.setSendCompleted(true);
        entity.setMsgType("0");
        entity.setMineOpenFireId(uid);
        msgRAdapter.getDataList().add(entity);
        // The handler message is processed after this method returns, so the progress and warning
        // flags set below are already in place when the list redraws.
        mInterfaceHandler.sendEmptyMessage(TURN_TO_END); // 刷新并滚动到底部
        // 数据库插入聊天信息
        try {
            showItemProgressbar(true);
            showItemWarnIcon(true); // 先不显示警告标记
            // 数据库先插入本地记录
            SQLiteDatabase db = appDataBaseHelper.getWritableDatabase();
            // The entity is added to the list before the insert, so updateChatMsgEntity can attach
            // the new row id to the last item.
            int msgId = appDataBaseHelper.saveChatRecordInfo(db, // 好友消息
                    uid, devID, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), str, "", "0", "", System.currentTimeMillis() + "", "");
            updateChatMsgEntity(msgId); // 消息插入到数据库完毕后才会有ID
            appDataBaseHelper.updateFriendInfoSendState(db, uid, devID);
            appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, devID); // 更新时间戳到好友表
        } catch (Exception e) {
            e.printStackTrace();
            // Any database failure marks the last item as not completed, which shows its warning;
            // the progress indicator is cleared in both cases by finally.
            showItemWarnIcon(false); // 显示警告标记
        } finally {
            showItemProgressbar(false);
        }
    }

    /**
     * Adds a device-side message (comMsg true) carrying the adapter's current status and types,
     * and stores the devTypeID argument as the icon url. It is written to the database only when
     * isNeedWriteToDB is true.
     */
    private void displayDeviceText(String msg, String url, boolean isNeedWriteToDB, String devTypeID) {
        // 插入面板消息
        String devStatus = msgRAdapter.getDevStatus();
        String bigType = msgRAdapter.getBigType();
        String devType = msgRAdapter.getDevType();
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setDate(CommonUtil.getDate());
        entity.setComMsg(true);
        entity.setText(msg);
        entity.setSendCompleted(true);
        entity.setMsgType("0");
        entity.setMineOpenFireId(uid);
        entity.setFid(devID);
        entity.setNativePath(url);
        entity.setBigType(bigType);
        entity.setDevType(devType);
        entity.setDevStatus(devStatus);
        entity.setDevIconUrl(devTypeID);
        msgRAdapter.getDataList().add(entity);
        mInterfaceHandler.sendEmptyMessage(TURN_TO_END);
        // 需要将消息记录写进本地库就写进去
        if (isNeedWriteToDB) {
            SQLiteDatabase db = appDataBaseHelper.getWritableDatabase();
            int msgId = appDataBaseHelper.saveChatRecordInfo(db,
                    uid, devID, "0", entity.getDate(), "", msg, "1", url, String.format("%d", System.currentTimeMillis()), devStatus, devType, bigType, devTypeID);
            updateChatMsgEntity(msgId);
        }
    }

    private void showMsg(String msg, boolean isNeedWriteToDB, String devTypeID) {
        // Plain device message with an empty url.
        displayDeviceText(msg, "", isNeedWriteToDB, devTypeID);
    }

    private void showMsg(String msg, String devTypeID) {
        // Default overload: the message is also written to the database.
        showMsg(msg, true, devTypeID);
    }

    private void updateChatMsgEntity(int msgId) {
        // Gives the row id to the last list item, which depends on the entity having just been
        // appended; on an empty list nothing happens.
        if (msgRAdapter.getItemCount() != 0) msgRAdapter.getDataList().get(msgRAdapter.getItemCount() - 1).setMsgId(msgId);
    }

    /**
     * true marks the last item as sent and false shows its warning; an empty list is left alone.
     */
    private void showItemWarnIcon(boolean bool) {
        if (msgRAdapter.getItemCount() != 0) {
            int index = msgRAdapter.getItemCount() - 1;
            msgRAdapter.getDataList().get(index).setSendCompleted(bool);
        }
    }

    /**
     * Toggles the spinner on the last item only; callers refresh the list themselves.
     */
    private void showItemProgressbar(boolean bool) {
        if (msgRAdapter.getItemCount() != 0) {
            int index = msgRAdapter.getItemCount() - 1;
            msgRAdapter.getDataList().get(index).setShowProgressbar(bool);
        }
    }

    /**
     * Null bigType or devType leave the adapter's current values unchanged; baseUrl and logoMap
     * are always applied. Nothing happens before initView has created the adapter.
     */
    public void setDeviceIconInfo(String baseUrl, HashMap<String, String> logoMap, String bigType, String devType) {
        if (msgRAdapter != null) {
            if (bigType != null) msgRAdapter.setBigType(bigType);
            if (devType != null) msgRAdapter.setDevType(devType);
            msgRAdapter.setImgBaseUrl(baseUrl);
            msgRAdapter.setLogoMap(logoMap);
        }
    }

    // 检查版本提示
    private void showRomCheckDialog() {
        // The dialog is 6/7 of the screen width, rounded down by integer division. Example: 1080
        // px → 6480/7 → 925.
        int width = DensityUtil.getWidth(softApplication) * 6 / 7;
        updateRomDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
        updateRomDialog.setCanceledOnTouchOutside(false);
        TextView tv_content = (TextView) updateRomDialog.findViewById(R.id.tv_content);
        tv_content.setText(R.string._n_device_update);
        TextView tv_yes = (TextView) updateRomDialog.findViewById(R.id.tv_yes);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the dialog and clear the field; only the confirm button
                // then calls httpUpdateRom.
                if (updateRomDialog != null) {
                    updateRomDialog.dismiss();
                    updateRomDialog = null;
                }
                httpUpdateRom();
            }
        });
        tv_yes.setText(R.string._n_update);
        TextView tv_false = (TextView) updateRomDialog.findViewById(R.id.tv_false);
        tv_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateRomDialog != null) {
                    updateRomDialog.dismiss();
                    updateRomDialog = null;
                }
            }
        });
        tv_false.setText(getString(R.string._cancel_repeat));
        updateRomDialog.show();
    }

    // 获取设备配置信息
    public void httpGetDevStatus() {
        String url = CommonUtil.getServerAddr();
        // D8A0 requests this device's panel list. A success deletes the stored unite devices and
        // inserts the new list, then updates deviceInfo and the panel; errors are only logged.
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "D8A0", devID);
        commonRequest.put("return", "DevStatus");
        String body = commonRequest.toJSONString();
        Response.Listener<List<FamilyPanelBean>> listener = new Response.Listener<List<FamilyPanelBean>>() {
            @Override
            public void onResponse(List<FamilyPanelBean> response) {
                SQLiteDatabase db = AppDataBaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
                TableUniteDevice.deleteAllByDevice(db, sharedp.getUserId(), devID);
                TableUniteDevice.add(db, sharedp.getUserId(), devID, response);
                deviceInfo.setUniteDevices(response);
                mControllerPanelView.setPanelList(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };
        DeviceStatusRequest request = new DeviceStatusRequest(url, body, listener, errorListener);
        request.setDescription("查询设备类型");
        VolleyHelper.addRequest(this, request, requestTag);
    }

    /**
     * 提交定位信息
     */
    private void httpPostLocation(double lng, double lat, String city, String area) {
        String url = CommonUtil.getServerAddr();
        // A8A0 is sent with no device id, and the reply is ignored.
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "A8A0", null);
        commonRequest.put("lng", lng); // 经度
        commonRequest.put("lat", lat); // 纬度
        commonRequest.put("city", city); // 城市
        commonRequest.put("area", area); // 地区/区
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, body, listener, null);
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }

    /**
     * 检查版本升级
     */
    private void httpCheckRom() {
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "AWA0", devID);
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The update dialog opens only when RTN is AWB0.
                String rtn = response.getString("RTN");
                if ("AWB0".equals(rtn)) {
                    showRomCheckDialog();
                }
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, body, listener, null);
        request.setDescription("检查硬件版本");
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }

    /**
     * 进行更新
     */
    private void httpUpdateRom() {
        String url = CommonUtil.getServerAddr();
        // Asks the server to start the firmware update; the reply is ignored.
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "AXA0", devID);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };
        JsonObjectRequest jsonObjectRequest_sureUpdate = new JsonObjectRequest(url, commonRequest.toJSONString(), listener, null);
        VolleyHelper.addRequest(softApplication, jsonObjectRequest_sureUpdate, requestTag);
    }

    /**
     * 获取天气信息
     */
    private void httpGetWeather() {
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "A9A0", devID);
        commonRequest.put("get", "weather");
        // Empty area and city are sent; the reply's "weather" object drives the display, and a
        // null bean or a request error both fall back to weatherFailed.
        commonRequest.put("area", "");
        commonRequest.put("city", "");
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                WeatherBean bean = JSONObject.parseObject(response.getString("weather"), WeatherBean.class);
                if (bean == null) {
                    weatherFailed();
                } else {
                    try {
                        if (StringUtil.isNotNull(bean.url1)) {
                            String url1 = encodeUrl(bean.url1);
                            if (StringUtil.isNotNull(url1))
                                Picasso.with(softApplication).load(url1).placeholder(R.drawable.chat_bg_default).error(R.drawable.chat_bg_default).into(ivChatBg);
                        }
                        if (StringUtil.isNotNull(bean.url2)) {
                            // The weather icon is resized to a square 30 dp on each side,
                            // converted to pixels.
                            int dipWidth = DensityUtil.dip2px(softApplication, 30);
                            String url2 = encodeUrl(bean.url2);
                            if (StringUtil.isNotNull(url2)) Picasso.with(softApplication).load(url2).resize(dipWidth, dipWidth).into(ivWeather);
                        }
                        // Builds the header text. Example: area "Town", temNow 25 →
                        // "Town|25℃,Sunny,Breeze".
                        String text_up = String.format(Locale.CHINA, "%s|%s℃,%s,%s", bean.area, bean.temNow, bean.stateDetailed, bean.windState);
                        CommonUtil.setSpanExecu(text_up, tvUp, softApplication);
                        rlContainer.setVisibility(View.VISIBLE);
                        // Slides rlWeather to translationY 0 over 500 ms after a 300 ms delay,
                        // decelerating, so it moves in from whatever offset the layout gave it.
                        ObjectAnimator objAnim = ObjectAnimator.ofFloat(rlWeather, "translationY", 0f).setDuration(500);
                        objAnim.setStartDelay(300L);
                        DecelerateInterpolator cycleInterpolator = new DecelerateInterpolator();
                        objAnim.setInterpolator(cycleInterpolator);
                        objAnim.start();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                weatherFailed();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
        request.setDescription("获取设备天气信息");
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }

    /**
     * *************************  发送/回复指令 **************************
     */

    private static final int CHECK_SEND_STATUS = 0x2021;
    /**
     * CHECK_SEND_STATUS and TURN_TO_END are the message codes MHandler acts on.
     */
    private static final int TURN_TO_END = 0x2022;

    public synchronized void sendCmd(String actionID, String inst, String infraTypeID, String devTypeID) {
        // Defaults to a CONTROL command.
        sendCmd(actionID, inst, infraTypeID, MSG_TYPE_CONTROL, devTypeID);
    }

    public synchronized void sendCmd(String actionID, String inst, String infraTypeID, int type, String devTypeID) {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
            return;
        }
        // A command sent while another is pending is dropped without notice. Only the response or
        // error listener, an N5A0 push, or the timeout clears the flag.
        if (!cmdIsSending) {
            cmdIsSending = true;
            showItemProgressbar(true);
            JsonObjectRequest request = makeInstRequest(actionID, inst, type, infraTypeID, devTypeID);
            VolleyHelper.addRequest(getApplicationContext(), request, requestTag);
        }
    }

    public JsonObjectRequest makeInstRequest(String actionId, String inst, int type, String infraTypeID, String devTypeID) {
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest;
        // CONTROL → AEA0 with inst, and actionID "6" when none is given. PRE_DEFINE → AFA0 with
        // operMode. TRANS → AEA0 with inst "X_TRANS" and the text as param. Anything else → A7A0
        // chat text. infraTypeID and devTypeID are added to every request.
        if (type == MSG_TYPE_CONTROL) {
            commonRequest = CommonUtil.getCommonRequest(softApplication, "AEA0", devID);
            commonRequest.put("duration", "");
            if (actionId == null) {
                commonRequest.put("actionID", "6");
            } else {
                commonRequest.put("actionID", actionId);
            }
            commonRequest.put("inst", inst);
            commonRequest.put("exeTime", "");
        } else if (type == MSG_TYPE_PRE_DEFINE) { // 画面中的预设定消息
            commonRequest = CommonUtil.getCommonRequest(softApplication, "AFA0", devID);
            commonRequest.put("operMode", inst);
            commonRequest.put("startTime", "0");
        } else if (type == MSG_TYPE_TRANS) {
            commonRequest = CommonUtil.getCommonRequest(softApplication, "AEA0", devID);
            commonRequest.put("duration", "");
            commonRequest.put("actionID", actionId);
            commonRequest.put("exeTime", "");
            commonRequest.put("inst", "X_TRANS");
            commonRequest.put("param", inst);
        } else {
            commonRequest = CommonUtil.getCommonRequest(softApplication, "A7A0", devID);
            commonRequest.put("msg", inst);
            commonRequest.put("actionID", actionId);
        }
        commonRequest.put("infraTypeID", infraTypeID);
        commonRequest.put("devTypeID", devTypeID);
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String devStatus = response.getString("DevStatus");
                String rtn = response.getString("RTN");
                // Status A002 or RTN A7B4 is shown at once. Any other response is parked and waits
                // up to 12000 ms for an N5A0 push. Example: the reply arrives at t=0 and the push
                // at t=3 s → shown at 3 s and the timeout is cancelled; no push → the timeout
                // message is shown at 12 s.
                if ("A002".equals(devStatus) || "A7B4".equals(rtn)) {
                    showItemProgressbar(false);
                    parseResult(response.toJSONString());
                    cmdIsSending = false;
                } else {
                    showResult = response.toJSONString();
                    mInterfaceHandler.sendEmptyMessageDelayed(CHECK_SEND_STATUS, 12000L);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showItemProgressbar(false);
                showItemWarnIcon(false);
                // Marks the last item as failed and redraws only that row.
                msgRAdapter.notifyItemChanged(msgRAdapter.getItemCount() - 1);
                cmdIsSending = false;
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, body, listener, errorListener, Request.Priority.HIGH);
        // With backoff multiplier 1, Volley adds the current timeout to itself on retry, so the
        // second attempt waits 3000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(1500, 1, 1f); // 超时1500ms，重试一次
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        return jsonObjectRequest;
    }

    private void parseResult(String result) {
        try {
            JSONObject jb = JSONObject.parseObject(result);
            String devStatus = jb.getString("DevStatus");
            String devId = jb.getString("devID");
            String infraTypeID = jb.getString("infraTypeID");
            String devTypeID = jb.getString("devTypeID");
            // When the reported status differs from the adapter's, the status is rebroadcast as a
            // synthetic N0A0 push. This screen's receiver then updates the list and the database
            // through its normal path.
            if (StringUtil.isNotNull(devStatus) && StringUtil.isNotNull(devId) && msgRAdapter != null && !msgRAdapter.getDevStatus().equals(devStatus)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uptime", DateUtil.yyyyMMddHHmmss.format(System.currentTimeMillis()));
                jsonObject.put("devStatus", devStatus);
                jsonObject.put("CMD", "N0A0");
                jsonObject.put("devID", devId);
                Intent intent = new Intent("com.action.im.push.statues");
                intent.putExtra("body", jsonObject.toJSONString());
                sendBroadcast(intent, Constants.PERMISSION_IM_PUSH);
            }
            String rtn = jb.getString("RTN");
            // AEB0 reads msg.Content; A7B0 and A7B4 read "word"; any other RTN wraps msg.Content
            // in the _n_show_msg format. All of these are stored as device messages.
            if ("AEB0".equals(rtn)) {
                JSONObject object = jb.getJSONObject("msg");
                String content = object.getString("Content");
                showMsg(content, devTypeID);
            } else if ("A7B0".equals(rtn)) {
                String content = jb.getString("word");
                showMsg(content, devTypeID);
            } else if ("A7B4".equals(rtn)) {
                String content = jb.getString("word");
                showMsg(content, devTypeID);
            } else {
                JSONObject msg = jb.getJSONObject("msg");
                String content = msg.getString("Content");
                showMsg(String.format(getString(R.string._n_show_msg), content), devTypeID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler holding the activity through LvIBaseHandler; it acts only when canGoNext() allows
     * and reads the activity's fields directly.
     */
    static class MHandler extends LvIBaseHandler<ChatDeviceNewActivity> {

        public MHandler(ChatDeviceNewActivity chatDeviceNewActivity) {
            super(chatDeviceNewActivity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (canGoNext()) {
                ChatDeviceNewActivity activity = getActivity();
                switch (msg.what) {
                    case TURN_TO_END:
                        LogUtil.log(this.getClass(), "count : " + activity.msgRAdapter.getItemCount());
                        activity.msgRAdapter.notifyDataSetChanged();
                        // Redraws, then scrolls to the last item only when there is more than one.
                        if (activity.msgRAdapter.getItemCount() > 1) {
                            activity.recyclerView.scrollToPosition(activity.msgRAdapter.getItemCount() - 1);
                        }
                        break;
                    case CHECK_SEND_STATUS: // 12秒内未收到回复则视为超时
                        String devTypeID = "";
                        // The devTypeID of the parked response, if one exists, is reused for the
                        // timeout message's icon. The timeout message is written to the database,
                        // and sending is unblocked.
                        if (activity.showResult != null) {
                            JSONObject jsonObject = JSONObject.parseObject(activity.showResult);
                            devTypeID = jsonObject.getString("devTypeID");
                        }
                        activity.showResult = null;
                        activity.showItemProgressbar(false);
                        activity.showItemWarnIcon(false); // 显示警告标记
                        activity.showMsg(activity.getString(R.string._n_time_out), devTypeID);
                        activity.cmdIsSending = false;
                        break;
                }
            }
        }
    }
}
