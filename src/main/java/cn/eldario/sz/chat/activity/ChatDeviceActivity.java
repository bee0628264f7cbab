/*
 * Runs the chat-style screen for one controllable device. It shows the message history with that
 * device, lets the user send free text, recognized speech or control instructions, and shows a
 * control panel picked by the device's bigType or by a generic panel config from the server.
 * dealLogicBeforeInitView resolves the device, initView wires the views, and
 * dealLogicAfterInitView loads history, restores the panel from the stored last instruction and
 * starts the location, weather, firmware and panel-config requests. Instructions go out through
 * sendCmd one at a time under the cmdIsSending lock; a reply is settled at once, by a matching
 * infra push in refreshDeviceInfo, or by a 12-second timeout. Background work and network
 * callbacks reach the list and the switch through SubInterfaceHandler, while chat rows live in
 * mChatMsgEntityList, shared with the adapter and mirrored into the local database.
 */
package cn.eldario.sz.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.action.ActionHelper;
import cn.eldario.sz.aircmd.AirCmdBuilder;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.adapter.ChatMsgAdapter;
import cn.eldario.sz.chat.adapter.DeviceChatMsgAdapter;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.chat.bean.ControllerPanelBean;
import cn.eldario.sz.chat.bean.InfraConfig;
import cn.eldario.sz.chat.bean.LvBKV;
import cn.eldario.sz.chat.bean.WeatherBean;
import cn.eldario.sz.chat.control.CommonControllerPanel;
import cn.eldario.sz.chat.control.KGKJControllerPanel;
import cn.eldario.sz.chat.control.KGTVControllerPanel;
import cn.eldario.sz.chat.deviceface.DeviceFaceRelativeLayout;
import cn.eldario.sz.chat.parser.InfraConfigParser;
import cn.eldario.sz.chat.response.InfraConfigResponse;
import cn.eldario.sz.chat.view.FaceRelativeLayout;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.activity.SubDeviceStatuesActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.mainc_communicationlist.activity.SetDeviceActivity;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.network.request.ControlPanelRequest;
import cn.eldario.sz.newhome.activity.WebActivity;
import cn.eldario.sz.qalist.activity.AboutDeviceIconActivity;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.TopWindowService;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.thirdplatform.xfspeech.SpeechUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.CustomDialog;
import cn.eldario.sz.widget.SwipeBackLayout;
import cn.eldario.sz.widget.dialog.LvDcaDialog;
import cn.eldario.sz.xmppmanager.XmppConnection;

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
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * Acts as touch listener for the message list, speech listener for recognized voice text and
 * swipe-back listener for the edge-drag shadow. Views registered with setOnClickListener(this),
 * including the rows of every popup and dialog built here, are handled in onClickEvent.
 */
