/*
 * Logs in through TestEnv, opens HomeFragmentActivity with openHome, and drives its conversation,
 * contacts, power and mine tabs, its top bar, Back and action_remove against the Backend's devices
 * and pushes. Other phones are played by extra XMPP clients from connect, and befriend uses one of
 * them to add a family member through the NewFriend screen. The static homeController keeps the
 * controller of the latest home screen so a test can deliver intents to it with newIntent. Several
 * helpers reach private fields by reflection: the SwipeRefreshLayout listener, CommonUtil's last
 * click time and ImageWithDot's dot flag.
 */
package cn.eldario.sz.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.activity.SingleChatDeviceSettingActivity;
import cn.eldario.sz.chat.bean.BoxinItem;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.friend.activity.AddFamily;
import cn.eldario.sz.friend.activity.FriendInfoActivity;
import cn.eldario.sz.friend.activity.NewFriend;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.activity.FeedbackActivity;
import cn.eldario.sz.newhome.activity.SystemMsgActivity;
import cn.eldario.sz.newhome.fragment.HomeListFragment;
import cn.eldario.sz.newhome.fragment.HomeMimeFragment;
import cn.eldario.sz.newhome.fragment.HomePowerFragment;
import cn.eldario.sz.setting.activity.AboutUs;
import cn.eldario.sz.setting.activity.SettingActivity;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.widget.ImageWithDot;
import cn.eldario.sz.wifi.activity.WifiSetting;
import standin.Backend;
import standin.Device;
import standin.ImServer;
import standin.UserStore;

