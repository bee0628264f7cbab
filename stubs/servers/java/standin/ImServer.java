/* Stand-in (not the product's code) for the product's IM server (an Openfire with its own plugins):
 * Apache Vysper, in memory, listening on 127.0.0.1. Its domain is "127.0.0.1", the IM address the
 * app is pointed at (the app builds JIDs as account@<IMIP>). It offers:
 *  - login with SASL PLAIN on the plain socket: ImEndpoint marks each session as already encrypted,
 *    because Vysper offers login only on an encrypted stream (no STARTTLS, no TLS certificate);
 *  - in-band registration (XEP-0077; works before login), roster and presence subscriptions,
 *    message relay between online users, vcard-temp cards (ImVcardModule);
 *  - the app's own IQs: the user-id query (ImUseridModule, ids from standin.UserStore, the same ids
 *    the backend stand-in uses) and the group query (ImGroupModule);
 *  - the group service conference.<domain> (ImGroupRelay), which hands a group's messages to its members.
 * start(port) (0 = a free port), port(), stop(); addUser/changePassword for the other stand-ins (the
 * :9090 UserInfoService plugin changes passwords here), addGroup to put a user into a group. */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationModule;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.server.XMPPServer;

public final class ImServer {

    /** The server's domain: the IM address (IMIP) the app is pointed at. */
    public static final String DOMAIN = "127.0.0.1";

    private static final String KEYSTORE_PASSWORD = "standin";

    private static XMPPServer server;
    private static ImEndpoint endpoint;
    private static ImGroupModule groupModule;
    private static AccountManagement accounts;
    private static RosterManager rosters;

    private ImServer() {
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); a running one is stopped first. */
    public static synchronized void start(int port) throws Exception {
        stop();
        MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
        XMPPServer xmppServer = new XMPPServer(DOMAIN);
        ImEndpoint imEndpoint = new ImEndpoint();
        imEndpoint.setPort(port);
        xmppServer.addEndpoint(imEndpoint);
        xmppServer.setStorageProviderRegistry(registry);
        // Vysper builds its TLS context at start even when no session uses TLS: an empty key store.
        xmppServer.setTLSCertificateInfo(new ByteArrayInputStream(emptyKeyStore()), KEYSTORE_PASSWORD);
        xmppServer.start();
        inOrder(xmppServer);
        // modules can be added only once the server runs
        xmppServer.addModule(new InBandRegistrationModule());
        xmppServer.addModule(new ImVcardModule());
        xmppServer.addModule(new ImUseridModule());
        ImGroupModule imGroupModule = new ImGroupModule();
        xmppServer.addModule(imGroupModule);
        xmppServer.addModule(new ImGroupRelay(imGroupModule));

        server = xmppServer;
        endpoint = imEndpoint;
        groupModule = imGroupModule;
        accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
        rosters = (RosterManager) registry.retrieve(RosterManager.class);
    }

    /** The port the running server listens on. */
    public static synchronized int port() {
        if (endpoint == null) {
            throw new IllegalStateException("ImServer is not running");
        }
        return endpoint.localPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            stopPoolThreads(server);
            server = null;
            endpoint = null;
            groupModule = null;
            accounts = null;
            rosters = null;
        }
    }

    /** Makes an account, as the server's admin would; the app's passwords are CrcUtil.MD5 of the typed one. */
    public static synchronized void addUser(String userName, String password) throws Exception {
        runningAccounts().addUser(jid(userName), password);
    }

    /** Sets a new password for an existing account; false when there is no such account. */
    public static synchronized boolean changePassword(String userName, String password) throws Exception {
        Entity jid = jid(userName);
        if (!runningAccounts().verifyAccountExists(jid)) {
            return false;
        }
        accounts.changePassword(jid, password);
        return true;
    }

    /** Makes two accounts each other's contacts (subscription both), as an accepted request leaves them. */
    public static synchronized void befriend(String userName, String friendName) throws Exception {
        runningAccounts();
        rosters.addContact(jid(userName), new RosterItem(jid(friendName), friendName, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
        rosters.addContact(jid(friendName), new RosterItem(jid(userName), userName, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
    }

    public static synchronized boolean hasUser(String userName) {
        return runningAccounts().verifyAccountExists(jid(userName));
    }

    /** Puts the account into a group (a chat room room@conference.DOMAIN) that the group query lists. */
    public static synchronized void addGroup(String userName, String groupName, String naturalName, int maxUsers) {
        if (groupModule == null) {
            throw new IllegalStateException("ImServer is not running");
        }
        groupModule.addGroup(userName, groupName, groupName + "@conference." + DOMAIN, naturalName, maxUsers);
    }

    private static AccountManagement runningAccounts() {
        if (accounts == null) {
            throw new IllegalStateException("ImServer is not running");
        }
        return accounts;
    }

    private static Entity jid(String userName) {
        return new EntityImpl(userName, DOMAIN, null);
    }

    /**
     * Vysper 0.7 hands each incoming stanza to a pool of ten threads, so two stanzas of one session
     * may be handled out of order, or the second may not yet see the session state the first set
     * (a login then waits 30 s for its resource binding). Its internal relay delivers to the
     * recipient's session on a pool as well. One thread each handles them as they came.
     */
    private static void inOrder(XMPPServer xmppServer) throws Exception {
        Object context = xmppServer.getServerRuntimeContext();
        for (Object worker : new Object[]{field(context, "stanzaProcessor"),
                field(field(context, "stanzaRelay"), "internalRelay")}) {
            Field executor = worker.getClass().getDeclaredField("executor");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(worker)).shutdownNow();
            executor.set(worker, Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Vysper 0.7's stop() leaves the thread pools of its stanza processor and stanza relays
     * running, and their threads keep the JVM alive: end them.
     */
    private static void stopPoolThreads(XMPPServer xmppServer) {
        try {
            Object context = xmppServer.getServerRuntimeContext();
            Object broker = field(context, "stanzaRelay");
            Object[] workers = {field(context, "stanzaProcessor"),
                    broker == null ? null : field(broker, "internalRelay"),
                    broker == null ? null : field(broker, "externalRelay")};
            for (Object worker : workers) {
                Object executor = worker == null ? null : field(worker, "executor");
                if (executor instanceof ExecutorService) {
                    ((ExecutorService) executor).shutdownNow();
                }
            }
        } catch (Exception e) {
            // the pools stay; their threads end with the JVM
        }
    }

    private static Object field(Object owner, String name) throws IllegalAccessException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static byte[] emptyKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(null, KEYSTORE_PASSWORD.toCharArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        keyStore.store(out, KEYSTORE_PASSWORD.toCharArray());
        return out.toByteArray();
    }
}
