/*
 * Checks that, with no saved login, the welcome screen leads to the login screen. The test starts
 * the test servers and runs WelcomeActivity until it starts another activity. It then launches
 * that activity and looks for its login button.
 */
package cn.eldario.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.login.activity.LoginActivity;
import cn.eldario.sz.welcome.activity.WelcomeActivity;

/** The start: SoftApplication, then the launcher's WelcomeActivity, then LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        // Static singletons would otherwise carry one test's state into the next test's new
        // Application.
        TestEnv.resetSingletons();
    }

    @Test
    public void welcomeOpensLoginWithoutSavedLogin() throws Exception {
        // SoftApplication.softApplication must already be the Robolectric Application.
        assertSame(RuntimeEnvironment.getApplication(), SoftApplication.softApplication);
        TestEnv.servers();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        final Intent[] next = new Intent[1];
        // Runs the main looper for up to 5s; the one-element array lets the lambda hand back the
        // intent it found.
        TestEnv.waitFor("the login screen", 5000, () -> (next[0] = TestEnv.nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // Creates, starts and resumes the screen the intent names.
        LoginActivity login = TestEnv.<LoginActivity>launch(next[0]).get();
        assertNotNull(login.findViewById(R.id.btn_login));
    }
}
