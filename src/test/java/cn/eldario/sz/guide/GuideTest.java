/*
 * Runs the setup guide under Robolectric along two paths. The first goes through registration,
 * Wi-Fi entry, pairing a device, and choosing a talk style, then reaches the home screen. The
 * second skips from the guide's second step. The Pairing helpers move between screens: each takes
 * the intent the app started, pauses and stops the screen underneath, and launches the new one.
 * Pairing.wifi and Pairing.fix supply the Wi-Fi and location the app sees, and setUp clears
 * location state left by an earlier test.
 */
package cn.eldario.sz.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.guide.activity.GuideActivityFir;
import cn.eldario.sz.guide.activity.GuideActivityFor;
import cn.eldario.sz.guide.activity.GuideActivityS;
import cn.eldario.sz.guide.activity.GuideActivityT;
import cn.eldario.sz.login.activity.LoginActivity;
import cn.eldario.sz.login.activity.Regist;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import standin.Backend;
import standin.DevicePairing;
import standin.ImServer;
import standin.UserStore;

/** The setup guide after a first registration: pairs the first device over ESPTouch/UDP, or is skipped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // in English the home screen sets the talk style to English
public class GuideTest {

    @Before
    public void setUp() throws Exception {
        Pairing.freshLocation();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    @Test
    public void guideAfterRegistrationPairsFirstDeviceAndOpensHome() throws Exception {
        Backend backend = TestEnv.servers();
        Pairing.wifi("HomeNet", "11:22:33:44:55:66");
        // The device side is started before the app pairs and is stopped in the finally block, so
        // it ends even when an assertion fails.
        DevicePairing device = DevicePairing.start("866123456789012", "KG", 0);
        try {
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
            login.get().findViewById(R.id.tv_regist).performClick();
            ActivityController<Regist> regist = Pairing.open(login, Regist.class);
            Pairing.type(regist.get(), R.id.et_phone, "15900090901");
            Pairing.type(regist.get(), R.id.et_pw, "abc123");
            Pairing.type(regist.get(), R.id.et_pw2, "abc123");
            regist.get().findViewById(R.id.btn_submit).performClick();
            ActivityController<GuideActivityFir> fir = Pairing.open(regist, GuideActivityFir.class);
            fir.get().findViewById(R.id.guide_button_1).performClick();

            ActivityController<GuideActivityS> guideS = Pairing.open(fir, GuideActivityS.class);
            GuideActivityS s = guideS.get();
            // The Wi-Fi state and SSID shown here come from Pairing.wifi above.
            assertEquals("已开启", text(s, R.id.guide_tv_2_wifi));
            assertEquals("HomeNet", text(s, R.id.guide_tv_2_ssid));
            assertTrue(s.findViewById(R.id.guide_button_2).isEnabled());
            Pairing.type(s, R.id.guide_et_2_pwd, "wifi-pass");
            s.findViewById(R.id.guide_button_2).performClick();

            ActivityController<GuideActivityT> t = Pairing.open(guideS, GuideActivityT.class);
            // The location fix is given while step three is open, and the next open waits up to 30
            // seconds for step four.
            Pairing.fix();
            ActivityController<GuideActivityFor> four = Pairing.open(t, GuideActivityFor.class);
            t.destroy();
            // The device received the SSID and password typed in step two.
            assertEquals("HomeNet", device.ssid());
            assertEquals("wifi-pass", device.password());
            TestEnv.waitFor("device bound", 5000, device::isBound); // set on the device's thread
            // The IM account checked is named after the identifier given to DevicePairing.start.
            assertTrue(ImServer.hasUser("ckrlvau_866123456789012"));
            String userId = UserStore.userId("15900090901");
            // The new device's name ends with the last four digits of that identifier, 9012. The
            // list is filled asynchronously, so hasDevice is polled.
            TestEnv.waitFor("the new device in the device list", 10000, () -> hasDevice(userId, "新控控9012"));

            ListView styles = (ListView) four.get().findViewById(R.id.guide_listview);
            // Picks style row 1, with a freshly built row as the view argument.
            styles.performItemClick(styles.getAdapter().getView(1, null, styles), 1, 1);
            four.get().findViewById(R.id.guide_button_4).performClick();
            Pairing.next(HomeFragmentActivity.class, 5000);
            assertFalse(SharedPrefHelper.getInstance().isShowGuide());
            // After choosing row 1, the backend must hold word sequence 7, which is read back over
            // HTTP through Pairing.wordSeq.
            TestEnv.waitFor("F8A0 talk style 7", 10000, () -> "7".equals(Pairing.wordSeq(backend, userId)));
        } finally {
            device.stop();
        }
    }

    @Test
    public void skipLeavesTheGuideForHome() throws Exception {
        TestEnv.servers();
        Pairing.wifi("HomeNet", "11:22:33:44:55:66");
        // This login leads straight to the guide's first step, without the registration screens.
        ActivityController<GuideActivityFir> fir = TestEnv.launch(TestEnv.login("15900090906", "abc123", true));
        fir.get().findViewById(R.id.guide_button_1).performClick();
        ActivityController<GuideActivityS> s = Pairing.open(fir, GuideActivityS.class);
        // tv_step on step two skips the guide. After it, both guide screens must be finishing and
        // the guide flag must be cleared.
        s.get().findViewById(R.id.tv_step).performClick();
        Pairing.next(HomeFragmentActivity.class, 5000);
        assertFalse(SharedPrefHelper.getInstance().isShowGuide());
        assertTrue(s.get().isFinishing());
        assertTrue(fir.get().isFinishing());
    }

    /**
     * Reads the devices stored for userId and matches them by name. It returns false while the
     * list does not hold the name yet, so a caller can keep polling.
     */
    private static boolean hasDevice(String userId, String name) {
        AppDataBaseHelper helper = AppDataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        List<FamilyInfoDevice> devices = helper.getFamilyInfoDevices(helper.getWritableDatabase(), userId);
        for (FamilyInfoDevice d : devices) {
            if (name.equals(d.devName)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
