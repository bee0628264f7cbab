/* Stand-in for the patched Smack 3 VCard the app was written against (the patched build is not
 * available): the vcard-temp (XEP-0054) card with the smackx-3.1.0 members that Smack's VCardProvider
 * and the app call (load, save, avatar, fields), plus the per-friend remark and description that a
 * user keeps in his own card: getUserDesc(friend) reads back what setUserDesc(friend, text) saved.
 * Those two are plain vCard fields (<USERDESC_friend/>, <USERREMARK_friend/>), so any vcard-temp
 * server stores them with the card. */
package org.jivesoftware.smackx.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

public class VCard extends IQ {

    private static final String USER_DESC = "USERDESC_";
    private static final String USER_REMARK = "USERREMARK_";

    private final Map<String, String> homePhones = new LinkedHashMap<String, String>();
    private final Map<String, String> workPhones = new LinkedHashMap<String, String>();
    private final Map<String, String> homeAddr = new LinkedHashMap<String, String>();
    private final Map<String, String> workAddr = new LinkedHashMap<String, String>();
    private final Map<String, String> otherSimpleFields = new LinkedHashMap<String, String>();

    private String firstName;
    private String lastName;
    private String middleName;
    private String emailHome;
    private String emailWork;
    private String organization;
    private String organizationUnit;
    /** The photo, base64 encoded (BINVAL). */
    private String avatar;

    public VCard() {
    }

    public String getField(String field) {
        return otherSimpleFields.get(field);
    }

