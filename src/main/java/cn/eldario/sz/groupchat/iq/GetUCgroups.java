/*
 * Serves as both the request and the parsed reply for the group-service query. The same class
 * writes jid, ttype and any group entries as XML, and its Provider reads them back. Both
 * directions use ChatAddGroup's element name and namespace, so writer and parser follow that one
 * definition. A request built with only setJid and setTtype writes no group elements, because
 * ucgrouplist starts empty and only the Provider fills it.
 */
package cn.eldario.sz.groupchat.iq;

import cn.eldario.sz.friend.activity.ChatAddGroup;
import cn.eldario.sz.groupchat.bean.CKRgroups;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 查询用户所在群组的IQ（命名空间 com:group:service，元素 GroupService），应答为同类IQ，带回群组列表。
 * <pre>
 * 请求: &lt;GroupService xmlns="com:group:service"&gt;&lt;jid&gt;帐号@域名&lt;/jid&gt;&lt;ttype&gt;1&lt;/ttype&gt;&lt;/GroupService&gt;
 * 应答: &lt;GroupService xmlns="com:group:service"&gt;
 *          &lt;group groupName="房间名" groupJid="房间名@conference.域名" naturalName="群昵称" maxUsers="人数上限"/&gt;...
 *       &lt;/GroupService&gt;
 * </pre>
 */
public class GetUCgroups extends IQ {

    private String jid;
    private int ttype;
    /**
     * Only the Provider fills this list, and getUcgrouplist returns this same list, not a copy.
     */
    private List<CKRgroups> ucgrouplist = new ArrayList<CKRgroups>();

    public void setJid(String jid) {
        this.jid = jid;
    }

    /** 查询类型，1 = 查询该用户所在的群组 */
    public void setTtype(int ttype) {
        this.ttype = ttype;
    }

    public List<CKRgroups> getUcgrouplist() {
        return ucgrouplist;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ChatAddGroup.ELEMENT_NAME).append(" xmlns=\"").append(ChatAddGroup.NAMESPACE).append("\">");
        // A null jid leaves the element out entirely, while ttype is always written, as 0 if it
        // was never set.
        if (jid != null) {
            buf.append("<jid>").append(StringUtils.escapeForXML(jid)).append("</jid>");
        }
        buf.append("<ttype>").append(ttype).append("</ttype>");
        for (CKRgroups group : ucgrouplist) {
            buf.append("<group");
            appendAttribute(buf, "groupName", group.getGroupName());
            appendAttribute(buf, "groupJid", group.getGroupJid());
            appendAttribute(buf, "naturalName", group.getNaturalName());
            appendAttribute(buf, "maxUsers", group.getMaxUsers());
            buf.append("/>");
        }
        buf.append("</").append(ChatAddGroup.ELEMENT_NAME).append(">");
        return buf.toString();
    }

    /**
     * Null values are dropped rather than written as empty attributes, and escapeForXML handles
     * quotes, angle brackets and ampersands inside values.
     */
    private static void appendAttribute(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(value)).append("\"");
        }
    }

    /**
     * 解析服务器的应答
     */
    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            GetUCgroups packet = new GetUCgroups();
            boolean done = false;
            while (!done) {
                // Reads events until the closing tag named ChatAddGroup.ELEMENT_NAME; any other
                // elements and text are skipped.
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("group".equals(parser.getName())) {
                        CKRgroups group = new CKRgroups();
                        // Attributes are looked up with an empty namespace. Example: a group
                        // element with only groupName="r1" and maxUsers="50" yields groupJid and
                        // naturalName as null.
                        group.setGroupName(parser.getAttributeValue("", "groupName"));
                        group.setGroupJid(parser.getAttributeValue("", "groupJid"));
                        group.setNaturalName(parser.getAttributeValue("", "naturalName"));
                        group.setMaxUsers(parser.getAttributeValue("", "maxUsers"));
                        packet.ucgrouplist.add(group);
                    } else if ("jid".equals(parser.getName())) {
                        packet.jid = parser.nextText();
                    } else if ("ttype".equals(parser.getName())) {
                        // A non-numeric ttype throws NumberFormatException out of parseIQ, and the
                        // reply is not returned.
                        packet.ttype = Integer.parseInt(parser.nextText().trim());
                    }
                } else if (eventType == XmlPullParser.END_TAG && ChatAddGroup.ELEMENT_NAME.equals(parser.getName())) {
                    done = true;
                }
            }
            return packet;
        }
    }
}
