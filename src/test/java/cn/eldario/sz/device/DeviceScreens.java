package cn.eldario.sz.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.adapter.ChatDeviceRAdapter;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.chat.control.BlankControllerPanel;
import cn.eldario.sz.chat.control.KGControllerPanel;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.fragment.HomeListFragment;
import cn.eldario.sz.util.CommonUtil;
import standin.Backend;
import standin.UserStore;

/** Test helpers for the device screens: a user with a device, logged in, its chat opened from home. */
final class DeviceScreens {

    private static int seq;

    private DeviceScreens() {
    }

    /** After each test: the app's singletons and statics (the shared panels would keep the last screen). */
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{KGControllerPanel.class, BlankControllerPanel.class}) {
            Field f = c.getDeclaredField("mControllerPanel");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field click = CommonUtil.class.getDeclaredField("lastItemClickTime"); // the 1 s double-tap guard
        click.setAccessible(true);
        click.setLong(null, 0L);
        TestEnv.resetSingletons();
    }

    /** A fresh account and device id (the stand-ins live for the whole JVM). */
    static String unique(String prefix) {
        return prefix + (System.currentTimeMillis() % 1000000) + (++seq);
    }

    /** A fresh device id, 16 characters like the devices' own (MAC and serial). */
    static String devId() {
        return String.format("5CCF7F%010d", (System.nanoTime() / 1000) % 10000000000L);
    }

    /** Gives a new user a device, logs in and returns the home screen. */
    static HomeFragmentActivity home(Backend backend, String acct, String devId, String bigType, String name)
            throws Exception {
        backend.addDevice(UserStore.userId(acct), devId, bigType, name);
        Intent home = TestEnv.login(acct, "123456", false);
        return TestEnv.<HomeFragmentActivity>launch(home).get();
    }

    /** Waits until the home screen's contact list shows the devices, and returns the list. */
    static ListView contactList(HomeFragmentActivity home) throws Exception {
        Field f = HomeFragmentActivity.class.getDeclaredField("pages");
        f.setAccessible(true);
        HomeListFragment list = (HomeListFragment) ((List<?>) f.get(home)).get(1);
        TestEnv.waitFor("the device in the contact list", 20000,
                () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return (ListView) list.getView().findViewById(R.id.home_talk_listview);
    }

    /** Taps the device in the home screen's contact list and opens the screen it starts. */
    static ActivityController<ChatDeviceNewActivity> openFromList(HomeFragmentActivity home) throws Exception {
        ListView lv = contactList(home);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        return TestEnv.launch(started(ChatDeviceNewActivity.class));
    }

    /** User + device + login + device chat, in one. */
    static ActivityController<ChatDeviceNewActivity> open(Backend backend, String bigType, String name) throws Exception {
        String acct = unique("w6u");
        HomeFragmentActivity home = home(backend, acct, devId(), bigType, name);
        ActivityController<ChatDeviceNewActivity> c = openFromList(home);
        TestEnv.waitFor("the device's panel", 10000, () -> c.get().findViewById(R.id.fl_panel_container) != null
                && ((android.view.ViewGroup) c.get().findViewById(R.id.fl_panel_container)).getChildCount() > 0);
        return c;
    }

    /** The next started activity of class cls (others started before it are skipped). */
    static Intent started(Class<?> cls) throws Exception {
        return started(cls.getSimpleName(), i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(cls.getName()));
    }

    /** The next started activity that matches (others started before it are skipped). */
    static Intent started(String what, Predicate<Intent> match) throws Exception {
        final Intent[] found = new Intent[1];
        TestEnv.waitFor(what + " started", 10000, () -> {
            Intent i;
            while ((i = TestEnv.nextStarted()) != null) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The texts of the chat's bubbles. */
    static List<String> bubbles(ChatDeviceNewActivity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<String>();
        for (ChatMsgEntity e : ((ChatDeviceRAdapter) rv.getAdapter()).getDataList()) {
            texts.add(e.getText());
        }
        return texts;
    }

    /** Waits until the last bubble is an incoming one with this text. */
    static void waitReply(ChatDeviceNewActivity a, String text) throws Exception {
        TestEnv.waitFor("the reply " + text, 15000, () -> {
            List<String> b = bubbles(a);
            return !b.isEmpty() && text.equals(b.get(b.size() - 1));
        });
    }

    /** The family with its devices, as the backend tells the logged-in user (A0A0). */
    static String family() {
        return HttpRequestUtil.requestPost("{\"CMD\":\"A0A0\",\"userID\":\""
                + SharedPrefHelper.getInstance().getUserId() + "\"}");
    }

    /** Sends a push broadcast as another app would: from a sender without the app's permissions. */
    static void forgedPush(Context context, String action, JSONObject body) {
        PackageInfo sender = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        String[] held = sender.requestedPermissions;
        sender.requestedPermissions = new String[0];
        context.sendBroadcast(new Intent(action).putExtra("body", body.toJSONString()));
        sender.requestedPermissions = held;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in steps of virtual time (delays fire without waiting) until the condition holds. */
    static void skipUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
