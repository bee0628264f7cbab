/* Stand-in (not the product's code), part of the XMPP server stand-in ImServer (a filter of its
 * endpoint). Vysper 0.7 takes a subscription approval (<presence type="subscribed"/>) into both
 * rosters but never hands the presence itself to the user who asked, as an XMPP server does
 * (RFC 3921, 9.3) and as the app waits for (ChatService turns it into the new family member). This
 * filter hands a copy of each approval a logged-in client sends to the asking user's online
 * resources, from the approver's bare JID. */
package standin;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

class ImApprovalRelay extends IoFilterAdapter {

    private final ServerRuntimeContext context;

    ImApprovalRelay(ServerRuntimeContext context) {
        this.context = context;
    }

    @Override
    public void messageReceived(NextFilter nextFilter, IoSession session, Object message) throws Exception {
        nextFilter.messageReceived(session, message);
        if (!(message instanceof Stanza)) {
            return;
        }
        Stanza stanza = (Stanza) message;
        SessionContext sender = (SessionContext) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION);
        if (!"presence".equals(stanza.getName()) || !"subscribed".equals(stanza.getAttributeValue("type"))
                || stanza.getTo() == null || sender == null || sender.getInitiatingEntity() == null) {
            return;
        }
        Entity asker = stanza.getTo().getBareJID();
        Stanza approval = StanzaBuilder.createForwardStanza(stanza, sender.getInitiatingEntity().getBareJID(), asker);
        ResourceRegistry registry = context.getResourceRegistry();
        for (String resource : registry.getAvailableResources(asker)) {
            SessionContext target = registry.getSessionContext(resource);
            if (target != null) {
                target.getResponseWriter().write(approval);
            }
        }
    }
}
