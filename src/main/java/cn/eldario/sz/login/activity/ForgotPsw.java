/*
 * Password reset screen with two network actions, each run on a fresh executor thread against the
 * IM server's user-info endpoint. getAuth checks the phone number, starts a 60-second countdown on
 * the button and posts a SendSMS request. resetPassword checks every field and posts
 * UpdatePassword with the MD5 of the new password. On success it saves the new login and sends
 * RESET_SUCCEED. The shared SubInterfaceHandler owns the countdown by decrementing time once a
 * second, and on RESET_SUCCEED it shows a toast and closes the screen.
 */
package cn.eldario.sz.login.activity;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.util.VerifyCheck;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 忘记密码：通过IM服务器的用户信息插件获取短信验证码，凭验证码设置新密码。
 * 由登录页打开，带入登录页上填写的手机号（extra "username"）。
 */
public class ForgotPsw extends BaseActivity {

	/** 获取验证码后的倒计时（与BaseActivity的0x1101-0x1104错开） */
	private static final int TIME_INTERVAL = 0x2101;
	/** 密码重置成功 */
	private static final int RESET_SUCCEED = 0x2102;

	private EditText et_phone;		// 手机号
	private EditText et_auth;		// 验证码
	private EditText et_pwd;		// 新密码
	private EditText et_repwd;		// 再次输入新密码
	private Button btn_get_auth;	// 获取验证码