    public void setField(String field, String value) {
        if (value == null) {
            otherSimpleFields.remove(field);
        } else {
            otherSimpleFields.put(field, value);
        }
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setEmailHome(String email) {
        this.emailHome = email;
    }

    public void setEmailWork(String emailWork) {
        this.emailWork = emailWork;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setOrganizationUnit(String organizationUnit) {
        this.organizationUnit = organizationUnit;
    }

    public void setAddressFieldHome(String addrField, String value) {
        homeAddr.put(addrField, value);
    }

    public void setAddressFieldWork(String addrField, String value) {
        workAddr.put(addrField, value);
    }

    public void setPhoneHome(String phoneType, String phoneNum) {
        homePhones.put(phoneType, phoneNum);
    }

    public void setPhoneWork(String phoneType, String phoneNum) {
        workPhones.put(phoneType, phoneNum);
    }

    /** Sets the photo from its bytes; null removes it. */
    public void setAvatar(byte[] bytes) {
        avatar = bytes == null ? null : StringUtils.encodeBase64(bytes);
    }

    /** Sets the photo from its base64 text, as the card carries it. */
    public void setEncodedImage(String encodedAvatar) {
        avatar = encodedAvatar;
    }

    /** The photo bytes, or null when the card has none. */
    public byte[] getAvatar() {
        if (avatar == null || avatar.trim().length() == 0) {
            return null;
        }
        return StringUtils.decodeBase64(avatar.replaceAll("\\s", ""));
    }

    /* ---------- the patched members: what this user noted about a friend ---------- */

    /** The description this card's owner wrote about the given friend, or null. */
    public String getUserDesc(String user) {
        return getField(USER_DESC + fieldName(user));
    }

    public void setUserDesc(String user, String desc) {
        setField(USER_DESC + fieldName(user), desc);
    }

    public void setUserRemark(String user, String remark) {
        setField(USER_REMARK + fieldName(user), remark);
    }

    /** A friend id usable in an element name: characters other than letters, digits, '_', '-' and '.' become '_'. */
    private static String fieldName(String user) {
        return String.valueOf(user).replaceAll("[^A-Za-z0-9_.\\-]", "_");
    }

    /* ---------- server round trips ---------- */

    /** Stores this card as the logged-in user's own card. */
    public void save(XMPPConnection connection) throws XMPPException {
        checkAuthenticated(connection);
        setType(IQ.Type.SET);
        setTo(null);
        setFrom(connection.getUser());
        IQ reply = request(connection);
        if (reply == null) {
            throw new XMPPException("No response from server on status set.", new XMPPError(408));
        }
        if (reply.getType() == IQ.Type.ERROR) {
            throw new XMPPException(reply.getError());
        }
    }

    /** Loads the logged-in user's own card into this object. */
    public void load(XMPPConnection connection) throws XMPPException {
        checkAuthenticated(connection);
        setFrom(connection.getUser());
        setTo(null);
        doLoad(connection);
    }

    /** Loads the card of another user (a bare JID) into this object. */
    public void load(XMPPConnection connection, String user) throws XMPPException {
        checkAuthenticated(connection);
        setTo(user);
        doLoad(connection);
    }

    private void doLoad(XMPPConnection connection) throws XMPPException {
        setType(IQ.Type.GET);
        IQ reply = request(connection);
        if (reply == null) {
            throw new XMPPException("Timeout getting VCard information", new XMPPError(408));
        }
        if (reply.getType() == IQ.Type.ERROR) {
            throw new XMPPException(reply.getError());
        }
        // A result without a card element means the user has no card yet.
        if (reply instanceof VCard) {
            copyFieldsFrom((VCard) reply);
        }
    }

    private IQ request(XMPPConnection connection) {
        setPacketID(Packet.nextID());
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(getPacketID()));
        connection.sendPacket(this);
        Packet reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        return reply instanceof IQ ? (IQ) reply : null;
    }

    private void copyFieldsFrom(VCard from) {
        homePhones.clear();
        homePhones.putAll(from.homePhones);
        workPhones.clear();
        workPhones.putAll(from.workPhones);
        homeAddr.clear();
        homeAddr.putAll(from.homeAddr);
        workAddr.clear();
        workAddr.putAll(from.workAddr);
        otherSimpleFields.clear();
        otherSimpleFields.putAll(from.otherSimpleFields);
        firstName = from.firstName;
        lastName = from.lastName;
        middleName = from.middleName;
        emailHome = from.emailHome;
        emailWork = from.emailWork;
        organization = from.organization;
        organizationUnit = from.organizationUnit;
        avatar = from.avatar;
    }

    private void checkAuthenticated(XMPPConnection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("No connection was provided");
        }
        if (!connection.isAuthenticated()) {
            throw new IllegalArgumentException("Connection is not authenticated");
        }
    }

    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<vCard xmlns=\"vcard-temp\">");
        if (firstName != null || lastName != null || middleName != null) {
            buf.append("<N>");
            appendTag(buf, "FAMILY", lastName);
            appendTag(buf, "GIVEN", firstName);
            appendTag(buf, "MIDDLE", middleName);
            buf.append("</N>");
        }
        if (organization != null || organizationUnit != null) {
            buf.append("<ORG>");
            appendTag(buf, "ORGNAME", organization);
            appendTag(buf, "ORGUNIT", organizationUnit);
            buf.append("</ORG>");
        }
        for (Map.Entry<String, String> field : otherSimpleFields.entrySet()) {
            appendTag(buf, field.getKey(), field.getValue());
        }
        if (avatar != null) {
            buf.append("<PHOTO>");
            appendTag(buf, "BINVAL", avatar);
            appendTag(buf, "TYPE", "image/jpeg");
            buf.append("</PHOTO>");
        }
        if (emailWork != null) {
            buf.append("<EMAIL><WORK/><INTERNET/><PREF/>");
            appendTag(buf, "USERID", emailWork);
            buf.append("</EMAIL>");
        }
        if (emailHome != null) {
            buf.append("<EMAIL><HOME/><INTERNET/><PREF/>");
            appendTag(buf, "USERID", emailHome);
            buf.append("</EMAIL>");
        }
        appendPhones(buf, "HOME", homePhones);
        appendPhones(buf, "WORK", workPhones);
        appendAddress(buf, "HOME", homeAddr);
        appendAddress(buf, "WORK", workAddr);
        buf.append("</vCard>");
        return buf.toString();
    }

    private static void appendPhones(StringBuilder buf, String code, Map<String, String> phones) {
        for (Map.Entry<String, String> phone : phones.entrySet()) {
            buf.append("<TEL><").append(code).append("/><").append(phone.getKey()).append("/>");
            appendTag(buf, "NUMBER", phone.getValue());
            buf.append("</TEL>");
        }
    }

    private static void appendAddress(StringBuilder buf, String code, Map<String, String> address) {
        if (address.isEmpty()) {
            return;
        }
        buf.append("<ADR><").append(code).append("/>");
        for (Map.Entry<String, String> field : address.entrySet()) {
            appendTag(buf, field.getKey(), field.getValue());
        }
        buf.append("</ADR>");
    }

    private static void appendTag(StringBuilder buf, String tag, String value) {
        if (value == null) {
            return;
        }
        buf.append("<").append(tag).append(">").append(StringUtils.escapeForXML(value)).append("</").append(tag).append(">");
    }
}
