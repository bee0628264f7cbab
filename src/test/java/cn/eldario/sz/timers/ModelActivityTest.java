/*
 * Exercises timers, scenes and pending orders on ModelActivity against the Backend from
 * TestEnv.servers. Each test logs in a fresh account and opens a device through Timers. It then
 * reaches ModelActivity either through ChatDeviceActivity's timing button or by launching it
 * directly with a selectedList extra. Adding or editing a timer launches SetTimeActivity from the
 * intent ModelActivity started, taps its controls, then hands its result code back to
 * ModelActivity through receiveResult, because Robolectric does not deliver it. Checks poll list
 * rows, toasts and dialogs with TestEnv.waitFor, since the backend answers asynchronously.
 */
package cn.eldario.sz.timers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatDeviceActivity;
import cn.eldario.sz.chat.activity.ModelActivity;
import cn.eldario.sz.chat.activity.SetTimeActivity;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import standin.Backend;
import standin.UserStore;

/** Timers, scenes and orders on ModelActivity/SetTimeActivity, opened from the older device screen. */
@RunWith(RobolectricTestRunner.class)
public class ModelActivityTest {

    /**
     * Resets the singletons after each test so that logins and device state do not carry over.
     */
    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    /**
     * Holds the current test's account; openTimers and the multi-device test overwrite it, so it
     * only holds the latest login.
     */
    private static String acct;

    /** Logs in a user with one device; the host then opens the older device screen, whose timing button opens ModelActivity. */
    private static ModelActivity openTimers(Backend backend, String devId, String bigType) throws Exception {
        // The modulo keeps the account suffix to six digits, for example "w7m456789".
        acct = "w7m" + System.nanoTime() % 1000000;
        backend.addDevice(UserStore.userId(acct), devId, bigType, "KG".equals(bigType) ? "客厅插座" : "卧室空调");
        Timers.openDeviceFromHome(acct, devId);
        Intent host = new Intent(RuntimeEnvironment.getApplication(), ChatDeviceActivity.class);
        host.putExtra("FRIENDID", devId);
        ChatDeviceActivity device = TestEnv.<ChatDeviceActivity>launch(host).get();
        // KG devices expose the timing button chatdevice_timing_linear1, and other types expose
        // chatdevice_timing_linear.
        device.findViewById("KG".equals(bigType) ? R.id.chatdevice_timing_linear1 : R.id.chatdevice_timing_linear).performClick();
        // The click only records a started intent. The test launches ModelActivity from that
        // intent itself.
        return TestEnv.<ModelActivity>launch(Timers.started("ModelActivity")).get();
    }

    /** Taps "add" until it opens SetTimeActivity (the app takes one such tap a second, counting the home list's). */
    private static Intent add(final ModelActivity screen) throws Exception {
        // This one-element array lets the lambda hand the found intent back out.
        final Intent[] started = new Intent[1];
        // Taps again on every poll until one gets past the app's one-tap-a-second limit, or until
        // 3 s pass. Timers.started skips intents for other screens.
        TestEnv.waitFor("SetTimeActivity", 3000, () -> {
            screen.findViewById(R.id.modelxml_add).performClick();
            return (started[0] = Timers.started("SetTimeActivity")) != null;
        });
        return started[0];
    }

    private static String rowText(ListView list) {
        // Reads only the first visible row's text, so callers use it while a single timer is
        // listed.
        return ((TextView) list.getChildAt(0).findViewById(R.id.modelxml_item_time_tv)).getText().toString();
    }

