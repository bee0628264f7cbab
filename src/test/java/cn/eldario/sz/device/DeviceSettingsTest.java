/*
 * Drives the device's settings screen end to end against the test backend. Each test creates a
 * fresh user and device, opens its chat, taps the chat's "more" entry, and then checks two things:
 * what the settings screen shows, and what the backend or device model holds afterwards. Settings
 * screens are opened repeatedly from the same chat, and a fresh instance is used to prove that a
 * change was stored rather than only displayed. The tests cover device info and provider,
 * threshold and firmware update, IR quick identify with the IR list, and clearing history and
 * unbinding.
 */
package cn.eldario.sz.device;

import static cn.eldario.sz.device.DeviceScreens.bubbles;
import static cn.eldario.sz.device.DeviceScreens.open;
import static cn.eldario.sz.device.DeviceScreens.started;
import static cn.eldario.sz.device.DeviceScreens.waitReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.activity.InfraListActivity;
import cn.eldario.sz.chat.activity.SingleChatDeviceSettingActivity;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import standin.Backend;
import standin.Device;
import standin.Devices;

/** The device's "more" screen (SingleChatDeviceSettingActivity), opened from the device chat. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @After
    public void tearDown() throws Exception {
        // Clears the static controller panels and the item-click time guard after every test, so a
        // panel or a recent tap from one test cannot carry into the next.
        DeviceScreens.reset();
    }

    /**
     * Each call starts a new settings activity. The tap records a start intent, started() skips
     * older intents until one for this class appears, and launch builds a controller for it.
     */
    private static ActivityController<SingleChatDeviceSettingActivity> settings(ChatDeviceNewActivity chat)
            throws Exception {
        chat.findViewById(R.id.ll_common_more).performClick();
        return TestEnv.launch(started(SingleChatDeviceSettingActivity.class));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a view of the most recently created dialog, which is the one the preceding tap opened.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void showsProviderSetsThresholdAndUpdatesRom() throws Exception {
        Backend backend = TestEnv.servers();
        ChatDeviceNewActivity chat = open(backend, "KG", "插座").get();
        String devId = chat.getIntent().getStringExtra("devID");
        SingleChatDeviceSettingActivity s = settings(chat).get();
        // Both values arrive asynchronously from the backend, so the test waits for the pair; the
        // threshold text carries the wattage followed by a label in full-width parentheses.
        TestEnv.waitFor("threshold and version", 10000, () -> "2500W（电暖器）".equals(text(s, R.id.tv_thre_hold))
                && "1.0.0".equals(text(s, R.id.tv_rom_version)));
        // devId() builds 16-character ids ("5CCF7F" plus 10 digits), and the serial field is
        // expected to show only the first 15 of them.
        assertEquals(devId.substring(0, 15), text(s, R.id.ukong_serial));
        assertEquals("插座", text(s, R.id.singlechatsetting_nickname));

        s.findViewById(R.id.tv_good_message).performClick();
        TestEnv.waitFor("the provider dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_good_name) != null);
        assertEquals("产品名称: 控控智能插座", dialogText(R.id.tv_good_name));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_false).performClick();

        s.findViewById(R.id.ll_thre_hold).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the second entry (index 1), which the wait below expects to read 1000W.
        shadowOf(choose).clickOnItem(1);
        TestEnv.waitFor("the new threshold", 10000, () -> "1000W".equals(text(s, R.id.tv_thre_hold)));
        // the backend keeps it: a new settings screen shows it
        SingleChatDeviceSettingActivity s2 = settings(chat).get();
        // The second screen loads its values afresh, so seeing 1000W here means the backend kept
        // the choice.
        TestEnv.waitFor("the stored threshold", 10000, () -> "1000W".equals(text(s2, R.id.tv_thre_hold)));

        // A latest version newer than the device's 1.0.0 makes the version check offer the update
        // dialog; the finally block sets it back to null even when a wait fails.
        backend.setLatestRom("2.0.0");
        try {
            s2.findViewById(R.id.ll_rom_check).performClick();
            TestEnv.waitFor("the update dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
            // Checks the device model itself, not the screen, so it proves the update request
            // reached the device.
            TestEnv.waitFor("the device updated (AXA0)", 10000, () -> "2.0.0".equals(Devices.get(devId).getRomVersion()));
            // up to date now
            s2.findViewById(R.id.ll_rom_check).performClick();
            // After the update the device's version equals the latest, so the same tap now only
            // shows a toast.
            TestEnv.waitFor("the up-to-date toast", 10000,
                    () -> "当前已是最新版本".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.setLatestRom(null);
        }
    }

    @Test
    public void identifiesIrQuicklyAndDeletesFromIrList() throws Exception {
        Backend backend = TestEnv.servers();
        ActivityController<ChatDeviceNewActivity> c = open(backend, "KGHW", "红外遥控");
        ChatDeviceNewActivity chat = c.get();
        Device device = Devices.get(chat.getIntent().getStringExtra("devID"));
        ActivityController<SingleChatDeviceSettingActivity> sc = settings(chat);
        SingleChatDeviceSettingActivity s = sc.get();
        s.findViewById(R.id.tv_quickly_identify).performClick();
        // The tap shows a progress dialog at once, and it must still be showing before the device
        // has been asked to listen.
        Dialog identify = ShadowDialog.getLatestDialog();
        assertNotNull(identify.findViewById(R.id.progress));
        assertTrue(identify.isShowing());
        TestEnv.waitFor("the device listening (F0A0)", 10000, () -> device.irSignal("102-1"));
        // Both conditions must hold: the identify dialog dismissed and the settings screen
        // finishing.
        TestEnv.waitFor("the screen closing on N1A0", 10000, () -> s.isFinishing() && !identify.isShowing());
        // the chat picked up the new panel (D8A0)
        TestEnv.waitFor("the TV panel", 10000,
                () -> ((android.view.ViewGroup) chat.findViewById(R.id.ll_panel_tabs)).getChildCount() == 2);
        // its keys (A9A0 infraTypeConfig) go out through the IR emitter
        ((android.view.ViewGroup) chat.findViewById(R.id.ll_panel_tabs)).getChildAt(1).performClick();
        android.widget.GridView keys = (android.widget.GridView) chat.findViewById(R.id.gv_items_common);
        // Six keys are expected for the identified TV type; key 0 is then tapped and its reply
        // bubble checked.
        TestEnv.waitFor("the TV's keys", 10000, () -> keys != null && keys.getAdapter().getCount() == 6);
        keys.performItemClick(null, 0, 0);
        waitReply(chat, "已发送：开关");

        // The first settings screen has finished, so a new one is opened from the chat to reach
        // the IR list.
        settings(chat).get().findViewById(R.id.rl_infra_list).performClick();
        InfraListActivity list = TestEnv.<InfraListActivity>launch(started(InfraListActivity.class)).get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rcv_infra);
        // Waits for both the adapter count and the laid-out child count, since the row's views are
        // read through getChildAt(0) next.
        TestEnv.waitFor("the IR list", 5000, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1
                && rv.getChildCount() == 1);
        assertEquals("创维电视", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_infra_name)).getText().toString());
        rv.getChildAt(0).findViewById(R.id.f_btn).performClick();
        TestEnv.waitFor("the entry deleted (F2A0)", 10000, () -> rv.getAdapter().getItemCount() == 0);
        // The list emptying shows only the local removal; the family query checks the backend
        // dropped the entry too, and passing the reply as the message prints it on failure.
        String family = DeviceScreens.family();
        assertFalse(family, family.contains("102-1"));
    }

    @Test
    public void clearsHistoryAndUnbinds() throws Exception {
        Backend backend = TestEnv.servers();
        ActivityController<ChatDeviceNewActivity> c = open(backend, "KG", "插座");
        ChatDeviceNewActivity chat = c.get();
        String devId = chat.getIntent().getStringExtra("devID");
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("打开");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending a command first leaves bubbles in the chat, so the empty check after clearing is
        // meaningful.
        waitReply(chat, "已打开");

        SingleChatDeviceSettingActivity s = settings(chat).get();
        s.findViewById(R.id.singlechatsetting_relat4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        Intent back = started(ChatDeviceNewActivity.class);
        // The -1 default tells a missing extra apart from the expected flag 2.
        assertEquals(2, back.getIntExtra("flag", -1));
        c.newIntent(back); // singleTop: the chat below gets it
        assertTrue(bubbles(chat).isEmpty());

        // The settings screen stays open after clearing history, so the same instance is used to
        // unbind.
        s.findViewById(R.id.rl_unbind_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        Intent home = started(HomeFragmentActivity.class);
        assertEquals("action_remove", home.getAction());
        assertEquals(devId, home.getStringExtra("devId"));
        // Unbinding both starts the home screen with the removal action and finishes the settings
        // screen.
        assertTrue(s.isFinishing());
        String family = DeviceScreens.family();
        // The family reply printed as the message shows what the backend still lists if the device
        // id remains.
        assertFalse(family, family.contains(devId));
    }
}
