/*
 * Checks the power history screen opened from a plug's panel. The device model is given an 800 W
 * load, switched on, and credited with 1.5 for today and 3.0 for yesterday. The screen's totals,
 * progress bars and live chart are then compared with those figures. The default locale is German
 * while the screen runs, so the expected "3.00" and "1.50" also check that the numbers are written
 * with a dot rather than the locale's comma.
 */
package cn.eldario.sz.device;

import static cn.eldario.sz.device.DeviceScreens.open;
import static cn.eldario.sz.device.DeviceScreens.started;
import static cn.eldario.sz.device.DeviceScreens.waitReply;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.activity.NewHistoryPowerActivity;
import cn.eldario.sz.chat.view.PowerProgressView;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DateUtil;
import standin.Backend;
import standin.Device;
import standin.Devices;

/** Power history (NewHistoryPowerActivity) opened from the plug's panel. */
@RunWith(RobolectricTestRunner.class)
public class PowerHistoryTest {

    @After
    public void tearDown() throws Exception {
        DeviceScreens.reset();
    }

    /**
     * Collects, in order, the y values of the chart's first data set.
     */
    private static List<Float> chart(NewHistoryPowerActivity a) {
        List<Float> values = new ArrayList<Float>();
        for (Entry e : ((LineChart) a.findViewById(R.id.chart_power)).getData().getDataSetByIndex(0).getEntries()) {
            values.add(e.getVal());
        }
        return values;
    }

    @Test
    public void showsTodayYesterdayAndLivePower() throws Exception {
        Backend backend = TestEnv.servers();
        ChatDeviceNewActivity chat = open(backend, "KG", "电暖器").get();
        Device device = Devices.get(chat.getIntent().getStringExtra("devID"));
        // Set before switching on, so the first reading the chart takes is 800.
        device.setLoad(800f);
        chat.findViewById(R.id.chatdevice_onoff_linear1).performClick();
        waitReply(chat, "已打开");
        // Energy is keyed by day string, and both keys are built with the app's own date helpers.
        device.addEnergy(DateUtil.shortyyyyMMdd.format(new java.util.Date()), 1.5);
        device.addEnergy(CommonUtil.getYestday(), 3.0);

        chat.findViewById(R.id.chatdevice_profiles_linear1).performClick();
        // a phone set to a language that writes decimals with a comma
        java.util.Locale locale = java.util.Locale.getDefault();
        // Set before launch so the screen formats with it from its first draw; the old locale is
        // restored in finally.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        ActivityController<NewHistoryPowerActivity> c = TestEnv.launch(started(NewHistoryPowerActivity.class));
        NewHistoryPowerActivity a = c.get();
        try {
            TestEnv.waitFor("today's and yesterday's use", 10000,
                    () -> "3.00".equals(((TextView) a.findViewById(R.id.tv_now)).getText().toString()));
            assertEquals("1.50", ((TextView) a.findViewById(R.id.tv_used)).getText().toString());
            // 0.5 and 1 equal today's 1.5 and yesterday's 3.0 each divided by 3.0, the larger of
            // the two.
            assertEquals(0.5f, ((PowerProgressView) a.findViewById(R.id.progress_t)).getProgress(), 0.01f);
            assertEquals(1f, ((PowerProgressView) a.findViewById(R.id.progress_y)).getProgress(), 0.01f);
            assertEquals("[800.0]", chart(a).toString());
            // the live chart polls every 5 s
            device.setLoad(1200f);
            // 12 s leaves room for more than two poll periods before a second point is expected.
            TestEnv.waitFor("the next power reading", 12000, () -> chart(a).size() == 2);
            assertEquals("[800.0, 1200.0]", chart(a).toString());
        } finally {
            java.util.Locale.setDefault(locale);
            // Takes the screen through pause, stop and destroy even when an assertion fails.
            c.pause().stop().destroy();
        }
    }
}
