/* Stand-in (not the product's code), part of the XMPP server stand-in ImServer: the group service at
 * conference.<domain>. A chat message that a member sends to a group (room@conference.<domain>, with
 * the group name as subject) is handed to every member of that group (the groups ImGroupModule
 * keeps), the sender included, as a chat message from room@conference.<domain>/<sender's account>
 * carrying the sender's subject, body and properties. Messages from non-members are dropped. */
package standin;

import java.util.List;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

class ImGroupRelay extends DefaultModule implements Component, StanzaProcessor {

    static final String SUBDOMAIN = "conference";

    private final ImGroupModule groups;

    ImGroupRelay(ImGroupModule groups) {
        this.groups = groups;
    }

    @Override
    public String getName() {
        return "stand-in group relay";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getSubdomain() {
        return SUBDOMAIN;
    }

    @Override
    public StanzaProcessor getStanzaProcessor() {
        return this;
    }

    @Override
    public void processStanza(ServerRuntimeContext context, SessionContext sessionContext, Stanza stanza,
                              SessionStateHolder sessionStateHolder) {
        Entity sender = stanza.getFrom();
        if (!"message".equals(stanza.getName()) || stanza.getTo() == null || sender == null) {
            return;
        }
        Entity group = stanza.getTo().getBareJID();
        List<String> members = groups.membersOf(group.getFullQualifiedName());
        if (!members.contains(sender.getNode())) {
            return;
        }
        Entity from = new EntityImpl(group, sender.getNode());
        for (String member : members) {
            Entity to = new EntityImpl(member, context.getServerEnitity().getDomain(), null);
            try {
                context.getStanzaRelay().relay(to, StanzaBuilder.createForwardStanza(stanza, from, to),
                        IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
            } catch (DeliveryException e) {
                // a member who is not online misses the message
            }
        }
    }

    @Override
    public void processTLSEstablished(SessionContext sessionContext, SessionStateHolder sessionStateHolder) {
    }
}
