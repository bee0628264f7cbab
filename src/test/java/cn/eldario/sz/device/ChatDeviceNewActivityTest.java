/*
 * Covers the newer device chat screen, opened from the home screen's contact list or through
 * DeviceScreens.open for a device of a given type. The tests cover the title and the weather line,
 * switching a plug, setting an air conditioner from the panel's pop-ups, and sending text. They
 * also cover a lost report timing out, answering a device question in a dialog, paging stored
 * history, and an offline device and one bound by another user. The small helpers read the
 * screen's text, the plug image and the Devices entry named by the screen's devID extra. Replies
 * are checked as bubble text through DeviceScreens.waitReply.
 */
package cn.eldario.sz.device;

import static cn.eldario.sz.device.DeviceScreens.bubbles;
import static cn.eldario.sz.device.DeviceScreens.open;
import static cn.eldario.sz.device.DeviceScreens.waitReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.adapter.ChatDeviceRAdapter;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.widget.dialog.LvDcaDialog;
import standin.Backend;
import standin.Device;
import standin.Devices;
import standin.UserStore;

/** The device chat (ChatDeviceNewActivity) opened from the home screen's contact list. */
@RunWith(RobolectricTestRunner.class)
public class ChatDeviceNewActivityTest {

    @After
    public void tearDown() throws Exception {
        DeviceScreens.reset();
    }

    private static String text(ChatDeviceNewActivity a, int id) {
        // Reads a TextView's text by id. It only works for ids that belong to TextViews.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean plugShownOn(ChatDeviceNewActivity a) {
        ImageView iv = (ImageView) a.findViewById(R.id.image_switch1);
        // The plug counts as shown on only when the switch image was created from new_switch_on.
        return shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.new_switch_on;
    }

    private static Device device(ChatDeviceNewActivity a) {
        // Looks up the device through the devID extra of the intent that started the screen, so a
        // test needs no separate id.
        return Devices.get(a.getIntent().getStringExtra("devID"));
    }

    @Test
    public void opensDeviceFromHomeList() throws Exception {
        Backend backend = TestEnv.servers();
        // The account and city are made unique, so the location and weather set here belong to
        // this test alone.
        String acct = DeviceScreens.unique("w6u");
        String city = DeviceScreens.unique("城");
        backend.setLocation(UserStore.userId(acct), "113.9", "22.5", city, "南山区");
        JSONObject weather = new JSONObject();
        weather.put("area", "南山区");
        weather.put("temNow", "26");
        weather.put("stateDetailed", "多云");
        weather.put("windState", "微风");
        backend.setWeather(city, weather);
        HomeFragmentActivity home = DeviceScreens.home(backend, acct, DeviceScreens.devId(), "KG", "客厅插座");
        ChatDeviceNewActivity a = DeviceScreens.openFromList(home).get();
        // The weather line is built from the area, the temperature with "℃" and the condition and
        // wind, joined as "area|temp℃,condition,wind". Here that gives "南山区|26℃,多云,微风".
        TestEnv.waitFor("the title and weather", 10000, () -> "客厅插座".equals(text(a, R.id.tv_common_title))
                && "南山区|26℃,多云,微风".equals(text(a, R.id.tv_up)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_container).getVisibility());
        // The plug panel is added after the screen opens, so its name view is waited for before it
        // is read.
        TestEnv.waitFor("the plug panel", 5000, () -> a.findViewById(R.id.tv_device_name1) != null);
        assertEquals("插座", text(a, R.id.tv_device_name1));
        assertTrue(!plugShownOn(a));
    }

    @Test
    public void switchesPlugOnAndOff() throws Exception {
        Backend backend = TestEnv.servers();
        ChatDeviceNewActivity a = open(backend, "KG", "插座").get();
        a.findViewById(R.id.chatdevice_onoff_linear1).performClick();
        // Each switch click toggles the plug, and waitReply waits for the device's reply bubble.
        // The panel image follows the report.
        waitReply(a, "已打开");
        assertTrue(device(a).isOn());
        TestEnv.waitFor("the panel showing on", 5000, () -> plugShownOn(a));
        a.findViewById(R.id.chatdevice_onoff_linear1).performClick();
        waitReply(a, "已关闭");
        TestEnv.waitFor("the panel showing off", 5000, () -> !plugShownOn(a));
        assertTrue(!device(a).isOn());
        assertTrue(bubbles(a).contains("开"));
    }

