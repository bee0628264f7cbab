/*
 * Second guide step: it shows whether Bluetooth and Wi-Fi are on and the current SSID, and takes a
 * Wi-Fi password. With both, it opens GuideActivityT, passing ssid and pwd extras. Both states are
 * shown from three sources: the current state read on each resume, system broadcasts from
 * receivers registered after the views exist, and the Bluetooth enable result. Each state change
 * updates a flag and re-evaluates the next button, which follows Wi-Fi alone. The receivers are
 * unregistered in onDestroy. A skip link clears the guide flag and jumps to Home.
 */
package cn.eldario.sz.guide.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.TextViewUtil;

public class GuideActivityS extends BaseActivity {
    private Button button_guide_next;
    private LinearLayout guide_ll_2;
    private TextView guide_tv_2, tv_guide_bluetooth, tv_guide_wifi, tv_guide_ssid;
    private EditText et_guide_pwd;
    private int screenWidth;
    /**
     * Request code that onActivityResult matches for the Bluetooth enable result.
     */
    private final static int REQUEST_ENABLE_BT = 2011;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Heading and body for TextViewUtil.textColorSpan, colored in the order of the colors array.
     */
    private static final String[] TEXT_SHOW = {"温馨提示：", "以上状态为全开时，请将控控插在插座上,然后点击下一步"};
    /**
     * Set only through setWifiEnable and read by setButtonEnable to enable the next button.
     */
    private boolean isWifiEnable = false;
    /**
     * Set only through setBluetoothEnable and shown on screen; it does not gate the next button.
     */
    private boolean isBluetoothEnable = false;
    private BroadcastReceiver mWifiStateReceiver = null;
    private BroadcastReceiver bluetoothStateReceiver;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_guide_fragment_2);
    }

    @Override
    public void dealLogicBeforeInitView() {
        screenWidth = DensityUtil.getWidth(getApplicationContext());
        ChatServiceHandler.getInstance().getBinder();
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_step).setOnClickListener(this);
        button_guide_next = (Button) findViewById(R.id.guide_button_2);
        guide_ll_2 = (LinearLayout) findViewById(R.id.guide_ll_2);
        guide_tv_2 = (TextView) findViewById(R.id.guide_tv_2);
        tv_guide_bluetooth = (TextView) findViewById(R.id.guide_tv_2_bluetooth);
        tv_guide_wifi = (TextView) findViewById(R.id.guide_tv_2_wifi);
        tv_guide_ssid = (TextView) findViewById(R.id.guide_tv_2_ssid);
        et_guide_pwd = (EditText) findViewById(R.id.guide_et_2_pwd);
    }

    @Override
    public void dealLogicAfterInitView() {
        button_guide_next.setOnClickListener(this);
        int height = TextViewUtil.getHeight(guide_tv_2);
        // The container is the 25/27 image height plus the measured tip height. For example, a
        // 1080 px width and a 60 px tip give 1000 + 60 = 1060 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 25 / 27 + height);
        guide_ll_2.setLayoutParams(params);
        int color_red = this.getResources().getColor(R.color.text_color_red);
        int color_gray = this.getResources().getColor(R.color.text_color_gray);
        int[] colors = {color_red, color_gray};
        TextViewUtil.textColorSpan(TEXT_SHOW, guide_tv_2, colors);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the screen shows a toast and finishes, and neither receiver
        // is registered.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "该设备不具备蓝牙功能", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            registerBluetoothBroadcast();
            registerWifiBroadcast();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both states are re-read on each resume, so changes made in system settings while this
        // screen was hidden are picked up.
        initBluetooth();
        boolean wifiActive = NetUtil.isWifiActive(softApplication);
        setWifiEnable(wifiActive);
    }

    @Override
    public void onClickEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.guide_button_2:
                // A press that CommonUtil.canClickItem() rejects does nothing.
                if(!CommonUtil.canClickItem()){
                    return;
                }
                // The SSID comes from the label filled by setWifiEnable; the password is passed as
                // typed and may be empty.
                String ssid = tv_guide_ssid.getText().toString();
                String pwd = et_guide_pwd.getText().toString();
                intent = new Intent(getApplicationContext(), GuideActivityT.class);
                intent.putExtra("ssid", ssid);
                intent.putExtra("pwd", pwd);
                startActivity(intent);
                break;
            case R.id.tv_step:
                // The skip path clears the show-guide flag, opens Home and clears the activity
                // stack without starting GuideActivityT.
                sharedp.setShowGuide(false);
                intent = new Intent(softApplication, HomeFragmentActivity.class);
                startActivity(intent);
                softApplication.clearAllActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // RESULT_OK marks Bluetooth on; any other result shows a toast and marks it off.
                if (resultCode == RESULT_OK) {
                    LogUtil.log("成功打开蓝牙");
                    setBluetoothEnable(true);
                } else {
                    LogUtil.log("无法打开蓝牙");
                    showToastHandle("无法打开蓝牙");
                    setBluetoothEnable(false);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister helper skips a null receiver, so this also runs cleanly when
        // registration never happened.
        unregisterBluetoothBroadcast();
        unregisterWifiBroadcast();
    }

    private void initBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            setBluetoothEnable(false);
        } else {
            setBluetoothEnable(true);
        }
    }

    private void setBluetoothEnable(boolean isEnable) {
        if (isEnable) {
            tv_guide_bluetooth.setText("已开启");
            tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_green));
            isBluetoothEnable = true;
        } else {
            tv_guide_bluetooth.setText("未开启");
            tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_gray));
            isBluetoothEnable = false;
        }
        // Each Bluetooth update re-evaluates the button, though the button reads only the Wi-Fi
        // flag.
        setButtonEnable();
    }

    private void setWifiEnable(boolean isEnable) {
        if (isEnable) {
            tv_guide_wifi.setText("已开启");
            tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_green));
            // The SSID is fetched only in the enabled branch; a disabled update leaves the last
            // SSID shown.
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String ssid = info.getSSID();
            // The platform may return the SSID wrapped in quotes: "\"HomeNet\"" becomes HomeNet.
            tv_guide_ssid.setText(ssid.replace("\"", ""));
            isWifiEnable = true;
        } else {
            tv_guide_wifi.setText("未开启");
            tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_gray));
            isWifiEnable = false;
        }
        setButtonEnable();
    }

    private void setButtonEnable() {
        // Only isWifiEnable decides the button; Bluetooth being off does not block the next step.
        if (isWifiEnable) {
            button_guide_next.setEnabled(true);
            button_guide_next.setBackgroundResource(R.drawable.btn_bg_blue);
        } else {
            button_guide_next.setEnabled(false);
            button_guide_next.setBackgroundResource(R.drawable.btn_bg_gray);
        }
    }

    private void registerWifiBroadcast() {
        mWifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    // Only the DISABLED state turns Wi-Fi off here; turning it on waits for the
                    // supplicant to report COMPLETED.
                    if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                        setWifiEnable(false);
                    }
                } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    // COMPLETED means association finished, so getConnectionInfo in setWifiEnable
                    // can report the joined SSID.
                    if (SupplicantState.COMPLETED.equals(state)) {
                        setWifiEnable(true);
                    }
                } else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                }
            }
        };

        // Five actions are registered, but only the Wi-Fi state and supplicant state changes
        // update the screen.
        IntentFilter mWifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mWifiStateFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(mWifiStateReceiver, mWifiStateFilter);
    }

    private void unregisterWifiBroadcast() {
        if (mWifiStateReceiver != null) {
            unregisterReceiver(mWifiStateReceiver);
            // Clearing the field makes a second call a no-op instead of unregistering twice.
            mWifiStateReceiver = null;
        }
    }

    public void registerBluetoothBroadcast() {
        bluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver reads the adapter's current state instead of the intent extra, and
                // the TURNING_ON and TURNING_OFF states leave the display unchanged.
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    setBluetoothEnable(true);
                } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    setBluetoothEnable(false);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 注册receiver
        registerReceiver(bluetoothStateReceiver, filter);
    }

    public void unregisterBluetoothBroadcast() {
        if (bluetoothStateReceiver != null) {
            unregisterReceiver(bluetoothStateReceiver);
            bluetoothStateReceiver = null;
        }
    }

}
