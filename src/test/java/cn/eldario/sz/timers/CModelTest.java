/*
 * Tests CModelActivity, opened from a plug's control panel, on three lists: timers, saved scenes
 * and pending orders. Each test logs in a new user with one plug through openTimers. It adds
 * timers with saveTimer, which drives CAddTimingActivity and hands its result back by hand. It
 * then checks the lists, whose server calls finish asynchronously, by polling with TestEnv.waitFor
 * and by waiting for toasts. Where a list's local state could hide what the server holds, the test
 * calls httpGetTimes or httpGetScenes and waits for the progress bar to clear. Network changes go
 * through the shadow ConnectivityManager. Commands that another phone would send are posted
 * straight to the backend with Timers.post.
 */
package cn.eldario.sz.timers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.commodel.activity.CAddTimingActivity;
import cn.eldario.sz.chat.commodel.activity.CModelActivity;
import standin.Backend;
import standin.UserStore;

/** Timers, scenes and pending orders of CModelActivity, opened from a device's control panel. */
@RunWith(RobolectricTestRunner.class)
public class CModelTest {

    /**
     * Runs after each test so singleton state cannot carry a user or device into the next test.
     */
    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    /**
     * Set by openTimers and used later to build backend commands for the same user.
     */
    private static String acct;

    /** Logs in a user with one plug and opens its timer screen from the panel's timing button. */
    private static CModelActivity openTimers(Backend backend, String devId) throws Exception {
        return openTimers(backend, devId, null);
    }

    /**
     * Each call makes a new account name from the last six digits of nanoTime; for example
     * 123456789012 gives w7c789012. The plug is added before login so the panel lists it.
     * beforeTimers runs after the panel appears and before the timing click, so a network change
     * it makes is already in place when the timer screen loads.
     */
    private static CModelActivity openTimers(Backend backend, String devId, Runnable beforeTimers) throws Exception {
        acct = "w7c" + System.nanoTime() % 1000000;
        backend.addDevice(UserStore.userId(acct), devId, "KG", "客厅插座");
        ChatDeviceNewActivity device = TestEnv.<ChatDeviceNewActivity>launch(Timers.openDeviceFromHome(acct, devId)).get();
        TestEnv.waitFor("the plug panel", 10000, () -> device.findViewById(R.id.chatdevice_timing_linear1) != null);
        if (beforeTimers != null) {
            beforeTimers.run();
        }
        device.findViewById(R.id.chatdevice_timing_linear1).performClick();
        // Launches the timer screen that the timing click started.
        return TestEnv.<CModelActivity>launch(Timers.started("CModelActivity")).get();
    }

    /** Turns the phone's network off or back on. */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the phone is offline. Passing true installs a connected
        // Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Adds or edits a timer on CAddTimingActivity: action row, then its delay (wheel steps from the shown one). */
    private static void saveTimer(CModelActivity screen, Intent add, int actionRow, int delaySteps) throws Exception {
        // actionRow picks a child of the action group. The delay wheel moves delaySteps from the
        // delay it shows, and zero keeps that delay. Saving must finish the screen, and its result
        // code, with no data, is handed back to the timer screen.
        CAddTimingActivity timer = TestEnv.<CAddTimingActivity>launch(add).get();
        ((ViewGroup) timer.findViewById(R.id.root_cst)).getChildAt(actionRow).performClick();
        timer.findViewById(R.id.tv_time_late).performClick();
        if (delaySteps != 0) {
            Timers.tapWheel(R.id.wheel_late, delaySteps);
        }
        Timers.clickInDialog(R.id.btn_wheel_confirm);
        Timers.idle();
        timer.findViewById(R.id.tv_common_comp).performClick();
        assertTrue(timer.isFinishing());
        shadowOf(screen).receiveResult(add, shadowOf(timer).getResultCode(), null);
    }

