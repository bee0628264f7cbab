/*
 * Checks one-to-one chat between the app's account and a second account connected with its own
 * XMPP client. The tests cover the Messages tab entry, live and stored messages, resending after a
 * dropped connection, the bubble menu, paging to older messages and the chat settings. They also
 * check where the system notifications lead and the two support chats, which are opened with
 * intents built here. Each test sets up the servers, a logged-in home screen and, where needed, a
 * peer connection. Shared helpers come from ChatSupport and TestEnv. The static helpers at the end
 * put the app in the background, tap notifications and open a row's long-press menu.
 */
package cn.eldario.sz.chat;

import static cn.eldario.sz.chat.ChatSupport.jid;
import static cn.eldario.sz.chat.ChatSupport.row;
import static cn.eldario.sz.chat.ChatSupport.send;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Collections;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.chat.activity.ChatForServiceActivity;
import cn.eldario.sz.chat.activity.GroupChatActivity;
import cn.eldario.sz.chat.activity.SingleChatSettingActivity;
import cn.eldario.sz.chat.bean.BoxinItem;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.friend.activity.NewFriend;
import cn.eldario.sz.mainc_communicationlist.activity.ChatToChaKongEActivity;
import cn.eldario.sz.mainc_communicationlist.adapter.ContactUsAdapter;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.share.activity.QRcodeShareActivity;
import cn.eldario.sz.xmppmanager.XmppConnection;

import standin.Backend;
import standin.ImServer;
import standin.UserStore;

/**
 * Person chat over XMPP between the app's account and another account's own client; its
 * notifications; the support chats (no screen of the program opens those: ContactUsAdapter is used
 * by no screen and FactoryService is opened by none, so each is opened with the intent its code builds).
 */
@RunWith(RobolectricTestRunner.class)
public class PersonChatTest {

    @After
    public void tearDown() throws Exception {
        // Resets the app singletons so that the static connection and user state do not leak into
        // the next test.
        TestEnv.resetSingletons();
    }

    @Test
    public void receivedTextShowsInMessagesTabOpensChatAndReplyArrives() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13811110001", friend = "13811110002";
        // Makes the two accounts friends and returns the friend's own live connection, which sends
        // the messages and receives the replies.
        XMPPConnection peer = ChatSupport.befriend(me, friend);
        PacketCollector got = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        HomeFragmentActivity home = ChatSupport.home(me);
        // Waits until the peer sees the app's account online, so that messages sent next are
        // delivered rather than queued.
        ChatSupport.awaitOnline(peer, me);
        peer.sendPacket(ChatSupport.text(jid(me), "你好"));
        ListView talk = ChatSupport.talk(home, 1);
        BoxinItem item = (BoxinItem) talk.getAdapter().getItem(0);
        assertEquals("你好", item.lastMsg);
        // The first message creates the tab row with its text and one unread message counted on
        // the friend.
        assertEquals(1, item.friendInfo.unreadMsgCount);

        ChatActivity chat = TestEnv.<ChatActivity>launch(ChatSupport.tap(talk, 0)).get();
        ListView msgs = ChatSupport.list(chat);
        // The message was stored while no chat screen was open, so the chat shows it from storage
        // as a single incoming row.
        TestEnv.waitFor("stored message shown", 5000, () -> msgs.getAdapter().getCount() == 1);
        assertTrue(row(msgs, 0).isComMsg());
        peer.sendPacket(ChatSupport.text(jid(me), "还在吗"));
        peer.sendPacket(ChatSupport.text(jid(me), "回个话"));
        // Both live messages are added under the stored one: 1 + 2 = 3 rows.
        TestEnv.waitFor("live messages shown", 10000, () -> msgs.getAdapter().getCount() == 3);
        assertEquals("还在吗", row(msgs, 1).getText()); // in the order sent
        assertEquals("回个话", row(msgs, 2).getText());

