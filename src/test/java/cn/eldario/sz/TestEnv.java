package cn.eldario.sz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.widget.EditText;

import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.activity.LoginActivity;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;
import standin.Backend;
import standin.ImServer;
import standin.Host;
import standin.StandIns;

/** Test helpers: the stand-ins, waiting on the paused main looper, and the app's singletons. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the stand-ins, points the app at them and binds the app's services (host). */
    public static Backend servers() throws Exception {
        Backend backend = StandIns.start();
        StandIns.pointApp();
        Host.bindServices();
        return backend;
    }

    /**
     * Runs the main looper, moving its clock on with real time (so delays and animations run), until
     * the condition holds; fails after the timeout.
     */
    public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity an intent names, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Logs in through the login screen as the program does (the account is made on the XMPP stand-in
     * first if it has none) and returns the screen the login opened (guide or home). With
     * showGuide false the app goes straight to the home screen.
     */
    public static Intent login(String user, String password, boolean showGuide) throws Exception {
        if (!ImServer.hasUser(user)) {
            ImServer.addUser(user, CrcUtil.MD5(password));
        }
        SharedPrefHelper.getInstance().setShowGuide(showGuide);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] next = new Intent[1];
        waitFor("login of " + user, 30000, () -> (next[0] = nextStarted()) != null);
        if (login.isFinishing()) {
            // The host destroys a finished screen (its receivers are then unregistered).
            controller.pause().stop().destroy();
        }
        return next[0];
    }

    /**
     * Clears the app's static singletons, which would otherwise outlive the test's Application
     * (Robolectric makes a new one per test).
     */
    public static void resetSingletons() throws Exception {
        String[][] fields = {
                {"cn.eldario.sz.framework.spfs.SharedPrefHelper", "sharedPrefHelper"},
                {"cn.eldario.sz.framework.db.AppDataBaseHelper", "dbOpenHelper"},
                {"cn.eldario.sz.service.util.ChatServiceHandler", "instance"},
                {"cn.eldario.sz.service.util.CoreServiceHandler", "mCoreServiceHandler"},
                {"cn.eldario.sz.thirdplatform.location.GdLocationUtil", "instance"},
                {"cn.eldario.sz.util.CommonUtil", "SERVER_ADDR"},
                {"cn.eldario.sz.wifi.util.WifiUtil", "instance"},
                {"cn.eldario.sz.framework.cacheimage2.BitmapLoader2", "instance"},
                {"cn.eldario.sz.thirdplatform.xfspeech.SpeechUtil", "mSpeechUtil"},
                {"com.amap.api.location.LocationManagerProxy", "instance"},
                {"cn.eldario.sz.util.CommonUtil", "lastItemClickTime"},
        };
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                if (field.getType() == long.class) {
                    field.setLong(null, 0);
                } else {
                    field.set(null, null);
                }
            }
        }
        // ChatService's push poll is static and would go on polling for the last test's account.
        Field poll = Class.forName("cn.eldario.sz.service.ChatService").getDeclaredField("backRunnable");
        poll.setAccessible(true);
        Object runnable = poll.get(null);
        if (runnable != null) {
            java.lang.reflect.Method cancel = runnable.getClass().getDeclaredMethod("cancel");
            cancel.setAccessible(true);
            cancel.invoke(runnable);
            poll.set(null, null);
        }
        // ButterKnife's debouncing flag is set back only when the main looper runs again.
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // Smack 3.1's packet writer looks at its queue outside the lock, so it can miss the wake-up
        // that disconnect sends; the stream is then never ended and disconnect waits on the reader
        // for ever. If it has not returned in 10 s, closing the socket ends that wait.
        XMPPConnection conn = XmppConnection.connection;
        Thread closing = new Thread(XmppConnection::closeConnection);
        closing.start();
        closing.join(10000);
        if (closing.isAlive()) {
            Field socket = XMPPConnection.class.getDeclaredField("socket");
            socket.setAccessible(true);
            ((Socket) socket.get(conn)).close();
            closing.join();
        }
    }
}
