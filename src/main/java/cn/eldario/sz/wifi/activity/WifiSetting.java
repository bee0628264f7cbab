/*
 * Screen that collects the Wi-Fi name and password before Bluetooth setup, and tracks Wi-Fi and
 * Bluetooth state on the way. On start it turns Wi-Fi on, registers broadcast receivers for Wi-Fi
 * and Bluetooth state, and shows each state through setWifiEnable and setBluetoothEnable. Both of
 * these end in setButtonEnable, where only the Wi-Fi flag decides whether the next button works.
 * When Wi-Fi counts as enabled, initIp fills the SSID and any stored password through getIpAddr
 * and the database. Pressing next saves the encoded password, stores the SSID, password and
 * matching scan result on softApplication, and opens BluetoothActivity; its RESULT_OK finishes
 * this screen too.
 */
package cn.eldario.sz.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.bluetooth.BluetoothActivity;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.EncryptionUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.FButton;
import cn.eldario.sz.wifi.util.WifiUtil;

@SuppressLint("HandlerLeak")
public class WifiSetting extends BaseActivity {

	public static final int PING_RESULT = 1002;

	/**
	 * Request code for BluetoothActivity; onActivityResult passes a RESULT_OK from it on to this
	 * screen's caller.
	 */
	private static final int REQUEST_CODE = 0x01;

	/** 蓝牙 */
	private static final int REQUEST_ENABLE_BT = 2011;
	/**
	 * Stays null on a device without Bluetooth; then no Bluetooth receiver is registered and the
	 * Bluetooth label is never updated.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private BroadcastReceiver bluetoothStateReceiver;

	/** wifi */
	private WifiUtil wifiUtil;
	private BroadcastReceiver mWifiStateReceiver = null;

	/**
	 * Only isWifiEnable decides the next button; isBluetoothEnable is set but setButtonEnable does
	 * not read it.
	 */
	private boolean isWifiEnable = false;
	private boolean isBluetoothEnable = false;

	private TextView wifi_ssid;
	private EditText wifi_pwd;
	private FButton btn_next;
	private CheckBox wifi_checkbox;

	private String wifiname;
	private Dialog dialog;

	/**
	 * Scan result whose BSSID matches the current connection; it keeps its earlier value if a
	 * later click finds no match.
	 */
	private ScanResult item;

	private TextView tv_guide_bluetooth;

