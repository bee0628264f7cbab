/* Stand-in (not the product's code), part of the XMPP server stand-in ImServer: answers the app's
 * group query (IQ <GroupService xmlns="com:group:service"><jid>user@domain</jid><ttype>1</ttype>)
 * with the groups that user belongs to, each as <group groupName groupJid naturalName maxUsers/>.
 * Groups are kept in memory; ImServer.addGroup puts a user into one. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLSemanticError;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

class ImGroupModule extends DefaultModule {

    static final String ELEMENT = "GroupService";
    static final String NAMESPACE = "com:group:service";

    /** account name -> its groups, each {groupName, groupJid, naturalName, maxUsers} */
    private final Map<String, List<String[]>> groups = new HashMap<String, List<String[]>>();

    synchronized void addGroup(String userName, String groupName, String groupJid, String naturalName, int maxUsers) {
        List<String[]> list = groups.get(userName);
        if (list == null) {
            list = new ArrayList<String[]>();
            groups.put(userName, list);
        }
        list.add(new String[]{groupName, groupJid, naturalName, String.valueOf(maxUsers)});
    }

    /** The accounts in the group with this jid (ImGroupRelay hands the group's messages to them). */
    synchronized List<String> membersOf(String groupJid) {
        List<String> members = new ArrayList<String>();
        for (Map.Entry<String, List<String[]>> entry : groups.entrySet()) {
            for (String[] group : entry.getValue()) {
                if (group[1].equals(groupJid)) {
                    members.add(entry.getKey());
                }
            }
        }
        return members;
    }

    private synchronized List<String[]> groupsOf(String userName) {
        List<String[]> list = groups.get(userName);
        return list == null ? new ArrayList<String[]>() : new ArrayList<String[]>(list);
    }

    @Override
    public String getName() {
        return "stand-in group service";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary(NAMESPACE, new Handler()));
    }

    private class Handler extends DefaultIQHandler {

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NAMESPACE);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
            String userName = null;
            try {
                XMLElement query = stanza.getSingleInnerElementsNamed(ELEMENT, NAMESPACE);
                List<XMLElement> jids = query.getInnerElementsNamed("jid");
                XMLText text = jids.isEmpty() ? null : jids.get(0).getInnerText();
                if (text != null) {
                    userName = EntityImpl.parseUnchecked(text.getText().trim()).getNode();
                }
            } catch (XMLSemanticError e) {
                userName = null;
            }
            if (userName == null) {
                userName = sessionContext.getInitiatingEntity().getNode();
            }
            StanzaBuilder reply = StanzaBuilder.createIQStanza(null, stanza.getFrom(), IQStanzaType.RESULT, stanza.getID());
            reply.startInnerElement(ELEMENT, NAMESPACE);
            for (String[] group : groupsOf(userName)) {
                reply.startInnerElement("group", NAMESPACE)
                        .addAttribute("groupName", group[0])
                        .addAttribute("groupJid", group[1])
                        .addAttribute("naturalName", group[2])
                        .addAttribute("maxUsers", group[3])
                        .endInnerElement();
            }
            reply.endInnerElement();
            return reply.build();
        }
    }
}
