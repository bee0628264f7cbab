/*
 * Holds two static Smack connections: connection, which callers log in on, and defaultConnection,
 * which stays unauthenticated for account registration. Both getters reuse a connected instance or
 * call openConnection. It reads host and port from SharedPrefHelper, connects, and waits up to the
 * packet reply timeout for the server's login mechanisms. Getters and closers are synchronized on
 * the class, while isConnected and isAuthenticated read the field once without locking. The static
 * block registers IQ providers at class load, so replies with those elements come back as typed
 * packets.
 */
package cn.eldario.sz.xmppmanager;

import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.friend.activity.ChatAddGroup;
import cn.eldario.sz.groupchat.iq.GetUCgroups;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.xmppmanager.mpacket.IMUseridPacket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * XMPP连接管理：全局唯一的登录连接 connection，另有一条不登录的 defaultConnection 只用于注册设备帐号。
 * 服务器地址和端口取自设置 IMIP / IMPORT，服务名即 IM 地址（JID 为 帐号@IM地址）。
 */
public class XmppConnection {

    /** IMIP 未设置时的默认 IM 服务器 */
    public static final String SERVER_HOST = "203.0.113.10";
    /** IMPORT 未设置时的默认端口 */
    public static final int SERVER_PORT = 5222;
    /** 群组(MUC)服务的域名前缀，群组 JID 形如 room@conference.域名 */
    public static final String SERVER_HOST_TAG = "conference";

    /**
     * Public and static; replaced by getConnection and cleared by closeConnection.
     */
    public static XMPPConnection connection = null;
    private static XMPPConnection defaultConnection = null;

    static {
        // 自定义IQ的解析器：查询用户ID、查询所在群组
        ProviderManager pm = ProviderManager.getInstance();
        pm.addIQProvider(IMUseridPacket.ELEMENT_NAME, IMUseridPacket.NAMESPACE, new IMUseridPacket.Provider());
        // Replies with ChatAddGroup's element and namespace are parsed by GetUCgroups.Provider.
        pm.addIQProvider(ChatAddGroup.ELEMENT_NAME, ChatAddGroup.NAMESPACE, new GetUCgroups.Provider());
    }

    /**
     * 取得登录用的连接，没有或已断开时新建并连上（不登录）。
     *
     * @param isOnline 新建的连接登录后是否自动发送在线状态
     * @return 连接，连不上时为 null
     */
    public static XMPPConnection getConnection(boolean isOnline) {
        return getConnection(isOnline, false);
    }

    /**
     * @param isOnline   新建的连接登录后是否自动发送在线状态
     * @param rosterLoad 新建的连接登录时是否加载好友列表
     * @return 连接，连不上时为 null
     */
    public static synchronized XMPPConnection getConnection(boolean isOnline, boolean rosterLoad) {
        // A disconnected instance is replaced, not reconnected; isOnline and rosterLoad take
        // effect only when a new one is made.
        if (connection == null || !connection.isConnected()) {
            connection = openConnection(isOnline, rosterLoad);
        }
        return connection;
    }

    /**
     * 断开并丢弃登录用的连接
     */
    public static synchronized void closeConnection() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if disconnect throws, so the next getConnection opens a fresh one.
            connection = null;
        }
    }

    public static boolean isConnected() {
        // Read once into a local so the null check and the call use the same object if another
        // thread closes meanwhile.
        XMPPConnection conn = connection;
        return conn != null && conn.isConnected();
    }

    public static boolean isAuthenticated() {
        XMPPConnection conn = connection;
        return conn != null && conn.isAuthenticated();
    }

    /**
     * 取得不登录的连接（注册设备帐号用：带内注册只能在登录前进行）
     */
    public static synchronized XMPPConnection getDefaultConnection() {
        if (defaultConnection == null || !defaultConnection.isConnected()) {
            defaultConnection = openConnection(false, false);
        }
        return defaultConnection;
    }

    public static synchronized void closeDefaultConnection() {
        if (defaultConnection != null) {
            try {
                defaultConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            defaultConnection = null;
        }
    }

    private static XMPPConnection openConnection(boolean isOnline, boolean rosterLoad) {
        SharedPrefHelper sph = SharedPrefHelper.getInstance();
        String host = sph.getIMAddress();
        int port = sph.getIMAddressPort();
        // The host is both the address and the service name, so JIDs take the form account@host.
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, host);
        config.setSendPresence(isOnline);
        config.setRosterLoadedAtLogin(rosterLoad);
        XMPPConnection conn = new XMPPConnection(config);
        try {
            conn.connect();
            // connect() 可能在服务器列出登录方式之前就返回，此时 login 会退回到服务器不支持的旧式认证
            long end = System.currentTimeMillis() + SmackConfiguration.getPacketReplyTimeout();
            // Polls every 20ms; when the timeout passes without non-anonymous mechanisms, the
            // connection is still returned.
            while (!conn.getSASLAuthentication().hasNonAnonymousAuthentication() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            return conn;
        } catch (XMPPException e) {
            LogUtil.e(XmppConnection.class, "连接通讯服务器失败 " + host + ":" + port + " " + e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag, then falls through to disconnect and return null.
            Thread.currentThread().interrupt();
        }
        // Disconnects only what did connect, so no half-open connection is left behind on failure.
        if (conn.isConnected()) {
            conn.disconnect();
        }
        return null;
    }
}