	private TextView tv_guide_wifi;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_wifi_setting);
	}

	@Override
	public void dealLogicBeforeInitView() {
		wifiUtil = WifiUtil.getInstance(this);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_common_title)).setText(R.string._title_wifi_setting);

		wifi_ssid = (TextView) findViewById(R.id.tv_air_brand);
		wifi_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_next = (FButton) findViewById(R.id.btn_next);
		findViewById(R.id.tv_common_back).setOnClickListener(this);

		wifi_checkbox = (CheckBox) findViewById(R.id.wifi_checkbox);

		tv_guide_bluetooth = (TextView) findViewById(R.id.guide_tv_2_bluetooth);
		tv_guide_wifi = (TextView) findViewById(R.id.guide_tv_2_wifi);

		findViewById(R.id.rl_wifi_checkbox).setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {
		// 初始化wifi复选框
		Boolean wifiischecked = sharedp.getWifiischecked();
		// The saved preference decides whether the password shows as plain text; the listener
		// below keeps the preference and the input mode in step on each later toggle.
		wifi_checkbox.setChecked(wifiischecked);
		if (wifi_checkbox.isChecked()) {
			wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// 用户手动改变此复选框系那个的时候更新状态
		sharedp.setWifiischecked(wifi_checkbox.isChecked());
		wifi_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sharedp.setWifiischecked(isChecked);
				if (isChecked) {
					wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		btn_next.setOnClickListener(this);

		// 默认进入界面开启wifi
		wifiUtil.openWifi();
		// 注册wifi状态改变监听
		registerWifiBroadcast();

		// Receivers report only later changes, so the current Wi-Fi state is read once here to set
		// the label and button.
		boolean wifiActive = NetUtil.isWifiActive(softApplication);
		setWifiEnable(wifiActive);

		// 蓝牙状态显示及开启请求
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			registerBluetoothBroadcast();
			initBluetooth();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 注册wifi状态改变监听
	 * 
	 */
	private void registerWifiBroadcast() {
		// Only two events change state: WIFI_STATE_DISABLED marks Wi-Fi off, and supplicant
		// COMPLETED marks it on, which also reloads the SSID and password. Other actions fall
		// through.
		mWifiStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
						setWifiEnable(false);
					}
				} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				} else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					// 收到该广播意味着周围可用wifi列表可能发生了变化
				} else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
					// 原supplicant进入completed状态, 只有在这个状态下才能获取之后获取ipaddr以及AP mac
					SupplicantState supplicantState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
					// COMPLETED is the state in which the connection details are available, so
					// getIpAddr run from here can read the SSID.
					if (SupplicantState.COMPLETED.equals(supplicantState)) {
						setWifiEnable(true);
					}
				} else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
					// RSSI值改变
				}

			}
		};

		IntentFilter mWifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mWifiStateFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mWifiStateFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mWifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mWifiStateFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		// Registered in dealLogicAfterInitView and removed in onDestroy; the null check there
		// makes the removal harmless when registration never ran.
		registerReceiver(mWifiStateReceiver, mWifiStateFilter);
	}

	/**
	 * 取消注册wifi状态改变监听
	 * 
	 */
	private void unregisterWifiBroadcast() {
		if (mWifiStateReceiver != null) {
			unregisterReceiver(mWifiStateReceiver);
			mWifiStateReceiver = null;
		}
	}

	/**
	 * 注册蓝牙状态改变监听
	 */
	public void registerBluetoothBroadcast() {
		bluetoothStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The current state is read from the adapter instead of the intent extra;
				// transitional states such as turning on or off leave the label unchanged.
				if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					setBluetoothEnable(true);
				} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					setBluetoothEnable(false);
				}
			}
		};
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, filter);
	}

	/**
	 * 取消蓝牙状态改变监听
	 */
	public void unregisterBluetoothBroadcast() {
		if (bluetoothStateReceiver != null) {
			unregisterReceiver(bluetoothStateReceiver);
			bluetoothStateReceiver = null;
		}
	}

	/**
	 * 初始化蓝牙状态
	 */
	private void initBluetooth() {
		// When Bluetooth is off, the label shows closed right away and the system enable dialog is
		// shown; its answer arrives in onActivityResult under REQUEST_ENABLE_BT.
		if (!mBluetoothAdapter.isEnabled()) {
			setBluetoothEnable(false);
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			setBluetoothEnable(true);
		}
	}

	/**
	 * 设置蓝牙状态
	 * 
	 * @param enable
	 *            :true/false(开启/关闭)
	 */
	private void setBluetoothEnable(boolean enable) {
		if (enable) {
			tv_guide_bluetooth.setText(R.string._been_open);
			tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_green));
			isBluetoothEnable = true;
		} else {
			tv_guide_bluetooth.setText(R.string._bean_close);
			tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_gray));
			isBluetoothEnable = false;
		}
		setButtonEnable();
	}

	/**
	 * 设置wifi状态
	 * 
	 * @param enable
	 *            :true/false(开启/关闭)
	 */
	private void setWifiEnable(boolean enable) {
		// Enabling also calls initIp, so each supplicant COMPLETED event refills the SSID and
		// password fields from the current connection and the database.
		if (enable) {
			tv_guide_wifi.setText(R.string._been_open);
			tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_green));

			initIp();

			isWifiEnable = true;
		} else {
			tv_guide_wifi.setText(R.string._bean_close);
			tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_gray));
			isWifiEnable = false;
		}
		setButtonEnable();
	}

	/**
	 * 根据条件设置按钮
	 */
	private void setButtonEnable() {
		if (isWifiEnable) {
			btn_next.setEnabled(true);
			btn_next.setButtonColor(getResources().getColor(R.color.primary_blue));
		} else {
			btn_next.setEnabled(false);
			btn_next.setButtonColor(getResources().getColor(R.color._bg_button_unclickable));
		}
	}

	/**
	 * Index 0 holds the SSID and index 1 the encoded saved password, as filled by getIpAddr; null
	 * when no connection info was available.
	 */
	private String[] ipAddrs;

	private void initIp() {

		ipAddrs = getIpAddr();
		if (ipAddrs != null) {
			if (StringUtil.isNotNull(ipAddrs[0])) {
				wifiname = ipAddrs[0].toString();
				// getSSID may return the name in quotes. For example, "Home" in quotes has 6
				// characters, and substring(1, 5) gives Home.
				if (wifiname.contains("\"")) {
					wifiname = wifiname.substring(1, wifiname.length() - 1);
				}
				wifi_ssid.setText(wifiname);
			}
			if (StringUtil.isNotNull(ipAddrs[1])) {
				try {
					// A failed decode only prints the stack trace; the password field then keeps
					// its previous text.
					String pwd = EncryptionUtil.decode(ipAddrs[1]);
					wifi_pwd.setText(pwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_air_brand:
			if (!NetUtil.isWifiActive(softApplication)) {
				ToastUtil.showToast(softApplication, getString(R.string._open_wifi_connect));
			}
			break;
		case R.id.rl_wifi_checkbox:
			wifi_checkbox.setChecked(!wifi_checkbox.isChecked());
			break;
		case R.id.btn_next:
			/* 判断是否开启wifi */
			if (ipAddrs == null || StringUtil.isNullOrEmpty(ipAddrs[0])) {
				ToastUtil.showToast(getApplicationContext(), R.string._open_wifi_connect);
				return;
			}
			// 获取wifi名和密码
			ipAddrs[0] = wifi_ssid.getText().toString().trim();
			// The SSID field text is written back into ipAddrs[0] before saving, so the database
			// and application store whatever name is shown.
			String pwd = wifi_pwd.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(pwd)) {
				ToastUtil.showToast(getApplicationContext(), getString(R.string._n_input_wifi_pwd));
				return;
			}

			// 加密并保存到数据库
			try {
				// An encoding or save failure is only printed; the flow still goes on to store the
				// plain password in the application state and open the next screen.
				String encrypt_pwd = EncryptionUtil.encode(pwd);
				appDataBaseHelper.saveWifi(db, ipAddrs[0], encrypt_pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 选中的网络：扫描结果中当前连接的那一项
			for (ScanResult result : ((WifiManager) getApplicationContext().getSystemService(Activity.WIFI_SERVICE)).getScanResults()) {
				// If several scan results share the connected BSSID, the last one wins.
				if (result.BSSID != null && result.BSSID.equals(wifiUtil.getBSSID())) {
					item = result;
				}
			}

			// 保存到全局变量
			softApplication.setWifiitem(ipAddrs[0]);
			// item may be null here when no scan result matched and no earlier click set it.
			softApplication.setMwifi(item);
			softApplication.setWifipw(pwd);

			// 检测网络是否可用
			if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
				ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
				break;
			}

			// 进入蓝牙配置页面
			if (CommonUtil.canClickItem()) {
				// Opened only when the network check passed and CommonUtil.canClickItem allows it;
				// a failed network check leaves this screen open after the data has already been
				// saved.
				Intent intent = new Intent(getApplicationContext(), BluetoothActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Both receivers are removed here; each unregister method nulls its field so a second call
		// does nothing.
		super.onDestroy();
		// 取消注册wifi广播
		unregisterWifiBroadcast();
		// 取消注册蓝牙广播
		unregisterBluetoothBroadcast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// The intent that started this screen is returned as its result.
				Intent intent = getIntent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		case REQUEST_ENABLE_BT:// 请求开启蓝牙的结果
			// Any result other than RESULT_OK, including the user dismissing the dialog, marks
			// Bluetooth as closed.
			if (resultCode == Activity.RESULT_OK) {
				setBluetoothEnable(true);
			} else {
				setBluetoothEnable(false);
			}
			break;
		default:
		}
	}

	/**
	 * 获取当前连接的wifi名称及已保存的密码
	 * 
	 * @return result[0] wifi名称 result[1] 加密后的wifi密码
	 */
	private String[] getIpAddr() {
		// The stored password is looked up by SSID in the app database; ipIfno[1] stays null when
		// none is found.
		String[] ipIfno = new String[2];
		final WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Activity.WIFI_SERVICE);
		WifiInfo connectionInfo = wm.getConnectionInfo();
		// A null return makes initIp skip both fields and makes the next button show the
		// open-Wi-Fi toast.
		if (connectionInfo == null) {
			ipIfno = null;
		} else {
			String ssid = connectionInfo.getSSID();
			// Strips the surrounding quotes before the lookup so the key matches what the next
			// button saves, which is also unquoted text.
			if (ssid.contains("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			ipIfno[0] = ssid;

			if (StringUtil.isNotNull(ssid)) {
				// 查询数据库是否有保存密码
				AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				String wifiPwd = dbHelper.getWifiPwd(db, ssid);
				if (StringUtil.isNotNull(wifiPwd)) {
					ipIfno[1] = wifiPwd;
				}
			}
		}
		return ipIfno;
	}
}
