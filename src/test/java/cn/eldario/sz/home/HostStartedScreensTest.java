/*
 * Checks screens that this test opens directly by intent, looking at what each shows and what it
 * starts. Most tests first log in through loginWithDevice, so the app holds one plug named 客厅插座.
 * start builds each screen, data unwraps list adapters from their header wrapper, and touch sends
 * a tap at a chosen horizontal position. The statistics test also covers the prompt for a price
 * and a device that sends no history.
 */
package cn.eldario.sz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.BarChart;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.facservice.activity.FactoryService;
import cn.eldario.sz.facservice.activity.FeedBack;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.home.activity.StatisticalActivity;
import cn.eldario.sz.home.activity.WarnActivity;
import cn.eldario.sz.mainc_communicationlist.activity.SetDeviceActivity;
import cn.eldario.sz.setting.Mine;
import cn.eldario.sz.setting.activity.InfoDetailActivity;
import cn.eldario.sz.setting.activity.SettingActivity;
import cn.eldario.sz.util.CommonUtil;
import standin.Backend;
import standin.Devices;
import standin.UserStore;

/** The screens only the host starts: StatisticalActivity, FactoryService and FeedBack, WarnActivity, InfoDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class HostStartedScreensTest {

    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> cls) throws Exception {
        // An explicit intent on the application context, which TestEnv.launch turns into a
        // created, visible screen.
        return TestEnv.launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static ListAdapter data(ListView list) {
        // The lists carry header or footer views, so their adapter is a HeaderViewListAdapter.
        // Counts and rows come from the adapter it wraps, and the cast fails on a list without
        // that wrapper.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and at height 5 form a tap at x. Callers choose x
        // as a fraction of the view's width.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Logs user in with one plug, so the app has stored a device. */
    private static void loginWithDevice(String user, String devId) throws Exception {
        Backend backend = TestEnv.servers();
        // The user's city is 上海, which is the key of the price saved in the statistics test.
        backend.setLocation(UserStore.userId(user), "121.47", "31.23", "上海", "黄浦区");
        backend.addDevice(UserStore.userId(user), devId, "KG", "客厅插座");
        TestEnv.login(user, "abc123", false);
    }

    @Test
    public void statisticalShowsEachDevicesPowerAndAsksForAPrice() throws Exception {
        loginWithDevice("13800001041", "KK10410000000001");
        // This is yesterday's energy. The prediction chart must show 12345.678 as about 12345.68,
        // within 0.01.
        Devices.get("KK10410000000001").addEnergy(CommonUtil.getYestday(), 12345.678);
        ActivityController<StatisticalActivity> controller = start(StatisticalActivity.class);
        StatisticalActivity stats = controller.get();
        ListView used = (ListView) stats.findViewById(R.id.statistical_7_listview);
        ListView predict = (ListView) stats.findViewById(R.id.statistical_y_listview);
        // The used list must show two rows and the prediction list one row before the chart is
        // read.
        TestEnv.waitFor("the charts", 10000, () -> data(used).getCount() == 2 && data(predict).getCount() == 1);
        BarChart bar = (BarChart) data(predict).getView(0, null, predict).findViewById(R.id.chart);
        assertEquals(12345.68f, bar.getData().getDataSetByIndex(0).getEntries().get(0).getVal(), 0.01f);

        View segments = stats.findViewById(R.id.segment_control);
        // A tap at three quarters of the width lands in the right half of the segment control.
        // With no price stored, this starts the settings screen and shows the hint.
        touch(segments, segments.getWidth() * 3 / 4f);
        Intent next = TestEnv.nextStarted();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        TestEnv.waitFor("the hint", 2000, () -> "请设置电价后查看".equals(ShadowToast.getTextOfLatestToast()));

        // A price is stored for the user's city, and the screen is paused and resumed before the
        // same tap, which must now start nothing.
        SharedPrefHelper.getInstance().savePriceInfo("{\"上海\":\"0.62\"}");
        controller.pause().resume();
        touch(segments, segments.getWidth() * 3 / 4f);
        assertNull(TestEnv.nextStarted());

        // no device answers with its history: the loading dialog still closes
        Devices.clear();
        // The dialog record is cleared so that getLatestDialog refers only to a dialog from the
        // new screen.
        ShadowDialog.reset();
        start(StatisticalActivity.class);
        TestEnv.waitFor("the loading dialog shown", 5000, () -> ShadowDialog.getLatestDialog() != null);
        TestEnv.waitFor("the loading dialog closed", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void factoryServiceListsTheDevicesAndOpensFeedBack() throws Exception {
        loginWithDevice("13800001042", "KK10420000000001");
        FactoryService factory = start(FactoryService.class).get();
        ListView list = (ListView) factory.findViewById(R.id.listview);
        assertEquals(1, data(list).getCount());
        View row = data(list).getView(0, null, list);
        assertEquals("客厅插座", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // The service icon shows a toast for this brand. The setting button starts device settings
        // for a result, with the device id as friendId.
        Mine.tap(row.findViewById(R.id.iv_service));
        assertEquals("此品牌暂时未开通服务", ShadowToast.getTextOfLatestToast());
        Mine.tap(row.findViewById(R.id.tv_setting));
        Intent set = shadowOf(factory).getNextStartedActivityForResult().intent;
        assertEquals(SetDeviceActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("KK10420000000001", set.getStringExtra("friendId"));

        // The title-bar button leads to the feedback screen, and that screen's back button
        // finishes it.
        FeedBack feedBack = Mine.click(factory, R.id.tv_common_comp, FeedBack.class).get();
        assertEquals("在线反馈", ((TextView) feedBack.findViewById(R.id.tv_common_title)).getText().toString());
        Mine.tap(feedBack.findViewById(R.id.tv_common_back));
        assertTrue(feedBack.isFinishing());
    }

    @Test
    public void warnAndInfoDetailShowTheirTitles() throws Exception {
        // No login is needed here; both screens show a fixed title, and the back area of the
        // detail screen finishes it.
        WarnActivity warn = start(WarnActivity.class).get();
        assertEquals("警告信息", ((TextView) warn.findViewById(R.id.main_title_title)).getText().toString());
        InfoDetailActivity detail = start(InfoDetailActivity.class).get();
        assertEquals("详细信息", ((TextView) detail.findViewById(R.id.main_title_title)).getText().toString());
        Mine.tap(detail.findViewById(R.id.main_title_back_linear));
        assertTrue(detail.isFinishing());
    }
}
