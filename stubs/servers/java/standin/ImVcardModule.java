/* Stand-in (not the product's code), part of the XMPP server stand-in ImServer: vcard-temp
 * (XEP-0054) cards kept in memory by bare JID. A user sets his own card (IQ set <vCard/>) and anyone
 * reads a card (IQ get, to = the card's owner, or none for one's own); a user without a card gets an
 * empty <vCard/>. (Vysper 0.7's own VcardTempModule sends a stored card back as escaped text.) */
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLSemanticError;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;

class ImVcardModule extends DefaultModule {

    static final String ELEMENT = "vCard";
    static final String NAMESPACE = "vcard-temp";

    private final Map<String, XMLElement> cards = new HashMap<String, XMLElement>();

    @Override
    public String getName() {
        return "stand-in vcard-temp";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary(NAMESPACE, new Handler()));
    }

    private synchronized XMLElement card(Entity owner) {
        return cards.get(owner.getBareJID().getFullQualifiedName());
    }

    private synchronized void putCard(Entity owner, XMLElement card) {
        cards.put(owner.getBareJID().getFullQualifiedName(), card);
    }

    private class Handler extends DefaultIQHandler {

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NAMESPACE);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
            Entity owner = stanza.getTo() != null ? stanza.getTo() : sessionContext.getInitiatingEntity();
            XMLElement card = card(owner);
            StanzaBuilder reply = StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID());
            if (card != null) {
                reply.addPreparedElement(card);
            } else {
                reply.startInnerElement(ELEMENT, NAMESPACE).endInnerElement();
            }
            return reply.build();
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
            XMLElement card;
            try {
                card = stanza.getSingleInnerElementsNamed(ELEMENT, NAMESPACE);
            } catch (XMLSemanticError e) {
                card = null;
            }
            if (card == null) {
                return ServerErrorResponses.getStanzaError(StanzaErrorCondition.BAD_REQUEST, stanza,
                        StanzaErrorType.MODIFY, "vCard element is missing", null, null);
            }
            putCard(sessionContext.getInitiatingEntity(), card);
            return StanzaBuilder.createIQStanza(null, stanza.getFrom(), IQStanzaType.RESULT, stanza.getID()).build();
        }
    }
}
