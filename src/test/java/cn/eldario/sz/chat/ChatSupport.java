package cn.eldario.sz.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.DateUtil;
import standin.ImServer;

/** Helpers of the chat and family tests: the other person's own Smack client, the app's screens. */
public final class ChatSupport {

    public static final String PASSWORD = "abc123";

    private ChatSupport() {
    }

    /** Logs the account (made if new, password "pw") in with a plain Smack client: the other person's phone. */
    public static XMPPConnection connect(String user) throws Exception {
        if (!ImServer.hasUser(user)) {
            ImServer.addUser(user, "pw");
        }
        return login(user, "pw", "peer");
    }

    private static XMPPConnection login(String user, String password, String resource) throws Exception {
        XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", ImServer.port(), ImServer.DOMAIN));
        conn.connect();
        for (long end = System.currentTimeMillis() + 10000; !conn.getSASLAuthentication().hasNonAnonymousAuthentication()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        conn.login(user, password, resource);
        return conn;
    }

    /** A text message as the app sends one: chat type, msgType "0", msgTime. */
    public static Message text(String toJid, String body) {
        Message m = new Message(toJid, Message.Type.chat);
        m.setBody(body);
        m.setMsgType("0");
        m.setMsgTime(DateUtil.yyyy_MM_dd_HHmmss.format(new Date()));
        return m;
    }

    public static String jid(String user) {
        return user + "@" + ImServer.DOMAIN;
    }

    /** Logs in through the login screen and opens the home screen it leads to. */
    public static HomeFragmentActivity home(String me) throws Exception {
        return TestEnv.<HomeFragmentActivity>launch(TestEnv.login(me, PASSWORD, false)).get();
    }

    /** Family members as an accepted request leaves them: subscribed both ways, friend in friend_info. */
    public static XMPPConnection befriend(String me, String friend) throws Exception {
        XMPPConnection other = subscribed(me, friend);
        knownFriend(me, friend);
        return other;
    }

    /** The server side of befriend only. Returns the friend's client, logged in. */
    public static XMPPConnection subscribed(String me, String friend) throws Exception {
        if (!ImServer.hasUser(me)) {
            ImServer.addUser(me, CrcUtil.MD5(PASSWORD));
        }
        if (!ImServer.hasUser(friend)) {
            ImServer.addUser(friend, "pw");
        }
        ImServer.befriend(me, friend);
        return connect(friend);
    }

    /** Waits until the app is online for the friend: ChatService sends its presence once it listens. */
    public static void awaitOnline(XMPPConnection friendConn, String me) throws Exception {
        TestEnv.waitFor(me + " online", 20000, () -> friendConn.getRoster().getPresence(jid(me)).isAvailable());
    }

    /** A family member as the app stores one (friend_info). */
    public static void knownFriend(String me, String friend) {
        FriendInfo info = new FriendInfo();
        info.friendId = friend;
        helper().saveFriendInfo(db(), info, me);
    }

    public static AppDataBaseHelper helper() {
        return AppDataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    public static SQLiteDatabase db() {
        return helper().getWritableDatabase();
    }

    /** Opens the chat with a family member with the extras the Messages and contacts tabs give. */
    public static ActivityController<ChatActivity> chat(HomeFragmentActivity home, String friend) throws Exception {
        Intent open = new Intent(home, ChatActivity.class);
        open.putExtra("FRIENDID", jid(friend));
        open.putExtra("user", jid(friend));
        open.putExtra("username", friend);
        return TestEnv.<ChatActivity>launch(open);
    }

    public static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    public static ChatMsgEntity row(ListView list, int i) {
        return (ChatMsgEntity) list.getAdapter().getItem(i);
    }

    /** Taps a list row until the screen it opens starts (the app ignores taps within 1 s of the last). */
    public static Intent tap(ListView list, int position) throws Exception {
        Intent[] next = new Intent[1];
        TestEnv.waitFor("row " + position + " opens a screen", 5000, () -> {
            list.performItemClick(null, position, position);
            return (next[0] = TestEnv.nextStarted()) != null;
        });
        return next[0];
    }

    /** Messages stored for the person chat, newest page. */
    public static int stored(String me, String friend) {
        return helper().getChatMsgEntityListFromDB(db(), me, friend, 0).size();
    }

    /** The Messages tab's list once it shows this many rows. */
    public static ListView talk(HomeFragmentActivity home, int rows) throws Exception {
        ListView talk = (ListView) home.findViewById(R.id.home_talk_listview);
        TestEnv.waitFor(rows + " rows in the Messages tab", 10000, () -> talk.getAdapter() != null && talk.getAdapter().getCount() == rows);
        return talk;
    }

    public static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
