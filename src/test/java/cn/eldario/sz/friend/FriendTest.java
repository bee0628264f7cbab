/*
 * Exercises the family-member features against the servers that TestEnv.servers starts: the
 * profile and chat reached from the contact list, remarks, removal, requests in both directions,
 * chat details, and a contact list built from the server roster at login. Each test plays the
 * other account through XMPP connections made by ChatSupport. It drives the app by clicks and
 * waits with TestEnv.waitFor for work the app does on its own threads. The static helpers at the
 * end find the home contact list, views in the latest popup and the pixel width of an avatar.
 */
package cn.eldario.sz.friend;

import static cn.eldario.sz.chat.ChatSupport.jid;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.ChatSupport;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.chat.activity.FriendDetailActivity;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.friend.activity.AddFamily;
import cn.eldario.sz.friend.activity.ChatAddFriend;
import cn.eldario.sz.friend.activity.ChatDetail;
import cn.eldario.sz.friend.activity.FriendInfoActivity;
import cn.eldario.sz.friend.activity.FriendMark;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.friend.activity.NewFriend;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.fragment.HomeListFragment;
import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.welcome.activity.WelcomeActivity;
import cn.eldario.sz.xmppmanager.XmppConnection;
import standin.Backend;
import standin.UserStore;

/** Family members: profile, remark, removal, requests both ways, chat details. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so that singletons left by one test do not carry
        // into the next.
        TestEnv.resetSingletons();
    }

    @Test
    public void profileFromContactsOpensChatAndDetailShowsAvatar() throws Exception {
        TestEnv.servers();
        String me = "13833330001", friend = "13833330002";
        // befriend hands back the friend's own connection. The test uses it below to publish a
        // vCard and to send a message as that account.
        XMPPConnection peer = ChatSupport.befriend(me, friend);
        VCard card = new VCard();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 7×5 image gives the avatar a width of 7. The waits call width(...) and look for
        // exactly 7 as proof that the card's picture reached the screen.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        card.setAvatar(png.toByteArray());
        card.save(peer);
        FriendInfoActivity info = openFromContacts(ChatSupport.home(me), friend);
        assertEquals(friend, ChatSupport.text(info, R.id.tv_kongkonghao));
        assertEquals(friend, ChatSupport.text(info, R.id.tv_friend_nickname));
        TestEnv.waitFor("avatar", 10000, () -> width(info, R.id.friendinfo_photo) == 7);

        info.findViewById(R.id.tv_send).performClick();
        // Tapping send must start a chat carrying the friend's JID and name, and must close the
        // profile.
        Intent open = TestEnv.nextStarted();
        assertEquals(jid(friend), open.getStringExtra("FRIENDID"));
        assertEquals(friend, open.getStringExtra("username"));
        assertTrue(info.isFinishing());
        ChatActivity chat = TestEnv.<ChatActivity>launch(open).get();
        // The friend's message has to show up as the only row of the chat list before that row's
        // head icon can be tapped.
        peer.sendPacket(ChatSupport.text(jid(me), "看我的头像"));
        ListView msgs = ChatSupport.list(chat);
        TestEnv.waitFor("message", 10000, () -> msgs.getAdapter().getCount() == 1);
        // getView builds the row afresh here, and clicking its head icon starts the friend detail
        // screen.
        msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.iv_userhead).performClick();
        FriendDetailActivity detail = TestEnv.<FriendDetailActivity>launch(TestEnv.nextStarted()).get();
        assertEquals(friend, ChatSupport.text(detail, R.id.tv_frienddetailxml_nickname));
        assertEquals(friend, ChatSupport.text(detail, R.id.tv_frienddetailxml_kongkonghao));
        TestEnv.waitFor("detail avatar", 10000, () -> width(detail, R.id.frienddetailxml_photo) == 7);
        // The friend's session is closed at the end so it does not stay connected after the test.
        peer.disconnect();
    }

    @Test
    public void remarkIsSavedShownAndKeptInTheCard() throws Exception {
        TestEnv.servers();
        String me = "13833330003", friend = "13833330004";
        // Only the friendship on the server matters here, so the friend's connection is closed at
        // once.
        ChatSupport.befriend(me, friend).disconnect();
        HomeFragmentActivity home = ChatSupport.home(me);
        FriendInfoActivity info = openFromContacts(home, friend);
        info.findViewById(R.id.ll_common_more).performClick();
        // The more button shows a popup window, not a new screen, so popupView looks inside the
        // most recent popup.
        popupView(R.id.tv_mark).performClick();
        Intent markIntent = TestEnv.nextStarted();
        FriendMark mark = TestEnv.<FriendMark>launch(markIntent).get();
        assertEquals(friend, ChatSupport.text(mark, R.id.et_remark));
        ((EditText) mark.findViewById(R.id.et_remark)).setText("老爸");
        ((EditText) mark.findViewById(R.id.et_desc)).setText("家里的老大");
        mark.findViewById(R.id.tv_common_comp).performClick();
        assertTrue(mark.isFinishing());
        // Robolectric does not pass results between screens. The mark screen's result code and
        // intent are handed to the profile together with the intent that started it, as the system
        // would do.
        shadowOf(info).receiveResult(markIntent, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
        assertEquals("老爸", ChatSupport.text(info, R.id.tv_friend_nickname));
        assertEquals("家里的老大", ChatSupport.text(info, R.id.tv_friend_desc));

        // The remark is stored in the local database under the pair of friend and own account. It
        // is also shown in the contact list and written to the vCard, and because those later
        // steps happen asynchronously they are awaited.
        assertEquals("老爸", ChatSupport.helper().getFriendInfoByFid(ChatSupport.db(), friend, me).getNickname());
        ListView list = contactList(home);
        // The first item after the header rows is the only family member in this test.
        TestEnv.waitFor("contacts show the remark", 5000,
                () -> "老爸".equals(((FriendInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getNickname()));
        TestEnv.waitFor("card saved", 10000,
                () -> "家里的老大".equals(DoOpenfireUtil.getVcard(XmppConnection.getConnection(false)).getUserDesc(friend)));
        // A fresh profile screen has to read the description back, which shows that it survives
        // beyond the screen that set it.
        FriendInfoActivity again = openFromContacts(home, friend);
        TestEnv.waitFor("description from the card", 10000, () -> "家里的老大".equals(ChatSupport.text(again, R.id.tv_friend_desc)));
    }

    @Test
    public void deleteRemovesFromServerRosterAndContacts() throws Exception {
        TestEnv.servers();
        String me = "13833330005", friend = "13833330006";
        XMPPConnection peer = ChatSupport.befriend(me, friend);
        HomeFragmentActivity home = ChatSupport.home(me);
        FriendInfoActivity info = openFromContacts(home, friend);
        info.findViewById(R.id.ll_common_more).performClick();
        popupView(R.id.tv_del).performClick();
        // Removal needs confirmation, and nothing is sent until the yes button in the dialog is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        TestEnv.waitFor("screen closed", 10000, info::isFinishing);
        // Smack drops the entry when the server's roster push arrives, on its own thread
        TestEnv.waitFor("gone from the roster", 5000,
                () -> XmppConnection.getConnection(false).getRoster().getEntry(jid(friend)) == null);
        // By this point the local record for the pair is gone as well.
        assertNull(ChatSupport.helper().getFriendInfoByFid(ChatSupport.db(), friend, me));
        ListView list = contactList(home);
        // A count equal to the number of headers means only the header rows remain.
        TestEnv.waitFor("gone from contacts", 5000, () -> list.getAdapter().getCount() == list.getHeaderViewsCount());
        // On the friend's side the entry may be dropped or kept with subscription none, and either
        // one counts as removed.
        TestEnv.waitFor("friend's roster updated", 10000, () -> {
            RosterEntry entry = peer.getRoster().getEntry(jid(me));
            return entry == null || entry.getType() == RosterPacket.ItemType.none;
        });
        peer.disconnect();
    }

    @Test
    public void requestFromAnotherAccountIsAcceptedInNewFriend() throws Exception {
        TestEnv.servers();
        String me = "13833330007", asker = "13833330008";
        // Unlike befriend, connect sets up no friendship, so the asker's createEntry is what sends
        // the request.
        XMPPConnection peer = ChatSupport.connect(asker);
        HomeFragmentActivity home = ChatSupport.home(me);
        peer.getRoster().createEntry(jid(me), me, null);
        // Header view 1 of the contact list holds the new-friend tab and the dot that marks a
        // pending request.
        View dot = shadowOf(contactList(home)).getHeaderViews().get(1).findViewById(R.id.tab_new_friend);
        TestEnv.waitFor("new-family dot", 20000, () -> dot.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.iv_new_friend).performClick();
        NewFriend newFriend = TestEnv.<NewFriend>launch(TestEnv.nextStarted()).get();
        ListView list = ChatSupport.list(newFriend);
        TestEnv.waitFor("request listed", 5000, () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(asker, ChatSupport.text(row, R.id.tv_name));
        assertEquals("请求添加我为好友", ChatSupport.text(row, R.id.tv_msg));
        row.findViewById(R.id.tv_agree).performClick();

        // Subscription type to on the asker's side means the asker now gets this account's
        // presence, which follows from the app accepting.
        TestEnv.waitFor("accepted on the asker's side", 10000,
                () -> peer.getRoster().getEntry(jid(me)).getType() == RosterPacket.ItemType.to);
        ListView contacts = contactList(home);
        TestEnv.waitFor("new member in contacts", 10000, () -> contacts.getAdapter().getCount() == contacts.getHeaderViewsCount() + 1);
        // The row is rebuilt on every poll so the check reads the current state; the agree button
        // stops being visible once the request is answered.
        TestEnv.waitFor("request answered", 5000,
                () -> list.getAdapter().getView(0, null, list).findViewById(R.id.tv_agree).getVisibility() != View.VISIBLE);
        peer.disconnect();
    }

    @Test
    public void addFamilySendsRequestAndAcceptanceAddsMember() throws Exception {
        TestEnv.servers();
        String me = "13833330009", wanted = "13833330010";
        XMPPConnection peer = ChatSupport.connect(wanted);
        // The collector is created before anything is sent, so it catches every presence packet
        // that reaches the wanted account from then on.
        PacketCollector requests = peer.createPacketCollector(new PacketTypeFilter(Presence.class));
        HomeFragmentActivity home = ChatSupport.home(me);
        home.findViewById(R.id.iv_add).performClick();
        popupView(R.id.tv_add_family).performClick();
        AddFamily add = TestEnv.<AddFamily>launch(TestEnv.nextStarted()).get();
        EditText phone = (EditText) add.findViewById(R.id.et_phone);
        phone.setText(me);
        add.findViewById(R.id.btn_send).performClick();
        // Entering one's own number is refused with a toast before any request goes out.
        TestEnv.waitFor("own account refused", 2000, () -> "不能添加自己为家人".equals(ShadowToast.getTextOfLatestToast()));
        phone.setText(wanted);
        add.findViewById(R.id.btn_send).performClick();

        Presence request = null;
        // Polls one second at a time for up to ten seconds and passes over any presence that is
        // not a subscribe. If none arrives, request stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 10000; request == null && System.currentTimeMillis() < end; ) {
            Presence p = (Presence) requests.nextResult(1000);
            request = p != null && p.getType() == Presence.Type.subscribe ? p : null;
        }
        assertNotNull(request.getTimestamp());
        // Replies as the wanted account would, which makes the app add the member.
        Presence yes = new Presence(Presence.Type.subscribed);
        yes.setTo(jid(me));
        peer.sendPacket(yes);

        ListView contacts = contactList(home);
        TestEnv.waitFor("new member in contacts", 10000, () -> contacts.getAdapter().getCount() == contacts.getHeaderViewsCount() + 1);
        assertEquals(wanted, ((FriendInfo) contacts.getAdapter().getItem(contacts.getHeaderViewsCount())).friendId);
        // Sending a second request to someone who is already a member is refused with the
        // already-friend toast.
        phone.setText(wanted);
        add.findViewById(R.id.btn_send).performClick();
        TestEnv.waitFor("member refused", 2000, () -> add.getString(R.string._n_already_friend).equals(ShadowToast.getTextOfLatestToast()));
        peer.disconnect();
    }

    @Test
    public void chatDetailsOpenTheChatWithAnotherMember() throws Exception {
        TestEnv.servers();
        String me = "13833330011", first = "13833330012", second = "13833330013";
        ChatSupport.knownFriend(me, first);
        // Two members are set up, so the member picker below lists exactly two.
        ChatSupport.knownFriend(me, second);
        ChatActivity chat = ChatSupport.chat(ChatSupport.home(me), first).get();
        chat.findViewById(R.id.tv_common_comp).performClick();
        ChatDetail detail = TestEnv.<ChatDetail>launch(TestEnv.nextStarted()).get();
        ((GridView) detail.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ChatAddFriend pick = TestEnv.<ChatAddFriend>launch(TestEnv.nextStarted()).get();
        ListView list = ChatSupport.list(pick);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second member. The started chat must carry that member's JID and name,
        // and the picker must close.
        list.performItemClick(null, 1, 1);
        Intent next = TestEnv.nextStarted();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(jid(second), next.getStringExtra("FRIENDID"));
        assertEquals(second, next.getStringExtra("username"));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void rosterFriendsAreListedAfterTheStart() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13833330014", first = "13833330015", second = "13833330016";
        backend.addDevice(UserStore.userId(me), "5CCF7F0000330014", "KG", "台灯");
        // Nothing about these friendships is stored in the app, so both members can reach the list
        // only through the roster fetched after login.
        ChatSupport.subscribed(me, first).disconnect(); // on the server's roster only
        ChatSupport.subscribed(me, second).disconnect();
        // The welcome screen runs first and starts the login screen. That intent is taken off the
        // queue, so later starts are read fresh.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestEnv.waitFor("the login screen", 5000, () -> TestEnv.nextStarted() != null);
        ListView list = contactList(TestEnv.<HomeFragmentActivity>launch(TestEnv.login(me, ChatSupport.PASSWORD, false)).get());
        int top = list.getHeaderViewsCount();
        // top + 3 means the device and both members after the header rows.
        TestEnv.waitFor("device and both friends listed", 20000, () -> list.getAdapter().getCount() == top + 3);
        List<String> ids = new ArrayList<String>();
        for (int i = top; i < top + 3; i++) {
            ids.add(((FriendInfo) list.getAdapter().getItem(i)).friendId);
        }
        // The device comes first. The order of the members is not fixed, so they are checked with
        // contains.
        assertEquals("5CCF7F0000330014", ids.get(0));
        assertTrue(ids.toString(), ids.contains(first) && ids.contains(second));
        // the start-up refresh may list them before roster() clears the flag
        TestEnv.waitFor("flag cleared", 5000, () -> !SharedPrefHelper.getInstance().isNeedFreshFriend());
    }

    /**
     * Waits until exactly one entry follows the headers, checks that it is friend, and taps it.
     * ChatSupport.tap returns the started intent, and launch turns it into the profile screen. It
     * fails when more than one member is listed.
     */
    static FriendInfoActivity openFromContacts(HomeFragmentActivity home, String friend) throws Exception {
        ListView list = contactList(home);
        int first = list.getHeaderViewsCount();
        TestEnv.waitFor("family member listed", 10000, () -> list.getAdapter().getCount() == first + 1);
        assertEquals(friend, ((FriendInfo) list.getAdapter().getItem(first)).friendId);
        return TestEnv.<FriendInfoActivity>launch(ChatSupport.tap(list, first)).get();
    }

    /**
     * Searches the home screen's attached fragments for the list fragment and returns its list
     * view, or null when none is attached. The fragment's view must already be created, or
     * getView() is null.
     */
    static ListView contactList(HomeFragmentActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeListFragment) {
                return (ListView) f.getView().findViewById(R.id.home_talk_listview);
            }
        }
        return null;
    }

    /**
     * Looks up id in the content of the popup window most recently shown in the application; it
     * fails when no popup has been shown.
     */
    static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Returns the bitmap width of the ImageView's drawable, or -1 when there is no drawable or it
     * is not a bitmap, so waits for 7 keep polling until the decoded avatar is set.
     */
    static int width(Activity a, int id) {
        Object d = ((ImageView) a.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }
}
