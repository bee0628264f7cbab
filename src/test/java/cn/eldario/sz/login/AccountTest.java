/*
 * Drives the account screens under Robolectric against the local Backend and ImServer that
 * TestEnv.servers starts, and checks the toasts, started activities, prefs and connection state
 * each flow leaves. The flows covered are registration, login refusal and remember-me, auto-login
 * from WelcomeActivity, the hidden server-address screen, forgotten and changed passwords, logout,
 * and the chat service's push and relogin. Each screen is built either with a Robolectric
 * controller or by TestEnv.launch, using the intent the previous screen started; started and
 * waitStarted take that intent off TestEnv's queue and check its class. Login and registration
 * finish on workers, so results are polled with TestEnv.waitFor rather than asserted right after a
 * click.
 */
package cn.eldario.sz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.net.ServerSocket;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.guide.activity.GuideActivityFir;
import cn.eldario.sz.login.activity.ForgotPsw;
import cn.eldario.sz.login.activity.LoginActivity;
import cn.eldario.sz.login.activity.Regist;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.other.SetServerIPActivity;
import cn.eldario.sz.setting.activity.ChangePasswordActivity;
import cn.eldario.sz.setting.activity.SettingActivity;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.welcome.activity.WelcomeActivity;
import cn.eldario.sz.xmppmanager.XmppConnection;
import standin.Backend;
import standin.ImServer;
import standin.UserStore;

