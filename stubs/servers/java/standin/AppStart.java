package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eldario.sz.R;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.welcome.activity.WelcomeActivity;

/**
 * The start (README): Android is the host here, played by Robolectric. Starts the stand-ins, points
 * the app's server settings at them, launches the app from its launcher (SoftApplication, then
 * WelcomeActivity) and prints what each screen it reaches shows. With -Dstart.user=<phone> and
 * -Dstart.password=<password> the account is made on the XMPP stand-in and the login screen logs in
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        StandIns.start();
        StandIns.pointApp();
        Host.bindServices();
        String user = System.getProperty("start.user");
        String password = System.getProperty("start.password");
        if (user != null && password != null && !ImServer.hasUser(user)) {
            ImServer.addUser(user, CrcUtil.MD5(password));
        }
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(screen);
        for (int i = 1; i < MAX_SCREENS; i++) {
            Intent next = nextScreen(3000);
            if (next == null && user != null && screen.findViewById(R.id.btn_login) != null) {
                ((EditText) screen.findViewById(R.id.et_phone)).setText(user);
                ((EditText) screen.findViewById(R.id.et_password)).setText(password);
                screen.findViewById(R.id.btn_login).performClick();
                next = nextScreen(30000);
            }
            if (next == null) {
                break;
            }
            // Robolectric only records an intent passed to startActivity and does not launch the
            // activity, unlike a real Android system, which creates and resumes it itself; so the
            // class named in the recorded intent is built and set up here by hand.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            show(screen);
        }
        System.out.println("== end: no further screen was opened ==");
        StandIns.stopAll();
    }

    private static Intent nextScreen(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        System.out.println("== screen: " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv.getHint() != null) {
                text = "(" + tv.getHint() + ")";
            }
            if (!text.isEmpty()) {
                System.out.println(indent + (view instanceof EditText ? "[input] " : "") + text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
