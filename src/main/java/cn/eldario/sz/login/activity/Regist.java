/*
 * Registers a new account from a phone number and password, then signs the user straight in and
 * opens the guide screen. startRegister checks the input on the UI thread. When Constants.DNS_OPEN
 * is set, getServerInfo first fetches and saves server addresses. registerNext then performs XMPP
 * in-band registration on a worker thread and posts WHAT_LOGIN, after which the handler calls
 * startLogin: log in, save the roster, fetch the IM user id. The phone and pwd fields are written
 * by startRegister and read later by those worker threads; any failure posted as WHAT_LOGIN_FAIL
 * closes the connection and finishes the screen.
 */
package cn.eldario.sz.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.eldario.sz.R;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.guide.activity.GuideActivityFir;
import cn.eldario.sz.login.bean.UserInfo;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.ProgressUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.util.VerifyCheck;
import cn.eldario.sz.xmppmanager.XmppConnection;
import cn.eldario.sz.xmppmanager.mpacket.IMUseridPacket;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.android.volley.toolbox.StringRequest;

import java.util.Locale;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.XMPPError;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class Regist extends BaseActivity {
	// et_auth is bound in initView but is not read by any code in this class.
	private EditText et_phone, et_auth, et_pwd, et_repwd;
	// Only fetchImUserId assigns this field; the other methods work on local connections returned
	// by XmppConnection.getConnection.
	private XMPPConnection connection;
	// Handler message codes: WHAT_LOGIN follows a successful registration and starts login,
	// WHAT_LOGIN_FAIL resets login state and closes the screen.
	private final static int WHAT_LOGIN_FAIL = 8449;
	private final static int WHAT_LOGIN = 8450;
	// Set in startRegister and read later by background threads and the handler, so they must not
	// change while registration or login is running.
	private String phone;
	private String pwd;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_regist);
	}

	@Override
	public void dealLogicBeforeInitView() {
		mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_get_auth).setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_auth = (EditText) findViewById(R.id.et_auth);
		et_pwd = (EditText) findViewById(R.id.et_pw);
		et_repwd = (EditText) findViewById(R.id.et_pw2);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle(getString(R.string._register));
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;

		case R.id.btn_submit:
			startRegister();
			break;
		}
	}

	// Runs the checks in order and shows only the first failing toast; for example an empty phone
	// fails the name check, then shows the "input phone" message and stops.
	private void startRegister() {
		CommonUtil.hideSoftKey(Regist.this);
		phone = et_phone.getText().toString().trim();
		pwd = et_pwd.getText().toString();
		String repwd = et_repwd.getText().toString();
		// names containing "CKRLV" are treated as already registered
		if (phone.toUpperCase().contains("CKRLV")) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string._n_name_registered));
		} else if (StringUtil.isNullOrEmpty(phone)) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string._n_input_phone));
		} else if (!VerifyCheck.isMobilePhoneVerify(phone)) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string._n_input_real_phone));
		} else if (StringUtil.isNullOrEmpty(pwd)) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string._n_input_pwd));
		} else if (!VerifyCheck.isPasswordVerify(pwd)) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string._n_input_correct_pwd));
		} else if (StringUtil.isNullOrEmpty(repwd)) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string._n_input_pwd_again));
		} else if (!VerifyCheck.isPwdEqualsConfirmPwd(pwd, repwd)) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string._n_pwd_diff));
		} else {
			if (!NetUtil.isNetDeviceAvailable(softApplication)) {
				ToastUtil.showToast(softApplication, R.string.network_is_not_available);
				return;
			}
			// DNS_OPEN decides whether server addresses are looked up by phone number before
			// registering.
			if (Constants.DNS_OPEN) {
				getServerInfo();
			} else {
				registerNext();
			}
		}
	}

	public void registerNext() {
		// Each call creates a new cached thread pool, and the blocking XMPP registration runs on
		// it rather than on the UI thread.
		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The password is MD5-hashed before it is sent; dologin uses the same hash, so
					// the registered and login passwords match.
					doXmppRegister(phone, CrcUtil.MD5(pwd));
					// Only the length of the plain password is stored.
					sharedp.setShowPwd(pwd.length());
					// Login is not started here; it is posted to the handler, which calls
					// startLogin.
					mInterfaceHandler.obtainMessage(WHAT_LOGIN).sendToTarget();
					dismissProgress();
					showToastHandle(getString(R.string._n_register_succeed));
				} catch (XMPPException e) {
					dismissProgress();
					XMPPError error = e.getXMPPError();
					// doXmppRegister turns a "conflict(409)" reply into code 201, so an account
					// that already exists reaches this branch.
					if (201 == error.getCode()) {
						showToastHandle(getString(R.string._n_register_same));
					} else if (201 == error.getCode()) {
						showToastHandle(getString(R.string._n_register_failed));
					} else if (203 == error.getCode()) {
						// Any other code, including a reply timeout, sets the login status to
						// false and ends the screen through WHAT_LOGIN_FAIL.
						mInterfaceHandler.sendEmptyMessage(WHAT_LOGIN_FAIL);
					} else {
						softApplication.setLoginStatus(false);
						mInterfaceHandler.sendEmptyMessage(WHAT_LOGIN_FAIL);
					}
					e.printStackTrace();
				} catch (Exception e) {
					showToastHandle(R.string.network_is_not_work_well);
					e.printStackTrace();
				} finally {
					dismissProgress();
				}
			}
		});
	}

	public void getServerInfo() {
		showProgress(getString(R.string._n_register_loading));
		// The phone number is formatted into the lookup URL; Locale.CHINA fixes the formatting
		// locale.
		String url = String.format(Locale.CHINA, Constants.DNS_QUERY, phone);
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtil.log(getClass(), String.format("result : %s", response));
				JSONObject jsonObject = null;
				try {
					jsonObject = JSONObject.parseObject(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Input that fastjson cannot parse leaves jsonObject null and is reported as an
				// unavailable network.
				if (jsonObject == null) {
					showToastHandle(R.string.network_is_not_available);
					dismissProgress();
					return;
				}
				String server = jsonObject.getString("ss");
				String imServer = jsonObject.getString("im");
				// Both "ss" and "im" must be present; they are saved before registerNext runs.
				if (StringUtil.isNotNull(server) && StringUtil.isNotNull(imServer)) {
					sharedp.setServerAddress(server);
					sharedp.setIMAddress(imServer);
					registerNext();
				} else {
					showToastHandle(R.string.network_is_not_available);
					dismissProgress();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToastHandle(R.string.network_is_not_available);
				dismissProgress();
			}
		};
		StringRequest request = new StringRequest(url, listener, errorListener);
		VolleyHelper.addRequest(getApplicationContext(), request, getClass().getSimpleName());
	}

	// Sends the phone number to the DNS_REGISTER URL; neither the response nor an error is acted
	// on.
	public void registerServerInfo() {
		String url = String.format(Locale.CHINA, Constants.DNS_REGISTER, phone);
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		StringRequest request = new StringRequest(url, listener, errorListener);
		VolleyHelper.addRequest(getApplicationContext(), request, getClass().getSimpleName());
	}

	// Runs login, the roster save and the user-id fetch in that order on a worker thread; an
	// exception from any step posts WHAT_LOGIN_FAIL.
	public void startLogin() {

		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					dologin(phone, CrcUtil.MD5(pwd));
					// Uses the uid that dologin has just stored in the application object.
					getFriendList(softApplication.getOpenFireUid());
					fetchImUserId();
					dismissProgress();
				} catch (Exception e) {
					e.printStackTrace();
					softApplication.setLoginStatus(false);
					mInterfaceHandler.sendEmptyMessage(WHAT_LOGIN_FAIL);
				}
			}
		});
	}

	private void doXmppRegister(String lvusername, String lvpassword) throws XMPPException {
		// A fresh connection is obtained right after the old one is closed.
		XmppConnection.closeConnection();// 登录失败后留下的连接不能再登录，注册前换新连接
		XMPPConnection connection = XmppConnection.getConnection(false);
		Registration registration = new Registration();
		registration.setType(IQ.Type.SET);
		registration.setTo(connection.getServiceName());
		registration.setUsername(lvusername);
		registration.setPassword(lvpassword);
		registration.addAttribute("android", "android_smart_air_register");
		// Matching both the packet ID and the IQ type means the collector picks up only the reply
		// to this registration.
		PacketFilter filter = new AndFilter(new PacketIDFilter(registration.getPacketID()),
				new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);
		connection.sendPacket(registration);
		// Waits up to Smack's configured reply timeout; a null result means no reply arrived.
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// Cancelling removes the collector from the connection so it stops queuing packets.
		collector.cancel();
		if (result == null) {
			XMPPError error = new XMPPError(XMPPError.Condition.request_timeout);
			throw new XMPPException(error);
		} else if (result.getType() == IQ.Type.ERROR) {
			// The error text is compared case-insensitively with "conflict(409)" and rewritten as
			// code 201, which registerNext reports as a duplicate account.
			if (result.getError().toString().equalsIgnoreCase("conflict(409)")) {
				XMPPError error = new XMPPError(201);
				throw new XMPPException(error);
			} else {
				XMPPError error = result.getError();
				throw new XMPPException(error);
			}
		}
	}

	// Runs on the worker thread from startLogin with the already-hashed password.
	protected void dologin(String login_name, String login_pw) throws XMPPException {
		showProgress();
		// These preferences are written before login is attempted, so they stay stored even if
		// connection.login throws.
		sharedp.setPhoneNumber(login_name);
		sharedp.setPassword(login_pw);
		sharedp.setIschecked(true);
		sharedp.setLogin(true);
		XMPPConnection connection = XmppConnection.getConnection(false);
		connection.login(login_name, login_pw);
		Roster roster = connection.getRoster();
		// In manual mode Smack does not accept incoming subscription requests on its own.
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);

		SharedPrefHelper.getInstance().setCurrentAccount(login_name);
		SharedPrefHelper.getInstance().setCurrentPassword(login_pw);

		// fetchImUserId and getFriendList read the uid and UserInfo set here, so this method must
		// run before them.
		softApplication.setOpenFireUid(login_name);
		UserInfo userInfo = new UserInfo();
		userInfo.user_name = login_name;
		softApplication.setUserInfo(userInfo);
		softApplication.setLoginStatus(true);
	}

	public void getFriendList(String openFireUid) {
		if (!StringUtil.isNullOrEmpty(openFireUid)) {
			// The stored friend rows for this uid are deleted before the roster is saved.
			appDataBaseHelper.deleteFriendInfoTable(db, openFireUid);
			XMPPConnection conn = XmppConnection.getConnection(true);
			DoOpenfireUtil.saveFriendList(appDataBaseHelper, db, conn.getRoster(), openFireUid);
		}
	}

	private void fetchImUserId() throws XMPPException {
		connection = XmppConnection.getConnection(false);
		IMUseridPacket userIdRequest = new IMUseridPacket();
		userIdRequest.setUserName(softApplication.getOpenFireUid());
		PacketFilter filter = new PacketIDFilter(userIdRequest.getPacketID());
		PacketCollector collector = connection.createPacketCollector(filter);
		connection.sendPacket(userIdRequest);
		// Waits at most 30000 ms (30 s); no reply throws code 203, which startLogin catches and
		// turns into WHAT_LOGIN_FAIL.
		IMUseridPacket response = (IMUseridPacket) collector.nextResult(30000);
		collector.cancel();
		if (response == null) {
			XMPPError error = new XMPPError(203);
			throw new XMPPException(error);
		}
		// Relies on the UserInfo object that dologin created.
		softApplication.getUserInfo().user_id = response.getUserid();
		SharedPrefHelper.getInstance().setUserId(response.getUserid());
		Intent mIntent = new Intent(getApplicationContext(), GuideActivityFir.class);
		startActivity(mIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// Receives the messages posted from the worker threads so that the toasts, dialogs and
	// finish() calls happen on the handler's looper.
	private class SubInterfaceHandler extends BaseActivity.InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// When canGoNext() is false the message is dropped before any handling takes place.
			if (!canGoNext()) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOGIN_FAIL:
				softApplication.setLoginStatus(false);
				XmppConnection.closeConnection();
				ToastUtil.showToast(getApplicationContext(), getString(R.string._n_login_again));
				ProgressUtil.dismissProgressDialog();
				finish();
				break;
			case WHAT_LOGIN:
				// When DNS_OPEN is set, the server-side registration request is sent before login
				// starts, and login does not wait for its reply.
				if (Constants.DNS_OPEN) {
					registerServerInfo();
				}
				startLogin();
				break;
			}
		}
	}

}
