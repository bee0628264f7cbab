/*
 * Hosts the app's home screen: a ViewPager of four fragments (conversations at index 0, contacts
 * at 1, power at 2, the user's own page at 3), kept in step with a bottom navigation bar and a top
 * bar. Setup registers broadcast receivers and the message handler, then builds the pages, binds
 * the chat service and loads friends and devices from the database. Database and network work runs
 * on executor or newly created threads and reports back through SubInterfaceHandler messages,
 * which update the fragments. The pages list, friendInfoList and the refresh flags are shared by
 * these paths, and every fragment is reached by its fixed index in pages.
 */
package cn.eldario.sz.newhome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.bluetooth.BluetoothUtil;
import cn.eldario.sz.chat.bean.BoxinItem;
import cn.eldario.sz.chat.deviceface.FaceConversionUtilForDevice;
import cn.eldario.sz.chat.response.HistoryPowerResponse;
import cn.eldario.sz.chat.uploadvoice.ImageLoader;
import cn.eldario.sz.chat.util.FaceConversionUtil;
import cn.eldario.sz.chat.util.LineChartSetting;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.activity.BaseFragmentActivity;
import cn.eldario.sz.framework.cacheimage2.BitmapLoader2;
import cn.eldario.sz.framework.db.table.TableUniteDevice;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.friend.activity.AddFamily;
import cn.eldario.sz.friend.activity.NewFriend;
import cn.eldario.sz.groupchat.bean.CKRgroups;
import cn.eldario.sz.home.adapter.ContactAdapter;
import cn.eldario.sz.home.adapter.MessageAdapter;
import cn.eldario.sz.home.been.CheckAppVersionResponse;
import cn.eldario.sz.home.chart.LineChartItem;
import cn.eldario.sz.home.parser.CheckAppVersionParser;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.network.request.HistoryPowerRequest;
import cn.eldario.sz.newhome.adapter.FragmentViewPagerAdapter;
import cn.eldario.sz.newhome.database.SystemMsgDao;
import cn.eldario.sz.newhome.fragment.HomeListFragment;
import cn.eldario.sz.newhome.fragment.HomeMimeFragment;
import cn.eldario.sz.newhome.fragment.HomePowerFragment;
import cn.eldario.sz.newhome.fragment.HomeTalkFragment;
import cn.eldario.sz.newhome.view.HomeNavigationView;
import cn.eldario.sz.newhome.view.HomeTopBarView;
import cn.eldario.sz.receiver.BoxinReceiver;
import cn.eldario.sz.receiver.RestartServiceReceiver;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.SmartConditionCoreService;
import cn.eldario.sz.service.TopWindowService;
import cn.eldario.sz.service.util.BinderListener;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.util.AppInfoUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.util.ImageUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.PollingUtils;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.CustomDialog;
import cn.eldario.sz.wifi.activity.WifiSetting;
import cn.eldario.sz.xmppmanager.XmppConnection;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;

public class HomeFragmentActivity extends BaseFragmentActivity implements HomePowerFragment.PageChangedListener {
    /**
     * Registered in registerNewFriendReceiver; onDestroy unregisters it and clears the field, so a
     * second teardown does nothing.
     */
    private NewFriendReceiver receiver;

    @InjectView(R.id.viewpager)
    ViewPager mViewPager;

    @InjectView(R.id.home_navigation_root)
    HomeNavigationView mHomeNavigationView;

    @InjectView(R.id.home_top_bar)
    HomeTopBarView mHomeTopBarView;


    /**
     * Shared by the UI thread and background threads: initMyDevices clears it and puts devices at
     * the front, the refresh runnable appends person friends, and getMsgList reads it and drops
     * entries with one fixed friendId.
     */
    public List<FriendInfo> friendInfoList;

    /**
     * onNewIntent handles this action by removing the device named in the "devId" extra from both
     * the conversation and the contact page.
     */
    public static final String ACTION_REMOVE = "action_remove";
    public static final int CHAT_TO_DEVICE = 8199;
    /**
     * Message codes for SubInterfaceHandler: REFRESH_MESSAGE carries a List<BoxinItem>,
     * REFRESH_FRIEND carries nothing and reads friendInfoList when handled, and HANDLE_SUCC_RESULT
     * carries one LineChartItem.
     */
    protected static final int REFRESH_MESSAGE = 8196;
    protected static final int REFRESH_FRIEND = 8197;
    private static final int HANDLE_SUCC_RESULT = 0x2101;
    private BroadcastReceiver systemMsgReceiver;
    /**
     * Filled by initViewPager in a fixed order; every pages.get(n) cast in this class relies on
     * that order, so any reordering must be matched at each cast.
     */
    private List<Fragment> pages;
    /**
     * True from the start of refreshFriendList's background run until its UI-thread completion
     * step; while it is true, onResume and new-message callbacks skip their own getMsgList,
     * because the refresh calls it itself.
     */
    private boolean isFriendListRefreshing = false;
    /**
     * Set when refreshFriendList is called during a running refresh, so that the rows that refresh
     * may have missed are loaded by exactly one follow-up run.
     */
    private boolean isFriendListStale = false;
    /**
     * Guards getMsgList; it is cleared in that method's finally block, so an exception never
     * leaves it stuck at true.
     */
    private boolean isFriendMsgListRefreshing = false;

    private BroadcastReceiver mScreenReceiver;

    /**
     * Built on the first refreshFriendList call and then reused by every later call, so each
     * refresh runs the same steps on the executor.
     */
    private Runnable runnable;
    /**
     * Seven day labels, rebuilt on every onResume, so the power charts always label days relative
     * to the current date.
     */
    public ArrayList<String> xValues;

    /**
     * Set when a photo is picked and used as the crop output file; the crop result handler then
     * reads the same path to upload the picture.
     */
    private String imgPath;
    public static final int PHOTO_PICKED_WITH_DATA = 0x2104;
    public static final int CROP_BIG_PICTURE = 0x2105;
    /**
     * Built lazily by showAddDialog; onClick dismisses it and sets it to null, so the next tap on
     * the add button inflates a fresh popup.
     */
    private PopupWindow pw;

