/*
 * Lets the user reset their password by phone. One button posts a SendSMS request for a
 * verification code, and another posts an UpdatePassword request with that code and the new
 * password. Both requests go to the same server URL, which is built before the views exist. Each
 * request runs on a background thread from a new cached pool. SubInterfaceHandler shows the
 * results and drives the 60-second resend countdown; it is created only in dealLogicAfterInitView,
 * and getAuth uses it, so that hook must have run before any click.
 */
package cn.eldario.sz.setting.activity;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.ProgressUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.util.VerifyCheck;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 修改密码Activity 申述：提供获得手机验证码功能、修改密码功能
 */

public class ChangePasswordActivity extends BaseActivity {

	/**
	 * What-code for a message whose obj is the text to toast; the handler also closes the progress
	 * dialog and, when arg1 is 5, finishes the activity.
	 */
	private static final int TOAST_MSG = 0x1101;

	/**
	 * Each message with this code moves the resend countdown on by one second.
	 */
	private static final int TIME_INTERVAL = 0x2102;// 与BaseActivity的0x1101-0x1104错开

	private EditText et_phone;		// 手机电话号码编辑框
	private EditText et_pwd;		// 新密码编辑框
	private EditText et_repwd;		// 再次输入新密码编辑框
	private EditText et_auth;		// 验证码编辑框
	private Button btn_get_auth;	// 获得验证码按钮

	private String phoneNub;		// 手机电话号码
	/**
	 * Counts down from 60 to 0, one step per TIME_INTERVAL message, and is reset to 60 at 0 so the
	 * next code request starts a full wait.
	 */
	private int time = 60;			// 获取验证码后的倒计时，60秒等待

