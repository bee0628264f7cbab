/*
 * Drives three mode screens under Robolectric after logging a fresh user in and opening one of
 * their three devices from the home list. It checks each screen's title and that its back button
 * finishes it. The device-choice screen is examined further: its choose-all button opens a dialog
 * whose first row toggles every other row, and which lists only the two KG plugs, not the KGHW
 * device. Singletons are reset after the test.
 */
package cn.eldario.sz.timers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.newhome.activity.ModeDeviceListChoiceActivity;
import cn.eldario.sz.newhome.activity.ModeSetActivity;
import cn.eldario.sz.newhome.activity.SettingElecActivity;
import standin.Backend;
import standin.UserStore;

/** The mode screens the host starts: ModeSetActivity, SettingElecActivity, ModeDeviceListChoiceActivity. */
@RunWith(RobolectricTestRunner.class)
public class ModeScreensTest {

    /**
     * Runs after every test so singletons set up by one login do not leak into the next test.
     */
    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    /**
     * Launches the screen with a bare intent that carries no extras, and returns the activity once
     * it has been created.
     */
    private static <T extends Activity> T start(Class<T> screen) throws Exception {
        return TestEnv.<T>launch(new Intent(RuntimeEnvironment.getApplication(), screen)).get();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_common_title)).getText().toString();
    }

    @Test
    public void modeScreensShowTheirTitlesAndChooseAmongThePlugs() throws Exception {
        Backend backend = TestEnv.servers();
        // The nanoTime suffix gives a fresh account on each run, and modulo 1000000 keeps it to at
        // most six digits; for example, ...123456789 gives "w7s456789".
        String acct = "w7s" + System.nanoTime() % 1000000;
        String userId = UserStore.userId(acct);
        String plug = "DEV7G" + System.nanoTime();
        backend.addDevice(userId, plug, "KG", "台灯");
        backend.addDevice(userId, plug + "2", "KG", "风扇插座");
        backend.addDevice(userId, plug + "3", "KGHW", "卧室空调");
        // The choice dialog is built from the device that was opened, so this must run before the
        // mode screens start.
        Timers.openDeviceFromHome(acct, plug);

        ModeSetActivity modes = start(ModeSetActivity.class);
        assertEquals("模式设置", title(modes));
        // The new user has no modes yet, so the list is empty.
        assertEquals(0, ((ListView) modes.findViewById(R.id.listview)).getCount());
        modes.findViewById(R.id.tv_common_back).performClick();
        assertTrue(modes.isFinishing());

        SettingElecActivity price = start(SettingElecActivity.class);
        assertEquals("设置电价", title(price));
        price.findViewById(R.id.tv_common_back).performClick();
        assertTrue(price.isFinishing());

        ModeDeviceListChoiceActivity choice = start(ModeDeviceListChoiceActivity.class);
        assertEquals("模式选择", title(choice));
        choice.findViewById(R.id.fb_all_choice).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final ListView rows = dialog.getListView();
        // Rows fill in asynchronously, so this polls for up to 2 s for three rows: the all-devices
        // row plus the two plugs.
        TestEnv.waitFor("the device rows", 2000, () -> rows.getChildCount() == 3);
        assertEquals("全部设备", rows.getAdapter().getItem(0));
        // The plugs only: the AC is not offered after opening a plug.
        assertEquals(new HashSet<Object>(Arrays.asList("台灯", "风扇插座")),
                new HashSet<Object>(Arrays.asList(rows.getAdapter().getItem(1), rows.getAdapter().getItem(2))));
        // Row 0 acts as a select-all toggle. The first tap checks rows 1 and 2, and the second
        // clears them.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(rows.isItemChecked(1) && rows.isItemChecked(2));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertFalse(rows.isItemChecked(1) || rows.isItemChecked(2));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the dismissal queued by the positive button runs before
        // isShowing is checked.
        Timers.idle();
        assertFalse(dialog.isShowing());
        choice.findViewById(R.id.tv_common_back).performClick();
        assertTrue(choice.isFinishing());
    }
}
