/*
 * Drives the group chat screens end to end against ImServer. A second account, connected over
 * XMPP, sits in the same group and checks what the app relays. The first test picks a group from
 * the group query list, sends and receives in the open chat and then opens the group info screen.
 * The second receives a group message with no chat screen open and checks that it is stored and
 * shown in the Messages tab. The third picks members for a new group from a person chat's
 * settings. Singletons are reset after each test, so every test starts from fresh app state.
 */
package cn.eldario.sz.chat;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.chat.activity.GroupChatActivity;
import cn.eldario.sz.chat.activity.GroupInfoActivity;
import cn.eldario.sz.chat.activity.SingleChatSettingActivity;
import cn.eldario.sz.chat.bean.BoxinItem;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.friend.activity.ChatAddFriend;
import cn.eldario.sz.friend.activity.ChatAddGroup;
import cn.eldario.sz.groupchat.activity.FriendsListActivity;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import standin.ImServer;

/** Groups: the list from the group query, messages through the group service, members, info. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Suffix that makes a group id into its room address. For example, "g2001" + ROOM gives
     * "g2001@conference." followed by the server domain. Received group messages are checked
     * against this address.
     */
    private static final String ROOM = "@conference." + ImServer.DOMAIN;

    @After
    public void tearDown() throws Exception {
        // Clears the app singletons (connection, user, database helpers) so that the next test
        // logs in from scratch.
        TestEnv.resetSingletons();
    }

    @Test
    public void groupListSendReceiveAndInfo() throws Exception {
        TestEnv.servers();
        String me = "13822220001", other = "13822220002";
        // Both accounts are registered in the same group, so the group query returns it for the
        // app's account and the peer receives what is sent to the room. The name carries a suffix
        // after "_and_", but the titles asserted below show only the part before it.
        ImServer.addGroup(me, "g2001", "家庭群_and_1", 50);
        ImServer.addGroup(other, "g2001", "家庭群_and_1", 50);
        XMPPConnection peer = ChatSupport.connect(other);
        // The collector is created before anything is sent, so no relayed chat-type message can
        // reach the peer before it is being watched.
        PacketCollector got = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ChatSupport.home(me);

        // A select-group row on the add-friend screen starts the group list, and
        // TestEnv.nextStarted returns the intent it fired.
        ChatAddFriend pick = Robolectric.buildActivity(ChatAddFriend.class).setup().get();
        pick.findViewById(R.id.rl_select_group).performClick();
        ChatAddGroup groups = TestEnv.<ChatAddGroup>launch(TestEnv.nextStarted()).get();
        ListView list = ChatSupport.list(groups);
        // Waits until the adapter exists and holds more than two rows, so that the group query has
        // answered and position 1 can be clicked.
        TestEnv.waitFor("group list", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        list.performItemClick(null, 1, 0);
        GroupChatActivity chat = TestEnv.<GroupChatActivity>launch(TestEnv.nextStarted()).get();
        assertEquals("家庭群", ChatSupport.text(chat, R.id.tv_common_title));

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("晚饭好了");
        // The typed text goes out through the group service and reaches the peer as a chat-type
        // message.
        chat.findViewById(R.id.btn_send).performClick();
        Message relayed = (Message) got.nextResult(10000);
        // The relayed message comes from the room address with the sender's account as resource,
        // and its subject carries the group id.
        assertEquals("g2001" + ROOM + "/" + me, relayed.getFrom());
        assertEquals("晚饭好了", relayed.getBody());
        assertEquals("g2001", relayed.getSubject());

        // The answer is addressed to the room with the group id as subject, the same shape as the
        // message the app relayed.
        Message answer = ChatSupport.text("g2001" + ROOM, "马上来");
        answer.setSubject("g2001");
        peer.sendPacket(answer);
        ListView msgs = ChatSupport.list(chat);
        // Two rows are expected: the sent message and the answer from the peer.
        TestEnv.waitFor("answer shown", 10000, () -> msgs.getAdapter().getCount() == 2);

        chat.findViewById(R.id.ll_common_more).performClick();
        GroupInfoActivity info = TestEnv.<GroupInfoActivity>launch(TestEnv.nextStarted()).get();
        assertEquals("家庭群", ChatSupport.text(info, R.id.tv_group_name));
        // Closes the peer's own XMPP connection so that it does not outlive the test.
        peer.disconnect();
    }

    @Test
    public void groupMessageWhileScreenClosedIsStoredAndShownInMessagesTab() throws Exception {
        TestEnv.servers();
        String me = "13822220003", other = "13822220004";
        ImServer.addGroup(me, "g2002", "亲友群_and_2", 50);
        ImServer.addGroup(other, "g2002", "亲友群_and_2", 50);
        // Unlike connect, this also sets up the two accounts' subscription, which awaitOnline
        // below relies on to see the app's account come online.
        XMPPConnection peer = ChatSupport.subscribed(me, other);
        HomeFragmentActivity home = ChatSupport.home(me);
        // The group list is loaded and the screen is closed again before any message is sent. The
        // message therefore arrives while no group chat screen is open.
        ChatAddGroup groups = Robolectric.buildActivity(ChatAddGroup.class).setup().get();
        ListView list = ChatSupport.list(groups);
        TestEnv.waitFor("group list", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        groups.finish();
        ChatSupport.awaitOnline(peer, me);

        Message m = ChatSupport.text("g2002" + ROOM, "开饭啦");
        m.setSubject("g2002");
        peer.sendPacket(m);
        // Tab 1 is the Messages tab. The arriving message has to create its row there, marked as a
        // group chat with one unread message.
        ListView talk = ChatSupport.talk(home, 1);
        BoxinItem item = (BoxinItem) talk.getAdapter().getItem(0);
        assertTrue(item.isGroupChat);
        assertEquals("开饭啦", item.lastMsg);
        assertEquals(1, item.groupUnReadMsgCount);

        // Tapping the row opens the group chat, which should show the message read back from
        // storage, marked as incoming and from the peer's account.
        GroupChatActivity chat = TestEnv.<GroupChatActivity>launch(ChatSupport.tap(talk, 0)).get();
        assertEquals("亲友群", ChatSupport.text(chat, R.id.tv_common_title));
        ListView msgs = ChatSupport.list(chat);
        TestEnv.waitFor("stored group message", 5000, () -> msgs.getAdapter().getCount() == 1);
        ChatMsgEntity shown = ChatSupport.row(msgs, 0);
        assertEquals("开饭啦", shown.getText());
        assertEquals(other, shown.getFid());
        assertTrue(shown.isComMsg());
        peer.disconnect();
    }

    @Test
    public void membersPickedFromPersonChatSettings() throws Exception {
        TestEnv.servers();
        String me = "13822220005", first = "13822220006", second = "13822220007";
        // Both accounts become friends of the app's account without live connections. Only the
        // stored friend list matters for the member picker.
        ChatSupport.knownFriend(me, first);
        ChatSupport.knownFriend(me, second);
        ChatActivity chat = ChatSupport.chat(ChatSupport.home(me), first).get();
        chat.findViewById(R.id.ll_common_more).performClick();
        SingleChatSettingActivity settings = TestEnv.<SingleChatSettingActivity>launch(TestEnv.nextStarted()).get();
        // The add-member button closes the settings screen and starts the friend picker.
        settings.findViewById(R.id.singlechatsetting_add).performClick();
        assertTrue(settings.isFinishing());
        FriendsListActivity pick = TestEnv.<FriendsListActivity>launch(TestEnv.nextStarted()).get();
        ListView list = ChatSupport.list(pick);
        // Both friends are listed. The friend whose chat was open comes first and starts checked,
        // while the other starts unchecked.
        assertEquals(2, list.getAdapter().getCount());
        FriendInfo row0 = (FriendInfo) list.getAdapter().getItem(0);
        FriendInfo row1 = (FriendInfo) list.getAdapter().getItem(1);
        assertEquals(first, row0.friendId);
        assertTrue(row0.getIsChecked());
        assertFalse(row1.getIsChecked());

        // Clicking the pre-checked row leaves it checked, and clicking the second row checks it.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertTrue(row0.getIsChecked());
        assertTrue(row1.getIsChecked());
        pick.findViewById(R.id.tv_common_comp).performClick();
        // Pressing complete stores the picked ids on the application object in list order, then
        // closes the picker.
        assertEquals(Arrays.asList(first, second), ((SoftApplication) pick.getApplication()).getGroupChatSelectPerson());
        assertTrue(pick.isFinishing());
    }
}
