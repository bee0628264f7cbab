/* Stand-in for the patched Smack 3 Message the app was written against (the patched build is not
 * available): the smack-3.1.0 Message members that Smack and the app call, plus msgType, msgTime,
 * msgUrl, infraTypeID and naturalname. Those extra fields travel inside the stanza as Smack packet
 * properties, so the other client's PacketParserUtils reads them back into the same getters. */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Holds a message stanza whose bodies are kept at most one per language, because addBody removes
 * any body of that language before adding. An empty or null language argument falls back to the
 * message's own language, then to the packet default. toXML writes the default-language body as a
 * plain body element and every other body with its xml:lang, followed by the packet extensions. A
 * null passed to any of the five extra string setters deletes that property instead of storing it.
 */
public class Message extends Packet {

    private static final String MSG_TYPE = "msgType";
    private static final String MSG_TIME = "msgTime";
    private static final String MSG_URL = "msgUrl";
    private static final String INFRA_TYPE_ID = "infraTypeID";
    private static final String NATURAL_NAME = "naturalname";

    private Type type = Type.normal;
    private String subject = null;
    private String thread = null;
    private String language;
    private final Set<Body> bodies = new HashSet<Body>();

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** The body in the message's own (or the default) language, or null. */
    public String getBody() {
        return getBody(null);
    }

    public String getBody(String language) {
        String lang = determineLanguage(language);
        for (Body body : bodies) {
            if (lang.equals(body.language)) {
                return body.message;
            }
        }
        return null;
    }

    public Collection<Body> getBodies() {
        return Collections.unmodifiableCollection(bodies);
    }

    public void setBody(String body) {
        if (body == null) {
            removeBody("");
            return;
        }
        addBody(null, body);
    }

    public Body addBody(String language, String body) {
        String lang = determineLanguage(language);
        removeBody(lang);
        Body messageBody = new Body(lang, body);
        bodies.add(messageBody);
        return messageBody;
    }

    public boolean removeBody(String language) {
        String lang = determineLanguage(language);
        for (Body body : new ArrayList<Body>(bodies)) {
            if (lang.equals(body.language)) {
                return bodies.remove(body);
            }
        }
        return false;
    }

    public boolean removeBody(Body body) {
        return bodies.remove(body);
    }

    public Collection<String> getBodyLanguages() {
        String defaultLang = determineLanguage(null);
        List<String> languages = new ArrayList<String>();
        for (Body body : bodies) {
            if (!body.language.equals(defaultLang)) {
                languages.add(body.language);
            }
        }
        return Collections.unmodifiableCollection(languages);
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private String determineLanguage(String language) {
        if (language != null && language.length() > 0) {
            return language;
        }
        if (this.language != null) {
            return this.language;
        }
        return getDefaultLanguage();
    }

    /* ---------- the patched members: carried as packet properties ---------- */

    /** "0" text, "1" voice ("secs_and_url"), "2" image url; null when the sender set none. */
    public String getMsgType() {
        return getStringProperty(MSG_TYPE);
    }

    public void setMsgType(String msgType) {
        setStringProperty(MSG_TYPE, msgType);
    }

    public String getMsgTime() {
        return getStringProperty(MSG_TIME);
    }

    public void setMsgTime(String msgTime) {
        setStringProperty(MSG_TIME, msgTime);
    }

    public String getMsgUrl() {
        return getStringProperty(MSG_URL);
    }

    public void setMsgUrl(String msgUrl) {
        setStringProperty(MSG_URL, msgUrl);
    }

    public String getInfraTypeID() {
        return getStringProperty(INFRA_TYPE_ID);
    }

    public void setInfraTypeID(String infraTypeID) {
        setStringProperty(INFRA_TYPE_ID, infraTypeID);
    }

    /** The display name of the group a group message belongs to. */
    public String getNaturalname() {
        return getStringProperty(NATURAL_NAME);
    }

    public void setNaturalname(String naturalname) {
        setStringProperty(NATURAL_NAME, naturalname);
    }

    private String getStringProperty(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    private void setStringProperty(String name, String value) {
        if (value == null) {
            deleteProperty(name);
        } else {
            setProperty(name, value);
        }
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<message");
        if (getXmlns() != null) {
            buf.append(" xmlns=\"").append(getXmlns()).append("\"");
        }
        if (language != null) {
            buf.append(" xml:lang=\"").append(language).append("\"");
        }
        if (getPacketID() != null) {
            buf.append(" id=\"").append(getPacketID()).append("\"");
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
        }
        if (getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
        }
        if (type != Type.normal) {
            buf.append(" type=\"").append(type).append("\"");
        }
        buf.append(">");
        if (subject != null) {
            buf.append("<subject>").append(StringUtils.escapeForXML(subject)).append("</subject>");
        }
        String defaultLang = determineLanguage(null);
        String defaultBody = getBody();
        if (defaultBody != null) {
            buf.append("<body>").append(StringUtils.escapeForXML(defaultBody)).append("</body>");
        }
        for (Body body : bodies) {
            if (body.language.equals(defaultLang)) {
                continue;
            }
            buf.append("<body xml:lang=\"").append(body.language).append("\">");
            buf.append(StringUtils.escapeForXML(body.message)).append("</body>");
        }
        if (thread != null) {
            buf.append("<thread>").append(thread).append("</thread>");
        }
        if (type == Type.error) {
            XMPPError error = getError();
            if (error != null) {
                buf.append(error.toXML());
            }
        }
        buf.append(getExtensionsXML());
        buf.append("</message>");
        return buf.toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Message other = (Message) o;
        return bodies.equals(other.bodies) && type == other.type
                && (language == null ? other.language == null : language.equals(other.language))
                && (subject == null ? other.subject == null : subject.equals(other.subject))
                && (thread == null ? other.thread == null : thread.equals(other.thread));
    }

    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (thread != null ? thread.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + bodies.hashCode();
        return result;
    }

    /** One body of a message in one language. */
    public static class Body {

        private final String language;
        private final String message;

        private Body(String language, String message) {
            if (language == null) {
                throw new NullPointerException("Language cannot be null.");
            }
            if (message == null) {
                throw new NullPointerException("Message cannot be null.");
            }
            this.language = language;
            this.message = message;
        }

        public String getLanguage() {
            return language;
        }

        public String getMessage() {
            return message;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Body other = (Body) o;
            return language.equals(other.language) && message.equals(other.message);
        }

        public int hashCode() {
            return 31 * language.hashCode() + message.hashCode();
        }
    }

    /** The message types of RFC 3921. */
    public enum Type {
        normal, chat, groupchat, headline, error;

        public static Type fromString(String name) {
            try {
                return Type.valueOf(name);
            } catch (Exception e) {
                return normal;
            }
        }
    }
}