public class ChatDeviceActivity extends SubDeviceStatuesActivity implements
        View.OnTouchListener, SpeechUtil.SpeechListener, SwipeBackLayout.SwipeBackListener {
    @InjectView(R.id.listview)
    ListView mListView;

    /**
     * Swipe-back container dragged from the left edge; its position callback drives the shadow
     * alpha in onViewPositionChanged.
     */
    @InjectView(R.id.rootView)
    SwipeBackLayout rootView;
    @InjectView(R.id.ivShadow)
    ImageView ivShadow;
    /**
     * Current user's IM id, read once in dealLogicBeforeInitView; it keys the chat records and is
     * the owner id handed to the adapter.
     */
    private String openFireUid;

    @InjectView(R.id.btn_send)
    Button mBtnSend;

    @InjectView(R.id.et_sendmessage)
    EditText mEditTextContent2;

    /**
     * Switch icon for the non-KG panels; the KG panel uses chatdevice_onoff_iv1 and tv_switch_on1
     * instead, as chosen in showSwitch.
     */
    @InjectView(R.id.image_switch)
    ImageView chatdevice_onoff_iv;

    @InjectView(R.id.chatdevice_profiles_linear)
    LinearLayout chatdevice_profiles_linear;

    @InjectView(R.id.chatdevice_profiles_linear_kgkj)
    LinearLayout chatdevice_profiles_linear_kgkj;

    @InjectView(R.id.chatdevice_profiles_linear_kgtv)
    LinearLayout chatdevice_profiles_linear_kgtv;

    @InjectView(R.id.chatdevice_profiles_linear1)
    LinearLayout chatdevice_profiles_linear1;

    @InjectView(R.id.image_switch1)
    ImageView chatdevice_onoff_iv1;

    /**
     * Input bar with the face panel. Its sendText callback sends the text to the device, and
     * hideFaceView lets Back and list touches close the panel first.
     */
    @InjectView(R.id.FaceRelativeLayout)
    DeviceFaceRelativeLayout facerelativelayout;

    @InjectView(R.id.in_kgkj)
    KGKJControllerPanel rl_kgkj;

    @InjectView(R.id.in_kgtv)
    KGTVControllerPanel rl_kgtv;

    /**
     * Weather bar background, loaded from WeatherBean.url1.
     */
    @InjectView(R.id.iv_hat_bg)
    ImageView iv_hat_bg;

    /**
     * Holds the weather bar; it is made visible only after a weather reply and hidden again by
     * weatherFailed.
     */
    @InjectView(R.id.rl_container)
    RelativeLayout rl_container;

    @InjectView(R.id.rl_weather)
    RelativeLayout rl_weather;

    @InjectView(R.id.iv_weather)
    ImageView iv_weather;

    @InjectView(R.id.tv_up)
    TextView tv_up;

    /**
     * Generic panel shown instead of any bigType panel once the panel config reports panelType
     * GENE.
     */
    @InjectView(R.id.common_controller_panel)
    CommonControllerPanel mCommonControllerPanel;

    @InjectView(R.id.tv_device_name_kgkj)
    TextView tv_device_name_kgkj;

    @InjectView(R.id.tv_device_name1)
    TextView tv_device_name1;

    @InjectView(R.id.image_device_name1)
    ImageView image_device_name1;

    @InjectView(R.id.iv_common_more)
    ImageView iv_common_more;

    @InjectView(R.id.ll_common_more)
    View ll_common_more;

    @InjectView(R.id.tv_switch_on)
    TextView tv_switch_on;

    @InjectView(R.id.tv_switch_on1)
    TextView tv_switch_on1;

    /**
     * The device being controlled, from the intent or from the local friend table. Its friendId is
     * the device id used in every request, and a null value means the screen is finishing.
     */
    private FriendInfo friendInfo;
    /**
     * Background given to each PopupWindow in showPopWindow.
     */
    private Drawable blankDrawable;
    private JsonObjectRequest cmdResultRequest;
    private View pop_cha_model;

    private ImageView image_windoption;

    private ImageView image_windspeed;

    private ImageView image_moshi;

    private LayoutInflater inflater;

    private TextView tvWindoption;

    private TextView tvWindspeed;

    private TextView tvMoshi;

    private TextView tvTemp;

    /**
     * Latest popup built by showPopWindow; the option cases in onClickEvent dismiss whichever
     * popup is current.
     */
    private PopupWindow popupWindow;

    /**
     * Device id, equal to friendInfo.friendId; it keys chat records and family device rows.
     */
    private String fid;
    /**
     * IM address rebuilt from the device id. Pushes count as being for this device when their
     * devID is a substring of it.
     */
    private String friendJid;
    /**
     * Device model name shown on the panels; replaced when a RECEIVER_TYPE_CHANGE push arrives.
     */
    private String devType;

    /**
     * what codes for SubInterfaceHandler. DEV_ON and DEV_OFF are also passed to sendCmd as the
     * code to post on success, and SETTING is the request code for the settings screen. Codes used
     * as case labels in the same switch must differ from each other.
     */
    protected static final int UPDATE_LIST = 8195;
    protected static final int GET_AT_DEVICES = 8192;
    private static final int SETTING = 8193;
    private static final int DEV_OFF = 8201;
    protected static final int DEV_ON = 8208;
    private static final int LV_UPDATE = 8213;
    private static final int LV_SHOW_TEXT = 8214;
    private static final int LV_SHOW_PIC = 8215;
    private static final int LV_SHOW_VOICE = 8216;
    private static final int LV_SHOW_OTHER = 8217;
    private static final int ITEM_PROGRESS_SHOW = 8210;
    private static final int ITEM_WARN_SHOW = 8211;
    private static final int CHANGE_SHOW = 8224;
    private static final int CHECK_SEND_STATUS = 8225;
    /**
     * Firmware upgrade prompt. Both of its buttons route to onClickEvent, which dismisses the
     * dialog and clears this field.
     */
    private CustomDialog customDialog;
    /**
     * Infrared limits and fixed per-mode temperatures from the panel config. While null, the
     * temperature buttons step between 16 and 32 and no mode fixes a temperature.
     */
    private InfraConfig mInfraConfig;

    /**
     * Rows of the chat list. The adapter receives this same list object, so every change must run
     * on the main thread and be followed by notifyDataSetChanged.
     */
    private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();
    /**
     * Entry being resent, set only for the length of sendTextMessage's store step; while null, the
     * send-state helpers act on the last list row.
     */
    private ChatMsgEntity sendingEntity;
    private DeviceChatMsgAdapter mAdapter;

    /**
     * Wheel-selection messages carry a label; the handler stores it and converts it back to a code
     * with AirCmdBuilder.getCmdCode.
     */
    protected static final int WHEEL_SELECTED_MODE = 8196;
    private static final int WHEEL_SELECTED_TEMP = 8197;
    private static final int WHEEL_SELECTED_WIND = 8198;
    private static final int WHEEL_SELECTED_WIND_OREN = 8199;

    /**
     * "1" for single-switch devices and "2" for infrared ones. It decides the instruction format
     * for the switch buttons, for plain sends and for restoring the panel.
     */
    private String devicetype_jump = "";
    /**
     * The panel's own on/off state: "A004" on, "A003" off. Only showSwitch, initBottomShow and
     * initDefaultBottomShow change it, never the send itself, and the switch buttons read it to
     * pick the next command.
     */
    private String devstatus_my = "A003";

    /**
     * Default instruction labels and codes built by initDefaultInstType; for devicetype_jump "1"
     * only cmd_codes[0] is read, by sendTextMessage.
     */
    private String[] cmd_strs;
    private String[] cmd_codes;

    private String username;
    /**
     * Current instruction parts. Placed behind a switch digit they form the six-character infrared
     * instruction: with the defaults, "1" + "0" + "08" + "0" + "0" gives "100800", the same string
     * the KG switch sends to turn on.
     */
    private String mode_inst = "0", temp_inst = "08", windspeed_inst = "0", winddirection_inst = "0";

    /**
     * Display labels for the parts above, joined with "_" into the line echoed in the chat; the
     * initial texts belong to the default codes.
     */
    private String mode_str = "\u81ea\u52a8", temp_str = "24", windspeed_str = "\u81ea\u52a8\u98ce\u901f",
            winddirection_str = "\u81ea\u52a8\u98ce\u5411";

    /**
     * Last instruction sent by sendCmd or confirmed by an infra push; saveLastCmd writes it to the
     * family device row on destroy.
     */
    private String last_cmd;

    /**
     * Temperature counter stepped by the + and - buttons within the configured or default limits;
     * the default 24 goes with the default temp_inst "08".
     */
    private int temp = 24;
    /**
     * Devices picked through a GET_AT_DEVICES message, taken from my_devices.
     */
    private List<FamilyInfoDevice> deviceList;

    /**
     * Reply dialog, built at most once: while this field is non-null, later RECEIVER_TYPE_REPLY
     * pushes are not shown.
     */
    private LvDcaDialog lvDcaDialog;

    @InjectView(R.id.in_kghw)
    RelativeLayout rl_kghw;

    @InjectView(R.id.in_kg)
    RelativeLayout rl_kg;

    /**
     * The user's family devices, loaded once; GET_AT_DEVICES flags index into this list shifted by
     * one.
     */
    private List<FamilyInfoDevice> my_devices;

    /**
     * Tag put on every Volley request started here, so onDestroy can cancel them all together.
     */
    private String requestTag = ChatDeviceActivity.class.getSimpleName();

    /**
     * Returns the instance held by the weak reference, or null once it was collected, so other
     * code can reach the screen without keeping it in memory.
     */
    public static ChatDeviceActivity getchatdeviceactivity() {
        if (chatDeviceActivity != null && chatDeviceActivity.get() != null)
            return (ChatDeviceActivity) chatDeviceActivity.get();
        else
            return null;
    }

    /**
     * Set in setContentLayout; weak, so this static field alone does not keep the activity alive.
     */
    private static WeakReference<Activity> chatDeviceActivity;

    // set once the device has been bound by another user
    private boolean isBoundedByOther = false;

    /**
     * Keeps a single instance of this screen: the first ChatDeviceActivity found in the app-wide
     * list of live activities is finished and taken out of the list before this one is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        List<Activity> unDestroyActivityList = SoftApplication.unDestroyActivityList;
        if (unDestroyActivityList != null) {
            Activity finishedActivity = null;
            // Only the first match is handled; the loop breaks right after finishing it.
            for (Activity activity : unDestroyActivityList) {
                Class<? extends Activity> activityClass = activity.getClass();
                String name = activityClass.getName();
                if (name.equals(ChatDeviceActivity.class.getName())) {
                    finishedActivity = activity;
                    activity.finish();
                    break;
                }
            }
            // Removal happens after the loop, since removing inside the for-each would make its
            // iterator throw ConcurrentModificationException.
            if (finishedActivity != null && unDestroyActivityList.contains(finishedActivity)) {
                unDestroyActivityList.remove(finishedActivity);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log(ChatDeviceActivity.class, " --- onNewIntent --- ");
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_chat_device);
        chatDeviceActivity = new WeakReference<Activity>(ChatDeviceActivity.this);

        ButterKnife.inject(this);
    }

    /**
     * Shared speech helper; recycled and set to null in onDestroy.
     */
    private SpeechUtil mSpeechUtil;

    @Override
    public void dealLogicBeforeInitView() {
        mSpeechUtil = SpeechUtil.getInstance();
        mSpeechUtil.initSpeech(this);

        blankDrawable = getResources().getDrawable(R.drawable.blank_drawable);

        devicetype_jump = softApplication.getDevicetype_jump();
        openFireUid = softApplication.getOpenFireUid();
        // The FriendInfo extra is used when present; without it the device id is derived from the
        // FRIENDID jid and looked up in the local friend table.
        friendInfo = getIntent().getParcelableExtra("FriendInfo");

        if (friendInfo != null) {
            fid = friendInfo.friendId;
        } else {
            friendJid = getIntent().getStringExtra("FRIENDID");
            fid = CommonUtil.getAccountIdAT(friendJid);
            friendInfo = appDataBaseHelper.getFriendInfoById(db, openFireUid, fid);
            // Unknown device: the screen finishes and returns early with friendInfo still null,
            // which dealLogicAfterInitView checks for.
            if (friendInfo == null) {
                finish();
                return;
            }
        }

        String imAddress = SharedPrefHelper.getInstance().getIMAddress();
        // In both paths the IM address is rebuilt from the device id and the stored IM host,
        // replacing any FRIENDID value.
        friendJid = "ckrlvau_" + friendInfo.friendId + "@" + imAddress;

        devType = friendInfo.getDevType();
        // The home list stores the device's kind before opening it ("2" for KGHW, "1" for others);
        // started by the host it has none, so it follows from this device's bigType the same way.
        if (StringUtil.isNullOrEmpty(devicetype_jump)) {
            devicetype_jump = "KGHW".equals(friendInfo.bigType) ? "2" : "1";
        }

        // username stays null without a nickname; it titles the long-click dialogs and is passed
        // to the settings screen.
        if (StringUtil.isNotNull(friendInfo.getNickname())) {
            username = friendInfo.getNickname();
        }
        my_devices = new ArrayList<FamilyInfoDevice>();
        // Loaded here so GET_AT_DEVICES can index into it later; the ArrayList made on the line
        // before is replaced.
        my_devices = appDataBaseHelper.getFamilyInfoDevices(db, SharedPrefHelper.getInstance().getUserId());
        // Builds cmd_strs and cmd_codes for the devicetype_jump settled above.
        initDefaultInstType();
    }

    @Override
    public void initView() {
        rootView.setOnSwipeBackListener(this);
        rootView.setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        if (friendInfo != null) {
            setTitle(StringUtil.isNullOrEmpty(friendInfo.nickname) ? friendInfo.name : friendInfo.nickname);
        }
        mBtnSend.setOnClickListener(this);
        iv_common_more.setVisibility(View.VISIBLE);
        ll_common_more.setOnClickListener(this);
        int width = DensityUtil.getWidth(softApplication);
        int height = DensityUtil.getHeight(softApplication);
        // The infrared, TV and KJ panels take 9/40 of the screen height and the KG panel a fifth,
        // all at full width: on a 1080 by 1920 screen that is 432 px and 384 px high.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height * 9 / 40);
        rl_kghw.setLayoutParams(params);
        rl_kgtv.setLayoutParams(params);
        rl_kgkj.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height * 1 / 5);

        rl_kg.setLayoutParams(params1);

        findViewById(R.id.chatdevice_onoff_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_mode_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_temp_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windspeed_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windoption_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear).setOnClickListener(this);
        chatdevice_profiles_linear.setOnClickListener(this);
        chatdevice_profiles_linear_kgkj.setOnClickListener(this);
        chatdevice_profiles_linear_kgtv.setOnClickListener(this);
        findViewById(R.id.ll_middle).setOnClickListener(this);
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        findViewById(R.id.ll_middle_kgkj).setOnClickListener(this);
        findViewById(R.id.ll_middle_kgtv).setOnClickListener(this);

        findViewById(R.id.chatdevice_onoff_linear1).setOnClickListener(this);
        findViewById(R.id.ll_middle1).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear1).setOnClickListener(this);
        chatdevice_profiles_linear1.setOnClickListener(this);

        // Text from the input bar is echoed into the list and sent to the device as free text with
        // an empty actionID, the same path recognized speech takes.
        facerelativelayout.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {
            @Override
            public void sendText(String showText, String content) {
                MobclickAgent.onEvent(softApplication, "059");
                addStrToScreen(showText);
                String devID = friendInfo.friendId;
                String actionID = "";
                sendMessage(showText, devID, actionID);
            }

            @Override
            public void HandleClickListener(boolean fromFaceView) {
                CommonUtil.hideSoftKey(ChatDeviceActivity.this);
            }
        });

        // Popup layouts are inflated with the application context; the panel views below are
        // looked up by id rather than injected.
        inflater = LayoutInflater.from(getApplicationContext());
        image_moshi = (ImageView) findViewById(R.id.image_moshi);
        tvMoshi = (TextView) findViewById(R.id.tv_moshi);
        tvTemp = (TextView) findViewById(R.id.tv_temp);
        tvTemp.setText(String.format("%s\u2103", temp));
        image_windspeed = (ImageView) findViewById(R.id.image_windspeed);
        tvWindspeed = (TextView) findViewById(R.id.tv_windspeed);
        image_windoption = (ImageView) findViewById(R.id.image_windoption);
        tvWindoption = (TextView) findViewById(R.id.tv_windoption);
        findViewById(R.id.btn_voice).setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {
        if (friendInfo == null) {
            return; // unknown device: the screen is already finishing
        }
        // The handler is created first, because sendCmd, history loading and every send-state
        // update post to it.
        mInterfaceHandler = new SubInterfaceHandler(this);

        mSpeechUtil.registerListener(this);

        // Shows the bigType panel now; getControllerInfo may switch to the generic panel once its
        // reply arrives.
        initDefaultBottomShow();

        // The KJ and TV panels report through the same callback type: the label is echoed and the
        // instruction is sent under actionID "6".
        rl_kgkj.registCallback(new KGTVControllerPanel.InstCallback() {

            @Override
            public void callback(String actionId, String inst, String show) {
                addStrToScreen(show);
                sendCmd("6", inst);
            }

            @Override
            public void handleTurn(String bigType, int model) {
            }
        });
        rl_kgtv.registCallback(new KGTVControllerPanel.InstCallback() {

            @Override
            public void callback(String actionId, String inst, String show) {
                addStrToScreen(show);
                sendCmd("6", inst);
            }

            @Override
            public void handleTurn(String bigType, int model) {
            }
        });

        // The adapter gets the same list object as mChatMsgEntityList, plus the device's type,
        // bigType and status for drawing rows.
        mAdapter = new DeviceChatMsgAdapter(this, openFireUid);
        mAdapter.setDevtype(friendInfo.devType);
        mAdapter.setDevBigType(friendInfo.bigType);
        mAdapter.setChatMsgEntityList(mChatMsgEntityList);

        mAdapter.setDevStatus(friendInfo.devStatusID);

        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mListView.setOnTouchListener(this);

        // Head icon taps open the contact screen for incoming rows (isCom) and the device settings
        // otherwise; nothing happens without a phone value.
        mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {
            @Override
            public void onHeadIconClick(String phone, boolean isCom, int position) {
                if (StringUtil.isNotNull(phone)) {
                    if (isCom) {
                        turnToContactDetail(phone);
                    } else {
                        turnToSetDeviceActivity();
                    }
                }
            }
        });
        // Taps on an incoming row open the row's URL in WebActivity.
        mAdapter.setOnLeftMessageClickListener(new DeviceChatMsgAdapter.OnLeftMessageClickListener() {
            @Override
            public void onOnLeftMessageClicked(String msgUrl) {
                Intent intent = new Intent(ChatDeviceActivity.this, WebActivity.class);
                intent.putExtra("web_url", msgUrl);
                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // load older messages once the list rests at the top
                    case SCROLL_STATE_IDLE:
                        // Paging stops for good once a load returns no rows and sets isMsgEnd.
                        if (mListView.getFirstVisiblePosition() == 0 && !isMsgEnd) {
                            getChatMsgEntityHistoryList();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Completed rows with a database id get a menu, and text rows (type "0") may also be
        // copied; rows not completed offer a resend. A completed row whose msgId is still 0 gets
        // no menu.
        mAdapter.setOnContentLongClickListener(new ChatMsgAdapter.OnContentLongClickListener() {
            @Override
            public void onContentLongClick(final ChatMsgEntity chatMsgEntity, int position, final List<ChatMsgEntity> chatMsgEntityList) {
                boolean completed = chatMsgEntity.isSendCompleted();
                if (completed) {
                    if (chatMsgEntity.getMsgId() != 0) {
                        if ("0".equals(chatMsgEntity.getMsgType())) {
                            showTextItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
                        } else {
                            showItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
                        }
                    }
                } else {
                    showRepeatSendDialog(username, chatMsgEntity, chatMsgEntityList);
                }
            }
        });
        // Only middle rows of type "1" react, opening the device icon help screen.
        mAdapter.setOnMiddleMessageClickListener(new DeviceChatMsgAdapter.OnMiddleMessageClickListener() {
            @Override
            public void onMiddleMessageClicked(String type) {
                if ("1".equals(type)) {
                    startActivity(new Intent(ChatDeviceActivity.this, AboutDeviceIconActivity.class));
                }
            }
        });

        // The location fix ends in locationFinish, which posts the position to the server.
        startLocation();
        // Restores the panel from the stored last instruction before the history arrives.
        initBottomShow();
        getChatMsgEntityHistoryList();
        handleTimingBack();

        // The weather bar starts 60dp above its place; getWeather slides it down to translationY 0
        // on success.
        int dip2px = DensityUtil.dip2px(getApplicationContext(), 60);
        rl_weather.setTranslationY(-dip2px);
        getWeather();
        // checkRom may show the firmware prompt, and getControllerInfo may load the infrared
        // config and the generic panel.
        checkRom();
        getControllerInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.log(ChatDeviceActivity.class, String.format("ChatDeviceActivity onWindowFocusChanged - %s", hasFocus));
    }

    /**
     * Subscribes to timed messages from the chat service, then gives the meter buttons the _bg_up
     * colour when the device status is A002.
     */
    private void handleTimingBack() {
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        if (chatBinder != null) {
            ChatService.OnTimingBackListener mOnTimingBackListener = new ChatService.OnTimingBackListener() {
                @Override
                public void onTimingBacked(org.jivesoftware.smack.packet.Message message) {
                    String msgStr = message.getBody();
                    showMsg(msgStr, message.getMsgUrl());
                }

                @Override
                public boolean accept(String from) {
                    // Accepts messages whose sender contains this device id; their body and URL
                    // are shown and stored as an incoming row.
                    return from.contains(fid);
                }
            };
            // Without a bound service no timed messages are shown here; onDestroy removes the
            // listener with removeOnTimeBackListener.
            chatBinder.setOnTimeBackListener(mOnTimingBackListener);
        }
        // A002 is the status for which turnToMeter refuses to open the power history, and the same
        // colour marks it there.
        if ("A002".equals(mAdapter.getDevStatus())) {
            chatdevice_profiles_linear1.setBackgroundColor(getResources().getColor(R.color._bg_up));
            chatdevice_profiles_linear.setBackgroundColor(getResources().getColor(R.color._bg_up));
            chatdevice_profiles_linear_kgkj.setBackgroundColor(getResources().getColor(R.color._bg_up));
            chatdevice_profiles_linear_kgtv.setBackgroundColor(getResources().getColor(R.color._bg_up));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleXmppConnect();
        clearUnReadMsg();
        // When the app-wide flag for deleted chat records is set, the list is emptied and reloaded
        // from offset 0 and the flag is reset; the flag stays set while the adapter is not built.
        if (softApplication.getDeleteSomeOneAllChatRecord()) {
            if (mAdapter != null) {
                mChatMsgEntityList.clear();
                mAdapter.setChatMsgEntityList(mChatMsgEntityList);
                mAdapter.notifyDataSetChanged();
                getChatMsgEntityHistoryList();
                softApplication.setDeleteSomeOneAllChatRecord(false);
            }
        }
    }

    @Override
    public void refreshDeviceInfo(int type, String... argus) {
        switch (type) {
            case RECEIVER_TYPE_ALL:
                // Re-reads this device's status from the family device table and, if it differs
                // from the adapter's, applies it and stores it on the friend entry.
                if (softApplication.getUserInfo() != null) {
                    String user_id = softApplication.getUserInfo().user_id;
                    FamilyInfoDevice oneFamilyInfoDevices = appDataBaseHelper.getOneFamilyInfoDevices(db, user_id, fid);
                    if (oneFamilyInfoDevices != null) {
                        String devStatus = oneFamilyInfoDevices.DevStatus;
                        if (mAdapter != null && !mAdapter.getDevStatus().equals(devStatus)) {
                            mAdapter.setDevStatus(devStatus);
                            mAdapter.notifyDataSetChanged();
                            appDataBaseHelper.saveFriendInfo_devStatus(db, devStatus, friendInfo.friendId, softApplication.getOpenFireUid());
                            mAdapter.setDevStatus(devStatus);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case RECEIVER_TYPE_STATUES:
                String uptime = argus[0];
                String devID = argus[1];
                String devstatus = argus[2];
                String slevel = argus[3];
                if (friendJid.contains(devID)) {
                    if (!StringUtil.isNullOrEmpty(uptime)) {
                        // uptime and the current time are both yyyyMMddHHmmss digits read as
                        // numbers, and the push is applied only when its value is at least now
                        // minus Constants.DIFF_TIME; older status pushes are dropped.
                        long sendTime = Long.parseLong(uptime);
                        String dateStr = DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis()));
                        if (sendTime >= (Long.parseLong(dateStr) - Constants.DIFF_TIME)) {
                            if ("A005".equals(devstatus)) {
                                // derive on/off from the reported power level
                                if (Float.parseFloat(slevel) > 0) {
                                    devstatus = "A004";
                                } else {
                                    devstatus = "A003";
                                }
                            }
                            // A changed status is applied to the adapter and stored, and
                            // CHANGE_SHOW posts the same status again through the handler.
                            if (mAdapter != null && !mAdapter.getDevStatus().equals(devstatus)) {
                                mAdapter.setDevStatus(devstatus);
                                mAdapter.notifyDataSetChanged();
                                appDataBaseHelper.saveFriendInfo_devStatus(db, devstatus, friendInfo.friendId, softApplication.getOpenFireUid());
                                mInterfaceHandler.obtainMessage(CHANGE_SHOW, devstatus).sendToTarget();
                            }
                        }
                    }
                }
                break;
            case RECEIVER_TYPE_CHANGE:
                // argus for a type change: [0] the model, [2] the bigType, [3] the devID and [4]
                // the raw config body.
                String devType = argus[0];
                String bigType = argus[2];
                devID = argus[3];
                String body = argus[4];
                LogUtil.log("\u7ea2\u5916\u53d8\u66f4 chatDeviceActivity : " + friendJid + " - " + devID);
                if (friendJid.contains(devID)) {
                    // panelType is reset so the generic panel goes away unless the new body
                    // reports GENE again; KGHW and KGKJ bodies are not parsed as infrared config.
                    panelType = null;
                    if (!"KGHW".equals(bigType) && !"KGKJ".equals(bigType)) {
                        InfraConfigParser infraConfigParser = new InfraConfigParser();
                        InfraConfigResponse mConfigResponse = infraConfigParser.parse(body);
                        parsePanelInfo(mConfigResponse);
                    }
                    // The device now counts as infrared: devicetype_jump becomes "2" here and
                    // app-wide, the instruction tables and panel are rebuilt, and the adapter gets
                    // the new type.
                    this.devType = devType;
                    devicetype_jump = "2";
                    friendInfo.bigType = bigType;
                    friendInfo.name = devType;
                    softApplication.setDevicetype_jump("2");
                    initDefaultInstType();
                    initDefaultBottomShow();
                    mAdapter.setDevtype(devType);
                    mAdapter.setDevBigType(friendInfo.bigType);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case RECEIVER_TYPE_OWNER:
                String userName = argus[0];
                String newUserName = argus[1];
                devID = argus[2];
                // The notice is shown only when all three hold: the push is for this device, the
                // previous owner is this user, and the new owner is someone else. Then the panels
                // and input are hidden, and isBoundedByOther makes Back return devId to the caller.
                if (!(friendJid.contains(devID) && userName.equals(softApplication.getUserInfo().user_name)
                        && !newUserName.equals(softApplication.getUserInfo().user_name))) {
                    break;
                }
                showMsg(String.format("\u60a8\u7684\u63d2\u63a7\u88ab\u3010%s\u3011\u7ed1\u8d70\u4e86\uff0c\u60a8\u65e0\u6cd5\u64cd\u4f5c\u8be5\u63d2\u63a7\u4e86\u3002", newUserName), false);
                isBoundedByOther = true;
                rl_kghw.setVisibility(View.GONE);
                rl_kg.setVisibility(View.GONE);
                facerelativelayout.setVisibility(View.GONE);
                break;
            case RECEIVER_TYPE_INFRA:
                // An infra push confirms the pending command: the held reply is parsed now, the
                // progress mark cleared, the send lock released and the 12-second timeout
                // cancelled.
                String infraInst = argus[0];
                devID = argus[1];
                if (friendJid.contains(devID)) {
                    if (showResult != null) {
                        mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, false).sendToTarget();
                        parseResult(showResult);
                        showResult = null;
                        cmdIsSending = false;
                        mInterfaceHandler.removeMessages(CHECK_SEND_STATUS);
                    }
                    LogUtil.log(ChatDeviceActivity.class, "lastInst=" + friendInfo.lastInst);
                    // last_cmd takes the pushed instruction for saveLastCmd; initBottomShow then
                    // redraws from the instruction stored in the database, not from last_cmd.
                    last_cmd = infraInst;
                    initBottomShow();
                }
                break;
            case RECEIVER_TYPE_REPLY:
                // A reply push carries JSON with valueList, type, id, name, title and devID, and
                // only pushes for this device build the dialog.
                JSONObject jb = JSONObject.parseObject(argus[0]);
                LogUtil.log(getClass(), jb.toJSONString());
                List<LvBKV> valueList = JSONArray.parseArray(jb.getString("valueList"), LvBKV.class);
                String dType = jb.getString("type");
                String id = jb.getString("id");
                String name = jb.getString("name");
                String title = jb.getString("title");
                String devId = jb.getString("devID");
                if (friendInfo.friendId.equals(devId)) {
                    if (lvDcaDialog == null) {
                        lvDcaDialog = new LvDcaDialog(this, valueList, dType, id, friendInfo.friendId,
                                name, title);
                        lvDcaDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Shows the control panel that matches the device type.
     */
    private void initDefaultBottomShow() {
        // The icon is always picked for status A003, whatever the live status is.
        tv_device_name1.setText(devType);
        tv_device_name_kgkj.setText(devType);
        int deviceIcon = DeviceTypeUtil.getDeviceIcon(softApplication, "A003", devType, friendInfo.bigType);
        image_device_name1.setBackgroundResource(deviceIcon);

        // All five panels are hidden, then at most one is shown: GENE wins over any bigType, and
        // an unknown bigType leaves none, only a log line.
        rl_kg.setVisibility(View.GONE);
        rl_kghw.setVisibility(View.GONE);
        rl_kgkj.setVisibility(View.GONE);
        rl_kgtv.setVisibility(View.GONE);
        mCommonControllerPanel.setVisibility(View.GONE);
        if (panelType != null && "GENE".equals(panelType)) {
            mCommonControllerPanel.setVisibility(View.VISIBLE);
        } else if ("KG".equals(friendInfo.bigType)) {
            rl_kg.setVisibility(View.VISIBLE);
        } else if ("KGHW".equals(friendInfo.bigType)) {
            rl_kghw.setVisibility(View.VISIBLE);
            // Showing the infrared panel resets the switch state to off.
            devstatus_my = "A003";
        } else if ("KGKJ".equals(friendInfo.bigType)) {
            rl_kgkj.setVisibility(View.VISIBLE);
        } else if ("KGTV".equals(friendInfo.bigType)) {
            rl_kgtv.setVisibility(View.VISIBLE);
        } else {
            LogUtil.log(ChatDeviceActivity.class, "\u65e0\u6cd5\u8bc6\u522b\u7684\u8bbe\u5907\u7c7b\u578b");
        }
    }

    private void turnToContactDetail(String phone) {
        Intent intent = new Intent(this, FriendDetailActivity.class);
        intent.putExtra("friendId", phone);
        startActivity(intent);
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_common_back:
                // Back from the title bar returns devId to the caller only after the device was
                // bound by someone else, as onKeyDown does.
                if (isBoundedByOther) {
                    Intent intent = getIntent();
                    intent.putExtra("devId", fid);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.btn_send:
                MobclickAgent.onEvent(softApplication, "001");
                CommonUtil.hideSoftKey(this);
                ActionHelper.buttonAction("device_send");
                String chat_words2 = mEditTextContent2.getText().toString().trim();
                // "**log" toggles the floating log service and sends nothing; "**slog" toggles the
                // background log flag, and the text is then sent like any other.
                if ("**log".equals(chat_words2)) {
                    bindLogService();
                    break;
                } else if ("**slog".equals(chat_words2)) {
                    startSLog();
                }
                // Typed text is sent as free text (wordtype "2"), unless it starts with "&", which
                // sendTextMessage treats as a raw command.
                if (!"".equals(chat_words2) && chat_words2 != null) {
                    sendTextMessage(Message.Type.chat, null, "2", "");
                } else {
                    Toast.makeText(softApplication, "\u4e0d\u80fd\u53d1\u9001\u7a7a\u5185\u5bb9", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_voice:
                MobclickAgent.onEvent(softApplication, "060");
                mSpeechUtil.startSpeech();
                break;
            // Buttons of the firmware prompt: tv_yes also starts the upgrade request, and both
            // dismiss the dialog.
            case R.id.tv_yes:
                if (customDialog != null) {
                    customDialog.dismiss();
                    customDialog = null;
                }
                updateRom();
                break;
            case R.id.tv_false:
                if (customDialog != null) {
                    customDialog.dismiss();
                    customDialog = null;
                }
                break;
            case R.id.ll_common_more:
                // Opens device settings with the id, name, page "2", model and bigType.
                Intent intent_set = new Intent();
                intent_set.putExtra("fid", fid);
                intent_set.putExtra("fname", username);
                intent_set.putExtra("jumppage", "2");
                intent_set.putExtra("devtype", devType);
                intent_set.putExtra("bigtype", friendInfo.bigType);
                intent_set.setClass(this, SingleChatDeviceSettingActivity.class);
                startActivity(intent_set);
                break;
            case R.id.ll_middle1:
            case R.id.ll_middle:
            case R.id.ll_middle_kgkj:
            case R.id.ll_middle_kgtv:
                turnToSetDeviceActivity();
                break;
            // KG switch. The next command follows devstatus_my: single-switch devices get actionID
            // "0" when on or "2" when off, without inst; infrared ones get actionID "6" with inst
            // "0" or "100800". DEV_OFF and DEV_ON let parseResult redraw the switch on success. A
            // press while a command is pending adds no row and sends nothing.
            case R.id.chatdevice_onoff_linear1:
                MobclickAgent.onEvent(softApplication, "003");
                ActionHelper.buttonAction("device_KG_AIR");
                if ("1".equals(devicetype_jump)) {
                    if ("A004".equals(devstatus_my)) {
                        String inst = "0";
                        String ints_str = "\u5173";
                        addStrToScreen(ints_str);
                        sendCmd(inst, "", DEV_OFF);
                    } else {
                        String inst = "2";
                        String ints_str = "\u5f00";
                        addStrToScreen(ints_str);
                        sendCmd(inst, "", DEV_ON);
                    }
                } else if ("2".equals(devicetype_jump)) {
                    if ("A004".equals(devstatus_my)) {
                        String inst = "0";
                        String ints_str = "\u5173";
                        addStrToScreen(ints_str);
                        sendCmd("6", inst, DEV_OFF);
                    } else {
                        String inst = "100800";
                        String ints_str = "\u5f00_\u81ea\u52a8_24\u5ea6_\u81ea\u52a8_\u81ea\u52a8";
                        addStrToScreen(ints_str);
                        sendCmd("6", inst, DEV_ON);
                    }
                }
                break;
            // Opens the timing screen for this device.
            case R.id.chatdevice_timing_linear1:
                MobclickAgent.onEvent(softApplication, "007");
                ActionHelper.buttonAction("device_timing");
                Intent intent = ModelActivity.createIntent(this, devType, friendInfo.friendId, friendInfo.bigType, "");
                startActivity(intent);
                break;
            // All four meter buttons go to turnToMeter, which refuses for status A002.
            case R.id.chatdevice_profiles_linear1:
            case R.id.chatdevice_profiles_linear:
            case R.id.chatdevice_profiles_linear_kgkj:
            case R.id.chatdevice_profiles_linear_kgtv:
                turnToMeter();
                break;

            // Infrared switch: off sends "0" followed by the current parts, on sends "1" followed
            // by them, so turning on restores the current mode, temperature and wind. With the
            // defaults off is "000800" and on "100800".
            case R.id.chatdevice_onoff_linear:
                MobclickAgent.onEvent(softApplication, "002");
                ActionHelper.buttonAction("device_KG");

                if ("A004".equals(devstatus_my)) {
                    String inst = "0" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                    String ints_str = "\u5173";
                    addStrToScreen(ints_str);
                    sendCmd("6", inst, DEV_OFF);
                } else {
                    String ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
                    addStrToScreen(ints_str);
                    String inst = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                    sendCmd("6", inst, DEV_ON);
                }
                break;
            // Mode popup whose rows call back into this method. showAsDropDown with a negative y
            // offset draws it above its anchor: 256dp up and 3dp to the right.
            case R.id.chatdevice_mode_linear:
                MobclickAgent.onEvent(softApplication, "008");
                ActionHelper.buttonAction("device_model");
                pop_cha_model = inflater.inflate(R.layout.pop_chat_modle, null);
                pop_cha_model.findViewById(R.id.ll_chat_modle_01).setOnClickListener(this);
                pop_cha_model.findViewById(R.id.ll_chat_modle_02).setOnClickListener(this);
                pop_cha_model.findViewById(R.id.ll_chat_modle_03).setOnClickListener(this);
                pop_cha_model.findViewById(R.id.ll_chat_modle_04).setOnClickListener(this);
                pop_cha_model.findViewById(R.id.ll_chat_modle_05).setOnClickListener(this);

                showPopWindow(pop_cha_model);
                View parentView_modle = findViewById(R.id.chatdevice_mode_linear);
                int modle_y = DensityUtil.dip2px(getApplicationContext(), 256);
                int modle_x = DensityUtil.dip2px(getApplicationContext(), 3);
                popupWindow.showAsDropDown(parentView_modle, modle_x, -modle_y);
                break;
            case R.id.chatdevice_temp_linear:
                MobclickAgent.onEvent(softApplication, "004");
                ActionHelper.buttonAction("device_temp");
                // No temperature popup while the stored mode has a configured fixed temperature;
                // see canTempTouch.
                boolean canTempTouch = canTempTouch();
                if (canTempTouch) {
                    View pop_cha_temp = inflater.inflate(R.layout.pop_chat_temp, null);
                    pop_cha_temp.findViewById(R.id.ll_temp_add).setOnClickListener(this);
                    pop_cha_temp.findViewById(R.id.ll_temp_cut).setOnClickListener(this);
                    showPopWindow(pop_cha_temp);
                    View parentView_temp = findViewById(R.id.chatdevice_temp_linear);
                    // The temperature popup opens 136dp above its anchor.
                    int temp_y = DensityUtil.dip2px(getApplicationContext(), 136);
                    int temp_x = DensityUtil.dip2px(getApplicationContext(), 3);
                    popupWindow.showAsDropDown(parentView_temp, temp_x, -temp_y);
                }
                break;
            case R.id.chatdevice_timing_linear:
                MobclickAgent.onEvent(softApplication, "014");
                ActionHelper.buttonAction("device_timing_air");
                intent = ModelActivity.createIntent(this, devType, friendInfo.friendId, friendInfo.bigType, "");
                startActivity(intent);
                break;
            case R.id.chatdevice_windspeed_linear:
                MobclickAgent.onEvent(softApplication, "005");
                ActionHelper.buttonAction("device_windspeed");
                // The wind speed and direction popups open 216dp above their anchors.
                View pop_cha_windspeed = inflater.inflate(R.layout.pop_chat_windspeed, null);
                pop_cha_windspeed.findViewById(R.id.ll_wind_auto).setOnClickListener(this);
                pop_cha_windspeed.findViewById(R.id.ll_wind_big).setOnClickListener(this);
                pop_cha_windspeed.findViewById(R.id.ll_wind_middle).setOnClickListener(this);
                pop_cha_windspeed.findViewById(R.id.ll_wind_small).setOnClickListener(this);
                showPopWindow(pop_cha_windspeed);
                View parentView_windspeed = findViewById(R.id.chatdevice_windspeed_linear);
                int windspeed_y = DensityUtil.dip2px(getApplicationContext(), 216);
                int windopeed_x = DensityUtil.dip2px(getApplicationContext(), 3);
                popupWindow.showAsDropDown(parentView_windspeed, windopeed_x, -windspeed_y);
                break;
            case R.id.chatdevice_windoption_linear:
                MobclickAgent.onEvent(softApplication, "006");
                ActionHelper.buttonAction("device_windoption");
                View pop_cha_windoption = inflater.inflate(R.layout.pop_chat_windoption, null);
                pop_cha_windoption.findViewById(R.id.ll_windoption_auto).setOnClickListener(this);
                pop_cha_windoption.findViewById(R.id.ll_windoption_high).setOnClickListener(this);
                pop_cha_windoption.findViewById(R.id.ll_windoption_middle).setOnClickListener(this);
                pop_cha_windoption.findViewById(R.id.ll_windoption_low).setOnClickListener(this);
                showPopWindow(pop_cha_windoption);
                View parentView_windoption = findViewById(R.id.chatdevice_windoption_linear);
                int windoption_y = DensityUtil.dip2px(getApplicationContext(), 216);
                int windoption_x = DensityUtil.dip2px(getApplicationContext(), 3);
                popupWindow.showAsDropDown(parentView_windoption, windoption_x, -windoption_y);
                break;
            // Mode rows set mode_inst to "0" through "4" in row order, take the label at the same
            // index of STR_CMD_MODEL, and send the full instruction with switch digit "1", so
            // picking a mode also turns the device on.
            case R.id.ll_chat_modle_01:
                MobclickAgent.onEvent(softApplication, "009");
                ActionHelper.buttonAction("device_model_auto");
                mode_inst = "0";
                popupWindow.dismiss();
                image_moshi.setBackgroundResource(R.drawable.new_auto);
                tvMoshi.setText(AirCmdBuilder.STR_CMD_MODEL[0]);
                mode_str = AirCmdBuilder.STR_CMD_MODEL[0];

                // use the configured auto-mode temperature when there is one
                if (mInfraConfig != null) {
                    useFixedTemp(mInfraConfig.getAutoTemp());
                }

                // With wordtype "1", sendTextMessage sends this instruction through sendCmd when
                // devicetype_jump is "2" and cmd_codes[0] when it is "1"; any text left in the
                // input box is recorded as a sent row.
                String ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
                String ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                addStrToScreen(ints_str);
                sendTextMessage(Message.Type.chat, null, "1", ints);
                break;
            case R.id.ll_chat_modle_02:
                MobclickAgent.onEvent(softApplication, "010");
                ActionHelper.buttonAction("device_model_cold");
                mode_inst = "1";
                popupWindow.dismiss();
                image_moshi.setBackgroundResource(R.drawable.new_cold);
                tvMoshi.setText(AirCmdBuilder.STR_CMD_MODEL[1]);
                // Codes "1" and "2" keep the current temperature; codes "0", "3" and "4" take the
                // configured fixed one through useFixedTemp.
                mode_str = AirCmdBuilder.STR_CMD_MODEL[1];

                ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
                ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                addStrToScreen(ints_str);
                sendTextMessage(Message.Type.chat, null, "1", ints);
                break;
            case R.id.ll_chat_modle_03:
                MobclickAgent.onEvent(softApplication, "011");
                ActionHelper.buttonAction("device_model_hot");
                mode_inst = "2";
                popupWindow.dismiss();
                image_moshi.setBackgroundResource(R.drawable.new_hot);
                tvMoshi.setText(AirCmdBuilder.STR_CMD_MODEL[2]);
                mode_str = AirCmdBuilder.STR_CMD_MODEL[2];
                ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
                ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                addStrToScreen(ints_str);
                sendTextMessage(Message.Type.chat, null, "1", ints);
                break;
            case R.id.ll_chat_modle_04:
                MobclickAgent.onEvent(softApplication, "012");
                ActionHelper.buttonAction("device_model_wet");
                mode_inst = "3";
                popupWindow.dismiss();
                image_moshi.setBackgroundResource(R.drawable.new_delete_wet);
                tvMoshi.setText(AirCmdBuilder.STR_CMD_MODEL[3]);
                mode_str = AirCmdBuilder.STR_CMD_MODEL[3];
                if (mInfraConfig != null) {
                    useFixedTemp(mInfraConfig.getWaterTemp());
                }
                ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
                ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                addStrToScreen(ints_str);
                sendTextMessage(Message.Type.chat, null, "1", ints);
                break;
            case R.id.ll_chat_modle_05:
                MobclickAgent.onEvent(softApplication, "013");
                ActionHelper.buttonAction("device_model_wind");
                mode_inst = "4";
                popupWindow.dismiss();
                image_moshi.setBackgroundResource(R.drawable.new_wind);
                tvMoshi.setText(AirCmdBuilder.STR_CMD_MODEL[4]);
                mode_str = AirCmdBuilder.STR_CMD_MODEL[4];
                if (mInfraConfig != null) {
                    useFixedTemp(mInfraConfig.getFanTemp());
                }
                ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
                ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                addStrToScreen(ints_str);
                sendTextMessage(Message.Type.chat, null, "1", ints);
                break;
            case R.id.ll_temp_add:
                // The upper bound is 32 unless the config gives one. At the bound the counter
                // stays, a toast appears and the same temperature is sent again: from 32, + sends
                // 32.
                int maxTemp = 32;
                if (mInfraConfig != null) {
                    maxTemp = mInfraConfig.getMaxTemp();
                }
                if (temp < maxTemp) {
                    temp++;
                    tvTemp.setText(temp + "\u2103");
                    // temp_inst is derived again from the counter through
                    // AirCmdBuilder.getCmdCode(3, ...).
                    temp_inst = AirCmdBuilder.getCmdCode(3, temp + "");
                } else {
                    Toast.makeText(getApplicationContext(), "\u5df2\u5230\u6700\u5927\u6e29\u5ea6", Toast.LENGTH_SHORT).show();
                }
                temp_str = temp + "\u2103";
                // The analytics event and action name carry the temperature, e.g. "025" and
                // "device_tempAdd_25" for 25; the minus button uses the same tempAdd action name.
                MobclickAgent.onEvent(softApplication, "0" + temp);
                ActionHelper.buttonAction("device_tempAdd_" + temp);
                ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
                ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                addStrToScreen(ints_str);
                sendTextMessage(Message.Type.chat, null, "1", ints);
                break;
            case R.id.ll_temp_cut:
                // The lower bound is 16 unless the config gives one; at the bound the current
                // value is sent again.
                int minTemp = 16;
                if (mInfraConfig != null) {
                    minTemp = mInfraConfig.getMinTemp();
                }
                if (temp > minTemp) {
                    temp--;
                    tvTemp.setText(temp + "\u2103");
                    temp_inst = AirCmdBuilder.getCmdCode(3, temp + "");
                } else {
                    Toast.makeText(getApplicationContext(), "\u5df2\u5230\u6700\u4f4e\u6e29\u5ea6", Toast.LENGTH_SHORT).show();
                }
                temp_str = temp + "\u2103";
                MobclickAgent.onEvent(softApplication, "0" + temp);
                ActionHelper.buttonAction("device_tempAdd_" + temp);
                ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
                ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                addStrToScreen(ints_str);
                sendTextMessage(Message.Type.chat, null, "1", ints);
                break;
            // Direction codes: auto "0", low "1", middle "2", high "3"; sendWindDirCmd sends the
            // full instruction.
            case R.id.ll_windoption_auto:
                MobclickAgent.onEvent(softApplication, "037");
                ActionHelper.buttonAction("device_windoption_auto");
                winddirection_inst = "0";
                popupWindow.dismiss();
                image_windoption.setBackgroundResource(R.drawable.new_auto);

                sendWindDirCmd();

                break;
            case R.id.ll_windoption_high:
                MobclickAgent.onEvent(softApplication, "040");
                ActionHelper.buttonAction("device_windoption_hor");
                winddirection_inst = "3";
                popupWindow.dismiss();
                image_windoption.setBackgroundResource(R.drawable.new_wind_high);

                sendWindDirCmd();
                break;
            case R.id.ll_windoption_middle:
                MobclickAgent.onEvent(softApplication, "039");
                ActionHelper.buttonAction("device_windoption_oblique");
                winddirection_inst = "2";
                popupWindow.dismiss();
                image_windoption.setBackgroundResource(R.drawable.new_wind_middle);

                sendWindDirCmd();
                break;
            case R.id.ll_windoption_low:
                MobclickAgent.onEvent(softApplication, "038");
                ActionHelper.buttonAction("device_windoption_ver");
                winddirection_inst = "1";
                popupWindow.dismiss();
                image_windoption.setBackgroundResource(R.drawable.new_wind_low);

                sendWindDirCmd();
                break;
            // Speed codes: auto "0", small "1", middle "2", big "3"; sendWindCmd sends the full
            // instruction.
            case R.id.ll_wind_auto:
                MobclickAgent.onEvent(softApplication, "033");
                ActionHelper.buttonAction("device_wind_auto");
                windspeed_inst = "0";
                popupWindow.dismiss();
                image_windspeed.setBackgroundResource(R.drawable.new_auto);
                sendWindCmd();
                break;
            case R.id.ll_wind_big:
                MobclickAgent.onEvent(softApplication, "036");
                ActionHelper.buttonAction("device_wind_big");
                windspeed_inst = "3";
                popupWindow.dismiss();
                image_windspeed.setBackgroundResource(R.drawable.new_bigwind);
                sendWindCmd();
                break;
            case R.id.ll_wind_middle:
                MobclickAgent.onEvent(softApplication, "035");
                ActionHelper.buttonAction("device_wind_middle");
                windspeed_inst = "2";
                popupWindow.dismiss();
                image_windspeed.setBackgroundResource(R.drawable.new_middlewind);
                sendWindCmd();
                break;
            case R.id.ll_wind_small:
                MobclickAgent.onEvent(softApplication, "034");
                ActionHelper.buttonAction("device_wind_small");
                windspeed_inst = "1";
                popupWindow.dismiss();
                image_windspeed.setBackgroundResource(R.drawable.new_smallwind);
                sendWindCmd();
                break;

            // Wheel rows only dismiss the current popup.
            case R.id.pop_wheelview_wheelview1:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Opens the power history for the device unless its status is A002; then the two meter buttons
     * keep the _bg_up colour and a toast explains, otherwise their backgrounds are cleared first.
     */
    public void turnToMeter() {
        if ("A002".equals(mAdapter.getDevStatus())) {
            chatdevice_profiles_linear1.setBackgroundColor(getResources().getColor(R.color._bg_up));
            chatdevice_profiles_linear.setBackgroundColor(getResources().getColor(R.color._bg_up));
            showToastHandle("\u63d2\u63a7\u5931\u8054\u4e86,\u65e0\u6cd5\u67e5\u770b\u7535\u91cf");
        } else {
            chatdevice_profiles_linear1.setBackgroundColor(getResources().getColor(R.color.transparent));
            chatdevice_profiles_linear.setBackgroundColor(getResources().getColor(R.color.transparent));
            MobclickAgent.onEvent(softApplication, "058");
            ActionHelper.buttonAction("device_history");
            Intent intent = new Intent(getApplicationContext(), NewHistoryPowerActivity.class);
            intent.putExtra("fid", fid);
            startActivity(intent);
        }
    }

    /**
     * Opened for a result: onActivityResult finishes this screen when settings return any data.
     */
    private void turnToSetDeviceActivity() {
        Intent intent = SetDeviceActivity.createIntent(friendInfo.friendId, friendInfo.bigType, friendInfo.devType, "");
        startActivityForResult(intent, SETTING);
    }

    /**
     * Looks up the label for the speed code, shows it and sends the full instruction with switch
     * digit "1": speed "3" with the defaults sends "100830".
     */
    private void sendWindCmd() {
        String strCode = AirCmdBuilder.getStrCode(4, windspeed_inst);
        tvWindspeed.setText(strCode);
        windspeed_str = strCode;

        String ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
        String ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
        addStrToScreen(ints_str);
        sendTextMessage(Message.Type.chat, null, "1", ints);
    }

    /**
     * Same as sendWindCmd for the direction: direction "2" with the defaults sends "100802".
     */
    private void sendWindDirCmd() {
        String strCode = AirCmdBuilder.getStrCode(5, winddirection_inst);
        tvWindoption.setText(strCode);
        winddirection_str = strCode;
        String ints_str = "\u5f00" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
        String ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
        addStrToScreen(ints_str);
        sendTextMessage(Message.Type.chat, null, "1", ints);
    }

    /**
     * Toggles the stored log-display flag and starts or stops TopWindowService to match.
     */
    private void bindLogService() {
        if (sharedp.isNeedLogShow()) {
            ToastUtil.showToast(getApplication(), "\u5173\u95ed\u65e5\u5fd7\u663e\u793a");
            sharedp.setNeedLogShow(false);
            Intent intent = new Intent(getApplicationContext(), TopWindowService.class);
            stopService(intent);
        } else {
            ToastUtil.showToast(getApplication(), "\u6253\u5f00\u65e5\u5fd7\u663e\u793a");
            sharedp.setNeedLogShow(true);
            Intent intent = new Intent(getApplicationContext(), TopWindowService.class);
            startService(intent);
        }
    }

    /**
     * Toggles the stored background-log flag only; no service is started.
     */
    private void startSLog() {
        if (sharedp.isNeedSLogShow()) {
            ToastUtil.showToast(getApplication(), "\u5173\u95ed\u540e\u53f0\u65e5\u5fd7");
            sharedp.setNeedSLogShow(false);
        } else {
            ToastUtil.showToast(getApplication(), "\u6253\u5f00\u540e\u53f0\u65e5\u5fd7");
            sharedp.setNeedSLogShow(true);
        }

    }

    /**
     * One-item menu for a row that did not complete; text rows (type "0") are resent through
     * sendTextMessage with the row as repeatEntity, so no new row is added.
     */
    private void showRepeatSendDialog(String title, final ChatMsgEntity chatMsgEntity,
                                      final List<ChatMsgEntity> chatMsgEntityList) {
        String[] items;
        items = new String[]{"\u91cd\u53d1\u6d88\u606f"};
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    String msgType = chatMsgEntity.getMsgType();
                    if ("2".equals(msgType)) {
                    } else if ("0".equals(msgType)) {
                        sendTextMessage(Message.Type.chat, chatMsgEntity, "1", "");
                    } else if ("1".equals(msgType)) {
                    }
                }
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Sends one user action and records it. The text comes from repeatEntity when resending, else
     * from the input box; wordtype "2" sends it as free text, other values send an instruction
     * chosen by devicetype_jump, with inst2 as the instruction for infrared devices. Nothing is
     * sent or stored without a network.
     */
    private void sendTextMessage(Message.Type type, ChatMsgEntity repeatEntity, String wordtype, String inst2) {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {
            String contString2 = repeatEntity != null ? repeatEntity.getText() : mEditTextContent2.getText().toString().trim();
            String inst;
            // "&" prefixes a raw command typed into the input box
            if (contString2.startsWith("&")) {
                // "&" text containing G or g anywhere is a predefined mode: "&G-abc" sends
                // operMode "abc" through sendPreDefineCmd. Otherwise "&6-100800" splits into
                // actionID "6" and inst "100800", and "&2" sends actionID "2" with no inst.
                if (contString2.contains("G")) {
                    inst = contString2.substring(1, contString2.length());
                    sendPreDefineCmd(inst.split("-")[1]);
                } else if (contString2.contains("g")) {
                    inst = contString2.substring(1, contString2.length());
                    sendPreDefineCmd(inst.split("-")[1]);
                } else {
                    inst = contString2.substring(1, contString2.length());
                    String[] split = inst.split("-");
                    if (split.length == 2) {
                        inst = split[1];
                        sendCmd(split[0], inst);
                    } else if (split.length == 1) {
                        sendCmd(split[0], "");
                    }
                }
            } else {
                if ("2".equals(wordtype)) {
                    String devID = friendInfo.friendId;
                    String actionID = "";
                    sendMessage(contString2, devID, actionID);
                } else if ("1".equals(devicetype_jump)) {
                    if (cmd_codes[0] != null) {
                        inst = cmd_codes[0];
                        sendCmd(inst, "");
                    }
                } else if ("2".equals(devicetype_jump)) {
                    sendCmd(null, inst2);
                }
            }
            // A row is added and stored only when there is text or a resend; button presses with
            // an empty input box send their command without a row from here.
            if (StringUtil.isNotNull(contString2) || repeatEntity != null) {
                if (repeatEntity == null) {
                    // The new row is marked completed and becomes the last list item, which the
                    // progress and warning helpers below then act on.
                    ChatMsgEntity entity = new ChatMsgEntity();
                    entity.setDate(CommonUtil.getDate());
                    entity.setComMsg(false);
                    entity.setText(contString2);
                    entity.setSendCompleted(true);
                    entity.setMsgType("0");
                    entity.setMineOpenFireId(softApplication.getOpenFireUid());
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mEditTextContent2.setText("");
                    mListView.setSelection(mListView.getCount() - 1);
                }
                try {
                    // The progress and warning marks go to the entry being resent, else to the last
                    // list item, which is the entry just added.
                    sendingEntity = repeatEntity;
                    showItemProgressbar(true);
                    showItemWarnIcon(true);
                    final String uid = softApplication.getOpenFireUid();
                    // Stores the text as an outgoing record, then updates the friend entry's send
                    // state and last chat time.
                    appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()),
                            contString2, "", "0", "", System.currentTimeMillis() + "", "");
                    appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
                    appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
                } catch (IllegalStateException e) {
                    reloginOpenFire();
                    ToastUtil.showToast(softApplication, "\u672a\u8fde\u63a5\u81f3IM\u670d\u52a1\u5668");
                    e.printStackTrace();
                    showItemWarnIcon(false);
                    return;
                } catch (Exception e) {
                    ToastUtil.showToast(softApplication, "\u6587\u672c\u53d1\u9001\u5f02\u5e38\u5931\u8d25");
                    e.printStackTrace();
                    showItemWarnIcon(false);
                    return;
                } finally {
                    showItemProgressbar(false);
                    sendingEntity = null;
                }
            }
        }
    }

    /**
     * Resent entry if there is one, else the last row; callers first make sure the list is not
     * empty.
     */
    private ChatMsgEntity getSendingItem() {
        return sendingEntity != null ? sendingEntity : mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1);
    }

    /**
     * Stores the database id on the last message in the list.
     */
    private void updateChatMsgEntity(int sqliteDbId) {
        if (mAdapter.getCount() != 0) {
            // Called right after a row is appended, so the last row is the one just stored.
            mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1).setMsgId(sqliteDbId);
        }
    }

    /**
     * These helpers act on the entry being resent, else on the last list item. Order matters: they
     * must run right after that item is added.
     */
    private void showItemWarnIcon(boolean completed) {
        if (mAdapter.getCount() != 0) {
            getSendingItem().setSendCompleted(completed);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    private void showItemProgressbar(boolean showing) {
        if (mAdapter.getCount() != 0) {
            getSendingItem().setShowProgressbar(showing);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * Delete menu for non-text rows: the first item deletes this row by its database id, the
     * second all records with this device. The list changes only when the database reports
     * success.
     */
    private void showItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity, final List<ChatMsgEntity> chatMsgEntityList) {
        String[] items;
        items = new String[]{"\u5220\u9664\u672c\u6761\u6d88\u606f", "\u5220\u9664\u5168\u90e8\u6d88\u606f"};
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    int sqliteDbId = chatMsgEntity.getMsgId();
                    boolean deleted = appDataBaseHelper.deleteChatRecordInfoById(db, sqliteDbId);
                    if (deleted) {
                        chatMsgEntityList.remove(chatMsgEntity);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (which == 1) {
                    boolean deleted = appDataBaseHelper.deleteSomeoneAllChatRecord(db, openFireUid, fid);
                    if (deleted) {
                        chatMsgEntityList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Text rows get copy, delete one and delete all; a null text is copied as an empty string.
     */
    private void showTextItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity, final List<ChatMsgEntity> chatMsgEntityList) {
        String[] items = new String[]{"\u590d\u5236\u672c\u6761\u6d88\u606f", "\u5220\u9664\u672c\u6761\u6d88\u606f", "\u5220\u9664\u5168\u90e8\u6d88\u606f"};
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Uses android.text.ClipboardManager, whose setText takes plain text.
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setText(chatMsgEntity.getText() == null ? "" : chatMsgEntity.getText());
                } else if (which == 1) {
                    int sqliteDbId = chatMsgEntity.getMsgId();
                    boolean deleted = appDataBaseHelper.deleteChatRecordInfoById(db, sqliteDbId);
                    if (deleted) {
                        chatMsgEntityList.remove(chatMsgEntity);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (which == 2) {
                    boolean deleted = appDataBaseHelper.deleteSomeoneAllChatRecord(db, openFireUid, fid);
                    if (deleted) {
                        chatMsgEntityList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Queues a row so the handler adds it on its thread: msgType "0" goes to LV_SHOW_TEXT, "1" to
     * LV_SHOW_VOICE, "2" to LV_SHOW_PIC and anything else to LV_SHOW_OTHER. msgType must be
     * numeric, or parseInt throws.
     */
    private void showChatMsgEntity(ChatMsgEntity entity) {
        android.os.Message msg = mInterfaceHandler.obtainMessage();
        int what = Integer.parseInt(entity.getMsgType());
        if (what == 0) {
            what = LV_SHOW_TEXT;
        } else if (1 == what) {
            what = LV_SHOW_VOICE;
        } else if (2 == what) {
            what = LV_SHOW_PIC;
        } else {
            what = LV_SHOW_OTHER;
        }
        msg.what = what;
        msg.obj = entity;
        msg.sendToTarget();
    }

    /**
     * isGettingMsg keeps history loads from overlapping; isMsgEnd is set once a page comes back
     * empty and stops further loads from scrolling.
     */
    private boolean isGettingMsg = false;
    private boolean isMsgEnd = false;

    /**
     * Loads the next older page on a pool thread. The offset is the adapter's current count, so
     * each call continues after the rows already in the list.
     */
    private void getChatMsgEntityHistoryList() {
        if (!isGettingMsg) {
            isGettingMsg = true;
            ExecutorHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (StringUtil.isNotNull(openFireUid) && StringUtil.isNotNull(fid)) {
                            final List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper.getChatMsgEntityListFromDB(db, openFireUid, fid, mAdapter.getCount());
                            if (chatMsgEntityList != null && chatMsgEntityList.size() > 0) {
                                final int len = chatMsgEntityList.size();
                                // Walking the page backwards while inserting at index 0 keeps the
                                // page in its database order at the top of the list. Entries
                                // already present, judged by ChatMsgEntity equality, are skipped.
                                // The list is changed on the main thread, ahead of LV_UPDATE.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = len - 1; i >= 0; i--) {
                                            ChatMsgEntity temp = chatMsgEntityList.get(i);
                                            if (!mChatMsgEntityList.contains(temp)) {
                                                mChatMsgEntityList.add(0, temp);
                                            }
                                        }
                                    }
                                });
                                // Updates the friend entry's send state once a page is read.
                                appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
                                // LV_UPDATE carries the page size, which the handler uses to keep
                                // the view near the join between old and new rows.
                                mInterfaceHandler.obtainMessage(LV_UPDATE, chatMsgEntityList.size()).sendToTarget();
                            } else {
                                isMsgEnd = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Released even when the query throws, so a later scroll can try again.
                        isGettingMsg = false;
                    }
                }
            });
        }
    }

    /**
     * Posts command AFA0 with the given operMode on a pool thread and reports the outcome as an
     * incoming, stored row: AFB0 in RTN shows one fixed text, an empty response another, and any
     * other RTN a fixed prefix plus the server's msg.
     */
    private void sendPreDefineCmd(final String operMode) {
        ExecutorHelper.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                JSONObject jb;
                jb = new JSONObject();
                jb.put("CMD", "AFA0");
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("devID", friendInfo.friendId);
                jb.put("operMode", operMode);
                jb.put("startTime", "0");
                // requestPost returns the reply directly, which is why this runs on the executor
                // rather than the main thread.
                String response = HttpRequestUtil.requestPost(jb.toJSONString());
                if (StringUtil.isNullOrEmpty(response)) {
                    showMsg("\u53d1\u9001\u5931\u8d25");
                } else {
                    JSONObject resultJb = JSONObject.parseObject(response);
                    String rtn = resultJb.getString("RTN");
                    if ("AFB0".equals(rtn)) {
                        showMsg("\u6307\u4ee4\u53d1\u9001\u6210\u529f");
                    } else {
                        String msg = resultJb.getString("msg");
                        showMsg("\u53d1\u9001\u5931\u8d25\uff1a" + msg);
                    }
                }
            }
        });

    }

    /**
     * what code of the command in flight, set by sendCmd and posted by parseResult when the reply
     * counts as success.
     */
    private int what;

    /**
     * Sends an instruction whose success needs no switch redraw.
     */
    public void sendCmd(String actionID, String inst) {
        sendCmd(actionID, inst, -1);
    }

    /**
     * One command at a time: while cmdIsSending is set, further calls return without feedback. The
     * lock is released by the error listener, by an immediate A002 reply, by the matching infra
     * push or by the CHECK_SEND_STATUS timeout; synchronized makes the test and set atomic between
     * callers.
     */
    private synchronized void sendCmd(String actionID, String inst, int what) {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {
            if (!cmdIsSending) {
                cmdIsSending = true;
                this.what = what;
                // last_cmd keeps the inst, or the actionID when inst is empty: a single-switch on
                // press stores "2".
                if (StringUtil.isNotNull(inst)) {
                    last_cmd = inst;
                } else {
                    last_cmd = actionID;
                }
                // The progress mark goes on the last row, normally the echo that addStrToScreen
                // added just before.
                mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, true).sendToTarget();
                JsonObjectRequest request = makeInstRequest(actionID, inst);
                VolleyHelper.addRequest(getApplicationContext(), request, requestTag);
            }
        }
    }

    /**
     * showResult holds a non-A002 reply until the device confirms it with an infra push or the
     * timeout drops it.
     */
    private boolean cmdIsSending;
    private String showResult;

    /**
     * Parks the reply; it is parsed only when refreshDeviceInfo sees the matching infra push, and
     * CHECK_SEND_STATUS discards it otherwise.
     */
    public void getCmdResult(String result) {
        showResult = result;
        // give up waiting for the device result after 12 seconds
        mInterfaceHandler.sendEmptyMessageDelayed(CHECK_SEND_STATUS, 12000);
    }

    @SuppressWarnings("unused")
    private JsonObjectRequest makeCmdResultReqeust(final String result) {
        if (cmdResultRequest == null) {
            HashMap<String, String> requestBody = new HashMap<String, String>();
            requestBody.put("sdid", fid);
            String serverAddress = CommonUtil.getServerAddr();

            StringBuilder sb = new StringBuilder();
            sb.append(serverAddress.replace("/pyapp", "")).append("/sdps?");
            int index = 0;
            for (Map.Entry<String, String> entry : requestBody.entrySet()) {
                if (index > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey() + "=sd" + entry.getValue());
                index++;
            }
            String url = sb.toString();
            String body = null;
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, false).sendToTarget();
                    parseResult(result);
                    cmdIsSending = false;
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, false).sendToTarget();
                    mInterfaceHandler.obtainMessage(ITEM_WARN_SHOW, false).sendToTarget();
                    cmdIsSending = false;
                }
            };
            cmdResultRequest = new JsonObjectRequest(Request.Method.GET, url, body, listener, errorListener, Request.Priority.HIGH);
            RetryPolicy retryPolicy = new DefaultRetryPolicy(1500, 3, 1f);
            cmdResultRequest.setRetryPolicy(retryPolicy);
        }
        return cmdResultRequest;
    }

    /**
     * Builds the AEA0 control request for this device: param[0] is the actionID, "6" when null,
     * and param[1] the inst; duration and exeTime are sent empty.
     */
    public JsonObjectRequest makeInstRequest(String... param) {
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "AEA0", friendInfo.friendId);
        commonRequest.put("duration", "");
        if (param[0] == null) {
            commonRequest.put("actionID", "6");
        } else {
            commonRequest.put("actionID", param[0]);
        }
        commonRequest.put("inst", param[1]);
        commonRequest.put("exeTime", "");
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply with status A002 is settled at once; any other reply waits in
                // getCmdResult until the device confirms it.
                String devstatus = response.getString("DevStatus");
                if ("A002".equals(devstatus)) {
                    mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, false).sendToTarget();
                    parseResult(response.toJSONString());
                    cmdIsSending = false;
                } else {
                    getCmdResult(response.toJSONString());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure: hide the progress mark, mark the row not completed and release
                // the send lock.
                mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, false).sendToTarget();
                mInterfaceHandler.obtainMessage(ITEM_WARN_SHOW, false).sendToTarget();
                cmdIsSending = false;
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, body, listener, errorListener, Request.Priority.HIGH);
        // Volley's DefaultRetryPolicy with 1500 ms, 2 retries and multiplier 1 adds the current
        // timeout to itself on each retry, giving up to three attempts of 1500, 3000 and 6000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(1500, 2, 1f);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        return jsonObjectRequest;

    }

    /**
     * Interprets a command or message reply. A status that differs from the adapter's is broadcast
     * under the app's IM push permission, then RTN decides which text is shown as an incoming row;
     * parse errors are printed and ignored.
     */
    private void parseResult(String result) {
        try {
            JSONObject jb = JSONObject.parseObject(result);
            String devstatus = jb.getString("DevStatus");
            String devid = jb.getString("devID");
            // The broadcast needs all of these: a status, a device id equal to the reply's devID,
            // a built adapter and a status that differs from the adapter's.
            if (StringUtil.isNotNull(devstatus) && StringUtil.isNotNull(fid) && fid.equals(devid) && mAdapter != null && !mAdapter.getDevStatus().equals(devstatus)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uptime", DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis())));
                jsonObject.put("devStatus", devstatus);
                jsonObject.put("CMD", "N0A0");
                jsonObject.put("devID", fid);

                // Broadcast with action com.action.im.push.statues and a body holding the current
                // time as uptime, the status, CMD N0A0 and the device id.
                Intent intent = new Intent("com.action.im.push.statues");
                intent.putExtra("body", jsonObject.toJSONString());
                sendBroadcast(intent, Constants.PERMISSION_IM_PUSH);
            }
            String rtn = jb.getString("RTN");
            // The contains test runs on the raw reply text, so "word" anywhere in it, key or
            // value, selects this branch; only RTN A7B0 then shows the word field.
            if (result.contains("word")) {
                if ("A7B0".equals(rtn)) {
                    String words = jb.getString("word");
                    showMsg(words);
                }
            } else if (!"A3B0".equals(rtn)) {
                String content = jb.getJSONObject("msg").getString("Content");
                if ("AEB0".equals(rtn) || "AEB4".equals(rtn)) {
                    // AEB0 and AEB4 count as success. The what saved by sendCmd (DEV_ON, DEV_OFF
                    // or -1) is posted here: DEV_ON and DEV_OFF redraw the switch, and -1 matches
                    // no case in SubInterfaceHandler.
                    mInterfaceHandler.obtainMessage(what).sendToTarget();
                    showMsg(content);
                } else {
                    String msg = jb.getJSONObject("msg").getString("Content");
                    showMsg("\u53d1\u9001\u5931\u8d25\uff1a" + msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message received from the device and optionally stores it.
     */
    private void showMsg(String msg, String url, boolean isNeedWriteToDB) {
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setDate(CommonUtil.getDate());
        entity.setComMsg(true);
        entity.setText(msg);
        entity.setSendCompleted(true);
        entity.setMsgType("0");
        entity.setMineOpenFireId(openFireUid);
        entity.setFid(fid);
        entity.setNativePath(url);
        // The row is only queued to the handler, so the database write below may finish before the
        // row reaches the list.
        showChatMsgEntity(entity);
        if (isNeedWriteToDB) {
            int dbid = appDataBaseHelper.saveChatRecordInfo(db, openFireUid, fid, "0", entity.getDate(),
                    "", msg, "1", url, System.currentTimeMillis() + "", "");
            // The new row id is written onto the entity, which is still queued to the handler, so
            // later long-click deletes can find it.
            entity.setMsgId(dbid);
            appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
            appDataBaseHelper.updateFriendInfoLastChatTime(db, openFireUid, fid);
        }
    }

    /**
     * The overloads default the URL to "" and storing to true.
     */
    private void showMsg(String msg, boolean isNeedWriteToDB) {
        showMsg(msg, "", isNeedWriteToDB);
    }

    private void showMsg(String msg) {
        showMsg(msg, true);
    }

    private void showMsg(String msg, String url) {
        showMsg(msg, url, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SETTING:
                if (data != null) {
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void locationFinish(AMapLocation amapLocation) {
        stopLocation();
        double latitude = amapLocation.getLatitude();
        double longitude = amapLocation.getLongitude();
        String city = amapLocation.getCity();
        String area = amapLocation.getDistrict();
        postGeograpPosition(longitude, latitude, city, area);
    }

    /**
     * Posts A8A0 with longitude, latitude, city and district; the reply is ignored and no error
     * listener is passed.
     */
    private void postGeograpPosition(double lng, double lat, String city, String area) {
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "A8A0", null);
        commonRequest.put("lng", lng);
        commonRequest.put("lat", lat);
        commonRequest.put("city", city);
        commonRequest.put("area", area);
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
     * Sends free text to the device as A7A0 on a pool thread; a non-empty reply goes to
     * parseResult on that same thread, whose rows reach the list through the handler.
     */
    private void sendMessage(final String message, final String devID, final String actionID) {
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jb = new JSONObject();
                jb.put("CMD", "A7A0");
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("devID", devID);
                jb.put("msg", message);
                jb.put("actionID", actionID);
                String result = HttpRequestUtil.requestPostForDeviceControl(jb.toJSONString());
                if (!StringUtil.isNullOrEmpty(result)) {
                    parseResult(result);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveLastCmd();
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        if (chatBinder != null) {
            chatBinder.removeOnTimeBackListener();
        }

        mSpeechUtil.recycle();
        mSpeechUtil = null;

        VolleyHelper.cancelAllRequests(softApplication, requestTag);
    }

    /**
     * Writes last_cmd as the lastInst of this device's family row on a pool thread; skipped when
     * nothing was sent or no user is logged in.
     */
    private void saveLastCmd() {
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isNotNull(last_cmd) && softApplication.getUserInfo() != null) {
                    FamilyInfoDevice device = new FamilyInfoDevice();
                    device.bigType = friendInfo.bigType;
                    device.brand = friendInfo.brand;
                    device.devID = friendInfo.friendId;
                    device.devName = friendInfo.nickname;
                    device.devType = friendInfo.devType;
                    device.lastInst = new FamilyInfoDevice.LastInst();
                    device.lastInst.inst = last_cmd;
                    appDataBaseHelper.modifyFamilyDeviceInfo(db, softApplication.getUserInfo().user_id, device);
                }
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void showPopWindow(View v) {
        popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(blankDrawable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBoundedByOther) {
                Intent intent = getIntent();
                intent.putExtra("devId", fid);
                setResult(Activity.RESULT_OK, intent);

                finish();
                return handled;
            } else {
                boolean beHandled = facerelativelayout.hideFaceView();
                if (beHandled) {
                    return handled;
                }
            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Resets this device's unread count and clears the service's new-message notification and read
     * state.
     */
    private void clearUnReadMsg() {
        appDataBaseHelper.clearFriendInfoUnReadMsgCount(db, openFireUid, fid);
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        if (chatBinder != null) {
            chatBinder.clearSingleNotification(ChatService.NOTIFY_TYPE_NEW_MSG);
            chatBinder.clearReadMsg();
        }
    }

    /**
     * Fills the default tables: one entry with code "0" for single-switch devices, five for
     * infrared ones whose codes "0", "0", "08", "0", "0" match the default parts of the
     * six-character instruction. Other devicetype_jump values leave the tables unchanged.
     */
    private void initDefaultInstType() {
        if ("1".equals(devicetype_jump)) {
            cmd_strs = new String[1];
            cmd_strs[0] = AirCmdBuilder.STR_CMD_OPEN_OR_CLOSE[0];
            cmd_codes = new String[1];
            cmd_codes[0] = "0";
        } else if ("2".equals(devicetype_jump)) {
            cmd_strs = new String[5];
            cmd_strs[0] = AirCmdBuilder.STR_CMD_OPEN_OR_CLOSE[0];
            cmd_strs[1] = AirCmdBuilder.STR_CMD_MODEL[0];
            cmd_strs[2] = AirCmdBuilder.STR_CMD_TEMP[8];
            cmd_strs[3] = AirCmdBuilder.STR_CMD_WIND[0];
            cmd_strs[4] = AirCmdBuilder.STR_CMD_WIND_OREN[0];
            cmd_codes = new String[5];
            cmd_codes[0] = "0";
            cmd_codes[1] = "0";
            cmd_codes[2] = "08";
            cmd_codes[3] = "0";
            cmd_codes[4] = "0";
        }
    }

    /**
     * Redraws the on/off button and sets devstatus_my: DEV_ON gives "A004", DEV_OFF "A003"; KG
     * devices use the views with the 1 suffix, and other ids change nothing.
     */
    public void showSwitch(int id) {
        if (id == DEV_ON) {
            devstatus_my = "A004";
            if ("KG".equals(friendInfo.bigType))
                tv_switch_on1.setTextColor(getResources().getColor(R.color.primary_green));
            else
                tv_switch_on.setTextColor(getResources().getColor(R.color.primary_green));
            if ("KG".equals(friendInfo.bigType))
                chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_on);
            else
                chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_on);

        } else if (id == DEV_OFF) {
            devstatus_my = "A003";
            if ("KG".equals(friendInfo.bigType)) {
                chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_off);
                tv_switch_on1.setTextColor(getResources().getColor(R.color.black));
            } else {
                chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_off);
                tv_switch_on.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Restores the control panel from the last stored instruction.
     */
    private void initBottomShow() {
        String lastCmd = appDataBaseHelper.getFieldByUserId(db, null, null, friendInfo.friendId)[0];
        LogUtil.log(String.format(Locale.CHINA, "ChatDeviceActivity : lastCmd : %s", lastCmd));
        // An empty stored value becomes "2", which single-switch devices compare with
        // CMD_OPEN_OR_CLOSE_KG[1]; for infrared devices it is not six characters long, so the
        // panel keeps its defaults.
        if (StringUtil.isNullOrEmpty(lastCmd)) {
            lastCmd = "2";
        }
        if (StringUtil.isNotNull(lastCmd)) {

            if ("1".equals(devicetype_jump)) {
                // Single-switch: a one-character instruction equal to CMD_OPEN_OR_CLOSE_KG[1]
                // shows on, any other single character off, and longer values on.
                if (lastCmd.length() == 1) {
                    if (AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(lastCmd)) {
                        showSwitch(DEV_ON);
                    } else {
                        showSwitch(DEV_OFF);
                    }
                } else {
                    showSwitch(DEV_ON);
                }
            } else {
                // six characters: switch, mode, temperature (2), wind speed, wind direction
                if (lastCmd.length() == 6) {
                    // The first character decides the switch: CMD_OPEN_OR_CLOSE[0] or [2] shows
                    // off, anything else on. For "100800" the parts are "1", "0", "08", "0" and
                    // "0".
                    String tempCode = lastCmd.substring(0, 1);
                    if (AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode) || AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)) {
                        tv_switch_on.setTextColor(getResources().getColor(R.color.black));
                        tv_switch_on1.setTextColor(getResources().getColor(R.color.black));
                        chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_off);
                        devstatus_my = "A003";
                        chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_off);
                    } else {
                        tv_switch_on.setTextColor(getResources().getColor(R.color.primary_green));
                        tv_switch_on1.setTextColor(getResources().getColor(R.color.primary_green));
                        chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_on);
                        devstatus_my = "A004";
                        chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_on);
                    }
                    // Mode, speed and direction codes are taken as stored and their labels looked
                    // up; icons change only for codes found in the AirCmdBuilder tables.
                    tempCode = lastCmd.substring(1, 2);
                    mode_inst = tempCode;
                    mode_str = (AirCmdBuilder.getStrCode(2, tempCode));
                    tvMoshi.setText(mode_str);
                    if (AirCmdBuilder.CMD_MODEL[0].equals(tempCode)) {
                        image_moshi.setBackgroundResource(R.drawable.new_auto);
                    } else if (AirCmdBuilder.CMD_MODEL[1].equals(tempCode)) {
                        image_moshi.setBackgroundResource(R.drawable.new_cold);
                    } else if (AirCmdBuilder.CMD_MODEL[2].equals(tempCode)) {
                        image_moshi.setBackgroundResource(R.drawable.new_hot);
                    } else if (AirCmdBuilder.CMD_MODEL[3].equals(tempCode)) {
                        image_moshi.setBackgroundResource(R.drawable.new_delete_wet);
                    } else if (AirCmdBuilder.CMD_MODEL[4].equals(tempCode)) {
                        image_moshi.setBackgroundResource(R.drawable.new_wind);
                    }
                    // The label for the two-digit temperature code must parse as an integer; an
                    // empty label leaves temp, temp_inst and the text unchanged.
                    tempCode = lastCmd.substring(2, 4);
                    temp_str = AirCmdBuilder.getStrCode(3, tempCode);
                    if (!StringUtil.isNullOrEmpty(temp_str)) {
                        temp = Integer.parseInt(temp_str);
                        temp_inst = tempCode;
                        temp_str = String.format("%s\u2103", temp_str);
                        tvTemp.setText(temp_str);
                    }
                    tempCode = lastCmd.substring(4, 5);
                    windspeed_inst = tempCode;
                    windspeed_str = AirCmdBuilder.getStrCode(4, tempCode);
                    tvWindspeed.setText(windspeed_str);
                    if (AirCmdBuilder.CMD_WIND[0].equals(tempCode)) {
                        image_windspeed.setBackgroundResource(R.drawable.new_auto);
                    } else if (AirCmdBuilder.CMD_WIND[1].equals(tempCode)) {
                        image_windspeed.setBackgroundResource(R.drawable.new_smallwind);
                    } else if (AirCmdBuilder.CMD_WIND[2].equals(tempCode)) {
                        image_windspeed.setBackgroundResource(R.drawable.new_middlewind);
                    } else if (AirCmdBuilder.CMD_WIND[3].equals(tempCode)) {
                        image_windspeed.setBackgroundResource(R.drawable.new_bigwind);
                    }
                    tempCode = lastCmd.substring(5, 6);
                    winddirection_inst = tempCode;
                    winddirection_str = AirCmdBuilder.getStrCode(5, tempCode);
                    tvWindoption.setText(winddirection_str);
                    if (AirCmdBuilder.CMD_WIND_OREN[0].equals(tempCode)) {
                        image_windoption.setBackgroundResource(R.drawable.new_auto);
                    } else if (AirCmdBuilder.CMD_WIND_OREN[1].equals(tempCode)) {
                        image_windoption.setBackgroundResource(R.drawable.new_wind_low);
                    } else if (AirCmdBuilder.CMD_WIND_OREN[2].equals(tempCode)) {
                        image_windoption.setBackgroundResource(R.drawable.new_wind_middle);
                    } else if (AirCmdBuilder.CMD_WIND_OREN[3].equals(tempCode)) {
                        image_windoption.setBackgroundResource(R.drawable.new_wind_high);
                    }
                }
            }
        }
    }

    /**
     * Echoes an outgoing line into the list and stores it with its database id. Skipped without a
     * network, for empty text or while a command is pending; the switch and panel callers call it
     * before sendCmd, so a pending command suppresses both the echo and the send.
     */
    public void addStrToScreen(String str) {
        if (NetUtil.isNetDeviceAvailable(getApplicationContext()) && StringUtil.isNotNull(str) && !cmdIsSending) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate(CommonUtil.getDate());
            entity.setComMsg(false);
            entity.setText(str);
            entity.setSendCompleted(true);
            entity.setMsgType("0");
            entity.setMineOpenFireId(softApplication.getOpenFireUid());
            mChatMsgEntityList.add(entity);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
            try {
                showItemProgressbar(true);
                showItemWarnIcon(true);
                String uid = softApplication.getOpenFireUid();
                // The insert's row id goes onto the new last row, so a long-click delete can find
                // the record.
                int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()),
                        str, "", "0", "", System.currentTimeMillis() + "", "");
                updateChatMsgEntity(dbid);
                appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
                appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
            } catch (IllegalStateException e) {
                showItemWarnIcon(false);
                return;
            } catch (Exception e) {
                ToastUtil.showToast(softApplication, "\u6587\u672c\u53d1\u9001\u5f02\u5e38\u5931\u8d25");
                e.printStackTrace();
                showItemWarnIcon(false);
                return;
            } finally {
                showItemProgressbar(false);
            }
        }
    }

    /**
     * On a pool thread: a missing or unauthenticated IM connection, or a failed send, leads to a
     * re-login; otherwise an available presence is sent.
     */
    private void handleXmppConnect() {
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                XMPPConnection connection = XmppConnection.getConnection(true);
                try {
                    if (connection == null || !connection.isAuthenticated()) {
                        ToastUtil.showToast(getApplicationContext(), "\u8fde\u63a5\u670d\u52a1\u5668\u5f02\u5e38");
                        reloginOpenFire();
                    } else {
                        Presence presence = new Presence(Presence.Type.available);
                        connection.sendPacket(presence);
                    }
                } catch (Exception e) {
                    reloginOpenFire();
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommonUtil.hideSoftKey(ChatDeviceActivity.this);
        if (facerelativelayout != null) {
            facerelativelayout.hideFaceView();
        }
        return false;
    }

    @Override
    public void listenVoice(String content) {
        if (!StringUtil.isNullOrEmpty(content)) {
            String devID = friendInfo.friendId;
            String actionID = "";
            HashMap<String, String> mapVoice = Constants.MAP_VOICE;
            for (Map.Entry<String, String> entry : mapVoice.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                content = content.replace(key, value);
            }
            addStrToScreen(content);
            sendMessage(content, devID, actionID);
        }

    }

    /**
     * Falls back to the default list background without the weather bar and its padding.
     */
    private void weatherFailed() {
        rl_container.setVisibility(View.GONE);
        mListView.setBackgroundResource(R.drawable.chat_bg_default);
        mListView.setPadding(0, 0, 0, 0);
    }

    /**
     * URL-encodes only the last path segment and joins again with "/". "img/a b.png" splits into
     * "img" and "a b.png" and returns "img/a+b.png", since URLEncoder writes a space as "+". Fewer
     * than two segments give "": "a.png", or "img/", whose trailing empty part split drops.
     */
    private String encodeUrl(String url) throws UnsupportedEncodingException {
        String[] split = url.split("/");
        if (split.length < 2) {
            return "";
        }
        split[split.length - 1] = URLEncoder.encode(split[split.length - 1], "UTF-8");
        StringBuilder sbr = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            if (i > 0) {
                sbr.append("/");
            }
            sbr.append(split[i]);
        }
        return sbr.toString();
    }

    /**
     * Requests A9A0 weather for this device. On success the images load, the text line is set and
     * the bar slides in; a missing weather object or a network error calls weatherFailed.
     */
    private void getWeather() {
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "A9A0", fid);
        commonRequest.put("get", "weather");
        commonRequest.put("area", "");
        commonRequest.put("city", "");
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                WeatherBean bean = JSONObject.parseObject(response.getString("weather"), WeatherBean.class);
                if (bean == null) {
                    weatherFailed();
                } else
                    try {
                        if (StringUtil.isNotNull(bean.url1)) {
                            // Images load only for URLs encodeUrl could rebuild; the background
                            // shows the default drawable while loading and on error.
                            String url1 = encodeUrl(bean.url1);
                            if (StringUtil.isNotNull(url1))
                                Picasso.with(softApplication).load(url1).placeholder(R.drawable.chat_bg_default).error(R.drawable.chat_bg_default).into(iv_hat_bg);
                        }
                        if (StringUtil.isNotNull(bean.url2)) {
                            // The weather icon is resized to a 30dp square.
                            int dipWidth = DensityUtil.dip2px(softApplication, 30);
                            String url2 = encodeUrl(bean.url2);
                            if (StringUtil.isNotNull(url2))
                                Picasso.with(softApplication).load(url2).resize(dipWidth, dipWidth).into(iv_weather);
                        }
                        // Text line: area, "|", the current temperature with the degree sign, then
                        // the state and the wind, comma separated.
                        String text_up = bean.area + "|" + bean.temNow + "\u2103," + bean.stateDetailed + "," + bean.windState;
                        CommonUtil.setSpanExecu(text_up, tv_up, softApplication);

                        rl_container.setVisibility(View.VISIBLE);
                        // Slides the bar from -60dp to 0 over 500 ms after a 300 ms delay,
                        // decelerating.
                        ObjectAnimator objAnim = ObjectAnimator
                                .ofFloat(rl_weather, "translationY", 0)
                                .setDuration(500);
                        objAnim.setStartDelay(300);
                        DecelerateInterpolator cycleInterpolator = new DecelerateInterpolator();
                        objAnim.setInterpolator(cycleInterpolator);
                        objAnim.start();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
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
        request.setDescription("\u83b7\u53d6\u8bbe\u5907\u5929\u6c14\u4fe1\u606f");
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }

    /**
     * Fetches the infrared and panel config only for devices in the family table. The request
     * sends the stored infraName or "", may be answered from Volley's cache, and its errors are
     * ignored.
     */
    private void getControllerInfo() {
        FamilyInfoDevice oneFamilyInfoDevices = appDataBaseHelper.getOneFamilyInfoDevices(db, sharedp.getUserId(), fid);
        if (oneFamilyInfoDevices != null) {
            String url = CommonUtil.getServerAddr();
            JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "A9A0", fid);
            commonRequest.put("get", "infraTypeConfig");
            commonRequest.put("infraName", oneFamilyInfoDevices.infraName == null ? "" : oneFamilyInfoDevices.infraName);
            String body = commonRequest.toJSONString();
            Response.Listener<InfraConfigResponse> listener = new Response.Listener<InfraConfigResponse>() {
                @Override
                public void onResponse(InfraConfigResponse mConfigResponse) {
                    parsePanelInfo(mConfigResponse);
                    // The panel is rebuilt only once a panel type is set, which parsePanelInfo
                    // does only for GENE.
                    if (StringUtil.isNotNull(panelType)) {
                        initDefaultBottomShow();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };
            ControlPanelRequest request = new ControlPanelRequest(url, body, listener, errorListener);
            request.setDescription("\u63a7\u5236\u9762\u677f\u67e5\u8be2");
            request.setCacheTime(300);
            request.setShouldCache(true);
            VolleyHelper.addRequest(getApplicationContext(), request, requestTag);
        }
    }

    /**
     * Applies the infrared configuration and the generic control panel, if any.
     */
    private void parsePanelInfo(InfraConfigResponse mConfigResponse) {
        // mInfraConfig is replaced even by null, which returns the temperature limits to their
        // defaults.
        mInfraConfig = mConfigResponse.mInfraConfig;
        if (mInfraConfig != null && mInfraConfig.isSwitchSame()) {

        }
        ControllerPanelBean mControllerPanelBean = mConfigResponse.mControllerPanelBean;
        // For a GENE panel the generic panel is set up with this device and its infraName, and the
        // adapter gets the image base URL and logo set from the same config.
        if (mControllerPanelBean != null && "GENE".equals(mControllerPanelBean.getPanelType())) {
            panelType = mControllerPanelBean.getPanelType();
            mCommonControllerPanel.setActivity(this);
            FamilyInfoDevice oneFamilyInfoDevices = appDataBaseHelper.getOneFamilyInfoDevices(db, sharedp.getUserId(), fid);
            mCommonControllerPanel.initDisplay(mControllerPanelBean, fid, oneFamilyInfoDevices == null ? "" : oneFamilyInfoDevices.infraName);
            mAdapter.setImgBaseUrl(mControllerPanelBean.getDirURL());
            mAdapter.setLogoMap(mControllerPanelBean.getLogoSet());
        }
    }

    /**
     * "GENE" once a generic panel config arrived, null otherwise; read by initDefaultBottomShow.
     */
    private String panelType;

    /**
     * Asks the server with AWA0 whether new firmware exists; RTN AWB0 shows the upgrade prompt,
     * and other replies are ignored.
     */
    private void checkRom() {
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "AWA0", fid);
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String rtn = response.getString("RTN");
                if ("AWB0".equals(rtn)) {
                    showRomCheckDialog();
                }
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, body, listener, null);
        request.setDescription("\u68c0\u67e5\u786c\u4ef6\u7248\u672c");
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }

    /**
     * Requests the firmware upgrade with AXA0; the reply is ignored and no feedback is shown.
     */
    private void updateRom() {
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "AXA0", fid);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, commonRequest.toJSONString(), listener, null);
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }

    /**
     * The prompt is 6/7 of the screen width, 925 px on a 1080 px screen, and touching outside does
     * not close it; its buttons route to onClickEvent.
     */
    private void showRomCheckDialog() {
        int width = DensityUtil.getWidth(softApplication) * 6 / 7;
        customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
        customDialog.setCanceledOnTouchOutside(false);
        ((TextView) customDialog.findViewById(R.id.tv_content)).setText("\u6709\u65b0\u7684\u56fa\u4ef6\u53ef\u4ee5\u5347\u7ea7\u5566");
        TextView tv_yes = (TextView) customDialog.findViewById(R.id.tv_yes);
        tv_yes.setOnClickListener(this);
        tv_yes.setText("\u5347\u7ea7");
        TextView tv_false = (TextView) customDialog.findViewById(R.id.tv_false);
        tv_false.setOnClickListener(this);
        tv_false.setText("\u53d6\u6d88");
        customDialog.show();
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        ivShadow.setAlpha(1 - fractionScreen);
    }

    /** Sets the panel temperature to a mode's configured one; -1 and -2 mean none is fixed. */
    private void useFixedTemp(int fixedTemp) {
        // Only the instruction code, label and text change; the temp counter keeps its value, so
        // the next + or - steps from it.
        if (-2 != fixedTemp && -1 != fixedTemp) {
            temp_inst = AirCmdBuilder.getCmdCode(3, String.format("%d", fixedTemp));
            temp_str = String.format("%d\u2103", fixedTemp);
            tvTemp.setText(temp_str);
        }
    }

    /**
     * Checks the stored instruction, not the current panel state. With a config loaded and a
     * six-character instruction, modes "0", "3" and "4" lock the popup when their configured
     * temperature is neither -1 nor -2: stored "130800" with getWaterTemp() of 26 returns false.
     */
    private boolean canTempTouch() {
        boolean canTouch = true;
        String lastCmd = appDataBaseHelper.getFieldByUserId(db, null, null, friendInfo.friendId)[0];
        if (mInfraConfig != null && StringUtil.isNotNull(lastCmd) && lastCmd.length() == 6) {
            String mode = lastCmd.substring(1, 2);
            int temp = -1;
            if ("0".equals(mode)) {
                temp = mInfraConfig.getAutoTemp();
            } else if ("3".equals(mode)) {
                temp = mInfraConfig.getWaterTemp();
            } else if ("4".equals(mode)) {
                temp = mInfraConfig.getFanTemp();
            }
            if (-1 != temp && -2 != temp) {
                canTouch = false;
            } else {
                canTouch = true;
            }
        }
        return canTouch;
    }

    /**
     * Static handler that reaches the activity through the base InterfaceHandler; list and
     * send-state changes from pool threads and network callbacks arrive here as messages.
     */
    public static class SubInterfaceHandler extends BaseActivity.InterfaceHandler {

        public SubInterfaceHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages are dropped when canGoNext() returns false.
            if (canGoNext()) {

                final ChatDeviceActivity activity = (ChatDeviceActivity) getActivity();
                switch (msg.what) {
                    // No confirmation within 12 seconds: the held reply is dropped, the row marked
                    // not completed through ITEM_WARN_SHOW and the send lock released.
                    case CHECK_SEND_STATUS:
                        activity.showResult = null;
                        activity.mInterfaceHandler.obtainMessage(ITEM_WARN_SHOW, false).sendToTarget();
                        activity.cmdIsSending = false;
                        break;
                    case DEV_ON:
                    case DEV_OFF:
                        activity.showSwitch(msg.what);
                        break;
                    case CHANGE_SHOW:
                        String devstatus = (String) msg.obj;
                        activity.mAdapter.setDevStatus(devstatus);
                        activity.mAdapter.notifyDataSetChanged();
                        break;
                    // Flag array with index 0 ignored: a 1 at index i selects my_devices[i - 1],
                    // so {0, 1, 0, 1} selects devices 0 and 2.
                    case GET_AT_DEVICES:
                        int[] selecteddevices = (int[]) msg.obj;
                        activity.deviceList = new ArrayList<FamilyInfoDevice>();
                        for (int i = 1; i < selecteddevices.length; i++) {
                            if (selecteddevices[i] == 1) {
                                activity.deviceList.add(activity.my_devices.get(i - 1));
                            }
                        }
                        break;
                    case ITEM_PROGRESS_SHOW:
                        boolean showing = (Boolean) msg.obj;
                        activity.showItemProgressbar(showing);
                        break;
                    // showMsg stores the notice and only queues its row, so showItemWarnIcon still
                    // marks the row that was last before it, the command echo.
                    case ITEM_WARN_SHOW:
                        activity.showMsg("\u6267\u884c\u8d85\u65f6");
                        boolean completed = (Boolean) msg.obj;
                        activity.showItemWarnIcon(completed);
                        break;
                    case UPDATE_LIST:
                        String msgStr = (String) msg.obj;
                        activity.showMsg(msgStr);
                        break;
                    // Wheel messages carry a label; the code is derived back from it, and nothing
                    // is sent.
                    case WHEEL_SELECTED_MODE:
                        String string_mode = (String) msg.obj;
                        activity.mode_str = string_mode;
                        activity.mode_inst = AirCmdBuilder.getCmdCode(2, activity.mode_str);
                        break;
                    case WHEEL_SELECTED_TEMP:
                        String string_temp = (String) msg.obj;
                        activity.temp_str = string_temp;
                        activity.temp_inst = AirCmdBuilder.getCmdCode(3, activity.temp_str);
                        break;
                    case WHEEL_SELECTED_WIND:
                        String string_wind = (String) msg.obj;
                        activity.windspeed_str = string_wind;
                        activity.windspeed_inst = AirCmdBuilder.getCmdCode(4, activity.windspeed_str);
                        break;
                    case WHEEL_SELECTED_WIND_OREN:
                        String string_windoren = (String) msg.obj;
                        activity.winddirection_str = string_windoren;
                        activity.winddirection_inst = AirCmdBuilder.getCmdCode(5, activity.winddirection_str);
                        break;
                    // Text rows jump to the bottom at once, then smooth-scroll after the list has
                    // laid out the new row.
                    case LV_SHOW_TEXT:
                        ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
                        activity.mChatMsgEntityList.add(entity);
                        activity.mAdapter.notifyDataSetChanged();
                        activity.mListView.setSelection(activity.mListView.getCount() - 1);
                        activity.mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.mListView.smoothScrollToPosition(activity.mListView.getCount() - 1);
                            }
                        });
                        break;
                    case LV_SHOW_OTHER:
                        entity = (ChatMsgEntity) msg.obj;
                        activity.mChatMsgEntityList.add(entity);
                        activity.mAdapter.notifyDataSetChanged();
                        activity.mListView.setSelection(activity.mListView.getCount() - 1);
                        break;
                    case LV_SHOW_VOICE:
                        entity = (ChatMsgEntity) msg.obj;
                        activity.mChatMsgEntityList.add(entity);
                        activity.mAdapter.notifyDataSetChanged();
                        activity.mListView.setSelection(activity.mListView.getCount() - 1);
                        break;
                    case LV_SHOW_PIC:
                        entity = (ChatMsgEntity) msg.obj;
                        activity.mChatMsgEntityList.add(entity);
                        activity.mAdapter.notifyDataSetChanged();
                        activity.mListView.setSelection(activity.mListView.getCount() - 1);
                        break;
                    // Keeps the view near the old first row: with a page of 20 rows added at the
                    // top, the selection lands on row 18.
                    case LV_UPDATE:
                        final int index = (Integer) msg.obj;
                        activity.mAdapter.notifyDataSetChanged();
                        activity.mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.mListView.setSelection(index - 2);
                            }
                        });
                        break;
                }
            }
        }
    }
}
