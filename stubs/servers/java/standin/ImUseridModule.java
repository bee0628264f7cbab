/* Stand-in (not the product's code), part of the XMPP server stand-in ImServer: answers the app's
 * user-id query (IQ <IMUserid xmlns="com:user:service"><username>name</username></IMUserid>) with
 * the id that standin.UserStore holds for that account, the same id the backend stand-in uses. */
package standin;

import java.util.List;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLSemanticError;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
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

class ImUseridModule extends DefaultModule {

    static final String ELEMENT = "IMUserid";
    static final String NAMESPACE = "com:user:service";

    @Override
    public String getName() {
        return "stand-in user id";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary(NAMESPACE, new Handler()));
    }

    private static class Handler extends DefaultIQHandler {

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NAMESPACE);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
            String userName = null;
            try {
                XMLElement query = stanza.getSingleInnerElementsNamed(ELEMENT, NAMESPACE);
                List<XMLElement> names = query.getInnerElementsNamed("username");
                XMLText text = names.isEmpty() ? null : names.get(0).getInnerText();
                userName = text == null ? null : text.getText().trim();
            } catch (XMLSemanticError e) {
                userName = null;
            }
            if (userName == null || userName.length() == 0) {
                // no name given: the asking user himself
                userName = sessionContext.getInitiatingEntity().getNode();
            }
            AccountManagement accounts = (AccountManagement) serverRuntimeContext.getStorageProvider(AccountManagement.class);
            Entity account = new EntityImpl(userName, serverRuntimeContext.getServerEnitity().getDomain(), null);
            if (!accounts.verifyAccountExists(account)) {
                return ServerErrorResponses.getStanzaError(StanzaErrorCondition.ITEM_NOT_FOUND, stanza,
                        StanzaErrorType.CANCEL, "no such user: " + userName, null, null);
            }
            StanzaBuilder reply = StanzaBuilder.createIQStanza(null, stanza.getFrom(), IQStanzaType.RESULT, stanza.getID());
            reply.startInnerElement(ELEMENT, NAMESPACE)
                    .startInnerElement("username", NAMESPACE).addText(userName).endInnerElement()
                    .startInnerElement("userid", NAMESPACE).addText(UserStore.userId(userName)).endInnerElement()
                    .endInnerElement();
            return reply.build();
        }
    }
}
