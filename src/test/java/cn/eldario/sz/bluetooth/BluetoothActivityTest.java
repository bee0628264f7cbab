/*
 * Takes the Wi-Fi setup screen through to BluetoothActivity under Robolectric, then makes the
 * Bluetooth connection fail twice to test both buttons of the notice dialog: retry restarts
 * discovery, and back finishes the activity as cancelled while WifiSetting stays open.
 * failToConnect plays the host: it reports a found device, waits for discovery to stop, switches
 * Bluetooth off, ends discovery and returns the showing dialog that has a retry button.
 */
package cn.eldario.sz.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import org.robolectric.shadows.ShadowDialog;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.guide.Pairing;
import cn.eldario.sz.wifi.activity.WifiSetting;

/**
 * The pairing notice dialog. Bluetooth has no peer here: the host's Bluetooth finds a CHAKONGER
 * device, then Bluetooth is switched off, so the connection to it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

    @Before
    public void setUp() throws Exception {
        Pairing.freshLocation();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    @Test
    public void noticeDialogRetriesTheStepAndGoesBack() throws Exception {
        TestEnv.servers();
        Pairing.wifi("HomeNet", "11:22:33:44:55:66");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched on so the pairing flow can start discovery.
        shadowOf(adapter).setEnabled(true);
        TestEnv.login("15900090903", "abc123", false);
        ActivityController<WifiSetting> wifi = Robolectric.buildActivity(WifiSetting.class).setup();
        Pairing.type(wifi.get(), R.id.et_pwd, "wifi-pass");
        wifi.get().findViewById(R.id.btn_next).performClick();
        ActivityController<BluetoothActivity> bt = Pairing.open(wifi, BluetoothActivity.class);
        Pairing.fix();
        // Waits up to 10 s for the activity to begin discovering.
        TestEnv.waitFor("discovery after A6B0", 10000, adapter::isDiscovering);

        Dialog dialog = failToConnect(adapter);
        assertEquals("获取配对信息失败", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // failToConnect left Bluetooth off, so it is switched back on before the retry.
        shadowOf(adapter).setEnabled(true);
        dialog.findViewById(R.id.btn_retry).performClick();
        assertFalse(dialog.isShowing());
        // Retry must start discovery again within 2 s.
        TestEnv.waitFor("discovery again", 2000, adapter::isDiscovering);

        dialog = failToConnect(adapter);
        dialog.findViewById(R.id.btn_back).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(bt.get().isFinishing());
        // Back finishes the activity with RESULT_CANCELED, which the caller receives.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bt.get()).getResultCode());
        bt.pause().stop().destroy();
        wifi.start().resume();
        // Delivers the cancelled result to WifiSetting as the platform would; WifiSetting has to
        // stay open.
        shadowOf(wifi.get()).receiveResult(bt.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(wifi.get().isFinishing());
    }

    /** A CHAKONGER device is found; Bluetooth goes off before the connection; the dialog shows. */
    private static Dialog failToConnect(BluetoothAdapter adapter) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("CHAKONGER_4455");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Once the CHAKONGER device is found, the activity cancels discovery before it connects.
        TestEnv.waitFor("discovery cancelled", 2000, () -> !adapter.isDiscovering());
        shadowOf(adapter).setEnabled(false);
        // Discovery ends while Bluetooth is off, which makes the connection fail and brings up the
        // dialog.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        final Dialog[] shown = new Dialog[1];
        TestEnv.waitFor("the notice dialog", 5000, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every dialog shown so far is listed, including the closed one from the first
                // round; isShowing skips it and btn_retry identifies the notice dialog.
                if (d.isShowing() && d.findViewById(R.id.btn_retry) != null) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }
}
