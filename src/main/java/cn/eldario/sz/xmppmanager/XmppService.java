/*
 * One static helper removes a roster entry by bare JID and reports the outcome as 1, 0 or -1.
 */
package cn.eldario.sz.xmppmanager;

import cn.eldario.sz.util.LogUtil;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 好友(花名册)操作
 */
public class XmppService {

    /**
     * 从花名册删除好友，服务器随之取消双方的订阅
     *
     * @param roster 当前连接的花名册
     * @param jid    好友JID，可带资源
     * @return 1 删除成功；0 花名册里没有该好友；-1 删除失败
     */
    public static int removeUser(Roster roster, String jid) {
        try {
            // parseBareAddress drops the resource, so "a@host/phone" looks up "a@host".
            RosterEntry entry = roster.getEntry(StringUtils.parseBareAddress(jid));
            if (entry == null) {
                return 0;
            }
            roster.removeEntry(entry);
            return 1;
        } catch (Exception e) {
            LogUtil.e(XmppService.class, "删除好友失败 " + jid + " " + e.getMessage());
            return -1;
        }
    }
}