/** Register, log in, auto-login, server address, forgotten/changed password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passed or failed, so login state, prefs and connections left in
        // the app's singletons by one test do not carry into the next.
        TestEnv.resetSingletons();
    }

    @Test
    public void registerOpensGuide() throws Exception {
        // The servers must be up before any screen is built, because the screens' clicks connect
        // to them.
        TestEnv.servers();
        // Only 13800004010 exists on the IM server, so the first login with 13800004011 is refused
        // and registering 13800004010 later meets a taken number.
        ImServer.addUser("13800004010", CrcUtil.MD5("abc12345"));
        // a new user first tries to log in, is refused, and registers
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        fill(login, R.id.et_phone, "13800004011", R.id.et_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal arrives from a worker, so waitToast polls up to 20 s for the toast instead
        // of reading it once.
        waitToast(R.string._login_failed);
        login.findViewById(R.id.tv_regist).performClick();
        // The tap must have started Regist, and that intent is the one launched next, as Android
        // would deliver it.
        Intent intent = started(Regist.class);
        // The login screen is paused and stopped, as it would be once Regist covers it.
        controller.pause().stop();
        Regist regist = TestEnv.<Regist>launch(intent).get();
        fill(regist, R.id.et_phone, "13800004010", R.id.et_pw, "abc12345", R.id.et_pw2, "abc12345");
        regist.findViewById(R.id.btn_submit).performClick();
        // A number that is already registered is refused with a toast, and nothing is started.
        waitToast(R.string._n_register_same);

        // Only the phone changes here; both password fields keep what the first attempt typed.
        fill(regist, R.id.et_phone, "13800004011");
        regist.findViewById(R.id.btn_submit).performClick();
        // A new account goes to the guide rather than the home screen; the wait allows up to 20000
        // ms for the registration and its login to finish.
        waitStarted(GuideActivityFir.class, 20000);
        assertTrue(ImServer.hasUser("13800004011"));
        // The user id in prefs must equal the one UserStore gives for the number.
        assertEquals(UserStore.userId("13800004011"), SharedPrefHelper.getInstance().getUserId());
        assertTrue(SoftApplication.softApplication.isLogin());
        // the worker closes the progress dialog (a post to the main thread) after starting the guide
        Dialog progress = ShadowDialog.getLatestDialog();
        // getLatestDialog may be null if no dialog was shown, so either null or a closed dialog
        // ends the wait.
        TestEnv.waitFor("progress closed", 20000, () -> progress == null || !progress.isShowing());
    }

    @Test
    public void loginRefusesThenRemembers() throws Exception {
        TestEnv.servers();
        ImServer.addUser("13800004020", CrcUtil.MD5("abc12345"));
        SharedPrefHelper.getInstance().setShowGuide(false);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // With both fields empty the name check comes first; the check runs on the main thread, so
        // the toast is read at once without waiting.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string._null_name), ShadowToast.getTextOfLatestToast());
        fill(login, R.id.et_phone, "13800004020");
        login.findViewById(R.id.btn_login).performClick();
        // With a phone but no password, the password check refuses next.
        assertEquals(login.getString(R.string._null_pwd), ShadowToast.getTextOfLatestToast());
        fill(login, R.id.et_password, "wrong999");
        login.findViewById(R.id.btn_login).performClick();
        waitToast(R.string._login_failed);
        // A wrong password must start no screen at all.
        assertNull(TestEnv.nextStarted());

        fill(login, R.id.et_password, "abc12345");
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitStarted(HomeFragmentActivity.class, 20000);
        assertTrue(SoftApplication.softApplication.isLogin());
        assertEquals(UserStore.userId("13800004020"), SharedPrefHelper.getInstance().getUserId());
        // The first login screen is destroyed so that the next one is built only from what prefs
        // kept.
        controller.pause().stop().destroy();

        // remembered: the next login screen is filled in and logs in with the stored password
        XmppConnection.closeConnection();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800004020", text(again, R.id.et_phone));
        assertTrue(((CheckBox) again.findViewById(R.id.login_checkbox)).isChecked());
        // The field is filled, but not with the typed password; the test only checks that it
        // differs.
        assertFalse("abc12345".equals(text(again, R.id.et_password)));
        again.findViewById(R.id.btn_login).performClick();
        waitStarted(HomeFragmentActivity.class, 20000);
        assertTrue(XmppConnection.isAuthenticated());
    }

    @Test
    public void welcomeLogsInRememberedAccount() throws Exception {
        TestEnv.servers();
        // rememberedLogin leaves the account and remember-me stored in prefs.
        rememberedLogin("13800004030", "abc12345");
        XmppConnection.closeConnection();
        // With the connection and the app's login flag both cleared, only prefs are left, so
        // WelcomeActivity has to log in from them.
        SoftApplication.softApplication.logout();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitStarted(HomeFragmentActivity.class, 20000);
        assertTrue(SoftApplication.softApplication.isLogin());
        assertTrue(XmppConnection.isAuthenticated());
    }

    @Test
    public void netaddrSetsTheServersUsed() throws Exception {
        Backend backend = TestEnv.servers();
        ImServer.addUser("13800004040", CrcUtil.MD5("abc12345"));
        SharedPrefHelper.getInstance().setShowGuide(false);
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket at the end of the
        // try leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // The backend port works but the IM port is closed, so the login has to fail on the IM
        // side.
        saveServers(controller, backend.port(), closedPort);
        fill(login, R.id.et_phone, "13800004040", R.id.et_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        // An unreachable IM server gives the network toast, and no screen is started.
        waitToast(R.string.network_is_not_work_well);
        assertNull(TestEnv.nextStarted());

        saveServers(controller, backend.port(), ImServer.port());
        assertEquals("http://127.0.0.1:" + backend.port() + "/pyapp", CommonUtil.getServerAddr());
        // saveServers typed "**netaddr" into the phone field, so both fields are filled again.
        fill(login, R.id.et_phone, "13800004040", R.id.et_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        waitStarted(HomeFragmentActivity.class, 20000);
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Backend backend = TestEnv.servers();
        ImServer.addUser("13800004050", CrcUtil.MD5("abc12345"));
        SharedPrefHelper.getInstance().setShowGuide(false);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        fill(login, R.id.et_phone, "13800004050");
        login.findViewById(R.id.tv_forgot_psw).performClick();
        Intent intent = started(ForgotPsw.class);
        // The number typed on the login screen reaches ForgotPsw as the "username" extra.
        assertEquals("13800004050", intent.getStringExtra("username"));
        controller.pause().stop();
        ForgotPsw forgot = TestEnv.<ForgotPsw>launch(intent).get();
        forgot.findViewById(R.id.forgot_btn_getauth).performClick();
        // The code request is sent off the main thread; the wait ends once the backend has
        // recorded a code for this phone, and that code is typed below.
        TestEnv.waitFor("the SMS code", 10000, () -> backend.smsCode("13800004050") != null);
        fill(forgot, R.id.forgot_et_auth, backend.smsCode("13800004050"),
                R.id.forgot_et_pwd, "new12345", R.id.forgot_et_repwd, "new12345");
        forgot.findViewById(R.id.btn_submit).performClick();
        waitToast(R.string.xmpp_reset_succeed);
        // A successful reset finishes the ForgotPsw screen.
        assertTrue(forgot.isFinishing());

        // back on the login screen, the new password logs in
        controller.restart().resume();
        fill(login, R.id.et_password, "new12345");
        login.findViewById(R.id.btn_login).performClick();
        waitStarted(HomeFragmentActivity.class, 20000);
        assertTrue(XmppConnection.isAuthenticated());
    }

    @Test
    public void changedPasswordKeepsAutoLogin() throws Exception {
        Backend backend = TestEnv.servers();
        // settingFromHome logs in with remember-me and opens the settings screen from the home
        // screen's mine page.
        SettingActivity setting = settingFromHome("13800004060", "abc12345");
        butterClick(setting.findViewById(R.id.relative_pw));
        ChangePasswordActivity change = TestEnv.<ChangePasswordActivity>launch(started(ChangePasswordActivity.class)).get();
        // The change screen opens with the logged-in phone already filled in.
        assertEquals("13800004060", text(change, R.id.change_et_phone));
        change.findViewById(R.id.change_btn_getauth).performClick();
        TestEnv.waitFor("the SMS code", 10000, () -> backend.smsCode("13800004060") != null);

        // a wrong code is refused, and the wait for a new code still counts down once a second
        fill(change, R.id.change_et_auth, "000000", R.id.et_pwd, "new12345", R.id.et_repwd, "new12345");
        change.findViewById(R.id.btn_submit).performClick();
        TestEnv.waitFor("the refusal", 10000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        android.widget.Button getAuth = (android.widget.Button) change.findViewById(R.id.change_btn_getauth);
        // The label is read right after the refusal, while the countdown started by the code
        // request is still running.
        String before = getAuth.getText().toString();
        // Advancing the main looper by exactly one second should run one countdown step.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // All non-digits are stripped from the label, so it must hold only the count: a label
        // showing 59 must now be _checking_code formatted with 58.
        assertEquals(change.getString(R.string._checking_code, Integer.parseInt(before.replaceAll("\\D", "")) - 1),
                getAuth.getText().toString());

        // Only the code is replaced; the new password fields keep what was typed before.
        fill(change, R.id.change_et_auth, backend.smsCode("13800004060"));
        change.findViewById(R.id.btn_submit).performClick();
        waitToast(R.string._pwd_change_succeed);
        TestEnv.waitFor("screen closed", 5000, change::isFinishing); // the worker finishes after posting the toast
        // The backend stores the MD5 of the new password, so an unchanged password would fail this
        // check.
        assertEquals(CrcUtil.MD5("new12345"), backend.password("13800004060"));

        // the next start logs in with the new password
        XmppConnection.closeConnection();
        // WelcomeActivity logs in from prefs, so this login succeeds only if the remembered
        // password was updated along with the backend's.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitStarted(HomeFragmentActivity.class, 20000);
        assertTrue(XmppConnection.isAuthenticated());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        TestEnv.servers();
        SettingActivity setting = settingFromHome("13800004070", "abc12345");
        // The check that the connection is up comes first, so the isConnected check after logout
        // means something.
        assertTrue(XmppConnection.isConnected());
        butterClick(setting.findViewById(R.id.ll_logout));
        // The confirm dialog's yes button carries out the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertEquals(LoginActivity.class.getName(), TestEnv.nextStarted().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertFalse(XmppConnection.isConnected());
        assertFalse(SoftApplication.softApplication.isLogin());
        // Logging out also clears the remember-me flag in prefs.
        assertFalse(SharedPrefHelper.getInstance().getIschecked());
        // Robolectric records the service connections unbound so far; the text of that list is
        // also the failure message.
        String unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().toString();
        // Both the chat and the core service handlers must have been unbound.
        assertTrue(unbound, unbound.contains("ChatServiceHandler") && unbound.contains("CoreServiceHandler"));
    }

    @Test
    public void chatServiceRunsAfterLogin() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800004080";
        // Launching the home screen that the login started brings up the services, which then
        // receive pushes.
        TestEnv.launch(rememberedLogin(user, "abc12345"));
        JSONObject push = new JSONObject();
        push.put("CMD", "N0A0");
        push.put("devID", "DEV4080");
        push.put("devStatus", "A003");
        // uptime is the current time as yyyyMMddHHmmss, for example 20240102030405 for 03:04:05 on
        // that day.
        push.put("uptime", new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.CHINA).format(new java.util.Date()));
        // The push is addressed by the backend user id, not by the phone number.
        backend.push(UserStore.userId(user), 1, "DEV4080", null, null, push);
        TestEnv.waitFor("the push broadcast", 15000, () -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // Every broadcast sent so far is scanned; String.valueOf turns a missing body into
                // the text "null" instead of throwing.
                if ("com.action.im.push.statues".equals(i.getAction()) && String.valueOf(i.getStringExtra("body")).contains("DEV4080")) {
                    return true;
                }
            }
            return false;
        });

        // the network goes and comes back: the service logs in again
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so that it can be restored after the simulated loss.
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Disconnecting the XMPP connection at the same time as the network goes makes the service
        // log in again when the network returns.
        XmppConnection.connection.disconnect();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper delivers the first broadcast, seen with no active network,
        // before the network comes back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(up);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // The second broadcast reports the network as up; the reconnect toast marks the end of the
        // relogin.
        TestEnv.waitFor("the relogin", 15000, () -> "您已成功连接服务器".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(XmppConnection.isAuthenticated());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in (remember-me), opens the home screen, its "mine" page and the settings from there. */
    private static SettingActivity settingFromHome(String user, String password) throws Exception {
        // Launches the home screen from the intent the remembered login started.
        HomeFragmentActivity home = TestEnv.<HomeFragmentActivity>launch(rememberedLogin(user, password)).get();
        home.findViewById(R.id.rl_mime).performClick();
        // The mine page's views exist only once its fragment is attached, so the settings entry is
        // polled for.
        TestEnv.waitFor("the mine page", 5000, () -> home.findViewById(R.id.tv_setting) != null);
        butterClick(home.findViewById(R.id.tv_setting));
        return TestEnv.<SettingActivity>launch(started(SettingActivity.class)).get();
    }

    /** Clicks a view wired by ButterKnife, whose click guard opens again when the main looper runs. */
    private static void butterClick(android.view.View view) {
        // Pending main-looper tasks run first; a click made while the guard is still shut does
        // nothing, and started() would then find no intent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        view.performClick();
    }

    /** Logs in through the login screen with remember-me; the app goes to its home screen. */
    static Intent rememberedLogin(String user, String password) throws Exception {
        // The IM server stores the MD5 of the password, which is what a login with the typed
        // password is checked against.
        ImServer.addUser(user, CrcUtil.MD5(password));
        // With the guide turned off, a successful login starts HomeFragmentActivity, which
        // waitStarted checks.
        SharedPrefHelper.getInstance().setShowGuide(false);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        fill(login, R.id.et_phone, user, R.id.et_password, password);
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        Intent home = waitStarted(HomeFragmentActivity.class, 20000);
        // The login screen is torn down, and the home intent is returned without being launched;
        // callers decide whether to launch it.
        controller.pause().stop().destroy();
        return home;
    }

    /** Types "**netaddr" on the login screen, saves 127.0.0.1 with these ports there and comes back. */
    private static void saveServers(ActivityController<LoginActivity> login, int serverPort, int imPort) throws Exception {
        // "**netaddr" typed as the phone makes the login button open SetServerIPActivity instead
        // of logging in.
        fill(login.get(), R.id.et_phone, "**netaddr");
        login.get().findViewById(R.id.btn_login).performClick();
        Intent intent = started(SetServerIPActivity.class);
        login.pause().stop();
        SetServerIPActivity screen = TestEnv.<SetServerIPActivity>launch(intent).get();
        fill(screen, R.id.et_server, "127.0.0.1", R.id.et_server_port, String.valueOf(serverPort),
                R.id.et_server_im, "127.0.0.1", R.id.et_server_im_port, String.valueOf(imPort));
        // Saving stores the host and ports; the back button then closes the screen.
        screen.findViewById(R.id.btn_save).performClick();
        screen.findViewById(R.id.tv_common_back).performClick();
        assertTrue(screen.isFinishing());
        // The login screen resumes with the saved servers in effect for its next click.
        login.restart().resume();
    }

    /**
     * Takes pairs of view id and text: fill(a, R.id.et_phone, "1380", R.id.et_password, "x") sets
     * two fields. Every id must be an EditText, and an odd count throws on the last id.
     */
    static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static Intent started(Class<?> cls) {
        Intent intent = TestEnv.nextStarted();
        // A missing intent fails this assertion, comparing the class name with null, instead of
        // throwing a NullPointerException.
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static Intent waitStarted(Class<?> cls, long millis) throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took. The wait stops at the
        // first started intent of any class, so an earlier, different screen fails the assertion
        // below.
        TestEnv.waitFor(cls.getSimpleName(), millis, () -> (next[0] = TestEnv.nextStarted()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void waitToast(int resId) throws Exception {
        // The expected text is resolved from resources once, and the toast is then polled for up
        // to 20 s.
        String expected = RuntimeEnvironment.getApplication().getString(resId);
        TestEnv.waitFor("toast " + expected, 20000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