    /**
     * Clicks a panel button, then clicks the given item in the latest popup window that the button
     * opened.
     */
    private static void pick(ChatDeviceNewActivity a, int button, int item) {
        a.findViewById(button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
    }

    @Test
    public void setsAcModeTemperatureFanAndSwing() throws Exception {
        Backend backend = TestEnv.servers();
        ChatDeviceNewActivity a = open(backend, "KGHW", "空调").get();
        a.findViewById(R.id.chatdevice_onoff_linear).performClick();
        // Switching on gives the default state, and each pick below changes one part of the reply
        // text: mode, then temperature, fan speed and swing.
        waitReply(a, "空调已开启：自动 24℃ 自动风速 自动风向");
        pick(a, R.id.chatdevice_mode_linear, R.id.ll_chat_modle_02);
        waitReply(a, "空调已开启：制冷 24℃ 自动风速 自动风向");
        TestEnv.waitFor("the mode shown", 5000, () -> "制冷".equals(text(a, R.id.tv_moshi)));
        // The temperature-down item lowers the set point by one degree, from 24℃ to 23℃.
        pick(a, R.id.chatdevice_temp_linear, R.id.ll_temp_cut);
        waitReply(a, "空调已开启：制冷 23℃ 自动风速 自动风向");
        pick(a, R.id.chatdevice_windspeed_linear, R.id.ll_wind_big);
        waitReply(a, "空调已开启：制冷 23℃ 高风 自动风向");
        pick(a, R.id.chatdevice_windoption_linear, R.id.ll_windoption_high);
        waitReply(a, "空调已开启：制冷 23℃ 高风 水平风向");
        TestEnv.waitFor("the panel showing the state", 5000, () -> "23℃".equals(text(a, R.id.tv_temp))
                && "高风".equals(text(a, R.id.tv_windspeed)) && "水平风向".equals(text(a, R.id.tv_windoption)));
        // The device's last instruction is compared with a fixed value after the four changes.
        assertEquals("110733", device(a).getInst());
        assertEquals("制冷", text(a, R.id.tv_moshi));
    }

    @Test
    public void sendsTextToDevice() throws Exception {
        Backend backend = TestEnv.servers();
        ChatDeviceNewActivity a = open(backend, "KG", "插座").get();
        ((EditText) a.findViewById(R.id.et_sendmessage)).setText("帮我打开");
        // The text is sent to the device, which replies and switches on as a switch click would.
        a.findViewById(R.id.btn_send).performClick();
        waitReply(a, "已打开");
        assertTrue(device(a).isOn());
        TestEnv.waitFor("the panel showing on", 5000, () -> plugShownOn(a));
        // words the device does not understand are answered at once (A7B4)
        ((EditText) a.findViewById(R.id.et_sendmessage)).setText("唱首歌");
        // Text the device does not understand is answered with a reply that quotes it back.
        a.findViewById(R.id.btn_send).performClick();
        waitReply(a, "抱歉，我没听懂：唱首歌");
        assertTrue(bubbles(a).contains("帮我打开"));
    }

    @Test
    public void showsTimeoutWhenNoReportComes() throws Exception {
        Backend backend = TestEnv.servers();
        ChatDeviceNewActivity a = open(backend, "KG", "插座").get();
        // Reports are lost, so the command still reaches the device and turns it on, but no reply
        // comes back.
        device(a).setReportsLost(true);
        a.findViewById(R.id.chatdevice_onoff_linear1).performClick();
        TestEnv.waitFor("the device on", 10000, () -> device(a).isOn());
        DeviceScreens.skipUntil("the time-out text", () -> bubbles(a).contains("设备响应超时"));
        // Without a report the reply text never appears, only the time-out text.
        assertTrue(!bubbles(a).contains("已打开"));
        // the screen takes commands again
        device(a).setReportsLost(false);
        // Once reports flow again the same button works, so the time-out has left the screen ready
        // for new commands.
        a.findViewById(R.id.chatdevice_onoff_linear1).performClick();
        waitReply(a, "已打开");
    }

    @Test
    public void answersDeviceQuestionInDialog() throws Exception {
        Backend backend = TestEnv.servers();
        ChatDeviceNewActivity a = open(backend, "KGHW", "空调").get();
        String devId = a.getIntent().getStringExtra("devID");
        JSONObject question = new JSONObject();
        question.put("type", "radio");
        question.put("id", "q1");
        question.put("name", "sleep");
        // A radio question with two choices. Position 1 in the dialog's list is the second choice,
        // whose value is "2".
        question.put("valueList", JSONArray.parseArray("[{\"key\":\"舒适\",\"value\":\"1\"},{\"key\":\"节能\",\"value\":\"2\"}]"));
        // The question is pushed to the logged-in user with type 4 for this device, and the screen
        // shows it in an LvDcaDialog.
        backend.push(SharedPrefHelper.getInstance().getUserId(), 4, devId, "睡眠模式选哪种？", "", question);
        TestEnv.waitFor("the question dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof LvDcaDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("睡眠模式选哪种？", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        ListView lv = (ListView) d.findViewById(R.id.lv_content);
        lv.performItemClick(null, 1, 1);
        d.findViewById(R.id.tv_confirm).performClick();
        TestEnv.waitFor("the answer (A4A0)", 10000, () -> backend.answerOf(devId, "q1") != null);
        // The answer is stored on the backend under the question id as a JSON array of the picked
        // values, here ["2"].
        assertEquals("[\"2\"]", String.valueOf(backend.answerOf(devId, "q1")));
        assertTrue(!d.isShowing());
        // a later question is shown too
        question.put("id", "q2");
        backend.push(SharedPrefHelper.getInstance().getUserId(), 4, devId, "定时关机吗？", "", question);
        // A second push with a new id must open a new dialog, not reuse the closed one.
        TestEnv.waitFor("the second question", 10000, () -> ShadowDialog.getLatestDialog() != d
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("定时关机吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void loadsOlderMessagesOnScroll() throws Exception {
        Backend backend = TestEnv.servers();
        String devId = DeviceScreens.devId();
        HomeFragmentActivity home = DeviceScreens.home(backend, DeviceScreens.unique("w6u"), devId, "KG", "插座");
        String uid = SharedPrefHelper.getInstance().getCurrentAccount();
        AppDataBaseHelper helper = AppDataBaseHelper.getInstance(home);
        SQLiteDatabase db = helper.getWritableDatabase();
        long t = System.currentTimeMillis() - 100000;
        // Stores 30 messages for the device with times one millisecond apart, so their order is
        // messages 1 to 30.
        for (int i = 1; i <= 30; i++) {
            helper.saveChatRecordInfo(db, uid, devId, "0", "2024-01-01 10:00:00", "", "消息" + i, "1", "",
                    String.valueOf(t + i), "");
        }
        ChatDeviceNewActivity a = DeviceScreens.openFromList(home).get();
        // The first page holds the newest 20, which here are messages 11 to 30.
        TestEnv.waitFor("the newest 20 messages", 10000, () -> bubbles(a).size() == 20);
        assertEquals("消息11", bubbles(a).get(0));
        assertEquals("消息30", bubbles(a).get(19));
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Scrolling to the top loads the remaining 10 above them, and the list ends at message 30.
        rv.smoothScrollToPosition(0);
        TestEnv.waitFor("the older messages", 10000, () -> bubbles(a).size() == 30);
        assertEquals("消息1", bubbles(a).get(0));
        assertEquals("消息30", bubbles(a).get(29));
    }

    @Test
    public void offlineDeviceAnswersAtOnceAndTakenDeviceLocksPanel() throws Exception {
        Backend backend = TestEnv.servers();
        ChatDeviceNewActivity a = open(backend, "KG", "插座").get();
        String devId = a.getIntent().getStringExtra("devID");
        // The device goes offline, and the switch click is answered at once with the offline
        // notice, without waiting for a report.
        device(a).setOnline(false);
        a.findViewById(R.id.chatdevice_onoff_linear1).performClick();
        waitReply(a, "提示：设备不在线");
        // no power history for an offline device
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The adapter's device status becomes "A002" after the offline command is answered.
        TestEnv.waitFor("the offline status (N0A0)", 5000,
                () -> "A002".equals(((ChatDeviceRAdapter) rv.getAdapter()).getDevStatus()));
        // another app's status push is not taken
        JSONObject push = new JSONObject();
        push.put("CMD", "N0A0");
        push.put("devID", devId);
        push.put("devStatus", "A004");
        push.put("uptime", DateUtil.yyyyMMddHHmmss.format(new Date()));
        // A status push under an action the screen does not listen for leaves the adapter's status
        // as it was.
        DeviceScreens.forgedPush(a, "com.action.im.push.statues", push);
        assertEquals("A002", ((ChatDeviceRAdapter) rv.getAdapter()).getDevStatus());
        // Opening the profiles of an offline device shows a toast and starts no screen.
        a.findViewById(R.id.chatdevice_profiles_linear1).performClick();
        assertEquals("设备已离线", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(a).getNextStartedActivity() == null);

        // another user binds the device: N2A0
        String other = DeviceScreens.unique("w6o");
        // Registering the device to another account makes the screen report who took it and hide
        // the whole control panel.
        backend.addDevice(UserStore.userId(other), devId, "KG", null);
        waitReply(a, "您的控控被【" + other + "】绑走了");
        assertEquals(View.GONE, a.findViewById(R.id.root_controller_panel).getVisibility());
    }
}
