/*
 * A custom IQ that carries a username request and a userid answer. getChildElementXML writes the
 * child element with only the fields that are set, escaped for XML. Provider, registered in
 * XmppConnection, parses the server's child element into a new packet. Callers set userName before
 * sending, and in this code userid is filled only by Provider.
 */
package cn.eldario.sz.xmppmanager.mpacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 向IM服务器查询用户名对应的用户ID的IQ，应答为同类IQ，带回 userid。
 * <pre>
 * 请求: &lt;iq type="get"&gt;&lt;IMUserid xmlns="com:user:service"&gt;&lt;username&gt;帐号&lt;/username&gt;&lt;/IMUserid&gt;&lt;/iq&gt;
 * 应答: &lt;iq type="result"&gt;&lt;IMUserid xmlns="com:user:service"&gt;&lt;username&gt;帐号&lt;/username&gt;&lt;userid&gt;ID&lt;/userid&gt;&lt;/IMUserid&gt;&lt;/iq&gt;
 * </pre>
 */
public class IMUseridPacket extends IQ {

    public static final String ELEMENT_NAME = "IMUserid";
    public static final String NAMESPACE = "com:user:service";

    private String userName;
    private String userid;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserid() {
        return userid;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        // Opens the child element, e.g. <IMUserid xmlns="com:user:service">.
        buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
        if (userName != null) {
            buf.append("<username>").append(StringUtils.escapeForXML(userName)).append("</username>");
        }
        // A request normally has no userid, so only the username is sent.
        if (userid != null) {
            buf.append("<userid>").append(StringUtils.escapeForXML(userid)).append("</userid>");
        }
        buf.append("</").append(ELEMENT_NAME).append(">");
        return buf.toString();
    }

    /**
     * 解析服务器的应答
     */
    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            IMUseridPacket packet = new IMUseridPacket();
            boolean done = false;
            while (!done) {
                // Called at the child element's start tag, the loop reads events until the
                // IMUserid end tag.
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("username".equals(parser.getName())) {
                        // nextText returns the element's text and moves to its end tag.
                        packet.userName = parser.nextText();
                    } else if ("userid".equals(parser.getName())) {
                        packet.userid = parser.nextText();
                    }
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
                    // Other elements are skipped, so a field missing from the reply stays null.
                    done = true;
                }
            }
            return packet;
        }
    }
}
