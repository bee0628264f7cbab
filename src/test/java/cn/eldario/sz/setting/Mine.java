package cn.eldario.sz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.android.controller.ActivityController;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;

/** Test helper: the home screen's Mine tab after a login, and the screens its rows open. */
public final class Mine {

    private Mine() {
    }

    /** Logs user in as the program does and shows the Mine tab of the home screen it opens. */
    public static Activity open(String user) throws Exception {
        Activity home = TestEnv.launch(TestEnv.login(user, "abc123", false)).get();
        tap(home.findViewById(R.id.rl_mime));
        TestEnv.waitFor("the Mine tab", 5000, () -> home.findViewById(R.id.tv_setting) != null);
        return home;
    }

    /** Clicks the view and launches the screen the click started, which must be cls. */
    public static <T extends Activity> ActivityController<T> click(Activity from, int viewId, Class<T> cls)
            throws Exception {
        tap(from.findViewById(viewId));
        return launch(cls);
    }

    /**
     * Clicks the view and runs what the click posted (ButterKnife ignores clicks until the runnable
     * it posts has run).
     */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the next screen the app started, which must be cls. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls) throws Exception {
        Intent next = TestEnv.nextStarted();
        assertNotNull("no screen started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return TestEnv.launch(next);
    }
}