/** The home screen after login: its tabs, top bar, Back and action_remove. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The password every account opened by openHome logs in with; the avatar test also connects
     * with its MD5.
     */
    private static final String PWD = "abc12345";

    /** The home screen openHome opened. */
    private static ActivityController<HomeFragmentActivity> homeController;

    @After
    public void tearDown() throws Exception {
        // Runs after every test so login state and connections do not reach the next test.
        TestEnv.resetSingletons();
    }

    @Test
    public void messagesListConversationsOpensChatsAndSwitchesPlug() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13800005001";
        String friend = "13800005002";
        // Binds the plug to this user before login, so the home screen loads it.
        Device plug = backend.addDevice(UserStore.userId(me), "DEV5001", "KG", "台灯");
        HomeFragmentActivity home = openHome(me);
        XMPPConnection peer = befriend(home, me, friend);
        // A message from DEV5001 becomes a conversation row for the device.
        backend.push(UserStore.userId(me), 2, "DEV5001", "你好，我是台灯", "", null);
        Message chat = new Message(me + "@" + ImServer.DOMAIN, Message.Type.chat);
        chat.setBody("晚上回家吃饭");
        chat.setMsgType("0");
        // The friend's chat message makes the second conversation row.
        peer.sendPacket(chat);
        final ListView list = (ListView) home.findViewById(R.id.home_talk_listview);
        // Both conversations must be on screen, and only those two.
        TestEnv.waitFor("two conversations", 15000, () -> list.getAdapter() != null && list.getChildCount() == 2);
        int devRow = -1;
        int personRow = -1;
        // The row order is not fixed, so rows are told apart by their friendId.
        for (int i = 0; i < 2; i++) {
            BoxinItem item = (BoxinItem) list.getAdapter().getItem(i);
            if ("DEV5001".equals(item.friendInfo.friendId)) {
                devRow = i;
                assertEquals("你好，我是台灯", text(list.getChildAt(i), R.id.tv_msg));
            } else {
                personRow = i;
                assertEquals(friend, item.friendInfo.friendId);
                assertEquals("晚上回家吃饭", text(list.getChildAt(i), R.id.tv_msg));
            }
        }
        // tapping a row opens its chat
        clickItem(list, devRow);
        Intent opened = TestEnv.nextStarted();
        assertEquals(ChatDeviceNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("DEV5001", opened.getStringExtra("devID"));
        clickItem(list, personRow);
        opened = TestEnv.nextStarted();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        // Only the prefix is checked, since the id comes from the friend's number.
        assertTrue(opened.getStringExtra("FRIENDID").startsWith(friend));
        // the row switch turns the plug on, then (after the device's report) off again
        final int row = devRow;
        list.getChildAt(row).findViewById(R.id.ll_switch).performClick();
        // The row shows the switched state at once, before the device replies.
        assertEquals("开", text(list.getChildAt(row), R.id.tv_msg));
        // The plug is on only after the device's report; then the text changes and the item's
        // lastInst becomes "2".
        TestEnv.waitFor("plug on", 10000, () -> plug.isOn()
                && "已打开".equals(text(list.getChildAt(row), R.id.tv_msg))
                && "2".equals(((BoxinItem) list.getAdapter().getItem(row)).friendInfo.lastInst));
        list.getChildAt(row).findViewById(R.id.ll_switch).performClick();
        // A second tap switches the plug off the same way.
        TestEnv.waitFor("plug off", 10000, () -> !plug.isOn() && "已关闭".equals(text(list.getChildAt(row), R.id.tv_msg)));
        // Closes the friend's client so its session does not outlive the test.
        peer.disconnect();
    }

    @Test
    public void contactsListDevicesAndFamilyRefreshesAndOpensThem() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13800005101";
        String friend = "13800005102";
        backend.addDevice(UserStore.userId(me), "DEV5101", "KG", "客厅插座");
        HomeFragmentActivity home = openHome(me);
        // Switches to the contacts tab, whose list is found through the fragment's own view.
        home.findViewById(R.id.rl_list).performClick();
        final HomeListFragment contacts = tab(home, HomeListFragment.class);
        final ListView list = (ListView) contacts.getView().findViewById(R.id.home_talk_listview);
        TestEnv.waitFor("the plug", 5000, () -> contains(list.getAdapter(), "DEV5101"));
        // a device bound meanwhile shows after a pull to refresh
        backend.addDevice(UserStore.userId(me), "DEV5102", "KGHW", "卧室空调");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) contacts.getView().findViewById(R.id.home_talk_refreshlayout);
        // Sets the refreshing state and calls the layout's private listener directly, which is
        // what a pull gesture would do; mListener is the support library's field name.
        pull.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The wait needs both the new AC and the end of the refresh.
        TestEnv.waitFor("the new AC", 10000, () -> contains(list.getAdapter(), "DEV5102") && !pull.isRefreshing());
        XMPPConnection peer = befriend(home, me, friend);
        // Positions count the list's headers, as clickItem expects.
        int ac = position(list.getAdapter(), "DEV5102");
        int person = position(list.getAdapter(), friend);
        clickItem(list, ac);
        Intent opened = TestEnv.nextStarted();
        assertEquals(ChatDeviceNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("DEV5102", opened.getStringExtra("devID"));
        // The app records this value when the AC's chat is opened.
        assertEquals("2", home.softApplication.getDevicetype_jump());
        clickItem(list, person);
        opened = TestEnv.nextStarted();
        assertEquals(FriendInfoActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping a person opens FriendInfoActivity with the FriendInfo as a parcelable extra.
        assertEquals(friend, ((FriendInfo) opened.getParcelableExtra("FriendInfo")).friendId);
        peer.disconnect();
    }

    @Test
    public void powerTabChartsSevenDaysPerDeviceWithMonthHeaderAndPrice() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13800005201";
        Device plug = backend.addDevice(UserStore.userId(me), "DEV5201", "KG", "饮水机");
        // 1.5 yesterday and 0.5 three days ago make 2.00 over seven days, which both row titles
        // show.
        plug.addEnergy(day(-1), 1.5);
        plug.addEnergy(day(-3), 0.5);
        HomeFragmentActivity home = openHome(me);
        home.findViewById(R.id.rl_power).performClick();
        final View power = tab(home, HomePowerFragment.class).getView();
        // the header row, the chart of all devices, then one chart per device
        TestEnv.waitFor("the charts", 10000, () -> power.findViewById(R.id.statistical_7_listview) != null
                && ((ListView) power.findViewById(R.id.statistical_7_listview)).getCount() == 3);
        final ListView charts = (ListView) power.findViewById(R.id.statistical_7_listview);
        assertEquals("全部设备（7天共2.00）", text(row(charts, 1), R.id.tv_name));
        assertEquals("饮水机（7天共2.00）", text(row(charts, 2), R.id.tv_name));
        LineChart chart = (LineChart) row(charts, 2).findViewById(R.id.chart);
        // The seven points end with yesterday, so day -1 is at index 6 and day -3 is at index 4.
        assertEquals(7, chart.getData().getXValCount());
        assertEquals(1.5f, chart.getData().getDataSetByIndex(0).getEntries().get(6).getVal(), 0.001f);
        assertEquals(0.5f, chart.getData().getDataSetByIndex(0).getEntries().get(4).getVal(), 0.001f);
        String month = day(0).substring(0, 6);
        // Only days in the current month count: on the 2nd of a month day -1 counts and day -3
        // does not, giving 1.5, while on the 1st both fall in the last month, giving 0.
        float thisMonth = (day(-1).startsWith(month) ? 1.5f : 0f) + (day(-3).startsWith(month) ? 0.5f : 0f);
        // The header text is inside the first child of row 0.
        View header = ((ViewGroup) row(charts, 0)).getChildAt(0);
        assertEquals(home.getString(R.string._tv_current_month_used, thisMonth), text(header, R.id.tv_top));
        // the price tab shows money at the default price, 0.35 a kWh
        power.findViewById(R.id.tv_seven_price).performClick();
        // At the default price, 2.00 kWh times 0.35 gives 0.70.
        TestEnv.waitFor("prices", 5000, () -> "饮水机（7天共0.70）".equals(text(row(charts, 2), R.id.tv_name)));
        // The unit on the all-devices row opens the settings screen.
        row(charts, 1).findViewById(R.id.tv_unit).performClick();
        assertEquals(SettingActivity.class.getName(), TestEnv.nextStarted().getComponent().getClassName());
    }

    @Test
    public void mineTabShowsAccountAndAvatarAndOpensItsScreens() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13800005301";
        // the account's card carries an avatar (set from another phone)
        ImServer.addUser(me, CrcUtil.MD5(PWD));
        // Arbitrary bytes serve as the avatar; the check below compares them as bytes only.
        byte[] avatar = "PNG avatar of 13800005301".getBytes("UTF-8");
        XMPPConnection other = connect(me, CrcUtil.MD5(PWD));
        VCard card = new VCard();
        card.setAvatar(avatar);
        // The card is saved from another client before the app logs in, so the app finds the
        // avatar there.
        card.save(other);
        other.disconnect();
        HomeFragmentActivity home = openHome(me);
        home.findViewById(R.id.rl_mime).performClick();
        final View mine = tab(home, HomeMimeFragment.class).getView();
        assertEquals(me, text(mine, R.id.tv_nickname));
        final ImageView photo = (ImageView) mine.findViewById(R.id.image_photo);
        // The bitmap must have been made from the exact bytes on the card.
        TestEnv.waitFor("the avatar", 5000, () -> photo.getDrawable() instanceof BitmapDrawable
                && Arrays.equals(avatar, shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromBytes()));
        // a new avatar: picked from the gallery, cropped, put on the card
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        // The picked photo is a 64 by 64 JPEG written to the app's cache.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        mine.findViewById(R.id.relative_photo).performClick();
        ShadowActivity screen = shadowOf(home);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result carries the file's URI; the app then asks for a crop.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the crop app writes where it is told; the picked photo stays as it was
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        // The picked file is still 64 wide, so the 200-wide crop went to a different file.
        assertEquals(64, ImageIO.read(picture).getWidth());
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        final VCard saved = new VCard();
        TestEnv.waitFor("the new card", 10000, () -> {
            // Each poll opens its own connection, loads the card and disconnects again.
            XMPPConnection reader = connect(me, CrcUtil.MD5(PWD));
            saved.load(reader, me + "@" + ImServer.DOMAIN);
            reader.disconnect();
            // Passes once the card holds an avatar other than the first one.
            return saved.getAvatar() != null && !Arrays.equals(avatar, saved.getAvatar());
        });
        // the screen shows the file it sent
        TestEnv.waitFor("the new avatar", 5000, () -> photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromPath() != null);
        // a system message lights the dot
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.tv_system_msg_dot).getVisibility());
        // A push with no device id is a system message, and it lights the mine page's dot.
        backend.push(UserStore.userId(me), 0, null, "新版本的控控上线了", "", null);
        TestEnv.waitFor("the system message dot", 10000, () -> mine.findViewById(R.id.tv_system_msg_dot).getVisibility() == View.VISIBLE);
        // Parallel arrays: null in opened means the item opens the website through ACTION_VIEW
        // instead of a screen.
        int[] items = {R.id.rl_feedback, R.id.ll_item, R.id.tv_online_website, R.id.tv_setting, R.id.tv_about_us};
        String[] opened = {FeedbackActivity.class.getName(), SystemMsgActivity.class.getName(), null,
                SettingActivity.class.getName(), AboutUs.class.getName()};
        for (int i = 0; i < items.length; i++) {
            // With a null list, clickItem only clears the tap guard.
            clickItem(null, 0);
            mine.findViewById(items[i]).performClick();
            Intent intent = TestEnv.nextStarted();
            if (opened[i] == null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(home.getString(R.string._home_web), intent.getDataString());
            } else {
                assertEquals(opened[i], intent.getComponent().getClassName());
            }
            TestEnv.waitFor("the click to settle", 1000, () -> true);
        }
        // version check: the backend announces a newer version
        backend.setAppVersion(99, "http://127.0.0.1:" + backend.port() + "/files/new.apk", "修复了一些问题");
        try {
            mine.findViewById(R.id.ll_check_version).performClick();
            TestEnv.waitFor("the upgrade dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_update) != null);
            // The note is read through the dialog window's decor view.
            assertEquals("修复了一些问题", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_show_update));
        } finally {
            backend.setAppVersion(0, null, null);
        }
    }

    @Test
    public void topBarAddsFamilyOrDeviceAndShowsNewFriends() throws Exception {
        TestEnv.servers();
        String me = "13800005401";
        HomeFragmentActivity home = openHome(me);
        int[] items = {R.id.tv_add_family, R.id.tv_adddevice};
        String[] opened = {AddFamily.class.getName(), WifiSetting.class.getName()};
        for (int i = 0; i < items.length; i++) {
            // Each pass opens the popup again, since every item closes it.
            home.findViewById(R.id.iv_add).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(items[i]).performClick();
            // Tapping an item closes the popup before the screen starts.
            assertFalse(popup.isShowing());
            assertEquals(opened[i], TestEnv.nextStarted().getComponent().getClassName());
        }
        // a family request lights the new-friend dots; the button opens NewFriend and clears them
        XMPPConnection peer = connect("13800005402", null);
        // Adding the user to the peer's roster sends the family request the app shows.
        peer.getRoster().createEntry(me + "@" + ImServer.DOMAIN, me, null);
        final ImageWithDot newFriend = (ImageWithDot) home.findViewById(R.id.iv_new_friend);
        TestEnv.waitFor("the new-friend dot", 10000, () -> dotShown(newFriend));
        // the list dot is lit by a Runnable that the fragment posts
        TestEnv.waitFor("the list dot", 10000, () -> home.findViewById(R.id.iv_list_dot).getVisibility() == View.VISIBLE);
        newFriend.performClick();
        // Tapping the button clears both dots at once.
        assertFalse(dotShown(newFriend));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_list_dot).getVisibility());
        assertEquals(NewFriend.class.getName(), TestEnv.nextStarted().getComponent().getClassName());
        peer.disconnect();
    }

    @Test
    public void backLeavesToTheLauncherWithTheStopScene() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13800005501";
        // The location is placed before login, so the home screen finds it on start.
        placePhone(22.54, 114.06, "深圳市", "南山区");
        HomeFragmentActivity home = openHome(me);
        final String uid = UserStore.userId(me);
        // While the home screen runs, the backend records the "run" scene.
        TestEnv.waitFor("the run scene", 10000, () -> "run".equals(backend.locationOf(uid).getString("scene")));
        // Back is handled and sends the app to the launcher instead of finishing.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent launcher = TestEnv.nextStarted();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        // Leaving reports the "stop" scene with the placed city, district and latitude.
        TestEnv.waitFor("the stop scene", 10000, () -> "stop".equals(backend.locationOf(uid).getString("scene")));
        JSONObject where = backend.locationOf(uid);
        assertEquals("深圳市", where.getString("city"));
        assertEquals("南山区", where.getString("area"));
        assertEquals(22.54, where.getDoubleValue("lat"), 1e-6);
        // what was used is uploaded (AGA0): the login and home screens shown (pages 02 and 08)
        TestEnv.waitFor("the uploaded actions", 10000, () -> backend.actionsOf(uid).size() >= 2);
        List<String> actions = backend.actionsOf(uid);
        assertTrue(actions.toString(), actions.get(0).startsWith("102:"));
        // The list text separates entries with ", ", so " 108:" matches a later entry that starts
        // with 108:.
        assertTrue(actions.toString(), actions.toString().contains(" 108:"));
    }

    @Test
    public void actionRemoveTakesAnUnboundDeviceOffTheLists() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13800005601";
        backend.addDevice(UserStore.userId(me), "DEV5601", "KG", "走廊灯");
        backend.addDevice(UserStore.userId(me), "DEV5602", "KG", "鱼缸");
        // The push gives DEV5601 a conversation row, so it is in both lists.
        backend.push(UserStore.userId(me), 2, "DEV5601", "走廊灯已上线", "", null);
        HomeFragmentActivity home = openHome(me);
        final HomeListFragment contacts = tab(home, HomeListFragment.class);
        final ListView talk = (ListView) home.findViewById(R.id.home_talk_listview);
        // Both devices must be in contacts and DEV5601 in the conversations before unbinding.
        TestEnv.waitFor("the lists", 10000, () -> contains(contacts.getAdapter(), "DEV5601")
                && contains(contacts.getAdapter(), "DEV5602") && contains(talk.getAdapter(), "DEV5601"));
        // the device's settings screen unbinds it (AVA0) and tells the home screen
        Intent settings = new Intent(home, SingleChatDeviceSettingActivity.class).putExtra("fid", "DEV5601");
        SingleChatDeviceSettingActivity unbind = TestEnv.<SingleChatDeviceSettingActivity>launch(settings).get();
        // Takes one started intent off the queue, so the wait below begins with those the unbind
        // starts.
        TestEnv.nextStarted();
        unbind.findViewById(R.id.rl_unbind_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        final Intent[] remove = new Intent[1];
        // Each poll takes one started intent, skipping others until one carries ACTION_REMOVE.
        TestEnv.waitFor("action_remove", 10000, () -> (remove[0] = TestEnv.nextStarted()) != null
                && HomeFragmentActivity.ACTION_REMOVE.equals(remove[0].getAction()));
        // Hands the intent to the live home screen through its controller, as Android would on
        // relaunch; the lists are checked right after.
        homeController.newIntent(remove[0]);
        assertFalse(contains(talk.getAdapter(), "DEV5601"));
        assertFalse(contains(contacts.getAdapter(), "DEV5601"));
        // the family is asked again: the other device stays
        TestEnv.waitFor("the family again", 10000, () -> home.appDataBaseHelper.getFamilyInfoDevices(home.db, UserStore.userId(me)).size() == 1);
        TestEnv.waitFor("the lists again", 5000, () -> contains(contacts.getAdapter(), "DEV5602")
                && !contains(contacts.getAdapter(), "DEV5601"));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in (no guide) and opens the home screen the login started. */
    public static HomeFragmentActivity openHome(String user) throws Exception {
        // Logs in without the guide, so the started intent must be the home screen.
        Intent next = TestEnv.login(user, PWD, false);
        assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
        homeController = TestEnv.<HomeFragmentActivity>launch(next);
        HomeFragmentActivity home = homeController.get();
        // The conversation list has an adapter only once the home screen has loaded.
        TestEnv.waitFor("the home lists", 10000, () -> ((ListView) home.findViewById(R.id.home_talk_listview)).getAdapter() != null);
        return home;
    }

    /**
     * friend (logged in elsewhere) asks to be family; the request is agreed on the NewFriend
     * screen that the top bar's new-friend button opens. Returns friend's connection.
     */
    static XMPPConnection befriend(HomeFragmentActivity home, String me, String friend) throws Exception {
        // The friend is a separate client with its own account.
        XMPPConnection peer = connect(friend, null);
        peer.getRoster().createEntry(me + "@" + ImServer.DOMAIN, me, null);
        final ImageWithDot newFriend = (ImageWithDot) home.findViewById(R.id.iv_new_friend);
        TestEnv.waitFor("the new-friend dot", 10000, () -> dotShown(newFriend));
        newFriend.performClick();
        assertFalse(dotShown(newFriend));
        Intent opened = TestEnv.nextStarted();
        assertEquals(NewFriend.class.getName(), opened.getComponent().getClassName());
        NewFriend screen = TestEnv.<NewFriend>launch(opened).get();
        final ListView requests = (ListView) screen.findViewById(R.id.listview);
        // Exactly one request must be listed before it is agreed.
        TestEnv.waitFor("the request", 5000, () -> requests.getChildCount() == 1);
        requests.getChildAt(0).findViewById(R.id.tv_agree).performClick();
        HomeListFragment contacts = tab(home, HomeListFragment.class);
        // The friend counts as added once the contacts tab lists them.
        TestEnv.waitFor("family member " + friend, 10000, () -> contains(contacts.getAdapter(), friend));
        // The NewFriend screen is finished, and the friend's connection is returned for the caller
        // to close.
        screen.finish();
        return peer;
    }

    /** The phone's position as its location service reports it. */
    static void placePhone(double lat, double lng, String city, String district) {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted, so the app can read the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("city", city);
        extras.putString("district", district);
        // City and district ride in the fix's extras, where the backend's city and area values
        // come from.
        fix.setExtras(extras);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix becomes the GPS provider's last known location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A client of the IM stand-in logged in as user (another phone); password null: "pw", made if new. */
    static XMPPConnection connect(String user, String password) throws Exception {
        if (password == null) {
            password = "pw";
            // An existing user is reused, so repeated calls with a null password do not fail.
            if (!ImServer.hasUser(user)) {
                ImServer.addUser(user, password);
            }
        }
        XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", ImServer.port(), ImServer.DOMAIN));
        conn.connect();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms, for at most 5 s, until the server offers a non-anonymous mechanism;
        // the login is tried even after that.
        while (!conn.getSASLAuthentication().hasNonAnonymousAuthentication() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The "other" resource keeps this client apart from the app's session.
        conn.login(user, password, "other");
        return conn;
    }

    private static boolean contains(Adapter adapter, String friendId) {
        // A null adapter counts as not containing the id.
        return adapter != null && position(adapter, friendId) >= 0;
    }

    /** The adapter position of friendId's row or conversation (the list's headers count), or -1. */
    static int position(Adapter adapter, String friendId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof BoxinItem) {
                // Conversation items are unwrapped to their FriendInfo, so one search covers both
                // lists.
                item = ((BoxinItem) item).friendInfo;
            }
            if (item instanceof FriendInfo && friendId.equals(((FriendInfo) item).friendId)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(HomeFragmentActivity home, Class<T> cls) {
        // Returns the first attached fragment of the class, and fails the test if there is none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    /** A row tap as the user makes it (the app lets one item tap through per second). */
    static void clickItem(ListView list, int position) throws Exception {
        Field last = CommonUtil.class.getDeclaredField("lastItemClickTime");
        last.setAccessible(true);
        // Sets the static time of the last tap to 0, so the one-per-second guard always lets the
        // next tap through.
        last.setLong(null, 0L);
        if (list == null) {
            return;
        }
        // Children are counted from the first visible row: position 3 with row 1 first visible is
        // child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    static boolean dotShown(ImageWithDot view) throws Exception {
        Field dot = ImageWithDot.class.getDeclaredField("isDotEnable");
        dot.setAccessible(true);
        // Reads ImageWithDot's private dot flag, since the dot itself is drawn, not a view.
        return dot.getBoolean(view);
    }

    /** yyyyMMdd of today + days. */
    static String day(int days) {
        // The day offset times 86400000L is computed as a long; -1 gives yesterday as yyyyMMdd.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** The row the list shows at position (its headers count). */
    static View row(ListView list, int position) {
        // With no view to reuse, the adapter builds a new row view rather than returning the one
        // on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        // A null row gives null, and String.valueOf turns the text into a String.
        return row == null ? null : String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
