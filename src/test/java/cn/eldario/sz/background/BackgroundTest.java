/*
 * Drives the app's background behaviour under Robolectric. Most tests log a user in against the
 * backend that TestEnv.servers() brings up, then feed the host events (GPS fixes, time ticks,
 * alarms, connectivity changes, sensor samples, pushes) and check the app's response through
 * shadows of the system services or through the backend's recorded state. Shared setup comes from
 * helpers: home() and fenceOn() seed a device and a location for a user, moveTo() pairs a fix with
 * a time tick, and host() sets what ActivityManager reports. State held in static fields is
 * cleared after each test so the tests stay independent.
 */
package cn.eldario.sz.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.chat.activity.ChatDeviceActivity;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.adapter.ChatDeviceRAdapter;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.activity.SystemMsgActivity;
import cn.eldario.sz.newhome.fragment.HomeListFragment;
import cn.eldario.sz.receiver.NetReceiver;
import cn.eldario.sz.service.TopWindowService;
import cn.eldario.sz.service.back.BackGroundGetService;
import cn.eldario.sz.setting.Mine;
import cn.eldario.sz.setting.activity.SettingActivity;
import cn.eldario.sz.shake.ShakeService;
import com.amap.api.location.LocationManagerProxy;
import standin.Backend;
import standin.Devices;
import standin.UserStore;

