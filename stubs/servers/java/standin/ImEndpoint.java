/* Stand-in (not the product's code), part of the XMPP server stand-in ImServer: a copy of Vysper's
 * TCPEndpoint that listens on 127.0.0.1 only and marks every new client session as already
 * encrypted. Vysper offers login only on an encrypted stream, so with this the stand-in offers SASL
 * PLAIN (and XEP-0077 registration) on the plain socket and the app logs in without STARTTLS.
 * Its filter chain also mends two Vysper 0.7 faults: a stray XML prolog before a stanza (see
 * "streamProlog") and subscription approvals never handed to the asker (ImApprovalRelay). */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;

class ImEndpoint implements Endpoint {

    private ServerRuntimeContext serverRuntimeContext;
    private int port;
    private NioSocketAcceptor acceptor;

    public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
        this.serverRuntimeContext = serverRuntimeContext;
    }

    /** The port to listen on; 0 takes any free port (see localPort()). */
    void setPort(int port) {
        this.port = port;
    }

    int localPort() {
        return acceptor.getLocalAddress().getPort();
    }

    public void start() throws IOException {
        NioSocketAcceptor socketAcceptor = new NioSocketAcceptor();
        DefaultIoFilterChainBuilder filterChainBuilder = new DefaultIoFilterChainBuilder();
        filterChainBuilder.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
        filterChainBuilder.addLast("loggingFilter", new StanzaLoggingFilter());
        // Vysper 0.7 decides per write whether to put the XML prolog first from a session flag it
        // reads without synchronisation, so a stanza written from another thread right after the
        // stream opening sometimes goes out as "<?xml ...?><success ...>" (prolog, no end tag), which
        // breaks the client's stream. Only a stream opening carries the prolog.
        filterChainBuilder.addLast("streamProlog", new IoFilterAdapter() {
            @Override
            public void filterWrite(NextFilter nextFilter, IoSession session, WriteRequest writeRequest) throws Exception {
                Object message = writeRequest.getMessage();
                if (message instanceof StanzaWriteInfo && ((StanzaWriteInfo) message).isWriteProlog()
                        && !"stream".equals(((StanzaWriteInfo) message).getStanza().getName())) {
                    writeRequest = new DefaultWriteRequest(new StanzaWriteInfo(((StanzaWriteInfo) message).getStanza(), false),
                            writeRequest.getFuture(), writeRequest.getDestination());
                }
                nextFilter.filterWrite(session, writeRequest);
            }
        });
        filterChainBuilder.addLast("approvalRelay", new ImApprovalRelay(serverRuntimeContext));
        socketAcceptor.setFilterChainBuilder(filterChainBuilder);
        XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter() {
            @Override
            public void sessionCreated(IoSession session) throws Exception {
                super.sessionCreated(session);
                SessionStateHolder holder = (SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER);
                holder.setState(SessionState.ENCRYPTED);
            }
        };
        adapter.setServerRuntimeContext(serverRuntimeContext);
        socketAcceptor.setHandler(adapter);
        socketAcceptor.setReuseAddress(true);
        socketAcceptor.bind(new InetSocketAddress("127.0.0.1", port));
        acceptor = socketAcceptor;
    }

    public void stop() {
        if (acceptor != null) {
            acceptor.unbind();
            acceptor.dispose();
            acceptor = null;
        }
    }
}
