/*
 * Runs the login screen: it checks the typed phone number and password, may look up the account's
 * server and IM addresses over HTTP, then on a background thread logs in over XMPP, fetches the IM
 * user id and starts a family query. The flow ends when a local broadcast about that query
 * arrives: success opens the guide or home screen, and failure shows a network toast and hides the
 * progress dialog. The fields account_String and password_String carry the input from doLogin into
 * getServerInfo and loginNext. If the server settings are complete, a version check also runs at
 * startup, and its parsed reply goes through SubInterfaceHandler to an upgrade dialog that can
 * start a download in the core service.
 */
package cn.eldario.sz.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.exception.ConnectFailedException;
import cn.eldario.sz.exception.NetWorkException;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.cacheimage2.BitmapFileCache2;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.guide.activity.GuideActivityFir;
import cn.eldario.sz.home.been.CheckAppVersionResponse;
import cn.eldario.sz.home.parser.CheckAppVersionParser;
import cn.eldario.sz.login.bean.UserInfo;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.other.SetServerIPActivity;
import cn.eldario.sz.service.SmartConditionCoreService;
import cn.eldario.sz.service.util.BinderListener;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.util.AppInfoUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.util.VerifyCheck;
import cn.eldario.sz.widget.CustomDialog;
import cn.eldario.sz.xmppmanager.XmppConnection;
import cn.eldario.sz.xmppmanager.mpacket.IMUseridPacket;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.android.volley.toolbox.StringRequest;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 登录页面
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
    // 登录用的用户名和密码
    private EditText et_phone, et_password;
    private TextView tv_forgot_psw, tv_regist;
    /**
     * Starts as the trimmed typed password; loginNext replaces it with the hashed value that is
     * sent to XMPP and saved.
     */
    private String password_String;
    private CheckBox login_checkbox;
    /**
     * Set by fetchImUserId to the connection it reads the user id reply from.
     */
    private XMPPConnection connection;
    private LinearLayout ll_section_1, ll_section_2, ll_section_3;
    /**
     * Registered in registerQFBroadCastReceiver; both fields are set back to null on unregister,
     * which makes a second unregister do nothing.
     */
    private BroadcastReceiver qfReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set by doLogin and read later by getServerInfo (to build the lookup URL) and loginNext (to
     * save and log in), so doLogin must run first.
     */
    private String account_String;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_login);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // Clears the stored login flag on every visit to this screen; only doXmppLogin or the
        // family query success broadcast set it true again.
        sharedp.setLogin(false);
        // Created before the views and before checkAppVersion is started, so the version reply
        // always has a handler to post to.
        mInterfaceHandler = new SubInterfaceHandler(this);
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        tv_forgot_psw = (TextView) findViewById(R.id.tv_forgot_psw);
        tv_regist = (TextView) findViewById(R.id.tv_regist);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);

        tv_forgot_psw.setOnClickListener(this);
        tv_regist.setOnClickListener(this);

        login_checkbox = (CheckBox) findViewById(R.id.login_checkbox);

        ll_section_1 = (LinearLayout) findViewById(R.id.ll_section_1);
        ll_section_2 = (LinearLayout) findViewById(R.id.ll_section_2);
        ll_section_3 = (LinearLayout) findViewById(R.id.ll_section_3);
    }

    @Override
    public void dealLogicAfterInitView() {
        tv_forgot_psw.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        tv_regist.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);

        int deviceHeight = DensityUtil.getHeight(softApplication);
        int statusBarHeight = DensityUtil.getStatusBarHeight(softApplication);

        // Sections 1 and 2 each get two fifths of the screen height minus the status bar; with
        // 1001 px usable, 1001 * 2 / 5 gives 400 each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (deviceHeight - statusBarHeight) * 2 / 5);
        ll_section_1.setLayoutParams(params);
        ll_section_2.setLayoutParams(params);
        // Section 3 takes whatever remains after the two fifths pairs, so integer rounding is
        // absorbed here: 1001 - 800 gives 201, and the three heights always sum to the usable
        // height.
        LinearLayout.LayoutParams params_3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (deviceHeight - statusBarHeight)
                - ((deviceHeight - statusBarHeight) * 4 / 5));
        ll_section_3.setLayoutParams(params_3);

        // The version check needs the server settings; without them it is skipped until a later
        // start.
        if (CommonUtil.serverComplete()) {
            checkAppVersion("");
        }

        // Registered here and removed in onDestroy; the broadcasts it listens for are the only
        // place the login flow ends in success.
        registerQFBroadCastReceiver();
    }
    
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
        case R.id.btn_login:
            doLogin();
            break;
        case R.id.tv_forgot_psw:
            Intent forgot = new Intent(getApplicationContext(), ForgotPsw.class);
            // Passes the typed phone number so the next screen can prefill it.
            forgot.putExtra("username", et_phone.getText().toString());
            startActivity(forgot);
            break;
        case R.id.tv_regist:
            Intent register = new Intent(getApplicationContext(), Regist.class);
            startActivity(register);
            break;
		default:
			break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        String ph = sharedp.getPhoneNumber();
        et_phone.setText(ph);

        // When "remember" was checked, the stored password goes in first and is then replaced by
        // the stored show value if one exists, so loginNext can spot an unedited field by
        // comparing against that value.
        if (sharedp.getIschecked()) {
            String pw = sharedp.getPassword();
            et_password.setText(pw);
            login_checkbox.setChecked(true);
            String showPwd = sharedp.getShowPwd();
            if (showPwd != null) {// 非首次安装过后登陆
                et_password.setText(showPwd);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        unregisterQFBroadCastReceiver();
    }

    public void registerQFBroadCastReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        qfReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.log(getClass(), action);
                // Success: mark as logged in and leave this screen; failure only hides the
                // progress dialog, so the user can try again.
                if ("com.action.query.family".equals(action)) {
                    sharedp.setLogin(true);
                    turnToMain();
                } else if ("com.action.query.family.fail".equals(action)) {
                    showToastHandle(R.string.network_is_not_work_well);
                    dismissProgress();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.query.family");
        filter.addAction("com.action.query.family.fail");
        mLocalBroadcastManager.registerReceiver(qfReceiver, filter);
    }

    public void unregisterQFBroadCastReceiver() {
        if (qfReceiver != null && mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(qfReceiver);
            qfReceiver = null;
            mLocalBroadcastManager = null;
        }
    }
    
    // 登录按钮响应事件
    public void doLogin() {

        // Checks run in order and each failure returns with a toast before the progress dialog
        // appears, so only the DNS lookup or loginNext ever has to dismiss it.
        CommonUtil.hideSoftKey(this);
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
            return;
        }

        account_String = et_phone.getText().toString().trim();
        password_String = et_password.getText().toString().trim();
        String lastAccount = sharedp.getPhoneNumber();
        
        // Typing this word in the account field, in any letter case, opens the server address
        // screen instead of logging in; it is checked before the empty checks.
        if("**netaddr".equals(account_String.toLowerCase(Locale.CHINA))){
        	Intent intent = new Intent(softApplication,SetServerIPActivity.class);
        	startActivity(intent);
        	return;
        }
        
        if (StringUtil.isNullOrEmpty(account_String)) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string._null_name));
            return;
        }

        if (StringUtil.isNullOrEmpty(password_String)) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string._null_pwd));
            return;
        }

        if (!VerifyCheck.isPasswordVerify(password_String)) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string._error_pwd));
            return;
        }

        showProgress(getString(R.string._n_login), false);

        // With lookup on, it is skipped only when the same account as last time is typed and the
        // server settings are complete; a new account or incomplete settings first fetch
        // addresses, and getServerInfo then calls loginNext itself.
        if (Constants.DNS_OPEN) {
            if (lastAccount.equals(account_String)) {
                if (!CommonUtil.serverComplete()) {
                    getServerInfo();
                } else {
                    loginNext();
                }
            } else {
                getServerInfo();
            }
        } else {
            loginNext();
        }
    }

    public void loginNext() {
        // Runs off the main thread because the XMPP login, packet wait and family query below
        // block.
        ExecutorHelper.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    sharedp.setPhoneNumber(account_String);

                    // An equal value means the field still holds what onResume put there, so the
                    // stored password is used: a stored value of 12 characters or fewer is hashed
                    // with CrcUtil.MD5 and saved back, a longer one is sent as is. Any other text
                    // is new input: its length is passed to setShowPwd and its hash is stored and
                    // sent.
                    if (password_String.equals(sharedp.getShowPwd())) {
							password_String = sharedp.getPassword();
							if (password_String.length() <= 12) {
								password_String = CrcUtil
										.MD5(password_String);
								sharedp.setPassword(password_String);
							}
						} else {
							sharedp
									.setShowPwd(password_String
                                            .length());
							password_String = CrcUtil
									.MD5(password_String);
							sharedp.setPassword(password_String);
						}

                    sharedp.setIschecked(login_checkbox.isChecked());
                    // Order matters: doXmppLogin sets the OpenFire uid and connection that
                    // fetchImUserId reads, and the family query is started only after the user id
                    // is stored.
                    doXmppLogin(account_String, password_String, false, true);
                    // 清空图片文件缓存
                    BitmapFileCache2.clearFileCache();
                    fetchImUserId();
                    queryFamily();
                } catch (ConnectFailedException e) {
                    e.printStackTrace();
                    showToastHandle(R.string.network_is_not_work_well);
                    dismissProgress();
                } catch (XMPPException e) {
                    e.printStackTrace();
                    XMPPError error = e.getXMPPError();
                    int code = 0;
                    if (error != null) {
                        code = error.getCode();
                    } else if (String.valueOf(e.getMessage()).startsWith("SASL authentication failed")) {
                        code = 401;// SASL登录被拒时Smack不带错误码
                    }
                    if (401 == code) {// 用户名或密码错误
                        showToastHandle(getString(R.string._login_failed));
                    } else {
                        showToastHandle(R.string.network_is_not_work_well);
                    }
                    dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastHandle(R.string.network_is_not_work_well);
                    dismissProgress();
                }
            }
        });
    }

    public void getServerInfo() {
        // The account is put into the DNS_QUERY format string, so each account looks up its own
        // addresses.
        final String url = String.format(Locale.CHINA, Constants.DNS_QUERY, account_String);
        Response.Listener<String> listenerSuccess = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject serverInfo = JSONObject.parseObject(response);
                String server = serverInfo.getString("ss");
                String imServer = serverInfo.getString("im");
                // Both the "ss" and "im" values must be present; they are saved before loginNext
                // so the login uses them.
                if (StringUtil.isNotNull(server) && StringUtil.isNotNull(imServer)) {
                    sharedp.setServerAddress(server);
                    sharedp.setIMAddress(imServer);
                    loginNext();
                } else {
                    showToastHandle(R.string.network_is_not_available);
                    dismissProgress();
                }
            }
        };

        Response.ErrorListener listenerError = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showToastHandle(R.string.network_is_not_available);
                dismissProgress();
            }
        };

        StringRequest sr = new StringRequest(url, listenerSuccess, listenerError);

        // Tagged with this class's simple name in the request queue.
        VolleyHelper.addRequest(getApplicationContext(), sr, this.getClass().getSimpleName());
    }

    // 获取用户的IM UserID
    private void fetchImUserId() throws XMPPException {
        connection = XmppConnection.getConnection(false);
        IMUseridPacket userIdRequest = new IMUseridPacket();
        userIdRequest.setUserName(softApplication.getOpenFireUid());
        // The collector filters on this request's packet id, so only the matching reply is taken;
        // it must be made before sendPacket or a fast reply could be missed.
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(userIdRequest.getPacketID()));
        connection.sendPacket(userIdRequest);
        // Waits up to 30 seconds; cancel then removes the collector from the connection whatever
        // the result.
        IMUseridPacket response = (IMUseridPacket) collector.nextResult(30000L);
        collector.cancel();
        if (response == null) {
            // A timeout is turned into an error with code 0, so loginNext shows the network toast,
            // not the wrong password message.
            throw new XMPPException(new XMPPError(0));
        }
        softApplication.getUserInfo().user_id = response.getUserid();
        SharedPrefHelper.getInstance().setUserId(response.getUserid());
    }

    public void queryFamily() throws NetWorkException, XMPPException {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            throw new NetWorkException();
        }
        CommonUtil.queryFamily();
    }

    /**
     * xmpp网络通讯服务的用户登录
     * 
     * @param account
     *            用户名
     * @param password
     *            密码
     * @param rosterLoad 是否需要加载好友列表
     * @throws XMPPException
     * @throws ConnectFailedException 
     */
    private void doXmppLogin(String account, String password, boolean isOnline,boolean rosterLoad) throws XMPPException, ConnectFailedException {
        // Any earlier connection is closed first so the login runs on a new connection; a null
        // connection becomes ConnectFailedException, shown as a network problem.
        XmppConnection.closeConnection();
        XMPPConnection xmppConnection = XmppConnection.getConnection(isOnline,rosterLoad);
        if(xmppConnection == null){
        	throw new ConnectFailedException();
        }
        xmppConnection.login(account, password);
        if(rosterLoad){
        	 // 加载好友列表
            Roster roster = xmppConnection.getRoster();
            // Manual mode means incoming subscription requests are not accepted automatically.
            roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        }
        // Saved only after login succeeds; the password stored here is the hashed value passed in
        // by loginNext.
        SharedPrefHelper.getInstance().setCurrentAccount(account);
        SharedPrefHelper.getInstance().setCurrentPassword(password);
        softApplication.setOpenFireUid(account);
        // 存到userinfo
        UserInfo userInfo = new UserInfo();
        userInfo.user_name = account;
        softApplication.setUserInfo(userInfo);
        sharedp.setLogin(true);
        softApplication.setLoginStatus(true);
    }

    protected void turnToMain() {
    	// The guide flag decides the next screen; finish removes the login screen from the back
    	// stack either way.
    	boolean show_guide = sharedp.isShowGuide();
    	Intent intent;
    	if(show_guide) {
    		intent = new Intent(getApplicationContext(), GuideActivityFir.class);
    	} else {
    		intent = new Intent(getApplicationContext(), HomeFragmentActivity.class);
    	}
        startActivity(intent);
        finish();
    }
    /**************************************************************************************************************/
    /*********************************************** 以下检查app更新 **********************************************/
    /**************************************************************************************************************/
    private static final int CHECK_VERSION = 2009;
    /**
     * 检查App版本ID
     * @param vendor 厂商标识
     */
    private void checkAppVersion(final String vendor){
    	// A new cached thread pool is made on each call and only used for this one request.
    	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    	cachedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "A5A0");
				jb.put("sender", "910107");
				jb.put("IMGroup", "");
				jb.put("version", String.format("%d", AppInfoUtil.getAppVersionCode(softApplication)));
				jb.put("vendor", vendor);
				jb.put("vendor", "THIRD");
				jb.put("osVersion",AppInfoUtil.getOSVersion());
				jb.put("appVersion",AppInfoUtil.getAppVersionName(softApplication));
				// An empty or null reply sends no message, so no dialog appears.
				String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
				if(!StringUtil.isNullOrEmpty(requestPost)){
					CheckAppVersionParser checkAppVersionParser = new CheckAppVersionParser();
					CheckAppVersionResponse response = checkAppVersionParser.parse(requestPost);
					// The parsed reply is handed to SubInterfaceHandler under CHECK_VERSION.
					mInterfaceHandler.obtainMessage(CHECK_VERSION, response).sendToTarget();
				}
			}
		});
    }
    
    private void appUpgradDialog(boolean upgrade, String url, String note) {

        final CustomDialog upgradeDialog = new CustomDialog(this, R.layout.app_upgrade_dialog, R.style.Theme_dialog);
        Button btn_upgrade_confirm = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_confirm);
        Button btn_upgrade_cancel = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_cancel);
        TextView tv_show_update = (TextView) upgradeDialog.findViewById(R.id.tv_show_update);
        tv_show_update.setText(note);
        final String upgradeUrl = url;
        final boolean forcedUpgrade = upgrade;
        btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The app-wide flag stops a second download while one runs; it is set before the
                // download starts so quick repeat taps see it.
                if (SoftApplication.softApplication.isAppUpgrading) {
                    ToastUtil.showToast(softApplication, getString(R.string._n_download));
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
                // Quits the app only when the flag is false; the version handler always passes
                // true, so there cancel just closes the dialog.
                if (!forcedUpgrade) {
                    SoftApplication.softApplication.quit();
                }
            }
        });
        upgradeDialog.show();
    }

    /**
     * 启动服务下载新APP
     */
    private void downLoadNewApp(final String upgradeUrl) {

        final CoreServiceHandler mCoreServiceHandler = CoreServiceHandler.getInstance();
        // The callback must be registered before getCoreBind asks for the binder; it removes
        // itself after starting the download, so it runs once.
        mCoreServiceHandler.registerCallBack(new BinderListener() {
			@Override
			public void bindSucceed(IBinder service, String param) {
				SmartConditionCoreService.CoreBind coreBind = (SmartConditionCoreService.CoreBind) service;
				coreBind.startDownLoadApk(upgradeUrl);
				mCoreServiceHandler.unregisterCallBack(this);
			}
		});
        mCoreServiceHandler.getCoreBind();
    }
    
    
    private class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// Messages are handled only when canGoNext() returns true; otherwise the version reply
			// is dropped.
			if (canGoNext()) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CHECK_VERSION:
					CheckAppVersionResponse mCheckAppVersionResponse = (CheckAppVersionResponse) msg.obj;

					// An upgrade is offered only for this return code with a URL present and a
					// server version above the local one; for example, local 15 and server "17"
					// show the dialog, and server "15" does not.
					if ("A5B0".equals(mCheckAppVersionResponse.RTN)) {
						int ser_versioncode = Integer.parseInt(mCheckAppVersionResponse.version);
						String appurl = mCheckAppVersionResponse.url;
						if (AppInfoUtil.getAppVersionCode(softApplication) < ser_versioncode&& appurl != null) {
							appUpgradDialog(true, appurl,mCheckAppVersionResponse.note);
						}
					}
				}
			}
		}
	}
    
}
