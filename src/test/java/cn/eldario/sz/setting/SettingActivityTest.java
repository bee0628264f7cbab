/*
 * Tests the settings screen opened from the Mine tab under the zh-rCN locale. It covers the fence
 * toggle, which reads the backend's stored location; the do-not-disturb flag in SharedPrefHelper;
 * and the electricity price, which passes through ElecPriceSetting and is read back by a new
 * settings screen. It also covers the talk style, chosen from a dialog and read back later. Each
 * test seeds the backend before openSetting logs in, because the screens read that data when they
 * open. Screens started for a result get their result through receiveResult, because the test
 * hands the result back itself.
 */
package cn.eldario.sz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.setting.activity.ElecPriceSetting;
import cn.eldario.sz.setting.activity.SettingActivity;
import cn.eldario.sz.thirdplatform.database.FenceDao;
import standin.Backend;
import standin.UserStore;

/** SettingActivity from the Mine tab: fence, do-not-disturb, electricity price, talk style. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingActivityTest {

    /**
     * Runs after each test so the logged-in account and other singleton state start fresh for the
     * next one.
     */
    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    private static SettingActivity openSetting(String user) throws Exception {
        Activity home = Mine.open(user);
        return Mine.click(home, R.id.tv_setting, SettingActivity.class).get();
    }

    /**
     * Icons are compared by the resource id their drawable was created from, since drawable
     * objects cannot be compared directly.
     */
    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fenceAndDoNotDisturbToggle() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800001001";
        // The fence is created from this stored location, which is why its latitude is checked
        // against 22.54 below.
        backend.setLocation(UserStore.userId(user), "113.94", "22.54", "深圳", "南山区");
        backend.addDevice(UserStore.userId(user), "KK10010000000001", "KG", null);
        SettingActivity setting = openSetting(user);
        // Fence rows are keyed by the current account, so counts are read for this account only.
        String account = SharedPrefHelper.getInstance().getCurrentAccount();
        SQLiteDatabase db = AppDataBaseHelper.getInstance(setting).getWritableDatabase();
        ImageView fence = (ImageView) setting.findViewById(R.id.singlechatsetting_image);
        // The white icon means no fence. Each tap adds or removes the fence and swaps between the
        // white and green icons.
        assertEquals(R.drawable.liaotianshezhi_bai, iconOf(fence));

        Mine.tap(fence);
        assertEquals(1, FenceDao.getFenceCount(db, account));
        assertEquals(22.54, FenceDao.getFences(db, account).get(0).getLatitude(), 1e-9);
        assertEquals(R.drawable.liaotianshezhi_lv, iconOf(fence));
        Mine.tap(fence);
        assertEquals(0, FenceDao.getFenceCount(db, account));
        assertEquals(R.drawable.liaotianshezhi_bai, iconOf(fence));

        ImageView disturb = (ImageView) setting.findViewById(R.id.iv_disturb_setting);
        // Do-not-disturb starts on. Each tap flips both the view's selection and the saved flag.
        assertTrue(disturb.isSelected());
        Mine.tap(disturb);
        assertFalse(disturb.isSelected());
        assertFalse(SharedPrefHelper.getInstance().isDisturb());
        Mine.tap(disturb);
        assertTrue(disturb.isSelected());
        assertTrue(SharedPrefHelper.getInstance().isDisturb());
    }

    @Test
    public void elecPriceIsSetThroughElecPriceSettingAndAza0() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800001002";
        // The stored city is passed to the price screen in the city extra.
        backend.setLocation(UserStore.userId(user), "116.40", "39.90", "北京", "东城区");
        backend.addDevice(UserStore.userId(user), "KK10020000000001", "KG", null);
        SettingActivity setting = openSetting(user);
        TextView price = (TextView) setting.findViewById(R.id.tv_elec);
        assertEquals("0.35元", price.getText().toString());

        Mine.tap(setting.findViewById(R.id.rl_elec));
        // The price screen is started for a result, so its intent is taken from the for-result
        // record, and its result is handed back with receiveResult.
        Intent open = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals("北京", open.getStringExtra("city"));
        ElecPriceSetting priceSetting = TestEnv.<ElecPriceSetting>launch(open).get();
        Mine.tap(priceSetting.findViewById(R.id.tv_setting));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_price)).setText("0.6");
        Mine.tap(dialog.findViewById(R.id.tv_yes));
        // Confirming the dialog finishes the price screen, and the price it set then shows on the
        // settings row.
        assertTrue(priceSetting.isFinishing());
        shadowOf(setting).receiveResult(open, shadowOf(priceSetting).getResultCode(),
                shadowOf(priceSetting).getResultIntent());
        assertEquals("0.6元", price.getText().toString());

        // AZA0 stored the price on the server: the next settings screen offers it in the list
        SettingActivity again = TestEnv.<SettingActivity>launch(new Intent(setting, SettingActivity.class)).get();
        assertEquals("0.6元", ((TextView) again.findViewById(R.id.tv_elec)).getText().toString());
        final Intent[] next = new Intent[1];
        // Each pass taps the row again and takes the newest intent, because the list of stored
        // prices may only arrive from the server after the first taps.
        TestEnv.waitFor("the price list", 10000, () -> {
            Mine.tap(again.findViewById(R.id.rl_elec));
            next[0] = shadowOf(again).getNextStartedActivityForResult().intent;
            List<?> prices = (List<?>) next[0].getSerializableExtra("prices");
            return prices != null && !prices.isEmpty();
        });
        ListView list = (ListView) TestEnv.<ElecPriceSetting>launch(next[0]).get().findViewById(R.id.listview);
        // The first row of the list shows the price with two decimals, so 0.6 reads 0.60.
        assertEquals("0.60", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_left))
                .getText().toString());
    }

    @Test
    public void talkStyleIsReadWithA9a0AndChangedWithF8a0() throws Exception {
        TestEnv.servers();
        SettingActivity setting = openSetting("13800001003");
        TextView style = (TextView) setting.findViewById(R.id.tv_real_chat);
        // Waits for the default style, which is read from the server after the screen opens.
        TestEnv.waitFor("the talk style", 5000, () -> "标准".equals(style.getText().toString()));

        Mine.tap(setting.findViewById(R.id.change_chat));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The choice at index 2 is the one selected below.
        assertEquals("活泼", items.getAdapter().getItem(2));
        shadowOf(items).performItemClick(2);
        TestEnv.waitFor("the new style", 2000, () -> "活泼".equals(style.getText().toString()));

        // F8A0 stored it: a new settings screen reads it back with A9A0
        TestEnv.waitFor("F8A0 stored", 10000, () -> {
            SettingActivity again = TestEnv.<SettingActivity>launch(new Intent(setting, SettingActivity.class)).get();
            TextView shown = (TextView) again.findViewById(R.id.tv_real_chat);
            TestEnv.waitFor("the talk style", 5000, () -> shown.getText().length() > 0);
            return "活泼".equals(shown.getText().toString());
        });
    }
}
