/*
 * Runs end-to-end Robolectric tests of adding a device. The first test goes from the home add
 * button through a popup to WifiSetting, types a password and moves on to BluetoothActivity. A
 * DevicePairing device then receives the credentials and binds, and each activity's result is
 * handed back by hand until the new device appears in the home list. The second test checks that a
 * blank password is refused both in WifiSetting and on the guide path from GuideActivityS to
 * GuideActivityT. Pairing.freshLocation runs before each test and TestEnv.resetSingletons after,
 * so shared state does not carry from one test into the next.
 */
package cn.eldario.sz.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.bluetooth.BluetoothActivity;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.guide.Pairing;
import cn.eldario.sz.guide.activity.GuideActivityS;
import cn.eldario.sz.guide.activity.GuideActivityT;
import cn.eldario.sz.home.adapter.ContactAdapter;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.fragment.HomeListFragment;
import cn.eldario.sz.wifi.activity.WifiSetting;
import standin.DevicePairing;

/** Adding a device from the home top bar: WifiSetting, then BluetoothActivity pairs over ESPTouch/UDP. */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingTest {

    @Before
    public void setUp() throws Exception {
        Pairing.freshLocation();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    @Test
    public void addDeviceFromHomeTopBarRefreshesDeviceList() throws Exception {
        TestEnv.servers();
        Pairing.wifi("HomeNet", "11:22:33:44:55:66");
        // The device runs alongside the test and is stopped in the finally block below, whether or
        // not an assertion fails.
        DevicePairing device = DevicePairing.start("866123456780002", "KGHW", 0);
        try {
            ActivityController<HomeFragmentActivity> home = TestEnv.launch(TestEnv.login("15900090902", "abc123", false));
            home.get().findViewById(R.id.iv_add).performClick();
            // The add button opens a popup window, so the add-device entry is looked up in the
            // application's latest popup.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.tv_adddevice).performClick();
            Intent wifiIntent = Pairing.next(WifiSetting.class, 5000);
            // Robolectric does not start the requested activity itself, so each Intent is launched
            // by hand after the current screen is paused and stopped, as the system would do.
            home.pause().stop();
            ActivityController<WifiSetting> wifi = TestEnv.launch(wifiIntent);
            // The SSID given to Pairing.wifi must be shown as the network name.
            assertEquals("HomeNet", ((TextView) wifi.get().findViewById(R.id.tv_air_brand)).getText().toString());
            Pairing.type(wifi.get(), R.id.et_pwd, "wifi-pass");
            wifi.get().findViewById(R.id.btn_next).performClick();
            Intent btIntent = Pairing.next(BluetoothActivity.class, 5000);
            wifi.pause().stop();
            ActivityController<BluetoothActivity> bt = TestEnv.launch(btIntent);
            Pairing.fix();
            // BluetoothActivity finishing within 30000 ms is taken as the end of pairing.
            TestEnv.waitFor("pairing", 30000, () -> bt.get().isFinishing());
            // The device must have received exactly the password typed in WifiSetting.
            assertEquals("wifi-pass", device.password());
            TestEnv.waitFor("device bound", 5000, device::isBound); // set on the device's thread

            // results go back as the host hands them on: BluetoothActivity -> WifiSetting -> home
            assertEquals(Activity.RESULT_OK, shadowOf(bt.get()).getResultCode());
            // BluetoothActivity is destroyed before WifiSetting resumes and receives the result;
            // passing the same btIntent matches the request WifiSetting made.
            bt.pause().stop().destroy();
            wifi.start().resume();
            shadowOf(wifi.get()).receiveResult(btIntent, Activity.RESULT_OK, shadowOf(bt.get()).getResultIntent());
            // On RESULT_OK, WifiSetting must finish and pass RESULT_OK on to the home screen.
            assertTrue(wifi.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(wifi.get()).getResultCode());
            wifi.pause().stop().destroy();
            home.start().resume();
            shadowOf(home.get()).receiveResult(wifiIntent, Activity.RESULT_OK, shadowOf(wifi.get()).getResultIntent());
            // Fragment index 1 is assumed to be the HomeListFragment, so this depends on the order
            // the fragments were added.
            HomeListFragment list = (HomeListFragment) home.get().getSupportFragmentManager().getFragments().get(1);
            // The list is polled for up to 10000 ms until the new device's name appears.
            TestEnv.waitFor("the new device in the home list", 10000, () -> listed(list.getAdapter(), "新控控0002"));
        } finally {
            device.stop();
        }
    }

    @Test
    public void emptyWifiPasswordIsRefused() throws Exception {
        TestEnv.servers();
        Pairing.wifi("HomeNet", "11:22:33:44:55:66");
        // adding a device: WifiSetting asks for the password and does not go on
        WifiSetting wifi = Robolectric.buildActivity(WifiSetting.class).setup().get();
        // The password is two spaces, so the check has to trim and not only test for an empty
        // string.
        Pairing.type(wifi, R.id.et_pwd, "  ");
        wifi.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入Wi-Fi密码", ShadowToast.getTextOfLatestToast());
        ComponentName pairing = new ComponentName(wifi, BluetoothActivity.class);
        // Drains every Intent started so far (nextStarted gives null when none are left); none may
        // target BluetoothActivity.
        for (Intent started; (started = TestEnv.nextStarted()) != null; ) {
            assertNotEquals(pairing, started.getComponent());
        }
        // the guide: GuideActivityS passes the empty password on, GuideActivityT refuses it and closes
        GuideActivityS s = Robolectric.buildActivity(GuideActivityS.class).setup().get();
        // The guide button starts GuideActivityT with the empty password, and GuideActivityT is
        // expected to show a toast and finish.
        s.findViewById(R.id.guide_button_2).performClick();
        ActivityController<GuideActivityT> t = TestEnv.launch(Pairing.next(GuideActivityT.class, 5000));
        assertEquals("请重新选择wifi", ShadowToast.getTextOfLatestToast());
        assertTrue(t.get().isFinishing());
        t.pause().stop().destroy();
    }

    /**
     * Returns true once any item's name equals the given name, and false for a null adapter
     * because of the loop guard; every item is cast to FriendInfo.
     */
    private static boolean listed(ContactAdapter<FriendInfo> adapter, String name) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(((FriendInfo) adapter.getItem(i)).name)) {
                return true;
            }
        }
        return false;
    }
}
