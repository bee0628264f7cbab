/*
 * Covers the older device screen, started from an intent with the device id as FRIENDID after the
 * home screen has stored the device. A single test runs through several steps. It switches the
 * plug on and off and checks the replies, the switch image and the device's state. It checks that
 * each row keeps its own message id and that a push broadcast under another action changes
 * nothing. It then sends a command whose report is lost, resends it from its row's menu, and opens
 * the screen with an id the phone does not know.
 */
package cn.eldario.sz.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatDeviceActivity;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.util.DateUtil;
import standin.Backend;
import standin.Devices;

/** The older device screen (ChatDeviceActivity), which the host starts with a device id. */
@RunWith(RobolectricTestRunner.class)
public class ChatDeviceActivityTest {

    @After
    public void tearDown() throws Exception {
        // DeviceScreens.reset clears what the device tests leave behind, including app singletons
        // and device state.
        DeviceScreens.reset();
    }

    /**
     * Collects the text of every row in the list. It returns an empty list while the list has no
     * adapter, so it can be polled before the screen has loaded.
     */
    private static List<String> bubbles(ChatDeviceActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.listview);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            texts.add(((ChatMsgEntity) lv.getAdapter().getItem(i)).getText());
        }
        return texts;
    }

    @Test
    public void hostStartsItWithDeviceId() throws Exception {
        Backend backend = TestEnv.servers();
        String devId = DeviceScreens.devId();
        HomeFragmentActivity home = DeviceScreens.home(backend, DeviceScreens.unique("w6u"), devId, "KG", "老插座");
        // Waits for the contact list, which means the home screen has stored the device. Without
        // it the screen below would not find the id.
        DeviceScreens.contactList(home); // the home screen has stored the device

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatDeviceActivity.class);
        intent.putExtra("FRIENDID", devId);
        ChatDeviceActivity a = TestEnv.<ChatDeviceActivity>launch(intent).get();
        assertEquals("老插座", ((TextView) a.findViewById(R.id.tv_common_title)).getText().toString());
        // The "KG" type makes the screen show its plug control panel.
        assertEquals(View.VISIBLE, a.findViewById(R.id.in_kg).getVisibility());

        a.findViewById(R.id.chatdevice_onoff_linear1).performClick();
        // The switch first adds a bubble of its own, then the device's reply. Later the full
        // sequence is checked as "开, 已打开, 关掉它, 已关闭".
        TestEnv.waitFor("the reply after N5A0", 15000, () -> bubbles(a).contains("已打开"));
        // Both ends are checked: the device's state from Devices, and the switch image once the
        // screen has taken the report.
        assertTrue(Devices.get(devId).isOn());
        ImageView iv = (ImageView) a.findViewById(R.id.image_switch1);
        TestEnv.waitFor("the switch shown on", 5000,
                () -> shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.new_switch_on);

        ((EditText) a.findViewById(R.id.et_sendmessage)).setText("关掉它");
        a.findViewById(R.id.btn_send).performClick();
        TestEnv.waitFor("the text's reply (A7A0)", 15000, () -> bubbles(a).contains("已关闭"));
        assertTrue(!Devices.get(devId).isOn());
        assertEquals("[开, 已打开, 关掉它, 已关闭]", bubbles(a).toString());
        TestEnv.waitFor("the switch shown off", 5000,
                () -> shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.new_switch_off);

        // each row keeps its own record: the device's reply is not written onto the row before it
        ListView lv = (ListView) a.findViewById(R.id.listview);
        // Rows 0 and 1 are the switch command and the device's reply. Their ids must be non-zero
        // and different, so the reply was stored as a row of its own.
        int sent = ((ChatMsgEntity) lv.getAdapter().getItem(0)).getMsgId();
        int reply = ((ChatMsgEntity) lv.getAdapter().getItem(1)).getMsgId();
        assertTrue(sent + "/" + reply, sent != 0 && reply != 0 && sent != reply);

        // another app's push: neither the home's nor this screen's receiver takes it
        JSONObject push = new JSONObject();
        push.put("CMD", "N5A0");
        push.put("devID", devId);
        push.put("actionID", "2");
        push.put("uptime", DateUtil.yyyyMMddHHmmss.format(new Date()));
        // The push is sent under an action neither receiver listens for. The stored field for the
        // device still reads "0" and the switch still shows off.
        DeviceScreens.forgedPush(a, "com.action.im.push.infra", push);
        AppDataBaseHelper helper = AppDataBaseHelper.getInstance(a);
        assertEquals("0", helper.getFieldByUserId(helper.getWritableDatabase(), null, null, devId)[0]);
        assertEquals(R.drawable.new_switch_off, shadowOf(iv.getDrawable()).getCreatedFromResId());

        // a raw command whose report is lost times out, and its row resends it with the input box empty
        Devices.get(devId).setReportsLost(true);
        ((EditText) a.findViewById(R.id.et_sendmessage)).setText("&2");
        a.findViewById(R.id.btn_send).performClick();
        TestEnv.waitFor("the device on", 10000, () -> Devices.get(devId).isOn());
        DeviceScreens.skipUntil("the time-out", () -> bubbles(a).contains("执行超时"));
        Devices.get(devId).setReportsLost(false);
        // The device is switched off directly, so that only the resend below can turn it on again.
        Devices.get(devId).execute("0", "", "", null);
        // Row 4 is the raw command's row, after the four rows checked above. Item 0 of its
        // long-press menu resends the command while the input box is empty.
        lv.getAdapter().getView(4, null, lv).findViewById(R.id.tv_chatcontent).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestEnv.waitFor("the resent command", 10000, () -> Devices.get(devId).isOn());

        // an id that the phone doesn't know: the screen just closes
        intent.putExtra("FRIENDID", "5CCF7FFFFFFFFFFF");
        // The intent is reused with an id the phone has not stored, and the new screen is already
        // finishing once it has been created.
        assertTrue(TestEnv.<ChatDeviceActivity>launch(intent).get().isFinishing());
    }
}
