/*
 * Sends requests from the app's own callers to a Backend started by TestEnv.servers, or to a plain
 * HTTP server, and checks what the app does with each reply. The cases are the login screen's
 * upgrade offer, the upload of recorded page actions when the home screen is left, and the about
 * screen's version check against a reply without msg and against a closed port. Version
 * announcements are cleared in finally blocks, and tearDown resets the app's singletons, so
 * neither carries into the next test.
 */
package cn.eldario.sz.network;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.action.ActionDao;
import cn.eldario.sz.action.ActionMapUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.activity.LoginActivity;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.setting.activity.AboutUs;
import cn.eldario.sz.util.AppInfoUtil;
import cn.eldario.sz.util.CommonUtil;
import standin.Backend;
import standin.UserStore;

/** Requests from the app's callers to the backend stand-in and their parsed replies. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * The upgrade note the backend announces; the upgrade dialog has to show this same text.
     */
    private static final String NOTE = "修复了若干问题";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    /** HttpRequestUtil.requestPost: the login screen's version check (A5A0) offers the upgrade. */
    @Test
    public void loginScreenVersionCheckOffersUpgrade() throws Exception {
        Backend backend = TestEnv.servers();
        // Announces a version code one above the installed one, so the check finds an upgrade.
        announceNewVersion(backend);
        try {
            Robolectric.buildActivity(LoginActivity.class).setup();
            // The check runs when the login screen is built; the wait ends once the dialog on
            // screen shows NOTE.
            TestEnv.waitFor("the upgrade dialog", 8000, () -> NOTE.equals(upgradeNote()));
        } finally {
            // A version of 0 with no link clears the announcement, even if the wait above failed.
            backend.setAppVersion(0, null, null);
        }
    }

    /**
     * RequestMaker.getSendAdrToService from SmartConditionCoreService: leaving the home screen
     * uploads the recorded page actions (AGA0) and, on the reply, drops them locally.
     */
    @Test
    public void leavingHomeUploadsRecordedActions() throws Exception {
        Backend backend = TestEnv.servers();
        String account = "13800000301";
        // Logs in and launches the home screen from the intent the login started.
        HomeFragmentActivity home = TestEnv.<HomeFragmentActivity>launch(TestEnv.login(account, "pass301", false)).get();
        // Back on the home screen is what triggers the upload.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Uploaded records for the home screen start with "1", the page code ActionMapUtil maps
        // HomeFragmentActivity to, and ":".
        String homeStart = "1" + ActionMapUtil.getInstance().actionPageMap.get("HomeFragmentActivity") + ":";
        ActionDao actions = new ActionDao(app);
        // Both must hold: the local ActionDao is empty, which happens only after the reply, and
        // the backend has a home-screen record for this user.
        TestEnv.waitFor("the actions upload", 8000, () -> actions.getAction().isEmpty()
                && backend.actionsOf(UserStore.userId(account)).stream().anyMatch(a -> a.startsWith(homeStart)));
    }

    /**
     * RequestMaker's request rules on the about screen's version check: a reply without msg (the
     * parser can't read it, the raw text still reaches the caller, whose A5B2 says "newest") and
     * an unreachable server (the wait ends and nothing is offered).
     */
    @Test
    public void aboutUsCheckWithReplyWithoutMsgAndUnreachableServer() throws Exception {
        TestEnv.servers();
        AboutUs about = Robolectric.buildActivity(AboutUs.class, new Intent(app, AboutUs.class)).setup().get();
        // Port 0 lets the system pick a free port on 127.0.0.1.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            // Every path gets the same fixed JSON reply: an RTN with no msg field.
            byte[] reply = "{\"RTN\":\"A5B2\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        bare.start();
        try {
            // Points the app's server address at the plain server's port.
            pointAt(bare.getAddress().getPort());
            about.findViewById(R.id.ll_check_version).performClick();
            TestEnv.waitFor("a reply without msg", 8000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // stop(0) shuts the plain server down without waiting for open exchanges.
            bare.stop(0);
        }

        // The earlier toast is cleared so it cannot satisfy the failure wait below.
        ShadowToast.reset();
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The port was bound and then closed at once, so nothing is listening on it.
        closed.close();
        pointAt(closed.getLocalPort());
        // Dialogs shown so far are counted, so only a dialog opened by this click counts below.
        int shown = ShadowDialog.getShownDialogs().size();
        about.findViewById(R.id.ll_check_version).performClick();
        // The check has to open a new ProgressDialog and close it again once the request fails.
        TestEnv.waitFor("the progress shown and gone", 8000, () -> ShadowDialog.getShownDialogs().size() > shown
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        TestEnv.waitFor("the failure toast", 8000, () -> "检查版本失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void announceNewVersion(Backend backend) {
        backend.setAppVersion(AppInfoUtil.getAppVersionCode(app) + 1,
                "http://127.0.0.1:" + backend.port() + "/files/kk.apk", NOTE);
    }

    private static void pointAt(int port) {
        // Only the port in prefs changes; setServerAddr rebuilds the app's server address from
        // prefs.
        SharedPrefHelper.getInstance().setServerAddressPort(String.valueOf(port));
        CommonUtil.setServerAddr();
    }

    /** The note of the upgrade dialog on screen, or null. */
    private static String upgradeNote() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, when the latest one is closed, or when it has no note
        // view.
        TextView note = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_show_update);
        return note == null ? null : note.getText().toString();
    }
}