    private static final int CHECK_VERSION = 0x2009;
    private static final int BLUETOOTH_CODE = 0x2008;

    /**
     * When true, a version check that finds no newer build shows a toast; it is reset to false
     * after each such result, so the toast appears once per request.
     */
    public boolean needShow = false;

    protected static final int SET_ENGLISH_TYPE = 0x2016;

    protected static final int GET_ENGLISH_TYPE = 0x2017;

    private String[] keys;
    private String[] values;

    @Override
    protected void setContentLayout() {
        // ButterKnife.inject must follow setContentView, because the generated injector looks the
        // three views up by id in the inflated layout and fails on any missing one.
        setContentView(R.layout.activity_home_);
        ButterKnife.inject(this);
    }

    @Override
    protected void dealLogicBeforeInitView() {
        // The handler is created here, before any receiver or background task that posts to
        // mInterfaceHandler is registered or started.
        sharedp.setLogin(true);
        BluetoothUtil.saveBluetoothState();
        mInterfaceHandler = new SubInterfaceHandler(this);
        friendInfoList = new ArrayList<>();
        registerBoxinRefreshBroadcast();
        registerScreenLockedBroadcast();
        registerNewFriendReceiver();
        registerSystemMsgBroadcast();
    }

    private void registerSystemMsgBroadcast() {
        // Recounts unread system messages for the current account on every broadcast, so the dot
        // on page 3 matches the database and not the number of broadcasts.
        systemMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HomeMimeFragment mHomeMimeFragment = (HomeMimeFragment) pages.get(3);
                if (SystemMsgDao.getUnreadCount(db, sharedp.getCurrentAccount(), "0") > 0) {
                    mHomeMimeFragment.showSystemMsgDot();
                } else {
                    mHomeMimeFragment.hideSystemMsgDot();
                }
            }
        };
        registerReceiver(systemMsgReceiver, new IntentFilter("com.sellery.systemmsg"));
    }

    private void unregisterSystemMsgBroadcast() {
        // The null check makes a repeated call harmless, and clearing the field afterwards keeps
        // unregisterReceiver from being called twice on the same receiver.
        if (systemMsgReceiver != null) {
            unregisterReceiver(systemMsgReceiver);
            systemMsgReceiver = null;
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void dealLogicAfterInitView() {
        softApplication.initReceiver();
        // Stops any earlier polling registration for this action before starting a new one with
        // argument 60, so repeated calls leave a single polling registration.
        PollingUtils.stopPollingReceiver(this, RestartServiceReceiver.class, "com.action.repeat");
        PollingUtils.startPollingReceiver(this, 60, null, "com.action.repeat");

        // Must run before the listeners and refreshFriendList below, since they index pages and
        // refreshFriendList reads pages 0 and 1 at once.
        initViewPager();

        mHomeNavigationView.init(0);
        mHomeTopBarView.show(0);

        mHomeNavigationView.setOnBottomNavigationClickListener(new HomeNavigationView.OnBottomNavigationClickListener() {
            @Override
            public void onBottonNavigationClicked(int which) {
                // Switches without animation; the adapter's page-selected callback then updates
                // the navigation bar, while the top bar is updated here.
                mViewPager.setCurrentItem(which, false);
                mHomeTopBarView.show(which);
            }
        });

        mHomeTopBarView.setOnTopBarClickListener(new HomeTopBarView.OnTopBarClickListener() {
            @Override
            public void onTopBarClicked(View v, int which) {
                // The add action opens the popup, the friend action clears both red dots and opens
                // the new-friend screen, and any other action value is passed to the power
                // fragment's show as its sub-tab index.
                if (HomeTopBarView.ACTION_TOP_ADD == which) {
                    showAddDialog(v);
                } else if (HomeTopBarView.ACTION_TOP_FRIEND == which) {
                    if (mHomeTopBarView != null) {
                        //关闭新朋友页面小红点
                        mHomeTopBarView.setFriendDotEnable(false);
                    }
                    HomeNavigationView mHomeNavigationView = getHomeNavigationView();
                    if (mHomeNavigationView != null) {
                        mHomeNavigationView.hideListDot();
                    }
                    Intent intent = new Intent(HomeFragmentActivity.this, NewFriend.class);
                    HomeFragmentActivity.this.startActivity(intent);
                } else {
                    HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(2);
                    mHomePowerFragment.show(which);
                }
            }
        });

        bindChatService();
        refreshFriendList();
        loadFace();
        // The vendor string is empty on other platforms. The version check only runs when the
        // shared-preference flag asks for a friend refresh.
        String platformType = CommonUtil.isPlatformHaier(softApplication) ? "haier" : "";
        if (sharedp.isNeedFreshFriend()) {
            checkAppVersion(platformType);
        }


        sendScene("start");

        requestChatType();
    }

    public void requestChatType() {
        // Only runs when the device locale is not Chinese and the network is up. It posts CMD A9A0
        // from a new cached pool and hands any non-empty raw reply to the handler as
        // GET_ENGLISH_TYPE, where it is parsed.
        if (!CommonUtil.isChinese(getBaseContext()) &&
                NetUtil.isNetDeviceAvailable(softApplication)) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "A9A0");
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    jb.put("get", "sayWords");
                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    if (!StringUtil.isNullOrEmpty(response)) {
                        mInterfaceHandler.obtainMessage(GET_ENGLISH_TYPE, response).sendToTarget();
                    }
                }
            });
        }
    }

    private void ifNotInChineseSetChatStyle(final String type) {
        // Called from the handler with the key found for the English value; it posts CMD F8A0
        // whose set object carries the user's main family id and that key as wordSeq.
        if (!CommonUtil.isChinese(getBaseContext()) &&
                NetUtil.isNetDeviceAvailable(softApplication)) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "F8A0");
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    JSONObject setJb = new JSONObject();
                    setJb.put("mainFamilyID", softApplication.getUserInfo().familyId);
                    setJb.put("wordSeq", type);
                    jb.put("set", setJb);
                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    if (StringUtil.isNullOrEmpty(response)) {
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume, so a screen left open past midnight still charts the last
        // seven days.
        xValues = CommonUtil.initXSevenDay();
        sendScene("run");

        // When a friend refresh is already running it is skipped, because that refresh ends by
        // calling getMsgList itself.
        if (!isFriendListRefreshing) {
            ExecutorHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    getMsgList(friendInfoList);
                }
            });
        }

        if (sharedp.isNeedFreshFriend()) {
            // The binder is null until bindChatService's callback has run; in that case the roster
            // request is skipped on this resume.
            ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
            if (chatBinder != null) {
                chatBinder.roster();
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int actionId = intent.getIntExtra("actionId", -1);
        final String action = intent.getAction();
        LogUtil.log(String.format("HomeFragment OnNewIntent ---- %s  %s", actionId, action));
        // The remove action is checked first, so an intent with that action never switches pages,
        // even when it also carries an actionId.
        if (ACTION_REMOVE.equals(action)) {
            String devId = intent.getStringExtra("devId");
            HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
            if (mHomeTalkFragment != null) {
                mHomeTalkFragment.removeItemById(devId);
            }

            HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
            if (mHomeListFragment != null) {
                mHomeListFragment.removeFriendById(devId);
            }
            CommonUtil.queryFamily();
        } else if (ChatService.SYSTEM_HEALTH_ID == actionId) {
            // Opens the power page without animation, moves the top bar to it, and selects sub-tab
            // 1 inside the power fragment.
            int showIndex = 2;
            mViewPager.setCurrentItem(showIndex, false);
            mHomeTopBarView.show(showIndex);
            HomePowerFragment powerFragment = (HomePowerFragment) pages.get(showIndex);
            powerFragment.show(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //添加家人
            case R.id.tv_add_family:
                // Both popup entries dismiss the popup and drop it before launching, so returning
                // to this screen never shows a stale popup.
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
                Intent intent = new Intent(getApplicationContext(),
                        AddFamily.class);
                startActivity(intent);
                break;

            //添加设备
            case R.id.tv_adddevice:
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }

                Intent intent2 = new Intent(getApplicationContext(),
                        WifiSetting.class);
                // Started for a result with BLUETOOTH_CODE; onActivityResult ignores that result,
                // even when it is OK.
                startActivityForResult(intent2,BLUETOOTH_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are dropped. OK results for CHAT_TO_DEVICE and BLUETOOTH_CODE need no
        // work here. Every other OK result goes to the photo pick and crop flow.
        if (resultCode != Activity.RESULT_OK) {
            return;
        } else if (requestCode == CHAT_TO_DEVICE || requestCode == BLUETOOTH_CODE) {

        } else {
            dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = true;
        // Back is always consumed, so this activity never finishes on it: Bluetooth is reset and,
        // on the non-vendor platforms, the home screen is started, with moveTaskToBack as the
        // fallback if that launch throws; "stop" then also makes sendScene upload actions.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BluetoothUtil.resetBluetooth();
            if (!CommonUtil.isPlatformHaier(softApplication)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    moveTaskToBack(true);
                }
                sendScene("stop");
            }

        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    @Override
    protected void onDestroy() {
        // Stops the top window service and unregisters all three receivers registered in
        // dealLogicBeforeInitView; each unregister is guarded by a null check.
        super.onDestroy();
        unregisterScreenLockedBroadcast();
        sharedp.setNeedLogShow(false);
        Intent intent = new Intent(getApplicationContext(),
                TopWindowService.class);
        stopService(intent);

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        BluetoothUtil.resetBluetooth();
        unregisterSystemMsgBroadcast();
    }

    public HomeNavigationView getHomeNavigationView() {
        return mHomeNavigationView;
    }

    @SuppressLint("HandlerLeak")
    public class SubInterfaceHandler extends InterfaceHandler {
        public SubInterfaceHandler(Activity context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (canGoNext()) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case REFRESH_MESSAGE:
                        // The list is the one getMsgList built, which is posted even after an
                        // exception, so it may be partial or empty.
                        List<BoxinItem> boxinList = (List<BoxinItem>) msg.obj;
                        HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
                        mHomeTalkFragment.dismissLoading();
                        mHomeTalkFragment.refreshList(boxinList, HomeFragmentActivity.this);
                        break;
                    case REFRESH_FRIEND:
                        HomeListFragment mFragment = (HomeListFragment) pages.get(1);
                        if (mFragment != null) {
                            mFragment.dismissLoading();
                            // Reads friendInfoList as it is when the message is handled, not a
                            // copy taken when the message was posted.
                            mFragment.refreshList(friendInfoList, HomeFragmentActivity.this);
                        }
                        break;
                    case HANDLE_SUCC_RESULT:
                        LineChartItem mLineChartItem = (LineChartItem) msg.obj;
                        HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(2);
                        mHomePowerFragment.addItemValue(xValues, mLineChartItem);
                        break;


                    case CHECK_VERSION:
                        dismissProgress();
                        CheckAppVersionResponse mCheckAppVersionResponse = (CheckAppVersionResponse) msg.obj;

                        // With RTN "A5B0" the server version must be a decimal string for
                        // parseInt. For example, installed code 12 and server "13" opens the
                        // dialog, while server "12" only shows the toast when needShow is set.
                        if ("A5B0".equals(mCheckAppVersionResponse.RTN)) {
                            int ser_versioncode = Integer.parseInt(mCheckAppVersionResponse.version);
                            String appurl = mCheckAppVersionResponse.url;
                            if (AppInfoUtil.getAppVersionCode(softApplication) < ser_versioncode) {
                                if (appurl != null) {
                                    // Passes true as forcedUpgrade, so the dialog's cancel button
                                    // only dismisses it and never quits the app.
                                    appUpgradDialog(true, appurl, mCheckAppVersionResponse.note);
                                }
                            } else {

                                if (needShow) {
                                    showToastHandle(R.string._n_current_app_is_new);
                                }
                                needShow = false;
                            }
                        } else {
                            if (needShow) {
                                showToastHandle(R.string._n_current_app_is_new);
                            }
                            needShow = false;
                        }
                        break;
                    case SET_ENGLISH_TYPE:
                        String keyType = (String) msg.obj;
                        ifNotInChineseSetChatStyle(keyType);
                        break;
                    case GET_ENGLISH_TYPE:
                        String response = (String) msg.obj;
                        // With RTN "A9B0" the loop walks the sayWords entries and stops at the
                        // first value "ENGLISH", taking its key. For example,
                        // {"1":"CHINESE","2":"ENGLISH"} yields key "2" in either iteration order,
                        // and the handler then posts SET_ENGLISH_TYPE with "2".
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String rtn = jsonObject.getString("RTN");
                        if ("A9B0".equals(rtn)) {
                            String currentKey = jsonObject.getString("wordSeq");
                            JSONObject sayWordsJson = jsonObject.getJSONObject("sayWords");
                            Set<String> keySet = sayWordsJson.keySet();
                            ArrayList<String> arrayList = new ArrayList<>();
                            keys = new String[keySet.size()];
                            values = new String[keySet.size()];
                            Iterator<String> iterator = keySet.iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = sayWordsJson.getString(key);
                                arrayList.add(value);
                                if ("ENGLISH".equals(value)) {
                                    currentKey = key;
                                    break;
                                }
                            }
                            // arrayList only contains "ENGLISH" when the loop stopped on it, and
                            // the locale is checked again before the set request is posted.
                            if (arrayList.contains("ENGLISH") && !CommonUtil.isChinese(getBaseContext())) {
                                mInterfaceHandler.obtainMessage(SET_ENGLISH_TYPE, currentKey).sendToTarget();
                            }
                        }

                        break;
                    default:
                        break;
                }
            }

        }

    }


    /**
     * Runs on the shared executor and sends CMD A5A0 with the installed version code, the OS
     * version and the version name. An empty reply only dismisses the progress dialog; otherwise
     * the parsed response goes to the handler as CHECK_VERSION.
     */
    public void checkAppVersion(final String platformType) {


        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jb = new JSONObject();
                jb.put("CMD", "A5A0");
                jb.put("sender", "910107");
                jb.put("IMGroup", "");
                jb.put("version", "" + AppInfoUtil.getAppVersionCode(softApplication));
                jb.put("vendor", platformType);
                jb.put("vendor", "THIRD");

                jb.put("osVersion", AppInfoUtil.getOSVersion());
                jb.put("appVersion", AppInfoUtil.getAppVersionName(softApplication));
                String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());

                if (StringUtil.isNullOrEmpty(requestPost)) {
                    dismissProgress();
                } else {
                    CheckAppVersionParser checkAppVersionParser = new CheckAppVersionParser();
                    CheckAppVersionResponse response = checkAppVersionParser.parse(requestPost);
                    mInterfaceHandler.obtainMessage(CHECK_VERSION, response).sendToTarget();
                }


            }
        });

    }


    /**
     * app升级或者下载对话框
     */
    private void appUpgradDialog(final boolean forcedUpgrade, final String upgradeUrl, String content) {
        // Confirm starts a download only when the application-wide upgrading flag is clear, and
        // sets that flag first, so a second confirm during a download only shows a toast. Cancel
        // quits the app only when forcedUpgrade is false.
        final CustomDialog upgradeDialog = new CustomDialog(this, R.layout.app_upgrade_dialog, R.style.Theme_dialog);
        Button btn_upgrade_confirm = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_confirm);
        Button btn_upgrade_cancel = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_cancel);
        TextView tv_show_update = (TextView) upgradeDialog.findViewById(R.id.tv_show_update);
        tv_show_update.setText(content);
        btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SoftApplication.softApplication.isAppUpgrading) {
                    ToastUtil.showToast(softApplication, R.string._n_download);
                } else {
                    SoftApplication.softApplication.isAppUpgrading = true;
                    if (upgradeUrl != null) {
                        downLoadNewApp(upgradeUrl);
                    }
                }
                upgradeDialog.dismiss();
            }
        });
        btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                if (!forcedUpgrade) {
                    SoftApplication.softApplication.quit();
                }
            }
        });
        upgradeDialog.show();
    }


    /**
     * The listener casts the bound service to CoreBind, starts the APK download, then unregisters
     * itself, so each call starts the download at most once.
     */
    private void downLoadNewApp(final String upgradeUrl) {
        final CoreServiceHandler mCoreServiceHandler = CoreServiceHandler.getInstance();
        final BinderListener binderListener = new BinderListener() {
            @Override
            public void bindSucceed(IBinder service, String param) {
                SmartConditionCoreService.CoreBind coreBind = (SmartConditionCoreService.CoreBind) service;
                coreBind.startDownLoadApk(upgradeUrl);
                mCoreServiceHandler.unregisterCallBack(this);
            }
        };
        mCoreServiceHandler.registerCallBack(binderListener);
        mCoreServiceHandler.getCoreBind();
    }

    private void loadFace() {
        // Each emoji table is loaded on the executor only while its list is empty; the two checks
        // are independent, so one table can load while the other is already present.
        if (FaceConversionUtil.getInstace().emojiLists.size() == 0) {
            ExecutorHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    FaceConversionUtil.getInstace().getFileText(getApplicationContext());
                }
            });
        }

        if (FaceConversionUtilForDevice.getInstace().emojiLists.size() == 0) {
            ExecutorHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    FaceConversionUtilForDevice.getInstace().getFileText(getApplicationContext(), "KGHW");
                }
            });
        }
    }

    /**
     * The popup is built once and reused; each later call toggles it, so a second tap on the
     * anchor closes it. It opens 10 dp left of and 50 dp above the anchor's usual drop-down
     * position, converted to pixels by dip2px.
     */
    public void showAddDialog(View v) {
        if (pw == null) {

            View pwView = View.inflate(HomeFragmentActivity.this,
                    R.layout.pw_add, null);
            pw = new PopupWindow(pwView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.setBackgroundDrawable(getResources().getDrawable(
                    R.color.transparent));
            pw.setOutsideTouchable(true);
            pwView.findViewById(R.id.tv_add_family).setOnClickListener(this);
            pwView.findViewById(R.id.tv_adddevice).setOnClickListener(this);


            View.OnTouchListener onTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false, so the touch still reaches the views after the popup has been
                    // dismissed.
                    if (pw != null && pw.isShowing()) {
                        pw.dismiss();
                    }

                    return false;
                }
            };
            pwView.findViewById(R.id.ll_temp).setOnTouchListener(onTouchListener);
            pwView.findViewById(R.id.tv_temp).setOnTouchListener(onTouchListener);
        }

        if (pw.isShowing()) {
            pw.dismiss();
        } else {

            pw.showAsDropDown(v, -DensityUtil.dip2px(getApplicationContext(),
                    10), -DensityUtil.dip2px(getApplicationContext(), 50));


        }
    }

    private void initViewPager() {
        // The add order fixes the indexes used everywhere: talk 0, list 1, power 2, mime 3. The
        // power fragment reports its sub-page changes back through onPageChanged.
        pages = new ArrayList<>();

        pages.add(new HomeTalkFragment());
        pages.add(new HomeListFragment());
        HomePowerFragment homePowerFragment = new HomePowerFragment();
        homePowerFragment.setPageChangedListener(this);
        pages.add(homePowerFragment);
        pages.add(new HomeMimeFragment());

        FragmentViewPagerAdapter fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mViewPager, pages);
        fragmentViewPagerAdapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int i) {
                // Keeps the bottom navigation in step with swipes, and reloads electricity values
                // each time the power page (index 2) is selected.
                super.onExtraPageSelected(i);
                mHomeNavigationView.show(i);
                if (i == 2) {
                    HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(i);
                    mHomePowerFragment.getElecValue();
                }
            }
        });
    }

    private void bindChatService() {
        // Only when logged in. The one-shot listener starts the chat work, shows the new-friend
        // dots on page 1 and the top bar when friends change, starts the background fetch thread,
        // and unregisters itself so a later bind does not repeat this setup.
        if (SoftApplication.softApplication.isLogin()) {// 如果是登陆状态,那么就绑定服务
            final ChatServiceHandler mChatServiceHandler = ChatServiceHandler.getInstance();
            final BinderListener binderListener = new BinderListener() {
                @Override
                public void bindSucceed(IBinder service, String param) {
                    ChatService.ChatBinder mChatBinder = (ChatService.ChatBinder) service;
                    mChatBinder.initWork();
                    mChatBinder.setOnNewFriendChangeListener(new ChatService.OnNewFriendChangeListener() {
                        @Override
                        public void OnNewFriendChanged() {
                            HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
                            mHomeListFragment.showDot();
                            mHomeTopBarView.setFriendDotEnable(true);
                        }
                    });
                    mChatBinder.initBackGetThread(true);
                    mChatServiceHandler.unregisterCallBack(this);
                }
            };
            mChatServiceHandler.registerCallBack(binderListener);
            mChatServiceHandler.getBinder();
        }

    }

    public void refreshFriendList() {
        // Both fragments stop their loading indicators at once, whether or not a new refresh
        // starts.
        HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
        mHomeTalkFragment.dismissLoading();
        HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
        mHomeListFragment.stopRefresh();
        // For example, if two calls arrive while one refresh runs, both only set the stale flag,
        // so exactly one more refresh follows when the running one finishes.
        if (!isFriendListRefreshing) {
            isFriendListRefreshing = true;
            if (appDataBaseHelper != null) {
                if (runnable == null) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.log("刷新好友列表以及消息列表");
                            // initMyDevices clears the shared list before devices and then person
                            // friends are added, so each run rebuilds the list from the database
                            // instead of appending duplicates.
                            initMyDevices();
                            List<FriendInfo> friendInfoList2 = appDataBaseHelper.getFriendInfoList(db, softApplication.getOpenFireUid(), "person");
                            friendInfoList.addAll(friendInfoList2);
                            mInterfaceHandler.obtainMessage(REFRESH_FRIEND).sendToTarget();
                            getMsgList(friendInfoList);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A refresh asked for while this one ran may find rows this
                                    // one missed: it runs now.
                                    isFriendListRefreshing = false;
                                    if (isFriendListStale) {
                                        isFriendListStale = false;
                                        refreshFriendList();
                                    }
                                }
                            });
                        }
                    };
                }
                ExecutorHelper.getExecutor().execute(runnable);

            }
        } else {
            isFriendListStale = true;
        }
    }

    private void initMyDevices() {
        // Rebuilds the device entries from the stored family devices. Each one is saved back as a
        // device-type friend with its unread count, which defaults to 0 when the map has no entry.
        friendInfoList.clear();
        Map<String, Integer> friendInfoUnReadMsgMap = appDataBaseHelper.getFriendInfoUnReadMsgMap(db, sharedp.getUserId());
        ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper.getFamilyInfoDevices(db, sharedp.getUserId());
        ArrayList<FriendInfo> tempList = new ArrayList<>();
        if (familyInfoDevices != null) {
            for (FamilyInfoDevice mFamilyInfoDevice : familyInfoDevices) {
                FriendInfo temp = new FriendInfo();
                temp.type = FriendInfo.FRIEND_TYPE_DEVICE;
                temp.name = mFamilyInfoDevice.devName;
                temp.nickname = mFamilyInfoDevice.devName;
                temp.friendId = mFamilyInfoDevice.devID;
                temp.brand = mFamilyInfoDevice.brand;
                temp.sortChar = getBaseContext().getString(R.string.text_device);
                temp.mood = "1101";
                temp.devStatusID = mFamilyInfoDevice.DevStatus;
                temp.bigType = mFamilyInfoDevice.bigType;
                temp.devType = mFamilyInfoDevice.devType;
                temp.lastInst = mFamilyInfoDevice.lastInst.inst;
                temp.unreadMsgCount = friendInfoUnReadMsgMap.get(temp.friendId) == null ? 0 : friendInfoUnReadMsgMap.get(temp.friendId);
                // Inserting at index 0 reverses the order: devices A, B, C end up as C, B, A at
                // the front of friendInfoList, ahead of the person friends added later.
                tempList.add(0, temp);
                appDataBaseHelper.saveFriendInfo(db, temp, softApplication.getOpenFireUid());
                appDataBaseHelper.saveFriendInfo_devStatus(db, mFamilyInfoDevice.DevStatus, mFamilyInfoDevice.devID, softApplication.getOpenFireUid());
            }
            friendInfoList.addAll(0, tempList);
        }
    }

    /**
     * Synchronized on the activity, so calls from the executor, onResume and new-message callbacks
     * run one at a time. It loads one-to-one conversations for the given friends, then appends
     * group conversations whose stored group has a non-empty nickname, after copying that group's
     * nickname, max users and jid onto the item.
     */
    private synchronized void getMsgList(List<FriendInfo> boxinFriendList) {
        if (!isFriendMsgListRefreshing) {
            isFriendMsgListRefreshing = true;
            List<BoxinItem> boxinList = new ArrayList<>();
            try {
                if (boxinFriendList != null && !boxinFriendList.isEmpty()) {
                    for (int i = 0; i < boxinFriendList.size(); i++) {
                        FriendInfo inf = boxinFriendList.get(i);
                        if (inf.friendId.equals("customerservice_lv")) {
                            boxinFriendList.remove(inf);
                        }
                    }
                    boxinList = appDataBaseHelper.getBoxinList(db, boxinFriendList, softApplication.getOpenFireUid());
                }
                List<BoxinItem> groupBoxinList = appDataBaseHelper.getGroupBoxinList(db, softApplication.getOpenFireUid());
                if (groupBoxinList != null) {
                    for (int i = 0; i < groupBoxinList.size(); i++) {
                        String gid = groupBoxinList.get(i).groupName;
                        CKRgroups ckrgroup = appDataBaseHelper.getOneGroupInfo2(db, softApplication.getOpenFireUid(), gid);
                        String gnickname = ckrgroup.getNaturalName();
                        String gmax = ckrgroup.getMaxUsers();
                        String gjid = ckrgroup.getGroupJid();
                        groupBoxinList.get(i).groupnickname = gnickname;
                        groupBoxinList.get(i).gmaxnumber = gmax;
                        groupBoxinList.get(i).g_jid = gjid;
                        if (!StringUtil.isNullOrEmpty(gnickname)) {
                            boxinList.add(groupBoxinList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block always posts the list, even after an exception, so the
                // conversation page's loading indicator is dismissed in every case.
                mInterfaceHandler.obtainMessage(REFRESH_MESSAGE, boxinList).sendToTarget();
                isFriendMsgListRefreshing = false;
            }
        }

    }

    private void registerBoxinRefreshBroadcast() {
        // The listener is set statically on BoxinReceiver. Each new message reloads the
        // conversation list on the executor unless a friend refresh, which reloads it itself, is
        // running.
        BoxinReceiver.setListener(new BoxinReceiver.OnReceiveNewMessageListener() {
            @Override
            public void onReceiveNewMessage() {
                ExecutorHelper.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFriendListRefreshing) {
                            getMsgList(friendInfoList);
                        }
                    }
                });
            }
        });
    }

    /**
     * For needFlushFriendList there are three cases: a parcelable friend is saved and renamed in
     * both adapters, an intent without friendId triggers a full refresh, and a bare friendId
     * becomes a minimal friend named by its id. The whole case is skipped while the contact
     * adapter is null.
     */
    public class NewFriendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
            ContactAdapter<FriendInfo> conAdapter = mHomeListFragment.getAdapter();
            HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
            MessageAdapter msgAdapter = mHomeTalkFragment.getAdapter();

            String action = intent.getAction();

            if ("com.action.needFlushFriendList".equals(action)) {
                if (conAdapter != null) {
                    FriendInfo mFriendInfo = (FriendInfo) intent.getParcelableExtra("friendInfo");
                    if (mFriendInfo != null) {
                        appDataBaseHelper.saveFriendInfo(db, mFriendInfo, softApplication.openFireUid);
                        conAdapter.changeNickName(mFriendInfo);
                        msgAdapter.changeNickName(mFriendInfo);
                    } else if (!intent.hasExtra("friendId")) {
                        refreshFriendList(); // ChatBinder.roster() has saved the roster's friends
                    } else {
                        String friendId = intent.getStringExtra("friendId");
                        FriendInfo friendInfo = new FriendInfo();
                        friendInfo.friendId = friendId;
                        friendInfo.name = friendId;
                        friendInfo.nickname = friendId;
                        friendInfo.sortChar = "家人";
                        appDataBaseHelper.saveFriendInfo(db, friendInfo, softApplication.getOpenFireUid());
                        conAdapter.addNewFriend(friendInfo);
                        // contains relies on FriendInfo's equals, so a friend already in the
                        // shared list is not added again.
                        if (!friendInfoList.contains(friendInfo)) {
                            friendInfoList.add(friendInfo);
                        }
                    }
                }
            } else if ("com.action.delete.friend.succeed".equals(action)) {
                // Removes the friend's verification messages and stored record for the current
                // account, then the entry from both adapters.
                FriendInfo dFri = (FriendInfo) intent.getParcelableExtra("FriendInfo");
                dFri.name = dFri.friendId;
                appDataBaseHelper.deleteVerificationMessage(db, dFri.friendId, sharedp.getCurrentAccount());
                appDataBaseHelper.deleteFriendInfo(db, dFri, sharedp.getCurrentAccount());
                conAdapter.removeItem(dFri);
                msgAdapter.removeItem(dFri);
            }
        }
    }

    private void registerNewFriendReceiver() {
        receiver = new NewFriendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_unread_friend_list_count");
        filter.addAction("com.action.needFlushFriendList");
        filter.addAction("com.action.delete.friend.succeed");
        registerReceiver(receiver, filter);// 注册广播监听
    }

    private void registerScreenLockedBroadcast() {
        // Only the screen-off action reports the "lock" scene. Screen on/off broadcasts are
        // delivered only to receivers registered at runtime, so this one has to be registered
        // here.
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    sendScene("lock");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenReceiver, filter);
    }

    private void unregisterScreenLockedBroadcast() {
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
    }

    /**
     * Does nothing until the core service binder is available. For "stop" it uploads actions after
     * reporting the scene.
     */
    public void sendScene(String scene) {
        CoreServiceHandler mCoreServiceHandler = CoreServiceHandler.getInstance();
        SmartConditionCoreService.CoreBind mCoreBind = mCoreServiceHandler.getCoreBind();
        if (mCoreBind != null) {
            mCoreBind.startLocation(scene);
            if ("stop".equals(scene)) {
                mCoreBind.uploadAction();
            }
        }
    }

    /**
     * Sends no request when there are no stored family devices. Otherwise it asks for historyPower
     * of every device between startDay and endDay in one cached D8A0 request, added under
     * requestTag.
     */
    public void getElectricity(String startDay, String endDay, String requestTag) {
        ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper.getFamilyInfoDevices(db, SharedPrefHelper.getInstance().getUserId());
        if (familyInfoDevices != null && familyInfoDevices.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (FamilyInfoDevice fif : familyInfoDevices) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("devID", fif.devID);
                jsonObject.put("return", "historyPower");
                jsonArray.add(jsonObject);
            }
            String url = CommonUtil.getServerAddr();
            JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "D8A0", null);
            commonRequest.put("start", startDay);
            commonRequest.put("end", endDay);
            commonRequest.put("list", jsonArray);
            String body = commonRequest.toJSONString();
            Response.Listener<List<HistoryPowerResponse>> listener = new Response.Listener<List<HistoryPowerResponse>>() {
                @Override
                public void onResponse(List<HistoryPowerResponse> response) {
                    // Clears the power page, then posts one chart per device that has history and
                    // sums the month totals. For example, devices with thisMonth 3.5 and 1.25 make
                    // the header show 4.75.
                    HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(2);
                    mHomePowerFragment.clearDate();
                    float lastMonth = 0, thisMonth = 0;
                    for (int i = 0; i < response.size(); i++) {
                        HistoryPowerResponse result = response.get(i);
                        if (result.historyPower != null) {
                            String devName = "";
                            String[] fieldByUserId = appDataBaseHelper.getFieldByUserId(db, null, sharedp.getUserId(), result.devID);
                            // The device name is element 1 of the stored field array; when the
                            // array or that element is null the chart name stays empty.
                            if (fieldByUserId != null && fieldByUserId[1] != null) {
                                devName = fieldByUserId[1];
                            }
                            LineChartItem lineChartItem = new LineChartItem(devName, xValues, result.historyPower,
                                    LineChartSetting.colors[2], LineChartSetting.colors[1], softApplication, result.devID);
                            mInterfaceHandler.obtainMessage(HANDLE_SUCC_RESULT, lineChartItem).sendToTarget();
                            String y = String.format(Locale.CHINA, "%.2f", result.lastDay);
                            y = CommonUtil.floatFormat(y);
                            ArrayList<String> xVals = new ArrayList<String>();
                            xVals.add(getString(R.string._yesterday));
                            xVals.add(getString(R.string._today));
                            ArrayList<Float> yVals = new ArrayList<Float>();
                            yVals.add(0f);
                            yVals.add(Float.parseFloat(y));
                            lastMonth += result.lastMonth;
                            thisMonth += result.thisMonth;
                        }
                    }
                    mHomePowerFragment.setHeaderShow(thisMonth, lastMonth);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            };
            HistoryPowerRequest request = new HistoryPowerRequest(url, body, listener, errorListener);
            request.setShouldCache(true);
            request.setCacheTime(300);
            request.setDescription("查询电量");
            VolleyHelper.addRequest(this, request, requestTag);
        }
    }


    public String getLoginUserId() {
        return softApplication.getUserInfo().user_id;
    }

    private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked photo is cropped to 200x200 into a new file under the photo directory; the crop
        // result then uploads the file named by imgPath.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:
                    if (data != null) {
                        // The crop goes to a new file, so the picked photo stays as it was.
                        imgPath = new File(HomeMimeFragment.PHOTO_DIR, HomeMimeFragment.getPhotoFileName()).getAbsolutePath();
                        cropImageUri(data.getData(), 200, 200, CROP_BIG_PICTURE);
                    } else {
                        showToastHandle(R.string._n_thre_change_failed);
                    }
                    break;


                case CROP_BIG_PICTURE:
                    sendImageMessage(imgPath);
                    break;
            }
        }
    }

    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // return-data false with EXTRA_OUTPUT makes the crop activity write the picture to the
        // imgPath file instead of returning a bitmap in the result intent, so imgPath must be set
        // before this call.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    private void sendImageMessage(String imgPath) {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {
            if (StringUtil.isNullOrEmpty(imgPath)) {
                ToastUtil.showToast(softApplication, getString(R.string._n_save_pic));
                return;
            }
            if (StringUtil.isNotNull(imgPath)) {
                Bitmap resizeBitmap = ImageUtil.parseBitmap(imgPath);
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The EXIF orientation tag decides the rotation: 90, 180 or 270 degrees; any
                    // other value leaves the image as decoded.
                    ExifInterface exifInterface = new ExifInterface(imgPath);
                    int result = exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    int rotate = 0;
                    switch (result) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }
                    if (resizeBitmap != null) {
                        if (rotate > 0) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(rotate);
                            // The rotated copy replaces the original, which is recycled only once
                            // the copy exists.
                            Bitmap rotateBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, true);
                            if (rotateBitmap != null) {
                                resizeBitmap.recycle();
                                resizeBitmap = rotateBitmap;
                            }
                        }
                        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        int options = 100;
                        // Recompresses until the JPEG is at most 10240 bytes. The first pass in
                        // the loop reuses quality 100, then each pass uses 10 less, for example
                        // 100, 90, 80, until the output fits.
                        while (baos.toByteArray().length > 10 * 1024) {
                            baos.reset();
                            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                            options -= 10;
                        }
                        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
                        // The file name is the MD5 of the current second's timestamp plus ".jpeg".
                        String fileName = CrcUtil.MD5(DateUtil.yyyyMMdd_HHmmss.format(new Date(System.currentTimeMillis()))) + ".jpeg";
                        ImageLoader.write2SDFromInput(fileName, inputStream, new ImageLoader.ImageLoaderListener() {
                            @Override
                            public void onImageLoadSuccess(final File file) {
                                if (file != null) {
                                    try {
                                        // The upload runs on its own thread: the new avatar goes
                                        // over the XMPP connection, the cached image for the
                                        // user's own uid is deleted, and page 3 shows the new
                                        // header.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    XMPPConnection connection = XmppConnection.getConnection(false);
                                                    DoOpenfireUtil.changeImage(connection, file);
                                                    BitmapLoader2 mBitmapLoader2 = BitmapLoader2.getInstance(softApplication);
                                                    mBitmapLoader2.deleteImageCache(softApplication.getOpenFireUid());
                                                    HomeMimeFragment mHomeMimeFragment = (HomeMimeFragment) pages.get(3);
                                                    mHomeMimeFragment.showHeader(file);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onImageLoadFailed() {

                            }
                        });

                    }
                } catch (OutOfMemoryError e) {
                    // Out-of-memory while decoding, rotating or compressing only triggers a
                    // garbage collection; nothing is uploaded.
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToast(softApplication, getString(R.string._n_path_error));
            }
        }
    }

    @Override
    public void refreshDeviceInfo(int type, String... argus) {
        // The type selects the argument layout: 4353 refreshes friends, 4354 reads device id,
        // status and level from argus[1..3], 4355 reads type, infra type, big type and id, 4356
        // reads old name, new name and id, and 4357 reads the instruction, id and infra type.
        switch (type) {
            case 4353:
                refreshFriendList();
                break;
            case 4354:
                String devID = argus[1];
                String devstatus = argus[2];
                String slevel = argus[3];
                // For example, "A005" with level "0.5" becomes "A004", and with "0" it becomes
                // "A003".
                if ("A005".equals(devstatus)) {
                    float level = Float.parseFloat(slevel);
                    if (level > 0) {
                        devstatus = "A004";
                    } else {
                        devstatus = "A003";
                    }
                }
                HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
                ContactAdapter<FriendInfo> conAdapter = mHomeListFragment.getAdapter();
                HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
                MessageAdapter msgAdapter = mHomeTalkFragment.getAdapter();
                if (conAdapter != null) {
                    String deviceStatues = conAdapter.getDeviceStatues(devID);
                    // Adapters and both tables are updated only when the status differs from the
                    // contact adapter's current value, so repeated reports of the same status do
                    // nothing.
                    if (!devstatus.equals(deviceStatues)) {
                        if (conAdapter != null) {
                            conAdapter.changeDevStatues(devID, devstatus);
                        }
                        if (msgAdapter != null) {
                            msgAdapter.changeDevStatues(devID, devstatus);
                        }
                        appDataBaseHelper.saveFriendInfo_devStatus(db, devstatus, devID, softApplication.getOpenFireUid());
                        appDataBaseHelper.modifyFamilyDeviceStatus(db, null, softApplication.getUserInfo().user_id, devID, devstatus);
                    }
                }
                break;
            case 4355:
                String devType = argus[0];
                String infraType = argus[1];
                String bigType = argus[2];
                devID = argus[3];
                mHomeListFragment = (HomeListFragment) pages.get(1);
                conAdapter = mHomeListFragment.getAdapter();
                if (conAdapter != null) {
                    mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
                    msgAdapter = mHomeTalkFragment.getAdapter();
                    conAdapter.changeDevType(devID, devType, infraType, bigType);
                    msgAdapter.changeDevType(devID, devType, infraType, bigType);
                    appDataBaseHelper.updateFriendInfo(db, devID, devType, bigType, softApplication.getOpenFireUid());
                    CommonUtil.queryFamily();
                }
                break;
            case 4356:
                String userName = argus[0];
                String newUserName = argus[1];
                devID = argus[2];
                // The device is removed only when its old user name is the logged-in user's name
                // and the new one is not.
                if (userName.equals(softApplication.getUserInfo().user_name) && !newUserName.equals(softApplication.getUserInfo().user_name)) {
                    FriendInfo friendInfo = new FriendInfo();
                    friendInfo.friendId = devID;
                    appDataBaseHelper.deleteFriendInfo(db, friendInfo, softApplication.getOpenFireUid());
                    mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
                    mHomeListFragment = (HomeListFragment) pages.get(1);
                    mHomeTalkFragment.removeItem(friendInfo);
                    mHomeListFragment.removeFriend(friendInfo);
                }
                CommonUtil.queryFamily();
                break;
            case 4357:
                String inst = argus[0];
                devID = argus[1];
                String infraTypeID = argus[2];
                // The last instruction is stored first, then the conversation page's switch state
                // is updated if its adapter exists.
                TableUniteDevice.updateLastInst(db, sharedp.getUserId(), devID, infraTypeID, inst);
                mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
                msgAdapter = mHomeTalkFragment.getAdapter();
                if (msgAdapter != null) {
                    msgAdapter.changeDevSwitch(devID, inst);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageChanged(int position) {
        // Called by the power fragment; it keeps the top bar in its power-page layout and selects
        // the matching sub-tab.
        mHomeTopBarView.show(2);
        mHomeTopBarView.showTopTwo(position);
    }
}
