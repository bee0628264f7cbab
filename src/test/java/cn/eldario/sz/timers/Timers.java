package cn.eldario.sz.timers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.fragment.HomeListFragment;
import cn.eldario.sz.widget.wheelview.AbstractWheel;
import standin.Backend;

/** Steps the timer tests share: reaching a device from the home screen, swipes, wheels, toasts. */
final class Timers {

    private Timers() {
    }

    /** Logs acct in and opens device devId from the home list; returns the intent it started. */
    static Intent openDeviceFromHome(String acct, String devId) throws Exception {
        HomeFragmentActivity home = TestEnv.<HomeFragmentActivity>launch(TestEnv.login(acct, "123456", false)).get();
        Field pages = HomeFragmentActivity.class.getDeclaredField("pages");
        pages.setAccessible(true);
        final HomeListFragment list = (HomeListFragment) ((List<?>) pages.get(home)).get(1);
        final int[] row = {-1};
        TestEnv.waitFor("the device on the home list", 20000, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                row[0] = devId.equals(((FriendInfo) list.getAdapter().getItem(i)).friendId) ? i : row[0];
            }
            return row[0] >= 0;
        });
        final ListView lv = (ListView) list.getView().findViewById(R.id.home_talk_listview);
        final int position = lv.getHeaderViewsCount() + row[0];
        final Intent[] device = new Intent[1];
        // The app takes one list tap a second (CommonUtil.canClickItem).
        TestEnv.waitFor("the device screen", 3000, () -> {
            lv.performItemClick(null, position, 0);
            return (device[0] = started("ChatDeviceNewActivity")) != null;
        });
        return device[0];
    }

    /** The next started activity whose class name ends with suffix (others are skipped). */
    static Intent started(String suffix) {
        Intent next;
        do {
            next = TestEnv.nextStarted();
        } while (next != null && !next.getComponent().getClassName().endsWith(suffix));
        return next;
    }

    /** Swipes row position of a swipe-menu list open with a finger and taps menu button index. */
    static void swipeMenu(ListView list, int position, int index) throws Exception {
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 600, y, 0));
        TestEnv.waitFor("the swipe menu", 2000, () -> row.getChildCount() > 1);
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
    }

    /** Taps the item steps below the middle of a wheel (in the latest dialog). */
    static void tapWheel(int wheelId, int steps) throws Exception {
        AbstractWheel wheel = (AbstractWheel) ShadowDialog.getLatestDialog().findViewById(wheelId);
        TestEnv.waitFor("the wheel laid out", 2000, () -> wheel.getHeight() > 0);
        int count = wheel.getViewAdapter().getItemsCount();
        final int target = (wheel.getCurrentItem() + steps + count) % count;
        float y = wheel.getHeight() / 2f + steps * (float) wheel.getHeight() / wheel.getVisibleItems();
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, y, 0));
        final long end = System.currentTimeMillis() + 500;
        TestEnv.waitFor("the wheel at rest", 3000, () -> wheel.getCurrentItem() == target && System.currentTimeMillis() > end);
    }

    /** Clicks a view of the latest dialog. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /** What another phone of the user would send the backend: a command as JSON; returns the reply. */
    static com.alibaba.fastjson.JSONObject post(Backend backend, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + backend.port() + "/pyapp").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return com.alibaba.fastjson.JSONObject.parseObject(in.useDelimiter("\\A").next());
        }
    }

    /** Runs what the main looper has queued (ButterKnife lets a view be clicked again after that). */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until a toast with this text has been shown. */
    static void waitToast(String text) throws Exception {
        TestEnv.waitFor("toast " + text, 15000, () -> ShadowToast.showedToast(text));
    }
}