	/**
	 * Endpoint for both requests, filled in dealLogicBeforeInitView.
	 */
	private String serverAddress;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_change_password);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// 获得传递到Activity的参数
		phoneNub = getIntent().getStringExtra("phone");
		// The $imaddr$ placeholder is replaced by the IM address stored in shared preferences when
		// the activity opens, so both requests go to that host.
		serverAddress = "http://$imaddr$:9090/plugins/UserInfoService/userinfoservice".replace("$imaddr$", sharedp.getIMAddress());
	}

	@Override
	public void initView() {
		// 设置Activity标题
		setTitle(getString(R.string._change_psw));

		// 为返回按钮设置监听器
		findViewById(R.id.tv_common_back).setOnClickListener(this);

		btn_get_auth = (Button) findViewById(R.id.change_btn_getauth);

		et_phone = (EditText) findViewById(R.id.change_et_phone);
		et_phone.setText(phoneNub);		// 设置手机电话号码编辑框内容
		et_auth = (EditText) findViewById(R.id.change_et_auth);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_repwd = (EditText) findViewById(R.id.et_repwd);

		btn_get_auth.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// Replaces the number that initView took from the intent with the one held in shared
		// preferences, and stops touch editing, so both requests use that stored number.
		et_phone.setText(SharedPrefHelper.getInstance().getPhoneNumber());
		et_phone.setFocusableInTouchMode(false);

		// 创建消息处理器对象
		mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:  			// 左上角、返回上一级界面
			this.finish();
			break;
		case R.id.change_btn_getauth:  		// 获得验证码按钮
			getAuth();
			break;
		case R.id.btn_submit:  				// 更改密码按钮
			changePWD();
			break;
		default:
			break;
		}
	}

	/**
	 * 获得验证码处理
	 */
	private void getAuth() {

		CommonUtil.hideSoftKey(this);
		if(! NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			// 判断通讯设备的可用性
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
		}else {
			String mobile;
			// Trimmed here, so leading or trailing spaces never reach the validity check or the
			// request body.
			mobile = et_phone.getText().toString().trim();
			if(StringUtil.isNullOrEmpty(mobile)) {
				ToastUtil.showToast(getApplicationContext(), R.string._n_input_phone);
				return;
			}
			// 验证手机电话号码的合法性
			if (VerifyCheck.isMobilePhoneVerify(mobile)) {
				// 判断通过
			} else {
				// TEL号码不合法
				ToastUtil.showToast(getApplicationContext(), R.string._n_input_real_phone);
				return;
			}

			// The button shows the seconds left (60 at first) and stays disabled until the
			// handler's countdown reaches 0; the first tick is due one second later.
			btn_get_auth.setText(String.format(getString(R.string._checking_code), time));
			btn_get_auth.setEnabled(false);
			mInterfaceHandler.sendEmptyMessageDelayed(TIME_INTERVAL, 1000);
			CommonUtil.hideSoftKey(this);

			// 开线程开始服务请求
			ExecutorService es = Executors.newCachedThreadPool();			// Executor用于启动
			es.execute(new Runnable() {									// Runnable进行线程处理
				@Override
				public void run() {											// 重写Runnable的run()方法
					// The request body uses type SendSMS and sends the number as both username and
					// mobile.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", "SendSMS");
					jsonObject.put("username", mobile);
					jsonObject.put("mobile", mobile);

					// When requestPost returns null, nothing is shown, so the user sees only the
					// countdown.
					String result = HttpRequestUtil.requestPost(jsonObject.toJSONString(), serverAddress);
					if (result != null) {  							// 如果服务器响应成功
						// 转换成Json对象进行解析
						JSONObject mJo = JSONObject.parseObject(result);

						String msg = mJo.getString("msg");
						// The toast always shows the local _n_msg string, whatever msg the server
						// sent.
						msg = getString(R.string._n_msg);
						showToastHandle(msg);
					}
				}
			});
		}

	}

	/**
	 * 修改密码处理
	 */
	private void changePWD() {
		if(!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			// 判断通讯设备的可用性
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
		}else {
			// Checks run in a fixed order and stop at the first failure: phone empty, phone
			// invalid, code empty, password empty, confirmation empty, passwords differ. Unlike
			// getAuth, these values are not trimmed.
			String phone, auth, pwd, repwd;
			CommonUtil.hideSoftKey(this);
			phone = et_phone.getText().toString();
			auth = et_auth.getText().toString();
			pwd = et_pwd.getText().toString();
			repwd = et_repwd.getText().toString();

			// 判断手机电话号码
			if (StringUtil.isNullOrEmpty(phone)) {
				// 提示输入手机电话号码
				showToastHandle(R.string._n_input_phone);
				return;
			}
			// 验证手机电话号码的合法性
			if (!VerifyCheck.isMobilePhoneVerify(phone)) {
				// TEL号码不合法
				showToastHandle(R.string._n_input_real_phone);
				return;
			}
			// 判断验证码不能为空
			if (StringUtil.isNullOrEmpty(auth)) {
				// 提示未进行、手机电话号码验证
				showToastHandle(R.string._n_input_auth);
				return;
			}
			// 判断密码不能为空
			if (StringUtil.isNullOrEmpty(pwd)) {
				// 密码不能为空
				showToastHandle(R.string._n_input_pwd);
				return;
			}
			// 判断再次输入的密码不能为空
			if (StringUtil.isNullOrEmpty(repwd)) {
				// 再次输入密码不能为空
				showToastHandle(R.string._n_input_pwd_again);
				return;
			}
			// 判断两个密码是否一致
			if (!VerifyCheck.isPwdEqualsConfirmPwd(pwd, repwd)) {
				// 两个密码不一致
				showToastHandle(R.string._n_pwd_diff);
				return;
			}

			// 发起服务请求，请求进度条、提示
			showProgress("请等待...", false);
			// 开线程请求服务器、进行修改密码操作
			ExecutorService es = Executors.newCachedThreadPool();			// Executor用于启动
			// The progress dialog shown just before is closed at the end of run, whether or not
			// the server replied.
			es.execute(new Runnable() {									// Runnable进行线程处理
				@Override
				public void run() {											// 重写Runnable的run()方法
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", "UpdatePassword");
					jsonObject.put("username", phone);
					jsonObject.put("captcha", auth);
					// Only the value CrcUtil.MD5 returns is sent, computed from repwd, which has
					// passed the isPwdEqualsConfirmPwd check against pwd.
					jsonObject.put("password", CrcUtil.MD5(repwd));

					String result = HttpRequestUtil.requestPost(jsonObject.toJSONString(), serverAddress);
					if (result != null) {  							// 如果服务器响应成功
						// 转换成Json对象进行解析
						JSONObject mJo = JSONObject.parseObject(result);

						String msg = mJo.getString("msg");
						// Success is recognised only by the exact msg text 成功; any other text is
						// shown to the user as the reason.
						if ("成功".equals(msg)) {  						// 修改密码成功
							// 保存修改后的账号密码
							sharedp.setCurrentPassword(CrcUtil.MD5(repwd));
							sharedp.setPassword(CrcUtil.MD5(repwd));
							// 提示修改密码成功
							showToastHandle(getString(R.string._pwd_change_succeed));
							// 结束当前Activity
							finish();
						} else {
							// 密码修改不成功，提示服务器返回的信息
							showToastHandle(msg);
						}
					}
					dismissProgress();
				}
			});
		}
	}

	/******************************************************************
	 * 该方法实现消息的定义和处理
	 */
	public static class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// All handling is skipped unless canGoNext() returns true; the activity comes from
			// getActivity(), since a static nested class holds no implicit reference to it.
			if (canGoNext()) {
				ChangePasswordActivity mActivity = (ChangePasswordActivity) getActivity();
				switch (msg.what) {
				case TOAST_MSG:  // 显示提示消息
					// 弹窗提示
					ProgressUtil.dismissProgressDialog();
					ToastUtil.showToast(mActivity, (String) msg.obj);
					// An arg1 of 5 marks a toast after which the screen closes.
					if (msg.arg1 == 5) {
						mActivity.finish();
					}
					break;
				case TIME_INTERVAL:  // 60秒时间间隔
					mActivity.time--;
					// Example: after the first tick time is 59 and the label shows 59. At the 60th
					// tick time reaches 0, the button shows _get_auth again, becomes clickable,
					// and time returns to 60. On every other tick the next one is queued a second
					// later.
					if (mActivity.time == 0) {
						mActivity.btn_get_auth.setText(R.string._get_auth);
						mActivity.btn_get_auth.setEnabled(true);
						mActivity.time = 60;
					} else {
						mActivity.btn_get_auth.setText(String.format(
								mActivity.getString(R.string._checking_code),
								mActivity.time));
						sendEmptyMessageDelayed(TIME_INTERVAL, 1000);
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