    @Test
    public void plugTimerAddEditRunAndCancel() throws Exception {
        Backend backend = TestEnv.servers();
        String devId = "DEV7D" + System.nanoTime();
        ModelActivity screen = openTimers(backend, devId, "KG");
        final ListView list = (ListView) screen.findViewById(R.id.modelxml_lv);
        Intent add = add(screen);
        SetTimeActivity set = TestEnv.<SetTimeActivity>launch(add).get();
        set.findViewById(R.id.ll_kg_close).performClick();
        // Choosing close and the delay option without touching the wheel keeps the default delay,
        // which gives the row text asserted below.
        set.findViewById(R.id.rl_late).performClick();
        set.findViewById(R.id.main_title_back_linear3).performClick();
        // Without passing SetTimeActivity's result code to ModelActivity, the list is not reloaded
        // and the timer never appears.
        shadowOf(screen).receiveResult(add, shadowOf(set).getResultCode(), null);
        TestEnv.waitFor("the timer", 5000, () -> list.getChildCount() == 1);
        assertEquals("延时：5分钟,关机", rowText(list));

        // Swiping row 0 open and tapping menu button 0 opens SetTimeActivity for the saved timer,
        // as the pre-checked boxes confirm.
        Timers.swipeMenu(list, 0, 0);
        Intent edit = Timers.started("SetTimeActivity");
        set = TestEnv.<SetTimeActivity>launch(edit).get();
        assertTrue(((CheckBox) set.findViewById(R.id.cb_kg_close)).isChecked());
        assertTrue(((CheckBox) set.findViewById(R.id.cb_late)).isChecked());
        set.findViewById(R.id.ll_kg_open).performClick();
        set.findViewById(R.id.tv_time_late).performClick();
        // One step down the delay wheel turns the 5 minutes into 10, as the next check expects.
        Timers.tapWheel(R.id.wheel_late, 1);
        Timers.clickInDialog(R.id.btn_wheel_confirm);
        set.findViewById(R.id.main_title_back_linear3).performClick();
        shadowOf(screen).receiveResult(edit, shadowOf(set).getResultCode(), null);
        // Polls on the text rather than the row count, because the single row is rebound with new
        // content after the reload.
        TestEnv.waitFor("the edited timer", 5000, () -> "延时：10分钟,执行".equals(rowText(list)));
        assertEquals(1, list.getCount());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.modelxml_item_checkbox)).performClick();
        // Sends the checked timer to the device. The order then appears in the view_timing_order
        // list.
        screen.findViewById(R.id.modelxml_yes).performClick();
        Timers.waitToast("定时发送成功");
        View ordersView = screen.findViewById(R.id.view_timing_order);
        final ListView orders = (ListView) ordersView.findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the pending order", 5000, () -> orders.isShown() && orders.getChildCount() == 1);

        ordersView.findViewById(R.id.stopAll).performClick();
        Timers.clickInDialog(R.id.tv_yes);
        Timers.waitToast("取消成功");
        // Reloads the orders explicitly after the cancel. The hidden progress bar shows that the
        // reload has finished before the empty list is asserted.
        screen.getTimeOrderList();
        View loading = ordersView.findViewById(R.id.progressbar);
        TestEnv.waitFor("the list reloaded", 5000, () -> loading.getVisibility() != View.VISIBLE);
        assertEquals(0, orders.getCount());
    }

    @Test
    public void acTimerAtATimeAndScene() throws Exception {
        Backend backend = TestEnv.servers();
        String devId = "DEV7E" + System.nanoTime();
        // KGHW is opened through the other timing button and shows the kghw controls.
        ModelActivity screen = openTimers(backend, devId, "KGHW");
        final ListView list = (ListView) screen.findViewById(R.id.modelxml_lv);
        Intent add = add(screen);
        SetTimeActivity set = TestEnv.<SetTimeActivity>launch(add).get();
        set.findViewById(R.id.ll_kghw_open).performClick();
        set.findViewById(R.id.tv_model).performClick();
        // The mode and temperature dialogs both use wheel_late. The steps chosen here give the
        // mode and temperature asserted in the order text.
        Timers.tapWheel(R.id.wheel_late, 1);
        Timers.clickInDialog(R.id.btn_wheel_confirm);
        set.findViewById(R.id.tv_temp).performClick();
        Timers.tapWheel(R.id.wheel_late, 2);
        Timers.clickInDialog(R.id.btn_wheel_confirm);
        set.findViewById(R.id.tv_time_onetime).performClick();
        Timers.tapWheel(R.id.wheel_hour, 1);
        Timers.clickInDialog(R.id.btn_wheel_confirm);
        // The one-time label is read back instead of being computed, so the checks follow whatever
        // hour the wheel now shows.
        String at = ((TextView) set.findViewById(R.id.tv_time_onetime)).getText().toString();
        set.findViewById(R.id.main_title_back_linear3).performClick();
        shadowOf(screen).receiveResult(add, shadowOf(set).getResultCode(), null);
        TestEnv.waitFor("the timer", 5000, () -> list.getChildCount() == 1);
        assertEquals(at + "执行", rowText(list));

        ((CheckBox) list.getChildAt(0).findViewById(R.id.modelxml_item_checkbox)).performClick();
        screen.findViewById(R.id.modelxml_yes).performClick();
        Timers.waitToast("定时发送成功");
        final ListView orders = (ListView) screen.findViewById(R.id.view_timing_order).findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the pending order", 5000, () -> orders.isShown() && orders.getChildCount() == 1);
        String order = ((TextView) orders.getChildAt(0).findViewById(R.id.tv)).getText().toString();
        // Passes the full order text as the message so a failure shows what was actually listed.
        assertTrue(order, order.endsWith(at + "  开机，模式：制冷，温度：26℃，风速：自动风速，风向：自动风向"));

        // A second timer (switch off now), then both saved as a scene that runs once.
        screen.findViewById(R.id.ll_time).performClick();
        // Switching back to the timer tab first makes the add button reachable again.
        add = add(screen);
        set = TestEnv.<SetTimeActivity>launch(add).get();
        set.findViewById(R.id.ll_kghw_close).performClick();
        // Picks the immediate run option for this switch-off timer.
        set.findViewById(R.id.rl_quickly).performClick();
        set.findViewById(R.id.main_title_back_linear3).performClick();
        shadowOf(screen).receiveResult(add, shadowOf(set).getResultCode(), null);
        TestEnv.waitFor("two timers", 5000, () -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            ((CheckBox) list.getChildAt(i).findViewById(R.id.modelxml_item_checkbox)).performClick();
        }
        screen.findViewById(R.id.modelxml_save).performClick();
        android.app.Dialog save = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.et_sence_name)).setText("睡眠");
        // The radio button rb_center gives the repeat label "执行一次" checked below.
        save.findViewById(R.id.rb_center).performClick();
        save.findViewById(R.id.btn_confirm).performClick();
        Timers.waitToast("保存成功");
        final ListView scenes = (ListView) screen.findViewById(R.id.include_right).findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the scene, switched on", 5000, () -> scenes.isShown() && scenes.getChildCount() == 1
                && scenes.getChildAt(0).findViewById(R.id.iv_switch).isSelected());
        assertEquals("执行一次", ((TextView) scenes.getChildAt(0).findViewById(R.id.tv_recycle)).getText().toString());
        // Polls the backend's device for up to 10 s until its instruction no longer starts with
        // "1", meaning the scene's switch-off timer has run.
        TestEnv.waitFor("the AC switched off by the scene", 10000, () -> !standin.Devices.get(devId).getInst().startsWith("1"));

        // Switches the scene off, then deletes it through its delete button and the confirm
        // dialog.
        scenes.getChildAt(0).findViewById(R.id.iv_switch).performClick();
        Timers.waitToast("关闭场景成功");
        scenes.getChildAt(0).findViewById(R.id.tv_crash).performClick();
        Timers.clickInDialog(R.id.tv_yes);
        TestEnv.waitFor("the scene deleted", 5000, () -> scenes.getCount() == 0);
    }

    /** ModelActivity as the host starts it to send to several devices (extra selectedList). */
    private static ModelActivity openForDevices(String devId, String... devIds) throws Exception {
        // Builds one KG FamilyInfoDevice per id. The name takes the id's last three characters, so
        // "DEV7F123" gives "插座123".
        ArrayList<FamilyInfoDevice> devices = new ArrayList<FamilyInfoDevice>();
        for (String id : devIds) {
            FamilyInfoDevice device = new FamilyInfoDevice();
            device.devID = id;
            device.devName = "插座" + id.substring(id.length() - 3);
            device.bigType = "KG";
            devices.add(device);
        }
        // devId is the device the screen is for. The devIds become the selectedList targets and
        // may include devId itself.
        Intent intent = ModelActivity.createIntent(RuntimeEnvironment.getApplication(), "插座", devId, "KG", "");
        intent.putParcelableArrayListExtra("selectedList", devices);
        return TestEnv.<ModelActivity>launch(intent).get();
    }

    /** The send dialog: the last shown dialog with a continue button. */
    private static android.app.Dialog sendDialog() {
        // Keeps the latest shown dialog that has btn_continue, skipping the others. The result is
        // null if no such dialog has been shown.
        android.app.Dialog found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            found = d.findViewById(R.id.btn_continue) != null ? d : found;
        }
        return found;
    }

    private static String status(int row) {
        ListView list = (ListView) sendDialog().findViewById(R.id.listview);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_status)).getText().toString();
    }

    private static String button() {
        return ((TextView) sendDialog().findViewById(R.id.btn_continue)).getText().toString();
    }

    @Test
    public void sendToSeveralDevicesAndResendToFailed() throws Exception {
        Backend backend = TestEnv.servers();
        // b and c derive from a but are not bound to the user until the resend step, so sends to
        // them fail first.
        String a = "DEV7F" + System.nanoTime();
        String b = a + "B";
        String c = a + "C";
        acct = "w7m" + System.nanoTime() % 1000000;
        String userId = UserStore.userId(acct);
        backend.addDevice(userId, a, "KG", "客厅插座");
        Timers.openDeviceFromHome(acct, a);

        // A scene (saved on another phone) switched on for a bound plug and for one not bound yet.
        Timers.post(backend, "{\"CMD\":\"ADA0\",\"userID\":\"" + userId + "\",\"devType\":\"插座\",\"groupName\":\"离家\","
                + "\"instList\":[{\"inst\":\"0\",\"exeTime\":\"\",\"duration\":\"600\"}]}");
        // The send targets a, which is bound, and b, which is not bound yet.
        ModelActivity screen = openForDevices(a, a, b);
        screen.findViewById(R.id.ll_sence).performClick();
        final ListView scenes = (ListView) screen.findViewById(R.id.include_right).findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the scene", 5000, () -> scenes.isShown() && scenes.getChildCount() == 1);
        scenes.getChildAt(0).findViewById(R.id.iv_switch).performClick();
        // the rows are bound again on the layout pass after the answer that sets the button
        TestEnv.waitFor("both answers", 10000,
                () -> button().equals("继续发送") && status(0).equals("完成") && status(1).equals("失败"));
        // Binding b before pressing continue lets the resend succeed for row 1. The button then
        // reads "完成", and the next press closes the dialog.
        backend.addDevice(userId, b, "KG", null);
        sendDialog().findViewById(R.id.btn_continue).performClick();
        TestEnv.waitFor("the resend", 10000, () -> button().equals("完成") && status(1).equals("完成"));
        sendDialog().findViewById(R.id.btn_continue).performClick();
        assertTrue(!sendDialog().isShowing());

        // A timer run on a bound plug and on one not bound yet.
        screen = openForDevices(a, a, c);
        Intent add = add(screen);
        SetTimeActivity set = TestEnv.<SetTimeActivity>launch(add).get();
        set.findViewById(R.id.rl_late).performClick();
        set.findViewById(R.id.main_title_back_linear3).performClick();
        shadowOf(screen).receiveResult(add, shadowOf(set).getResultCode(), null);
        final ListView list = (ListView) screen.findViewById(R.id.modelxml_lv);
        TestEnv.waitFor("the timer", 5000, () -> list.getChildCount() == 1);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.modelxml_item_checkbox)).performClick();
        screen.findViewById(R.id.modelxml_yes).performClick();
        // the rows are bound again on the layout pass after the answer that sets the button
        TestEnv.waitFor("both answers", 10000,
                () -> button().equals("继续发送") && status(0).equals("完成") && status(1).equals("失败"));
        // Binds c before the resend. Only the button text is awaited afterwards.
        backend.addDevice(userId, c, "KG", null);
        sendDialog().findViewById(R.id.btn_continue).performClick();
        TestEnv.waitFor("the resend", 10000, () -> button().equals("完成"));
    }
}