        send(chat, "在");
        Message reply = (Message) got.nextResult(10000);
        assertEquals("在", reply.getBody());
        // The reply's message type is "0" for text, while the voice message below uses "1".
        assertEquals("0", reply.getMsgType());
        // the listener thread stores a received message after posting it to the list
        TestEnv.waitFor("4 stored", 10000, () -> ChatSupport.stored(me, friend) == 4);

        // a voice message keeps its length when the chat is read back
        backend.putFile("/voice/v1.amr", "#!AMR\n".getBytes("UTF-8"), "audio/amr");
        // The voice body puts the length before "_and_" and the file address after it, and the
        // address points at the file just served by the backend. Reading it back, the fifth stored
        // row (index 4) holds "12" in its time field.
        Message voice = ChatSupport.text(jid(me), "12_and_http://127.0.0.1:" + backend.port() + "/voice/v1.amr");
        voice.setMsgType("1");
        peer.sendPacket(voice);
        // Five stored messages: the first message, the two live ones, the reply and this voice
        // message.
        TestEnv.waitFor("5 stored", 10000, () -> ChatSupport.stored(me, friend) == 5);
        assertEquals("12", ChatSupport.helper().getChatMsgEntityListFromDB(ChatSupport.db(), me, friend, 0).get(4).getTimeMillis());
        peer.disconnect();
    }

    @Test
    public void failedSendIsResentAfterReconnect() throws Exception {
        TestEnv.servers();
        String me = "13811110003", friend = "13811110004";
        XMPPConnection peer = ChatSupport.befriend(me, friend);
        PacketCollector got = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ChatActivity chat = ChatSupport.chat(ChatSupport.home(me), friend).get();
        // Drops the app's shared connection, so the message sent next fails and its row stays
        // marked as not sent.
        XmppConnection.connection.disconnect();
        send(chat, "在吗");
        ListView msgs = ChatSupport.list(chat);
        assertFalse(row(msgs, 0).isSendCompleted());

        // The app reconnects by itself and reports it with this toast, so the test waits for that
        // text.
        TestEnv.waitFor("reconnected", 20000, () -> "您已成功连接服务器".equals(ShadowToast.getTextOfLatestToast()));
        // a reply below the failed row: the resend still marks the resent row
        ChatSupport.awaitOnline(peer, me);
        peer.sendPacket(ChatSupport.text(jid(me), "在"));
        // The failed row stays at position 0 and the reply lands below it.
        TestEnv.waitFor("the reply", 10000, () -> msgs.getAdapter().getCount() == 2);
        // For the failed row, item 0 of the bubble menu resends the message. The peer then
        // receives it, and the same row becomes sent and gets a non-zero message id.
        menu(msgs, 0).clickOnItem(0);
        assertEquals("在吗", ((Message) got.nextResult(10000)).getBody());
        assertTrue(row(msgs, 0).isSendCompleted());
        assertNotEquals(0, row(msgs, 0).getMsgId());
        peer.disconnect();
    }

    @Test
    public void copyDeleteOneAndDeleteAll() throws Exception {
        TestEnv.servers();
        String me = "13811110005", friend = "13811110006";
        ChatSupport.knownFriend(me, friend);
        ChatActivity chat = ChatSupport.chat(ChatSupport.home(me), friend).get();
        send(chat, "第一条");
        send(chat, "第二条");
        ListView msgs = ChatSupport.list(chat);

        // On a sent row the menu items are 0 copy, 1 delete this message and 2 delete all. Each
        // item is checked against the clipboard, the list and the stored count.
        menu(msgs, 0).clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第一条", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Deleting one message removes it from both the list and the database, leaving only the
        // second message.
        menu(msgs, 0).clickOnItem(1);
        assertEquals(1, msgs.getAdapter().getCount());
        assertEquals("第二条", row(msgs, 0).getText());
        assertEquals(1, ChatSupport.stored(me, friend));
        // Delete all empties the list and removes every stored message with this friend.
        menu(msgs, 0).clickOnItem(2);
        assertEquals(0, msgs.getAdapter().getCount());
        assertEquals(0, ChatSupport.stored(me, friend));
    }

    @Test
    public void olderMessagesLoadWhenScrolledToTop() throws Exception {
        TestEnv.servers();
        String me = "13811110007", friend = "13811110008";
        XMPPConnection peer = ChatSupport.befriend(me, friend);
        HomeFragmentActivity home = ChatSupport.home(me);
        ChatSupport.awaitOnline(peer, me);
        // Each message is waited for until the unread count stored for the friend equals its
        // number. Storage order therefore matches sending order, and the paging below can be
        // checked by text.
        for (int i = 1; i <= 25; i++) {
            peer.sendPacket(ChatSupport.text(jid(me), "消息" + i));
            Integer n = i;
            TestEnv.waitFor("message " + i + " stored", 10000,
                    () -> n.equals(ChatSupport.helper().getFriendInfoUnReadMsgMap(ChatSupport.db(), me).get(friend)));
        }
        ListView talk = ChatSupport.talk(home, 1);
        ChatActivity chat = TestEnv.<ChatActivity>launch(ChatSupport.tap(talk, 0)).get();
        ListView msgs = ChatSupport.list(chat);
        // The chat opens on the newest page of 20. With 25 messages that is messages 6 to 25.
        TestEnv.waitFor("newest page", 5000, () -> msgs.getAdapter().getCount() == 20);
        assertEquals("消息6", row(msgs, 0).getText());
        assertEquals("消息25", row(msgs, 19).getText());

        msgs.setSelection(0);
        TestEnv.waitFor("scrolled to the top", 5000, () -> msgs.getFirstVisiblePosition() == 0);
        // With the first row in view, the list's scroll listener is called directly with the idle
        // state, which loads the older page.
        shadowOf(msgs).getOnScrollListener().onScrollStateChanged(msgs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The 5 older messages are put above the first page, giving 25 rows, and message 6 moves
        // to position 5.
        TestEnv.waitFor("older page", 5000, () -> msgs.getAdapter().getCount() == 25);
        assertEquals("消息1", row(msgs, 0).getText());
        assertEquals("消息6", row(msgs, 5).getText());
        peer.disconnect();
    }

    @Test
    public void settingsMuteShareAndClearHistory() throws Exception {
        TestEnv.servers();
        String me = "13811110009", friend = "13811110010";
        ChatSupport.knownFriend(me, friend);
        ActivityController<ChatActivity> screen = ChatSupport.chat(ChatSupport.home(me), friend);
        ChatActivity chat = screen.get();
        send(chat, "要清空的消息");
        chat.findViewById(R.id.ll_common_more).performClick();
        Intent open = TestEnv.nextStarted();
        // The chat is paused before settings opens, and resumed only after the history is cleared.
        // The resume is what makes the chat reload its list.
        screen.pause();
        SingleChatSettingActivity settings = TestEnv.<SingleChatSettingActivity>launch(open).get();
        // the pin/fence toggle is a device's (a fence around its position): not offered for a person
        assertEquals(View.GONE, settings.findViewById(R.id.rl_fence).getVisibility());

        // The mute toggle writes "1" to the stored chat setting for this friend and the logged-in
        // user id.
        settings.findViewById(R.id.singlechatsetting_image2).performClick();
        TestEnv.waitFor("mute stored", 2000, () -> "1".equals(ChatSupport.helper()
                .getSingleChatSetting(ChatSupport.db(), friend, UserStore.userId(me)).getIsmiandarao()));
        // A second settings screen is opened from the same intent, and it shows the mute state
        // read back from storage as the green drawable.
        ImageView mute = (ImageView) TestEnv.launch(open).get().findViewById(R.id.singlechatsetting_image2);
        assertEquals(R.drawable.liaotianshezhi_lv, shadowOf(mute.getDrawable()).getCreatedFromResId());

        settings.findViewById(R.id.rl_share).performClick();
        Intent share = TestEnv.nextStarted();
        assertEquals(QRcodeShareActivity.class.getName(), share.getComponent().getClassName());
        // Share starts the QR code screen with the friend's id as "fid".
        assertEquals(friend, share.getStringExtra("fid"));

        settings.findViewById(R.id.singlechatsetting_relat4).performClick();
        // Confirming the clear-history dialog deletes every stored message with this friend and
        // closes the settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(0, ChatSupport.stored(me, friend));
        screen.resume();
        // After resuming, the chat reloads from storage and shows no rows.
        TestEnv.waitFor("chat emptied", 5000, () -> (ChatSupport.list(chat)).getAdapter().getCount() == 0);
    }

    @Test
    public void notificationTapsOpenPersonChatGroupChatAndNewFamily() throws Exception {
        TestEnv.servers();
        String me = "13844440001", friend = "13844440002", asker = "13844440003";
        ImServer.addGroup(me, "g4001", "家人群_and_1", 50);
        ImServer.addGroup(friend, "g4001", "家人群_and_1", 50);
        XMPPConnection peer = ChatSupport.befriend(me, friend);
        // Only chat-type messages from the group room with the app's account as resource are
        // collected. Messages from the peer as a friend are left out.
        PacketCollector got = peer.createPacketCollector(new AndFilter(new MessageTypeFilter(Message.Type.chat),
                new FromContainsFilter("g4001@conference.127.0.0.1/" + me)));
        XMPPConnection stranger = ChatSupport.connect(asker);
        HomeFragmentActivity home = ChatSupport.home(me);
        ChatSupport.awaitOnline(peer, me);
        // Marks the app as backgrounded before anything arrives, so incoming messages produce
        // system notifications and every tap below starts a screen.
        inBackground(home);

        peer.sendPacket(ChatSupport.text(jid(me), "在忙吗"));
        // A person message produces the new-message notification, which opens the chat with the
        // friend's full address as FRIENDID.
        Intent chat = tap(ChatService.NOTIFY_TYPE_NEW_MSG);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(jid(friend), chat.getStringExtra("FRIENDID"));

        Message toGroup = ChatSupport.text("g4001@conference.127.0.0.1", "群里有人吗");
        toGroup.setSubject("g4001");
        // The group message carries the group id as subject and the group name with its suffix.
        // The notification opens the group chat titled with the part before "_and_".
        toGroup.setNaturalname("家人群_and_1");
        peer.sendPacket(toGroup);
        Intent group = tap(ChatService.NOTIFY_TYPE_NEW_MSG_GROUP);
        assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
        GroupChatActivity groupChat = TestEnv.<GroupChatActivity>launch(group).get();
        assertEquals("家人群", ChatSupport.text(groupChat, R.id.tv_common_title));
        ((EditText) groupChat.findViewById(R.id.et_sendmessage)).setText("我在");
        groupChat.findViewById(R.id.btn_send).performClick();
        assertEquals("我在", ((Message) got.nextResult(10000)).getBody());
        groupChat.finish();

        // The stranger adds the app's account to its roster, which sends a subscription request.
        // That request produces the verification notification, which opens the new friend screen.
        stranger.getRoster().createEntry(jid(me), me, null);
        Intent verification = tap(ChatService.VERIFICATION_MESSAGE);
        assertEquals(NewFriend.class.getName(), verification.getComponent().getClassName());
        peer.disconnect();
        stranger.disconnect();
    }

    @Test
    public void customerAndFactoryServiceChats() throws Exception {
        TestEnv.servers();
        String me = "13855550001";
        // Both service accounts get their own connections and collectors, so each chat can be
        // checked at its receiving end.
        XMPPConnection service = ChatSupport.connect("customerservice_lv");
        PacketCollector toService = service.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        XMPPConnection factory = ChatSupport.connect("factoryservice");
        PacketCollector toFactory = factory.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        HomeFragmentActivity home = ChatSupport.home(me);

        // The adapter is built directly on the home screen and given one row, and the icon of the
        // row view it builds is clicked. This is how its intent gets fired.
        ContactUsAdapter contactUs = new ContactUsAdapter(home);
        FriendInfo row = new FriendInfo();
        row.friendId = "customerservice_lv";
        row.nickname = "控控服务";
        contactUs.setDatalist(Collections.singletonList(row));
        contactUs.getView(0, null, null).findViewById(R.id.contactus_item_iv).performClick();
        Intent open = TestEnv.nextStarted();
        assertEquals(ChatForServiceActivity.class.getName(), open.getComponent().getClassName());
        // The service chat screen is a ChatActivity, so the same send and list helpers work on it.
        ChatActivity chat = TestEnv.<ChatForServiceActivity>launch(open).get();
        assertEquals("控控服务", ChatSupport.text(chat, R.id.tv_common_title));
        send(chat, "设备连不上");
        assertEquals("设备连不上", ((Message) toService.nextResult(10000)).getBody());
        service.sendPacket(ChatSupport.text(jid(me), "请重启一下"));
        ListView msgs = ChatSupport.list(chat);
        // Two rows: the question sent to the service account and its answer.
        TestEnv.waitFor("service answer", 10000, () -> msgs.getAdapter().getCount() == 2);

        // The factory chat is opened with the extras its intent carries: the account address as
        // both FRIENDID and user, the title name and a FACTORY origin.
        Intent factoryChat = new Intent(home, ChatToChaKongEActivity.class);
        factoryChat.putExtra("FRIENDID", "factoryservice@" + ImServer.DOMAIN);
        factoryChat.putExtra("user", "factoryservice@" + ImServer.DOMAIN);
        factoryChat.putExtra("username", "厂家服务");
        factoryChat.putExtra("fromPage", "FACTORY");
        ChatActivity chat2 = TestEnv.<ChatToChaKongEActivity>launch(factoryChat).get();
        assertEquals("厂家服务", ChatSupport.text(chat2, R.id.tv_common_title));
        send(chat2, "空调不制冷");
        assertEquals("空调不制冷", ((Message) toFactory.nextResult(10000)).getBody());
        service.disconnect();
        factory.disconnect();
    }

    /** The host's view of the app after the user left it: process in the background, its task still there. */
    static void inBackground(HomeFragmentActivity home) {
        // The shadow's process list makes the app's own process count as background.
        ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(home.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // The shadow's task list keeps the home screen as the top activity of a running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(home, HomeFragmentActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // Drains every intent started so far, so the next TestEnv.nextStarted call returns only
        // what a notification tap starts.
        while (TestEnv.nextStarted() != null) {
        }
    }

    /** Waits for the notification, taps it and returns the screen it opened. */
    static Intent tap(int id) throws Exception {
        // Polls the shadow NotificationManager until a notification with this id is posted, then
        // sends its content intent as a tap would.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TestEnv.waitFor("notification " + id, 10000, () -> shadowOf(nm).getNotification(id) != null);
        shadowOf(nm).getNotification(id).contentIntent.send();
        // A one-element array lets the lambda keep the intent it took, because each nextStarted
        // call removes that intent from the queue.
        Intent[] next = new Intent[1];
        TestEnv.waitFor("screen opened by notification " + id, 5000, () -> (next[0] = TestEnv.nextStarted()) != null);
        return next[0];
    }

    /** Long-presses a row's bubble and returns the menu it opens. */
    static ShadowAlertDialog menu(ListView list, int i) {
        // Builds a fresh view for the row with the list as parent and long-presses its bubble. The
        // dialog that opens is then the latest alert dialog, and its shadow is returned.
        list.getAdapter().getView(i, null, list).findViewById(R.id.ll_chatcontent).performLongClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }
}
