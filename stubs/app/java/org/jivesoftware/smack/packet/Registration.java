/* Stand-in for the patched Smack 3 Registration the app was written against (the patched build is
 * not available): the smack-3.1.0 Registration members that Smack calls, plus setUsername,
 * setPassword and addAttribute. Every field is sent as a child of the jabber:iq:register query
 * (XEP-0077), e.g. <username/>, <password/> and the app's own <android/> marker. */
package org.jivesoftware.smack.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class Registration extends IQ {

    private String instructions = null;
    private Map<String, String> attributes = null;

    public Registration() {
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setUsername(String username) {
        addAttribute("username", username);
    }

    public void setPassword(String password) {
        addAttribute("password", password);
    }

    /** Adds one registration field, sent as <name>value</name>. */
    public void addAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new LinkedHashMap<String, String>();
        }
        attributes.put(name, value);
    }

    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:register\">");
        if (instructions != null) {
            buf.append("<instructions>").append(StringUtils.escapeForXML(instructions)).append("</instructions>");
        }
        if (attributes != null) {
            for (Map.Entry<String, String> field : attributes.entrySet()) {
                buf.append("<").append(field.getKey()).append(">");
                if (field.getValue() != null) {
                    buf.append(StringUtils.escapeForXML(field.getValue()));
                }
                buf.append("</").append(field.getKey()).append(">");
            }
        }
        buf.append(getExtensionsXML());
        buf.append("</query>");
        return buf.toString();
    }
}
