/*
 * Checks the device info form reached from an IR device's chat. The form loads the device's name
 * and type, and its IR type row opens a list screen; picking a type there returns it to the form.
 * Saving starts the chat with an intent that carries the new name. The test then confirms that the
 * backend's family data holds the new name and IR type, and that the chat's panel switches to the
 * picked type.
 */
package cn.eldario.sz.device;

import static cn.eldario.sz.device.DeviceScreens.open;
import static cn.eldario.sz.device.DeviceScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.mainc_communicationlist.activity.SetDeviceActivity;
import cn.eldario.sz.mainc_communicationlist.activity.SortInfraActivity;
import cn.eldario.sz.mainc_communicationlist.been.DeviceInfraTypeBeen;
import standin.Backend;

/** The device info form (SetDeviceActivity) with the IR type list (SortInfraActivity). */
@RunWith(RobolectricTestRunner.class)
public class SetDeviceTest {

    @After
    public void tearDown() throws Exception {
        DeviceScreens.reset();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savesDeviceInfoWithPickedIrType() throws Exception {
        Backend backend = TestEnv.servers();
        ActivityController<ChatDeviceNewActivity> c = open(backend, "KGHW", "空调伴侣");
        ChatDeviceNewActivity chat = c.get();
        chat.findViewById(R.id.ll_middle).performClick();
        SetDeviceActivity form = TestEnv.<SetDeviceActivity>launch(started(SetDeviceActivity.class)).get();
        // The form is filled asynchronously, so the name field showing the device's name is the
        // signal that loading has finished.
        TestEnv.waitFor("the form filled (A9A0 types, D8A0 info)", 10000,
                () -> "空调伴侣".equals(text(form, R.id.setdevice_devicename_ev)));
        assertEquals("空调", text(form, R.id.setdevice_devicetype_tv));

        form.findViewById(R.id.setdevice_devicehongwai_relative).performClick();
        Intent sortIntent = started(SortInfraActivity.class);
        SortInfraActivity sort = TestEnv.<SortInfraActivity>launch(sortIntent).get();
        ListView lv = (ListView) sort.findViewById(R.id.home_sec3_listview);
        int position = -1;
        // Scans every adapter position, header rows included, so the index is directly usable with
        // performItemClick; the last matching row wins, and position stays -1 if none matches.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof DeviceInfraTypeBeen && "美的空调".equals(((DeviceInfraTypeBeen) item).getInfraTypeName())) {
                position = i;
            }
        }
        // Three type rows are expected once header and footer rows are taken off the adapter
        // count.
        assertEquals(3, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        lv.performItemClick(null, position, position);
        // Picking a row finishes the list screen at once, leaving its result code and intent on
        // its shadow.
        assertTrue(sort.isFinishing());
        // The two screens run under separate controllers, so the list's result is handed to the
        // form by hand, with the start intent as the request.
        shadowOf(form).receiveResult(sortIntent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        assertEquals("美的空调", text(form, R.id.setdevice_devicehongwai_tv));

        ((EditText) form.findViewById(R.id.setdevice_devicename_ev)).setText("卧室空调");
        // The title bar button saves the form and starts the chat with flag 1, which the -1
        // default below tells apart from a missing extra.
        form.findViewById(R.id.main_title_back_linear3).performClick();
        Intent back = started(ChatDeviceNewActivity.class);
        assertEquals(1, back.getIntExtra("flag", -1));
        // Delivers that intent to the existing chat, which then shows the new name in its title.
        c.newIntent(back);
        assertEquals("卧室空调", text(chat, R.id.tv_common_title));
        String family = DeviceScreens.family();
        // Passing the family text as the message prints the whole reply when either field is
        // missing.
        assertTrue(family, family.contains("\"devName\":\"卧室空调\"") && family.contains("\"infraName\":\"美的空调\""));
        // the chat's panel now is the Midea AC's (D8A0 DevStatus)
        TestEnv.waitFor("the panel of the IR type", 10000, () -> "美的空调".equals(
                chat.findViewById(R.id.ll_panel_tabs) == null ? null : panelInfraName(chat)));
    }

    /**
     * Returns the infra name of the item bound to the root controller panel, or null while no item
     * is bound; the caller only invokes it once the panel tabs exist.
     */
    private static String panelInfraName(ChatDeviceNewActivity chat) {
        cn.eldario.sz.chat.view.ControllerPanelView panel =
                (cn.eldario.sz.chat.view.ControllerPanelView) chat.findViewById(R.id.root_controller_panel);
        return panel.getItem() == null ? null : panel.getItem().getInfraName();
    }
}