	/**
	 * Seconds left before the button works again; only the handler changes it, and it goes back to
	 * 60 when the count reaches 0.
	 */
	private int time = 60;			// 获取验证码后60秒才能再次获取
	private String serverAddress;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_forgot_psw);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Replaces the base handler with one that also handles TIME_INTERVAL and RESET_SUCCEED,
		// and is set before any click can send those messages.
		mInterfaceHandler = new SubInterfaceHandler(this);
		// The address is built once when the screen opens, so it uses the IM address saved at that
		// moment.
		serverAddress = "http://$imaddr$:9090/plugins/UserInfoService/userinfoservice".replace("$imaddr$", sharedp.getIMAddress());
	}

	@Override
	public void initView() {
		setTitle(getString(R.string.xmpp_forgot_psw));
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.forgot_et_phone);
		et_auth = (EditText) findViewById(R.id.forgot_et_auth);
		et_pwd = (EditText) findViewById(R.id.forgot_et_pwd);
		et_repwd = (EditText) findViewById(R.id.forgot_et_repwd);
		btn_get_auth = (Button) findViewById(R.id.forgot_btn_getauth);
		btn_get_auth.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// A missing extra leaves the phone field empty.
		et_phone.setText(getIntent().getStringExtra("username"));
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.forgot_btn_getauth:
			getAuth();
			break;
		case R.id.btn_submit:
			resetPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求发送短信验证码
	 */
	private void getAuth() {
		CommonUtil.hideSoftKey(this);
		if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
			return;
		}
		final String mobile = et_phone.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(mobile)) {
			ToastUtil.showToast(getApplicationContext(), R.string._n_input_phone);
			return;
		}
		if (!VerifyCheck.isMobilePhoneVerify(mobile)) {
			ToastUtil.showToast(getApplicationContext(), R.string._n_input_real_phone);
			return;
		}

		// The countdown starts before the request is sent and does not depend on its result, so
		// the button stays disabled for 60 seconds even if the request fails.
		btn_get_auth.setText(String.format(getString(R.string._checking_code), time));
		btn_get_auth.setEnabled(false);
		mInterfaceHandler.sendEmptyMessageDelayed(TIME_INTERVAL, 1000);

		ExecutorService es = Executors.newCachedThreadPool();
		es.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "SendSMS");
				jsonObject.put("username", mobile);
				jsonObject.put("mobile", mobile);

				String result = HttpRequestUtil.requestPost(jsonObject.toJSONString(), serverAddress);
				if (StringUtil.isNullOrEmpty(result)) {
					showToastHandle(R.string.network_is_not_work_well);
					return;
				}
				String msg;
				// A reply that is not JSON, or has no msg, leaves msg null, and then no toast is
				// shown at all.
				try {
					msg = JSONObject.parseObject(result).getString("msg");
				} catch (Exception e) {
					msg = null;
				}
				// Only the exact success text gets the fixed "code sent" toast; any other
				// non-empty msg from the server is shown as it is.
				if ("成功".equals(msg)) {
					showToastHandle(R.string.xmpp_auth_sent);
				} else if (StringUtil.isNotNull(msg)) {
					showToastHandle(msg);
				}
			}
		});
	}

	/**
	 * 凭验证码设置新密码
	 */
	private void resetPassword() {
		CommonUtil.hideSoftKey(this);
		if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
			return;
		}
		final String phone = et_phone.getText().toString().trim();
		final String auth = et_auth.getText().toString().trim();
		// Unlike the phone and code, the passwords are not trimmed, so leading or trailing spaces
		// count.
		final String pwd = et_pwd.getText().toString();
		String repwd = et_repwd.getText().toString();

		// The checks run in this order and only the first failing one is reported.
		if (StringUtil.isNullOrEmpty(phone)) {
			ToastUtil.showToast(getApplicationContext(), R.string._n_input_phone);
		} else if (!VerifyCheck.isMobilePhoneVerify(phone)) {
			ToastUtil.showToast(getApplicationContext(), R.string._n_input_real_phone);
		} else if (StringUtil.isNullOrEmpty(auth)) {
			ToastUtil.showToast(getApplicationContext(), R.string._n_input_auth);
		} else if (StringUtil.isNullOrEmpty(pwd)) {
			ToastUtil.showToast(getApplicationContext(), R.string._n_input_pwd);
		} else if (!VerifyCheck.isPasswordVerify(pwd)) {
			ToastUtil.showToast(getApplicationContext(), R.string._n_input_correct_pwd);
		} else if (StringUtil.isNullOrEmpty(repwd)) {
			ToastUtil.showToast(getApplicationContext(), R.string._n_input_pwd_again);
		} else if (!VerifyCheck.isPwdEqualsConfirmPwd(pwd, repwd)) {
			ToastUtil.showToast(getApplicationContext(), R.string._n_pwd_diff);
		} else {
			showProgress(getString(R.string._hold_on), false);
			ExecutorService es = Executors.newCachedThreadPool();
			es.execute(new Runnable() {
				@Override
				public void run() {
					// Only the MD5 hash is sent and saved; the plain password is used after this
					// only for its length.
					String md5Pwd = CrcUtil.MD5(pwd);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", "UpdatePassword");
					jsonObject.put("username", phone);
					jsonObject.put("captcha", auth);
					jsonObject.put("password", md5Pwd);

					String result = HttpRequestUtil.requestPost(jsonObject.toJSONString(), serverAddress);
					// The progress dialog is dismissed before the reply is checked, so it closes
					// on every path.
					dismissProgress();
					if (StringUtil.isNullOrEmpty(result)) {
						showToastHandle(R.string.network_is_not_work_well);
						return;
					}
					String msg;
					try {
						msg = JSONObject.parseObject(result).getString("msg");
					} catch (Exception e) {
						msg = null;
					}
					if ("成功".equals(msg)) {
						// 登录页上记住的帐号和密码换成新的
						sharedp.setPhoneNumber(phone);
						sharedp.setPassword(md5Pwd);
						// Stores the length of the plain password, not the password itself.
						sharedp.setShowPwd(pwd.length());
						// Toasting and finishing are done through the handler rather than here on
						// the worker thread.
						mInterfaceHandler.sendEmptyMessage(RESET_SUCCEED);
					} else {
						// A failure with no msg falls back to the generic failure text.
						showToastHandle(StringUtil.isNotNull(msg) ? msg : getString(R.string._failed));
					}
				}
			});
		}
	}

	private static class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When the base handler's canGoNext is false, nothing more happens, and no further
			// TIME_INTERVAL is scheduled, so the countdown stops.
			if (!canGoNext()) {
				return;
			}
			ForgotPsw activity = (ForgotPsw) getActivity();
			switch (msg.what) {
			case TIME_INTERVAL:
				// For example, getAuth shows 60, and after one second this shows 59. When 1
				// becomes 0, the button is reset, time goes back to 60 and no new message is sent,
				// which ends the chain.
				activity.time--;
				if (activity.time == 0) {
					activity.btn_get_auth.setText(R.string._get_auth);
					activity.btn_get_auth.setEnabled(true);
					activity.time = 60;
				} else {
					activity.btn_get_auth.setText(String.format(activity.getString(R.string._checking_code), activity.time));
					sendEmptyMessageDelayed(TIME_INTERVAL, 1000);
				}
				break;
			case RESET_SUCCEED:
				ToastUtil.showToast(activity, R.string.xmpp_reset_succeed);
				activity.finish();
				break;
			default:
				break;
			}
		}
	}
}