    /**
     * Uses getChildAt, so position counts the list's laid-out rows, not adapter items.
     */
    private static String rowText(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.modelxml_item_time_tv)).getText().toString();
    }

    @Test
    public void timerAddEditRunDelete() throws Exception {
        Backend backend = TestEnv.servers();
        String devId = "DEV7A" + System.nanoTime();
        final CModelActivity screen = openTimers(backend, devId);
        final ListView list = (ListView) screen.findViewById(R.id.modelxml_lv);

        screen.findViewById(R.id.modelxml_add).performClick();
        // Action row 0 with one delay step, which the list row is expected to show as a 10-minute
        // delay.
        saveTimer(screen, Timers.started("CAddTimingActivity"), 0, 1);
        TestEnv.waitFor("the new timer", 5000, () -> list.getChildCount() == 1);
        assertEquals("延迟10分钟,执行开", rowText(list, 0));

        // Edited: switch off at a clock time (an hour later).
        Timers.swipeMenu(list, 0, 0);
        Intent edit = Timers.started("CAddTimingActivity");
        CAddTimingActivity timer = TestEnv.<CAddTimingActivity>launch(edit).get();
        // The edited timer opens with its delay mode checked, as it was saved.
        assertTrue(((CheckBox) timer.findViewById(R.id.cb_late)).isChecked());
        ((ViewGroup) timer.findViewById(R.id.root_cst)).getChildAt(1).performClick();
        timer.findViewById(R.id.tv_time_onetime).performClick();
        Timers.tapWheel(R.id.wheel_hour, 1);
        Timers.clickInDialog(R.id.btn_wheel_confirm);
        // The time shown after confirming is kept to compare with the row text and the pending
        // order.
        final String at = ((TextView) timer.findViewById(R.id.tv_time_onetime)).getText().toString();
        Timers.idle();
        timer.findViewById(R.id.tv_common_comp).performClick();
        shadowOf(screen).receiveResult(edit, shadowOf(timer).getResultCode(), null);
        TestEnv.waitFor("the edited timer", 5000, () -> (at + ",执行关").equals(rowText(list, 0)));
        // Still a single item, so the edit replaced the timer rather than adding one.
        assertEquals(1, list.getCount());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.modelxml_item_checkbox)).performClick();
        screen.findViewById(R.id.modelxml_yes).performClick();
        Timers.waitToast("执行成功");
        final ListView orders = (ListView) screen.findViewById(R.id.view_time_order).findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the pending order", 5000, () -> orders.isShown() && orders.getChildCount() == 1);
        String order = ((TextView) orders.getChildAt(0).findViewById(R.id.tv)).getText().toString();
        assertTrue(order, order.endsWith(at + "  关"));

        screen.findViewById(R.id.ll_time).performClick();
        TestEnv.waitFor("the timer tab", 2000, () -> list.isShown() && list.getChildCount() == 1);
        // The second menu item of row 0 deletes the timer.
        Timers.swipeMenu(list, 0, 1);
        assertEquals(0, list.getCount());
    }

    @Test
    public void sceneSaveSwitchWeekdaysDelete() throws Exception {
        Backend backend = TestEnv.servers();
        String devId = "DEV7B" + System.nanoTime();
        final CModelActivity screen = openTimers(backend, devId);
        final ListView list = (ListView) screen.findViewById(R.id.modelxml_lv);
        for (int action = 0; action < 2; action++) {
            screen.findViewById(R.id.modelxml_add).performClick();
            saveTimer(screen, Timers.started("CAddTimingActivity"), action, 0);
            // Without the pause, both timers could be saved in the same second and get the same
            // id.
            Thread.sleep(1000); // a new timer's id is the second it was saved in
            Timers.idle();
        }
        TestEnv.waitFor("two timers", 5000, () -> list.getChildCount() == 2);
        // Both timers are checked so the scene saved next holds both.
        for (int i = 0; i < 2; i++) {
            ((CheckBox) list.getChildAt(i).findViewById(R.id.modelxml_item_checkbox)).performClick();
        }
        screen.findViewById(R.id.modelxml_save).performClick();
        android.app.Dialog save = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.et_sence_name)).setText("回家");
        save.findViewById(R.id.btn_confirm).performClick();
        Timers.waitToast("保存场景成功");

        final ListView scenes = (ListView) screen.findViewById(R.id.view_scene).findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the saved scene", 5000, () -> scenes.isShown() && scenes.getChildCount() == 1);
        View row = scenes.getChildAt(0);
        assertEquals("回家", ((TextView) row.findViewById(R.id.model2xml_item_time_tv)).getText().toString());
        // A new scene has no repeat days and is shown as not repeating.
        assertEquals("不重复", ((TextView) row.findViewById(R.id.tv_recycle)).getText().toString());

        // Picks weekdays, then Monday and Friday. Saving the days also turns the scene on, which
        // produces one pending order per timer.
        row.findViewById(R.id.tv_recycle).performClick();
        Timers.clickInDialog(R.id.rb_left);
        Timers.clickInDialog(R.id.tv_monday);
        Timers.clickInDialog(R.id.tv_friday);
        Timers.clickInDialog(R.id.btn_confirm);
        Timers.waitToast("开启场景成功");
        final ListView orders = (ListView) screen.findViewById(R.id.view_time_order).findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the scene's orders", 5000, () -> orders.isShown() && orders.getCount() == 2);

        screen.findViewById(R.id.ll_sence).performClick();
        TestEnv.waitFor("the scene tab", 2000, () -> scenes.isShown() && scenes.getChildCount() == 1);
        row = scenes.getChildAt(0);
        assertEquals("周一,周五", ((TextView) row.findViewById(R.id.tv_recycle)).getText().toString());
        // After the days are saved the switch is on. Tapping it turns the scene off, and the
        // reload that follows must find no orders on the server.
        assertTrue(row.findViewById(R.id.iv_switch).isSelected());
        row.findViewById(R.id.iv_switch).performClick();
        Timers.waitToast("关闭场景成功");
        screen.httpGetTimes();
        TestEnv.waitFor("no orders left", 5000, () -> orders.getCount() == 0);

        // Deletes the scene through its delete button and the confirm dialog.
        scenes.getChildAt(0).findViewById(R.id.tv_crash).performClick();
        Timers.clickInDialog(R.id.tv_yes);
        TestEnv.waitFor("the scene deleted", 5000, () -> scenes.getCount() == 0);
        // Re-fetches from the server and waits for the progress bar to hide, so the empty list
        // reflects the server and not only the local removal.
        screen.httpGetScenes();
        View loading = screen.findViewById(R.id.view_scene).findViewById(R.id.progressbar);
        TestEnv.waitFor("the scene list reloaded", 5000, () -> loading.getVisibility() != View.VISIBLE);
        assertEquals(0, scenes.getCount());
    }

    @Test
    public void pendingOrdersSeenReloadedAndCancelled() throws Exception {
        Backend backend = TestEnv.servers();
        String devId = "DEV7C" + System.nanoTime();
        final CModelActivity screen = openTimers(backend, devId);
        final ListView list = (ListView) screen.findViewById(R.id.modelxml_lv);
        screen.findViewById(R.id.modelxml_add).performClick();
        saveTimer(screen, Timers.started("CAddTimingActivity"), 0, 0);
        TestEnv.waitFor("the timer", 5000, () -> list.getChildCount() == 1);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.modelxml_item_checkbox)).performClick();
        screen.findViewById(R.id.modelxml_yes).performClick();
        View ordersView = screen.findViewById(R.id.view_time_order);
        final ListView orders = (ListView) ordersView.findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the pending order", 10000, () -> orders.isShown() && orders.getChildCount() == 1);
        String text = ((TextView) orders.getChildAt(0).findViewById(R.id.tv)).getText().toString();
        // Either prefix is accepted because the delayed run can fall on the next day when the test
        // runs near midnight.
        assertTrue(text, text.startsWith("今天") || text.startsWith("明天"));

        // The user's other phone sets a timer too; the reload icon fetches the list again.
        Timers.post(backend, "{\"CMD\":\"AEA0\",\"userID\":\"" + UserStore.userId(acct) + "\",\"devID\":\"" + devId
                + "\",\"actionID\":\"0\",\"inst\":\"\",\"exeTime\":\"\",\"duration\":\"1200\"}");
        ordersView.findViewById(R.id.iv_reload).performClick();
        TestEnv.waitFor("both orders", 5000, () -> orders.getChildCount() == 2);

        ordersView.findViewById(R.id.stopAll).performClick();
        Timers.clickInDialog(R.id.tv_yes);
        Timers.waitToast("取消成功");
        // The list empties locally at once. The reload below confirms that the server holds no
        // orders either.
        assertEquals(0, orders.getCount());
        screen.httpGetTimes();
        View loading = ordersView.findViewById(R.id.progressbar);
        TestEnv.waitFor("the list reloaded", 5000, () -> loading.getVisibility() != View.VISIBLE);
        assertEquals(0, orders.getCount());
    }

    @Test
    public void offlineListsShowErrorsAndReloadAfterwards() throws Exception {
        Backend backend = TestEnv.servers();
        String devId = "DEV7H" + System.nanoTime();
        // The network is turned off before the timer screen opens, so both server lists fail on
        // load.
        final CModelActivity screen = openTimers(backend, devId, () -> network(false));
        final View scenesView = screen.findViewById(R.id.view_scene);
        View ordersView = screen.findViewById(R.id.view_time_order);
        assertTrue(scenesView.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertTrue(ordersView.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        Timers.waitToast("网络不可用，请检查网络设置");

        // Back online, with a scene saved on another phone: the reload icon fetches the list.
        network(true);
        // An ADA0 command saves a one-instruction scene directly on the backend.
        Timers.post(backend, "{\"CMD\":\"ADA0\",\"userID\":\"" + UserStore.userId(acct) + "\",\"devType\":\"插座\","
                + "\"groupName\":\"离家\",\"instList\":[{\"inst\":\"0\",\"exeTime\":\"\",\"duration\":\"600\"}]}");
        // Switches to the scene tab before pressing that view's reload icon.
        screen.findViewById(R.id.ll_sence).performClick();
        scenesView.findViewById(R.id.iv_reload).performClick();
        final ListView scenes = (ListView) scenesView.findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the scene", 5000, () -> scenes.getChildCount() == 1);
        assertTrue(scenesView.findViewById(R.id.error_view).getVisibility() != View.VISIBLE);

        // Switching it on offline fails and the switch goes back; online it opens.
        network(false);
        // Switching on while offline must leave the switch off.
        scenes.getChildAt(0).findViewById(R.id.iv_switch).performClick();
        Timers.idle();
        assertTrue(!scenes.getChildAt(0).findViewById(R.id.iv_switch).isSelected());
        // and so does an edit of its days: the scene keeps its days and stays off
        scenes.getChildAt(0).findViewById(R.id.tv_recycle).performClick();
        Timers.clickInDialog(R.id.rb_left);
        Timers.clickInDialog(R.id.tv_monday);
        Timers.clickInDialog(R.id.btn_confirm);
        Timers.idle();
        assertEquals("不重复", ((TextView) scenes.getChildAt(0).findViewById(R.id.tv_recycle)).getText().toString());
        assertTrue(!scenes.getChildAt(0).findViewById(R.id.iv_switch).isSelected());
        network(true);
        // Back online, switching on succeeds and produces one pending order, one for the scene's
        // single instruction, and the orders view's error state clears.
        scenes.getChildAt(0).findViewById(R.id.iv_switch).performClick();
        Timers.waitToast("开启场景成功");
        final ListView orders = (ListView) ordersView.findViewById(R.id.model2xml_lv);
        TestEnv.waitFor("the scene's order", 5000, () -> orders.isShown() && orders.getCount() == 1);
        assertTrue(ordersView.findViewById(R.id.error_view).getVisibility() != View.VISIBLE);
    }
}