/** The background jobs: fences, restart receiver, notifications, receivers, overlay, shake, pollers, voice. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * The Robolectric application every helper uses; getSystemService on it returns the shadowed
     * services the assertions read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including one that failed, so state held in static fields does
        // not carry into the next test.
        TestEnv.resetSingletons();
        // A listener left set here would still receive the next test's connectivity broadcasts.
        NetReceiver.setListener(null);
        // the AMap stand-in's proxy would keep this test's LocationManager
        Field proxy = LocationManagerProxy.class.getDeclaredField("instance");
        // setAccessible lets the reflective write through regardless of the field's declared
        // access; null is a valid target because the field is static.
        proxy.setAccessible(true);
        proxy.set(null, null);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so the receivers and posted work triggered by
        // the preceding call have finished before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix, then the minute tick on which RestartServiceReceiver starts the next fence check. */
    private void moveTo(String lat, String lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(lat));
        fix.setLongitude(Double.parseDouble(lng));
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the registered listeners and also records it as the
        // provider's last known location.
        shadowOf(locations()).simulateLocation(fix);
        // The fix has to be in place before the tick, because the tick starts the check that reads
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
    }

    /** Gives the user a device, logs in and opens home; waits until home has stored the device. */
    private static HomeFragmentActivity home(Backend backend, String user, String devId, String name) throws Exception {
        // Longitude is passed before latitude, so the user's stored position is 22.54 latitude and
        // 113.94 longitude.
        backend.setLocation(UserStore.userId(user), "113.94", "22.54", "深圳", "南山区");
        backend.addDevice(UserStore.userId(user), devId, "KG", name);
        HomeFragmentActivity home = TestEnv.<HomeFragmentActivity>launch(TestEnv.login(user, "abc123", false)).get();
        // The returned list is not used here; the call is made only for its wait of up to 20 s.
        contacts(home);
        return home;
    }

    /** Home's contact list, once it shows the devices. */
    private static ListView contacts(HomeFragmentActivity home) throws Exception {
        // pages is read by reflection, and the element at index 1 is cast to HomeListFragment, so
        // a change in the order of home's pages breaks this helper.
        Field f = HomeFragmentActivity.class.getDeclaredField("pages");
        f.setAccessible(true);
        HomeListFragment list = (HomeListFragment) ((List<?>) f.get(home)).get(1);
        // The adapter is polled until it is set and holds at least one row, for up to 20000 ms.
        TestEnv.waitFor("the device in the contact list", 20000,
                () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The list is looked up inside the fragment's own view rather than the activity's.
        return (ListView) list.getView().findViewById(R.id.home_talk_listview);
    }

    /** The next started activity of class cls (others are skipped). */
    private static Intent started(Class<?> cls) throws Exception {
        // A one-element array lets the lambda hand the match back, since a local variable captured
        // by a lambda must be effectively final.
        Intent[] found = new Intent[1];
        TestEnv.waitFor(cls.getSimpleName() + " started", 10000, () -> {
            // Each poll drains the queue of started intents. Intents for other classes are
            // consumed, so a later call cannot find them.
            for (Intent i; (i = TestEnv.nextStarted()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** What the host reports: is a task of the app running, and is the app's process in the background. */
    private void host(boolean running, boolean background) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeFragmentActivity.class);
        // An empty task list means the app is not running. A single task whose top activity is
        // home means it is running.
        shadowOf(am).setTasks(running ? Arrays.asList(task) : new ArrayList<ActivityManager.RunningTaskInfo>());
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                Process.myPid(), null);
        // The importance is what tells the app whether its process is in the foreground; it is
        // BACKGROUND when background is true.
        p.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The list holds only this process, under the current pid and package name, so a lookup by
        // either one finds it.
        shadowOf(am).setProcesses(Arrays.asList(p));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user's device stands at 22.54/113.94; logs in and switches the fence on in settings. Returns the switch. */
    private static View fenceOn(Backend backend, String user, String devId) throws Exception {
        backend.setLocation(UserStore.userId(user), "113.94", "22.54", "深圳", "南山区");
        backend.addDevice(UserStore.userId(user), devId, "KG", null);
        // Opens the Mine page as the user and taps the settings entry, which yields the
        // SettingActivity it starts.
        SettingActivity setting = Mine.click(Mine.open(user), R.id.tv_setting, SettingActivity.class).get();
        View fence = setting.findViewById(R.id.singlechatsetting_image);
        // One tap switches the fence on. A second tap on the same view switches it off again, as
        // restartReceiverFollowsAlarmTickAndConnectivity does.
        Mine.tap(fence);
        return fence;
    }

    @Test
    public void fenceSendsLeaveAndIntoWhenMovingOutAndBack() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800011001", devId = "KK11010000000001";
        fenceOn(backend, user, devId);

        // The first fix, at the device's own position, is the inside reference. Moving to latitude
        // 22.60 (0.06 degrees, about 6.7 km north) takes the user outside.
        moveTo("22.54", "113.94");
        moveTo("22.60", "113.94");
        // The backend keeps the last scene sent for the device; leavefence has to arrive within 10
        // s.
        TestEnv.waitFor("leavefence", 10000, () -> "leavefence".equals(backend.sceneOf(devId)));
        // A repeated fix at the outside point comes before the move back. The point 22.541 is
        // 0.001 degrees, about 110 m, from the device, and must count as inside again.
        moveTo("22.60", "113.94");
        moveTo("22.541", "113.94");
        TestEnv.waitFor("intofence", 10000, () -> "intofence".equals(backend.sceneOf(devId)));
        // The user's reported location follows the last fix, and the backend stores the latitude
        // as the string "22.541".
        assertEquals("22.541", backend.locationOf(UserStore.userId(user)).getString("lat"));
    }

    @Test
    public void restartReceiverFollowsAlarmTickAndConnectivity() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800011002";
        View fence = fenceOn(backend, user, "KK11020000000001");
        moveTo("22.54", "113.94");
        for (String provider : locations().getAllProviders()) { // no fix waiting: a check started stays registered
            shadowOf(locations()).setLastKnownLocation(provider, null);
        }
        // The check that moveTo started has already finished and removed its listener, so the list
        // is empty before the alarm fires.
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());

        // the 60 s alarm home set up starts the fence check again
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns the earliest scheduled alarm. Firing it sends that
        // alarm's PendingIntent, just as the real timer would.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        // With no last known fix, the restarted check has to wait for updates. Its listener
        // therefore stays registered, which is what makes the restart visible here.
        assertFalse(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        // with the fence off, the next tick stops it
        Mine.tap(fence);
        // While the fence was on, a time tick started a check. Now that it is off, the same tick
        // must remove the listener that is still waiting.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());

        // no network: the push poll ends; back online, the receiver starts it again and the push arrives
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so the same one can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the app sees that it is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // This push is queued while offline and can only be fetched once polling starts again.
        backend.push(UserStore.userId(user), 0, null, "离线时的通知", "", null);
        // A real sleep, because the poll runs on its own timing and the main looper is not
        // involved.
        Thread.sleep(1000); // the poll sees no network and ends
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The label shows that notification id 2004 carries the system message, the same id
        // notificationTapOpensItsScreenOnlyWhileTheAppRuns checks.
        TestEnv.waitFor("the system message", 15000, () -> shadowOf(notifications()).getNotification(2004) != null);
    }

    @Test
    public void deviceMessageInBackgroundIsNotifiedAndTapOpensTheDevice() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800011003", devId = "KK11030000000001";
        home(backend, user, devId, "台灯");
        // The app is reported running but in the background, which is the case in which a device
        // message becomes a notification.
        host(true, true);
        // Type 2 pushes carry a device id, while the type 0 pushes in the other tests pass null.
        backend.push(UserStore.userId(user), 2, devId, "台灯已打开", "", null);
        TestEnv.waitFor("the notification", 15000, () -> shadowOf(notifications()).getNotification(3) != null);
        Notification n = shadowOf(notifications()).getNotification(3);
        // The text counts both senders and messages, one of each here.
        assertEquals("1个联系人发来1条消息", shadowOf(n).getContentText().toString());

        // Sending the content intent is what a tap on the notification does. The device screen it
        // opens has to carry the device id in the devID extra.
        n.contentIntent.send();
        assertEquals(devId, started(ChatDeviceNewActivity.class).getStringExtra("devID"));
    }

    @Test
    public void boxinAndNetBroadcastsReachTheirListeners() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800011004", devId = "KK11040000000001";
        HomeFragmentActivity home = home(backend, user, devId, "台灯");
        ListView talk = (ListView) home.findViewById(R.id.home_talk_listview);
        // The row count before the push, or zero if no adapter is set yet, so the wait below only
        // needs the count to grow.
        int rows = talk.getAdapter() == null ? 0 : talk.getAdapter().getCount();
        // ChatService stores the device's message and sends com.broadcast.boxin; home's listener reloads
        backend.push(UserStore.userId(user), 2, devId, "你好", "", null);
        TestEnv.waitFor("the conversation row", 15000, () -> talk.getAdapter() != null && talk.getAdapter().getCount() > rows);

        // Boolean rather than boolean, so a listener that is never called leaves null and fails
        // the TRUE check.
        Boolean[] changed = new Boolean[1];
        NetReceiver.setListener((context, intent, isChange) -> changed[0] = isChange);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The listener must report isChange true for a plain CONNECTIVITY_ACTION with the active
        // network unchanged.
        assertEquals(Boolean.TRUE, changed[0]);
    }

    @Test
    public void notificationTapOpensItsScreenOnlyWhileTheAppRuns() throws Exception {
        NotificationManager nm = notifications();
        // Two notifications are posted directly, with nobody logged in, so the test can see which
        // of them the receiver cancels.
        nm.notify(3, new Notification());
        nm.notify(2004, new Notification());
        // not running: the notifications 3-5 go and home opens, whatever was tapped
        host(false, true);
        app.sendBroadcast(new Intent("com.broadcast.systemmsg"));
        idle();
        assertEquals(HomeFragmentActivity.class.getName(), TestEnv.nextStarted().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(3));
        // Id 2004 is outside the cancelled range 3 to 5, so that notification stays.
        assertNotNull(shadowOf(nm).getNotification(2004));

        host(true, true);
        // a tap with nothing to open starts nothing
        app.sendBroadcast(new Intent("com.broadcast.device.chat").putExtra("type", 3).putExtra("msgCount", 0));
        idle();
        assertNull(TestEnv.nextStarted());
        app.sendBroadcast(new Intent("com.broadcast.systemmsg"));
        idle();
        assertEquals(SystemMsgActivity.class.getName(), TestEnv.nextStarted().getComponent().getClassName());
        // With actionId 2015 the system-message broadcast opens home instead of SystemMsgActivity
        // and passes the id through.
        app.sendBroadcast(new Intent("com.broadcast.systemmsg").putExtra("actionId", 2015));
        idle();
        Intent health = TestEnv.nextStarted();
        assertEquals(HomeFragmentActivity.class.getName(), health.getComponent().getClassName());
        assertEquals(2015, health.getIntExtra("actionId", 0));
        // one private message opens the chat with its sender
        Message m = new Message("me@host", Message.Type.chat);
        // From this sender JID the app keeps only the user part and appends the configured IM
        // address, dropping the host and resource, as the FRIENDID assertion below expects.
        m.setFrom("13800011005@host/res");
        // The application's message list is where the app finds the single sender of the private
        // message.
        SoftApplication.softApplication.setMessageList(Collections.singletonList(m));
        app.sendBroadcast(new Intent("com.broadcast.clickNotification").putExtra("type", 3).putExtra("msgCount", 1));
        idle();
        Intent chat = TestEnv.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800011005@" + SharedPrefHelper.getInstance().getIMAddress(), chat.getStringExtra("FRIENDID"));
    }

    /** The log overlay's text among the windows shown, or null. */
    private TextView overlay() {
        // The shadow window manager records every view added as a window. The overlay is
        // recognised by the text view it contains.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : wm.getViews()) {
            if (window.findViewById(R.id.tv_show_update) != null) {
                return (TextView) window.findViewById(R.id.tv_show_update);
            }
        }
        return null;
    }

    @Test
    public void logCommandOnDeviceScreenShowsAndRemovesTheOverlay() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800011006", devId = "KK11060000000001";
        home(backend, user, devId, "台灯");
        ChatDeviceActivity device = TestEnv.<ChatDeviceActivity>launch(
                new Intent(app, ChatDeviceActivity.class).putExtra("FRIENDID", devId)).get();
        EditText input = (EditText) device.findViewById(R.id.et_sendmessage);
        // Sending **log in the device chat acts as a command: the first send starts
        // TopWindowService and the second stops it.
        input.setText("**log");
        device.findViewById(R.id.btn_send).performClick();
        Intent start = shadowOf(device).getNextStartedService();
        while (!TopWindowService.class.getName().equals(start.getComponent().getClassName())) { // ChatService's before
            start = shadowOf(device).getNextStartedService();
        }
        // the host starts the service: its overlay shows
        ServiceController<TopWindowService> service = Robolectric.buildService(TopWindowService.class, start).create()
                .startCommand(0, 1);
        TextView log = overlay();
        assertNotNull(log);
        assertEquals("开启日志显示模式", log.getText().toString());

        input.setText("**log");
        device.findViewById(R.id.btn_send).performClick();
        // The second command asks for the service to stop and also switches off the log-display
        // preference.
        assertEquals(TopWindowService.class.getName(), shadowOf(device).getNextStoppedService().getComponent().getClassName());
        assertFalse(SharedPrefHelper.getInstance().isNeedLogShow());
        // destroy runs onDestroy, which must take the overlay window away.
        service.destroy();
        assertNull(overlay());
    }

    @Test
    public void shakeServiceVibratesOnTheSecondShakeWithinTenSeconds() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no accelerometer by default, so one is created and added for the service
        // to register with.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // the manifest declares it; nothing in the app starts it, so the host does
        ServiceController<ShakeService> service = Robolectric.buildService(ShakeService.class).create().startCommand(0, 1);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The samples are resting, jolted by 40 and 30 on x and y, then resting again. The
        // assertion inside the loop checks that no vibration starts before the last sample is
        // sent.
        float[][] samples = {{0, 0, 9.8f}, {40, 30, 9.8f}, {0, 0, 9.8f}};
        for (int i = 0; i < samples.length; i++) {
            assertFalse(shadowOf(vibrator).isVibrating());
            Thread.sleep(100);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, samples[i]).build());
        }
        assertTrue(shadowOf(vibrator).isVibrating());
        // Android's pattern alternates off and on times: wait 500 ms, vibrate 200, pause 500,
        // vibrate 200.
        assertArrayEquals(new long[]{500, 200, 500, 200}, shadowOf(vibrator).getPattern());
        // While the vibration is underway the service is no longer registered, so further samples
        // reach no listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Moves the main looper's clock 2 s ahead, which runs the delayed work that shows the
        // toast and registers for the sensor again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("呵呵，成功了！。\n再试一次吧！", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        service.destroy();
        // Destroying the service must leave no sensor listener behind.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void backgroundPollerReportsOnlyChangedReplies() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800011007";
        // The poller queries for the current account, so the account has to be set before it
        // starts.
        SharedPrefHelper.getInstance().setCurrentAccount(user);
        // Synchronized, because the poller adds replies while the test's polling lambda reads the
        // size, possibly on different threads.
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        BackGroundGetService poller = new BackGroundGetService(app, got::add);
        backend.push(UserStore.userId(user), 0, null, "一", "", null);
        // Starts the polling; the loop keeps running until cancle is called below.
        poller.checkThread();
        TestEnv.waitFor("the first reply", 10000, () -> got.size() == 1);
        Thread.sleep(500); // the same reply comes back again and again meanwhile
        backend.push(UserStore.userId(user), 0, null, "二", "", null);
        // The second push changes the reply, and only that change may produce the second entry.
        TestEnv.waitFor("the changed reply", 10000, () -> got.size() == 2);
        poller.cancle();
        // The replies are JSON carrying the user's push count: 1 after the first push and 2 after
        // the second.
        assertTrue(got.get(0).contains("\"count\":1"));
        assertTrue(got.get(1).contains("\"count\":2"));
    }

    @Test
    public void voiceOnDeviceScreenSendsTheHeardTextInOrder() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800011008", devId = "KK11080000000001";
        // eleven segments: "10" and "11" must come after "9"
        File heard = File.createTempFile("heard", ".txt");
        Files.write(heard.toPath(), Arrays.asList("请", "帮", "我", "把", "插", "座", "打", "开", "一", "下", "吧"),
                StandardCharsets.UTF_8);
        // The system property names the file from which the speech input reads what it hears, one
        // segment per line.
        System.setProperty("iflytek.standin.input", heard.getPath());
        try {
            ListView contacts = contacts(home(backend, user, devId, "插座"));
            // The first row after the header views is the device. Clicking it starts the device
            // screen, which started() then picks up.
            contacts.performItemClick(null, contacts.getHeaderViewsCount(), 0);
            ChatDeviceNewActivity device = TestEnv.<ChatDeviceNewActivity>launch(started(ChatDeviceNewActivity.class)).get();
            // The voice button appears only after the panel is built, so it is polled for up to 10
            // s.
            TestEnv.waitFor("the panel", 10000, () -> device.findViewById(R.id.btn_voice) != null);
            device.findViewById(R.id.btn_voice).performClick();
            RecyclerView rv = (RecyclerView) device.findViewById(R.id.recycler_view);
            List<String> texts = new ArrayList<String>();
            // The list of texts is rebuilt on every poll because rows can arrive between polls.
            // The device's reply has to show up within 15 s.
            TestEnv.waitFor("the device's reply", 15000, () -> {
                texts.clear();
                for (ChatMsgEntity e : ((ChatDeviceRAdapter) rv.getAdapter()).getDataList()) {
                    texts.add(e.getText());
                }
                return texts.contains("已打开");
            });
            // texts.toString() is the failure message, so every row is shown when the joined
            // sentence is missing.
            assertTrue(texts.toString(), texts.contains("请帮我把插座打开一下吧"));
            assertTrue(Devices.get(devId).isOn());
        } finally {
            // Runs even when the test fails, so the property and the temp file do not carry into
            // other tests.
            System.clearProperty("iflytek.standin.input");
            heard.delete();
        }
    }
}
