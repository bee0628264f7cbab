/*
 * Connects an XMPP connection from the Smack library to local app data. It parses account names
 * out of JIDs and roster names, copies roster friends into the local database, and reads or
 * updates vCards, including avatars and the per-friend remarks kept on the logged-in user's own
 * card. Card reads and saves are network round trips. saveFriendVcard moves its work to a shared
 * executor, while getVcard and changeImage run on the calling thread and throw to the caller.
 */
package cn.eldario.sz.util;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.network.ExecutorHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Openfire(IM服务器)相关的工具：JID解析、名片(vCard)读写、头像
 */
public class DoOpenfireUtil {

    /**
     * 从JID中取帐号，如 "ckrhu_138xxxx@域名/资源" 得 "ckrhu_138xxxx"；不含"@"时原样返回
     */
    public static String getAccountId(String jid) {
        return CommonUtil.getAccountIdAT(jid);
    }

    /**
     * 从花名册里的名称（"昵称_and_..."）取昵称
     */
    public static String getNickname(String rosterName) {
        return new CommonUtil().getNickname(rosterName);
    }

    /**
     * 把花名册里的好友（订阅为 both、from 或 to）存入 friend_info
     */
    public static void saveFriendList(AppDataBaseHelper appDataBaseHelper, SQLiteDatabase db, Roster roster, String openFireUid) {
        for (RosterEntry entry : roster.getEntries()) {
            // The entry type is compared by enum name, and entries of any other subscription type
            // are skipped.
            if (RosterPacket.ItemType.both.name().equals(entry.getType().name())
                    || RosterPacket.ItemType.from.name().equals(entry.getType().name())
                    || RosterPacket.ItemType.to.name().equals(entry.getType().name())) {
                FriendInfo friendInfo = new FriendInfo();
                // The friend id is the user name taken from the entry's JID, the nickname comes
                // from the roster name, and the group is left blank.
                friendInfo.setFriendId(Utils.getJidToUsername(entry.getUser()));
                friendInfo.setNickname(getNickname(entry.getName()));
                friendInfo.setGroup_name("");
                appDataBaseHelper.saveFriendInfo(db, friendInfo, openFireUid);
            }
        }
    }

    /**
     * 读取当前登录用户自己的名片
     */
    public static VCard getVcard(XMPPConnection connection) throws XMPPException {
        VCard vCard = new VCard();
        // load with no JID fetches the card of the user the connection is logged in as.
        vCard.load(connection);
        return vCard;
    }

    /**
     * 读取用户名片里的头像
     *
     * @param user 帐号或JID
     * @return 头像，没有头像或读取失败时为null
     */
    public static Drawable getUserImage(XMPPConnection connection, String user) {
        try {
            // A bare account gets "@" plus the connection's service name appended, while a value
            // that already contains "@" is used unchanged.
            String jid = user.contains("@") ? user : user + "@" + connection.getServiceName();
            VCard vCard = new VCard();
            vCard.load(connection, jid);
            byte[] avatar = vCard.getAvatar();
            if (avatar == null || avatar.length == 0) {
                return null;
            }
            // decodeByteArray returns null for bytes it can't decode, and bitmap2Drawable then
            // returns null too.
            Bitmap bitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
            return FormatTools.getInstance().bitmap2Drawable(bitmap);
        } catch (Exception e) {
            LogUtil.e(DoOpenfireUtil.class, "读取头像失败 " + user + " " + e.getMessage());
            return null;
        }
    }

    /**
     * 把给好友设的备注和描述存进自己的名片（在后台线程里进行）
     */
    public static void saveFriendVcard(final XMPPConnection connection, final String friendId, final String remark, final String desc) {
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the whole card, sets this friend's remark and description on it, then
                    // saves the card back.
                    VCard vCard = getVcard(connection);
                    vCard.setUserRemark(friendId, remark);
                    vCard.setUserDesc(friendId, desc);
                    vCard.save(connection);
                } catch (Exception e) {
                    LogUtil.e(DoOpenfireUtil.class, "保存好友备注失败 " + friendId + " " + e.getMessage());
                }
            }
        });
    }

    /**
     * 更换自己名片里的头像
     *
     * @param file 头像图片文件
     */
    public static void changeImage(XMPPConnection connection, File file) throws XMPPException, IOException {
        VCard vCard = getVcard(connection);
        vCard.setAvatar(readBytes(file));
        vCard.save(connection);
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4 KB chunks until read returns -1 at end of file, and the finally block
            // closes the stream even when a read fails.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
