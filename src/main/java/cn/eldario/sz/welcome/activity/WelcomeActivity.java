/*
 * Shows a splash animation and, once it ends, either logs in automatically with stored credentials
 * or opens the login screen. Auto-login runs on a worker thread. It prepares an MD5 password,
 * opens a fresh XMPP connection, logs in and records the session in preferences and the
 * application object. It then posts a message to SubInterfaceHandler, which opens the guide or
 * home screen on the UI thread. Any failure posts a different message that leads to the login
 * screen. The handler must exist before the animation ends, because both outcomes are delivered
 * through it.
 */
package cn.eldario.sz.welcome.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.eldario.sz.R;
import cn.eldario.sz.action.ActionHelper;
import cn.eldario.sz.exception.ConnectFailedException;
import cn.eldario.sz.framework.LvIBaseHandler;
import cn.eldario.sz.framework.activity.LvBaseActivity;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.guide.activity.GuideActivityFir;
import cn.eldario.sz.login.activity.LoginActivity;
import cn.eldario.sz.login.bean.UserInfo;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import java.util.concurrent.Executors;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends LvBaseActivity {

	/**
	 * Message codes sent from the login worker and dispatched in
	 * SubInterfaceHandler.handleMessage.
	 */
	private static final int LOGIN_RESULT = 8193;
	private static final int TURN_TO_MAIN = 8194;

	private SharedPrefHelper sharedp;

	private SubInterfaceHandler mInterfaceHandler;

	private ImageView ivWel;

	private String password_String;
	private String account_String;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedp = SharedPrefHelper.getInstance();
		// Marks the friend list for refresh on every launch; a successful doLogin sets it again.
		sharedp.setNeedFreshFriend(true);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_welcome);
	}

	@Override
	public void dealLogicBeforeInitView() {
		mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void initView() {
		ivWel = (ImageView) findViewById(R.id.welcom_iv);
	}

	@Override
	public void dealLogicAfterInitView() {
		ivWel.startAnimation(createAnim());
	}

	// 进入登录界面
	private void turnToLogin() {
		// Waits 500 ms, then opens the login screen and finishes this activity so back does not
		// return to the splash.
		mInterfaceHandler.postDelayed(new Runnable() {
			public void run() {
				ActionHelper.buttonAction("进入插空");
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, LoginActivity.class);
				WelcomeActivity.this.startActivity(intent);
				WelcomeActivity.this.finish();
			}
		}, 500);
	}

	// 创建出最终动画
	private Animation createAnim() {
		Animation anim = 
				AnimationUtils.loadAnimation(getApplicationContext(), R.anim.welcome_animation);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// The login decision is made only here, so navigation waits for the full welcome
			// animation.
			@Override
			public void onAnimationEnd(Animation animation) {
				handleLoginEvent();
			}
		});

		return anim;
	}

	/**
	 * <p>
	 * Title: handleLoginEvent
	 * </p>
	 * <p>
	 * Description: 处理登陆
	 * </p>
	 */
	protected void handleLoginEvent() {
		// Auto-login needs both the remembered-login flag and a true CommonUtil.serverComplete();
		// with either false, or with no network (after a toast), the user goes to the login
		// screen.
		if (sharedp.getIschecked() && CommonUtil.serverComplete()) {
			if (!NetUtil.isNetDeviceAvailable(softApplication)) {
				ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
				 turnToLogin();
			} else {
				// 开始登录
				doLogin();
			}
		} else {
			turnToLogin();
		}
	}

	/**
	 * <p>
	 * Title: doLogin
	 * </p>
	 * <p>
	 * Description: 登录方法
	 * </p>
	 */
	public void doLogin() {

		// Read on the UI thread; the worker below reads and overwrites these same fields.
		account_String = sharedp.getPhoneNumber();
		password_String = sharedp.getShowPwd();

		// Each call creates a new cached pool just to run this one task off the UI thread.
		Executors.newCachedThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// A stored display value containing "A" selects the stored hashed password
					// instead of hashing the display value. A stored hash of 12 characters or
					// fewer, for example a 6-character value, is hashed now and saved back; a
					// longer one is used as-is.
					if (password_String.contains("A")) { // 服务器密码,直接使用
						password_String = sharedp.getPassword(); // 获取MD5密码

						// 兼容代码
						if (password_String.length() <= 12) {
							password_String = CrcUtil.MD5(password_String);
							sharedp.setPassword(password_String);
						}
					} else { // 用户密码，需要md5
						
						// Replaces the stored display value with the plain password's length
						// before hashing it.
						sharedp.setShowPwd(password_String.length());
						
						password_String = CrcUtil.MD5(password_String);

						// 保存MD5密码
						sharedp.setPassword(password_String);
					}
					// The friend query, refresh flag and TURN_TO_MAIN run only if login throws
					// nothing; any exception skips them and sends LOGIN_RESULT instead.
					doXmppLogin(account_String, password_String, false, false);
					CommonUtil.queryFamily();
					sharedp.setNeedFreshFriend(true);
					mInterfaceHandler.sendEmptyMessage(TURN_TO_MAIN);
				} catch (Exception e) {
					e.printStackTrace();
					mInterfaceHandler.sendEmptyMessage(LOGIN_RESULT);
				} finally {
					dismissProgress();
				}
			}
		});
	}

	/**
	 * <p>
	 * Title: doXmppLogin
	 * </p>
	 * <p>
	 * Description: xmpp登录
	 * </p>
	 * 
	 * @param loginId
	 *            登录id
	 * @param passwordString
	 *            password
	 * @param isOnline
	 *            传给getConnection的在线标志
	 * @param rosterLoad
	 *            是否加载花名册
	 * @throws XMPPException
	 *             xmpp异常
	 * @throws ConnectFailedException 
	 */
	private void doXmppLogin(String loginId, String passwordString,
			boolean isOnline, boolean rosterLoad) throws XMPPException, ConnectFailedException {

		// 登录前，先关闭connection
		XmppConnection.closeConnection();

		// The connection was closed just before, so login always runs on a newly obtained
		// connection; null means connecting failed and is raised as ConnectFailedException, which
		// doLogin catches.
		XMPPConnection connection = XmppConnection.getConnection(isOnline,
				rosterLoad);

		// 连接异常，抛出异常
		if (connection == null) {
			throw new ConnectFailedException();
		}

		// 登录
		connection.login(loginId, passwordString);

		// 取出花名册
		if (rosterLoad) {
			Roster roster = connection.getRoster();
			// Only when rosterLoad is true; doLogin passes false, so its logins skip this.
			roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		}

		// 设定当前帐号与密码
		SharedPrefHelper.getInstance().setCurrentAccount(loginId);
		SharedPrefHelper.getInstance().setCurrentPassword(passwordString);
		softApplication.setOpenFireUid(loginId);

		// 更新登录信息
		UserInfo userInfo = new UserInfo();
		userInfo.user_name = loginId;
		softApplication.setUserInfo(userInfo);
		softApplication.setLoginStatus(true);
		// The user id comes from preferences, since the new UserInfo only carries the login name.
		softApplication.getUserInfo().user_id = sharedp.getUserId();
	}

	// 进入主界面
	protected void turnToMain() {

		// The guide flag decides between the first guide screen and the home screen, which is told
		// not to refresh.
		boolean isShowGuide = sharedp.isShowGuide();
		Intent intent;
		if (isShowGuide) {
			intent = new Intent(getApplicationContext(), GuideActivityFir.class);
		} else {
			intent = new Intent(getApplicationContext(),
					HomeFragmentActivity.class);
			intent.putExtra("isNeedFlush", false);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 静态handler类，负责处理抽象基类定义的逻辑
	 */
	private static class SubInterfaceHandler extends
			LvIBaseHandler<WelcomeActivity> {
		/**
		 * handler类的构造函数
		 * 
		 * @param activity
		 *            指定自身所属的activity
		 */
		public SubInterfaceHandler(WelcomeActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// Messages are acted on only when canGoNext() returns true; otherwise they are
			// dropped.
			if (canGoNext()) {
				WelcomeActivity activity = this.getActivity();
				super.handleMessage(msg);
				switch (msg.what) {
				case LOGIN_RESULT:
					activity.turnToLogin();
					break;
				case TURN_TO_MAIN:
					activity.turnToMain();
					break;
				default:
					break;
				}
			}
		}
	}
}
