/*
 * Settings screen for the logged-in account: it shows and toggles the fence and do-not-disturb
 * states, shows the local electricity price and sends changes to it, loads and changes a chat word
 * choice, and logs out. dealLogicAfterInitView starts all of this once the views are bound.
 * Network calls run on new thread-pool threads and report back through SubInterfaceHandler
 * messages, which fill keys, values and showIndex. The logout dialog's buttons are routed to
 * onClickEvent, and the price page returns through onActivityResult with RESULT_PRICE.
 */
package cn.eldario.sz.setting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.login.activity.LoginActivity;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.login.bean.FamilyPosition;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.service.SmartConditionCoreService;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.setting.bean.ElecPrice;
import cn.eldario.sz.setting.parser.ElecPriceParser;
import cn.eldario.sz.setting.response.ElecPriceResponse;
import cn.eldario.sz.thirdplatform.database.FenceDao;
import cn.eldario.sz.thirdplatform.location.FenceBean;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.DialogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.PollingUtils;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.widget.CustomDialog;
import cn.eldario.sz.xmppmanager.XmppConnection;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    @InjectView(R.id.singlechatsetting_image)
    ImageView ivFence;
    @InjectView(R.id.tv_elec)
    TextView tvElec;

    @InjectView(R.id.iv_disturb_setting)
    ImageView ivDisturb;

    /**
     * Created on the first logout request and reused; each dialog button sets it back to null, so
     * the next request builds a new one.
     */
    private CustomDialog customDialog;

    /**
     * Local city-to-price map from CommonUtil.getPrice, filled in initLocalElec.
     */
    private HashMap<String, String> priceMap;
    /**
     * City list sent with the price request and read by clickChangeElec; initLocalElec leaves
     * exactly one entry in it, either a device's city or the default label.
     */
    private List<Object> cities;

    /**
     * Price tiers from the last accepted price reply; while null, the price page is opened without
     * them.
     */
    private List<ElecPrice.SubElecPrice> distribute;

    private String requestTag = SettingActivity.class.getSimpleName();

    /**
     * Message codes for SubInterfaceHandler: CHAT_CHANGE comes back from the selection dialog,
     * SET_TEXT from requestChatType's worker thread.
     */
    private static final int CHAT_CHANGE = 0x2011;
    private static final int SET_TEXT = 0x2012;
    /**
     * Index into keys and values of the current entry; it is passed to the dialog as the
     * preselected item.
     */
    private int showIndex = 0;
    /**
     * Parallel arrays built from the sayWords reply; they stay null until a reply arrives, and
     * changeChat(View) checks keys to choose between showing the dialog and requesting again.
     */
    private String[] keys;
    private String[] values;
    /**
     * 标示价格的 requestCode
     */
    public static final int RESULT_PRICE = 0x2103;

    @InjectView(R.id.tv_real_chat)
    TextView tv_real_chat;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_setting);
        // Binding must follow setContentView, because the injector looks the ids up in the
        // inflated layout; the InjectView fields are null until then.
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // Set before the views are built so that the worker threads started later post to this
        // subclass and reach the cases below.
        mInterfaceHandler = new SubInterfaceHandler(SettingActivity.this);
    }

    @SuppressLint("HandlerLeak")
    public class SubInterfaceHandler extends InterfaceHandler {
        public SubInterfaceHandler(Activity mActivity) {
            super(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message is handled at all, by the base class and then by the cases below, only
            // when canGoNext() allows it.
            if (canGoNext()) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CHAT_CHANGE:
                        // The dialog's obj is read as text_index: "Hello_2" shows Hello and
                        // selects keys[2], which is then sent to the server through
                        // changeChat(String).
                        String[] sp = ((String) msg.obj).split("_");
                        showIndex = Integer.parseInt(sp[1]);
                        changeChat(keys[showIndex]);
                        tv_real_chat.setText(sp[0]);
                        break;
                    case SET_TEXT:
                        String response = (String) msg.obj;
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String rtn = jsonObject.getString("RTN");
                        // Only a reply whose RTN equals the literal A9B0 rebuilds the arrays; any
                        // other reply leaves keys and values as they were.
                        if ("A9B0".equals(rtn)) {
                            String currentKey = jsonObject.getString("wordSeq");
                            JSONObject sayWordsJson = jsonObject.getJSONObject("sayWords");
                            Set<String> keySet = sayWordsJson.keySet();
                            List<String> arrayList = new ArrayList<String>();
                            keys = new String[keySet.size()];
                            values = new String[keySet.size()];
                            Iterator<String> iterator = keySet.iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                arrayList.add(key);
                            }
                            // An empty or missing wordSeq falls back to key "1", so that entry is
                            // marked current if it exists.
                            if (StringUtil.isNullOrEmpty(currentKey)) {
                                currentKey = "1";
                            }
                            // Keys sort as strings, so {"2","1","10"} becomes "1","10","2"; this
                            // sorted position is the index that keys, values and showIndex share.
                            Collections.sort(arrayList);
                            for (int i = 0; i < arrayList.size(); i++) {
                                String key = arrayList.get(i);
                                values[i] = sayWordsJson.getString(key);
                                keys[i] = key;
                                // If no key equals currentKey, the label and showIndex keep their
                                // previous values.
                                if (key.equals(currentKey)) {
                                    tv_real_chat.setText(values[i]);
                                    showIndex = i;
                                }
                            }
                        }
                        break;
                }
            }
        }

    }

    @Override
    public void initView() {
    }

    @Override
    public void dealLogicAfterInitView() {
        setTitle(getString(R.string._setting));
        // The fence icon follows whether any fence row is stored for the current account; there is
        // no separate on/off flag.
        long count = FenceDao.getFenceCount(db, sharedp.getCurrentAccount());
        ivFence.setImageResource(count > 0 ? R.drawable.liaotianshezhi_lv : R.drawable.liaotianshezhi_bai);
        ivDisturb.setSelected(sharedp.isDisturb());
        // initLocalElec must run before getElecPrice, because getElecPrice builds its city array
        // from the cities list that initLocalElec fills.
        requestChatType();
        initLocalElec();
        getElecPrice();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_yes:
                // Dropping the reference after dismissing makes showLogoutDialog build a new
                // dialog next time.
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                    customDialog = null;
                }
                logout();
                break;
            case R.id.tv_false:
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                    customDialog = null;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for RESULT_PRICE is handled; data must then carry the price and city
        // extras.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PRICE:
                    String price = data.getStringExtra("price");
                    String city = data.getStringExtra("city");
                    showElecPrice(city, price);
                    break;

            }

        }
    }

    @OnClick(R.id.rl_elec)
    public void clickChangeElec(View v) {
        Intent intent = new Intent(softApplication, ElecPriceSetting.class);
        // Tiers are attached only after an accepted price reply; the city is always the single
        // entry of cities.
        if (distribute != null) {
            intent.putExtra("prices", (Serializable) distribute);
        }
        String city = (String) cities.get(0);
        intent.putExtra("city", city);
        startActivityForResult(intent, RESULT_PRICE);
    }

    @OnClick(R.id.ll_logout)
    public void showLogout(View v) {
        // 退出登录
        showLogoutDialog();
    }

    @OnClick(R.id.tv_common_back)
    public void goBack() {
        finish();
    }

    @OnClick(R.id.iv_disturb_setting)
    public void isOnDisturb(View v) {
        // The stored flag is flipped, then read back, so the icon shows what was saved.
        sharedp.setDisturbStatues(!sharedp.isDisturb());
        ivDisturb.setSelected(sharedp.isDisturb());
    }

    /**
     * 开关电子围栏
     */
    @OnClick(R.id.singlechatsetting_image)
    public void checkFence(View v) {
        long count = FenceDao.getFenceCount(db, sharedp.getCurrentAccount());
        // The switch state comes from stored rows: if any exist for the account they are removed,
        // otherwise a row is created for each device that has a position.
        if (count > 0) {// 存在 就取消
            FenceDao.removeFence(db, sharedp.getCurrentAccount());
            ivFence.setImageResource(R.drawable.liaotianshezhi_bai);
        } else {// 否则 打开
            ArrayList<FamilyInfoDevice> familyInfo_devices = appDataBaseHelper.getFamilyInfoDevices(db,
                    sharedp.getUserId());
            if (!familyInfo_devices.isEmpty()) {
                for (int i = 0; i < familyInfo_devices.size(); i++) {
                    FamilyInfoDevice fDevice = familyInfo_devices.get(i);
                    // A device with no latitude, or with latitude exactly "0.0", gets no fence;
                    // any other device gets a circle of radius 500 at its position.
                    if (!StringUtil.isNullOrEmpty(fDevice.position.lat) && !"0.0".equals(fDevice.position.lat)) {
                        FenceBean fBean = new FenceBean();
                        fBean.setDevId(fDevice.devID);
                        fBean.setFenceRadius(500L);
                        fBean.setLatitude(fDevice.position.lat);
                        fBean.setLontitude(fDevice.position.lng);
                        FenceDao.saveFence(db, fBean, sharedp.getCurrentAccount());
                    }
                }
                // The core service is asked to start fencing only when the device list was not
                // empty, and only if its binding exists at this moment.
                SmartConditionCoreService.CoreBind coreBind = CoreServiceHandler.getInstance().getCoreBind();
                if (coreBind != null) {
                    coreBind.startFence();
                }
            }
            // The count is read again because every device may have been skipped, in which case
            // the icon stays off.
            long count1 = FenceDao.getFenceCount(db, sharedp.getCurrentAccount());
            ivFence.setImageResource(count1 > 0 ? R.drawable.liaotianshezhi_lv : R.drawable.liaotianshezhi_bai);
        }
    }

    /**
     * 修改密码
     */
    @OnClick(R.id.relative_pw)
    public void changePsw(View v) {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("phone", softApplication.getUserInfo().phone);
        startActivity(intent);
    }

    @OnClick(R.id.change_chat)
    public void changeChat(View v) {
        // Until the first sayWords reply, keys is null, so a tap starts a request instead and the
        // dialog appears only on a later tap.
        if (keys != null)
            DialogUtil.showAlertDialog(this, values, getString(R.string._title_dialog_talk), showIndex,
                    mInterfaceHandler, CHAT_CHANGE);
        else {
            requestChatType();
        }

    }

    /*
     * 修改电费
     */
    public void showElecPrice(String city, String price) {
        // The label changes at once; the server update runs on another thread and its outcome is
        // not shown.
        tvElec.setText(String.format(getString(R.string._tv_price), price));
        setElecPrice(city, price);
    }

    /**
     * 获取电费价格
     */
    private void getElecPrice() {
        // With no network, nothing is requested and distribute keeps its current value.
        if (NetUtil.isNetDeviceAvailable(softApplication)) {
            String url = CommonUtil.getServerAddr();
            JSONObject jsonObject = CommonUtil.getCommonRequest(softApplication, "A9A0", null);
            jsonObject.put("get", "powerPrice");
            // Built from the one-entry cities list, so the price of only that city is requested.
            JSONArray jsonArray = new JSONArray(cities);
            jsonObject.put("city", jsonArray);
            String jsonBody = jsonObject.toJSONString();
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject json) {
                    ElecPriceParser parser = new ElecPriceParser();
                    ElecPriceResponse mElecPriceResponse = parser.parse(json.toJSONString());
                    if ("A9B0".equals(mElecPriceResponse.RTN)) {
                        // Only the first powerPrice entry is used, which matches the single city
                        // sent.
                        distribute = mElecPriceResponse.powerPrice.get(0).distribute;
                    }

                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };
            JsonObjectRequest request = new JsonObjectRequest(url, jsonBody, listener, errorListener);
            // The request is tagged with the activity's simple class name.
            VolleyHelper.addRequest(getApplicationContext(), request, requestTag);
        }

    }

    /**
     * 显示本地电价
     */
    private void initLocalElec() {
        priceMap = CommonUtil.getPrice(softApplication);
        cities = new ArrayList<Object>();
        ArrayList<FamilyInfoDevice> familyInfo_devices = appDataBaseHelper.getFamilyInfoDevices(db,
                sharedp.getUserId());
        for (int i = 0; i < familyInfo_devices.size(); i++) {
            FamilyInfoDevice fDevice = familyInfo_devices.get(i);
            FamilyPosition position = fDevice.position;
            if (position != null && StringUtil.isNotNull(position.city)) {
                String city2 = position.city;
                if (!cities.contains(city2)) {
                    cities.add(city2);
                    // The break stops at the first device that has a city, so cities never holds
                    // more than one entry.
                    break;
                }
            }
        }
        if (cities.isEmpty()) {
            // Fallback key used both for the local price lookup and for the server request when no
            // device has a city.
            cities.add("默认电价");
        }
        String p = priceMap.get(cities.get(0));
        if (StringUtil.isNotNull(p)) {
            tvElec.setText(String.format(getString(R.string._tv_price), p));
        } else {
            // Shown when the map has no price for the city; this value is not stored anywhere.
            tvElec.setText(String.format(getString(R.string._tv_price), "0.35"));
        }
    }

    /**
     * 更改电费
     */
    private void setElecPrice(final String city, final String price) {
        if (NetUtil.isNetDeviceAvailable(softApplication)) {
            // Each call creates a new cached pool for one task; the response of the post is not
            // read.
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "AZA0");
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    jb.put("city", city);
                    // The price string is sent multiplied by 100 as a float, so "0.35" becomes
                    // about 35.
                    jb.put("price", Float.parseFloat(price) * 100);
                    HttpRequestUtil.requestPost(jb.toJSONString());
                }
            });
        }
    }


    /**
     * 获取聊天发送状态
     */
    public void requestChatType() {
        if (NetUtil.isNetDeviceAvailable(softApplication)) {
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "A9A0");
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    jb.put("get", "sayWords");
                    // The post runs on the worker thread; a non-empty reply is handed to the
                    // handler, so the arrays and the label change on the handler's thread.
                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    if (!StringUtil.isNullOrEmpty(response)) {
                        mInterfaceHandler.obtainMessage(SET_TEXT, response).sendToTarget();

                    }
                }
            });

        }

    }

    /**
     * 更改聊天发送状态
     */
    public void changeChat(final String wordSeq) {
        if (NetUtil.isNetDeviceAvailable(softApplication)) {
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "F8A0");
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");

                    JSONObject setJb = new JSONObject();
                    setJb.put("mainFamilyID", softApplication.getUserInfo().familyId);
                    setJb.put("wordSeq", wordSeq);
                    jb.put("set", setJb);
                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    // Only an empty response counts as failure; a non-empty reply is not
                    // inspected, and the label was already changed by the caller.
                    if (StringUtil.isNullOrEmpty(response)) {
                        showToastHandle(getString(R.string._n_change_talk_style_failed));
                    }
                }
            });

        }

    }

    /**
     * 退出 dialog
     */
    private void showLogoutDialog() {
        if (customDialog == null) {
            // The dialog is six sevenths of the screen width, using integer division: 1080 gives
            // 925.
            int width = DensityUtil.getWidth(softApplication) * 6 / 7;
            customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);

            // Outside taps do not close it, so only tv_yes or tv_false, both routed to
            // onClickEvent, end it.
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.findViewById(R.id.tv_yes).setOnClickListener(this);
            customDialog.findViewById(R.id.tv_false).setOnClickListener(this);
        }
        customDialog.show();
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Login flags are cleared first, then the application, the chat connection, the service
        // bindings and the polling receiver are torn down before the login screen opens and this
        // screen finishes.
        sharedp.setLogin(false);
        // 取消广播的注册
        softApplication.unRegisterReceiver();
        // 删除客服的聊天记录
        appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), "customerservice_lv");
        softApplication.setLoginStatus(false);

        sharedp.setIsLoginFirest(true);
        sharedp.setIschecked(false);
        softApplication.quit();
        XmppConnection.closeConnection();

        ChatServiceHandler.getInstance().removeBind();
        CoreServiceHandler.getInstance().removeBind();
        // Stops the repeating receiver for the "com.action.repeat" action.
        PollingUtils.stopPollingReceiver(getApplicationContext(), null, "com.action.repeat");

        Intent intent = new Intent(softApplication, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
