package cn.eldario.sz.util;

/**
 * XMPP 地址相关的小工具
 */
public class Utils {

    /**
     * JID 转用户名，如 "ckrhu_138xxxx@域名/资源" 得 "ckrhu_138xxxx"
     */
    public static String getJidToUsername(String jid) {
        return CommonUtil.getAccountIdAT(jid);
    }
}
