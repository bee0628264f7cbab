package standin;

import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.util.CommonUtil;

/**
 * Stand-in launcher (not the product's code): starts the backend/device and XMPP server stand-ins on
 * 127.0.0.1, once per JVM, and points the app's server settings at them, as the app's own server
 * address screen (SetServerIPActivity) stores them.
 */
public final class StandIns {

    private static Backend backend;

    private StandIns() {
    }

    /** Starts the stand-ins on free ports (the IM plugin on 9090, where the app looks for it). */
    public static synchronized Backend start() throws Exception {
        if (backend == null) {
            ImServer.start(0);
            try {
                backend = new Backend().start(0);
            } catch (java.net.BindException e) {
                // Another run holds 9090: this one goes on without the IM plugin at the app's port.
                System.err.println("StandIns: port 9090 is taken; the IM plugin runs on a free port");
                backend = new Backend().start(0, 0);
            }
        }
        return backend;
    }

    /** Stops the stand-ins (their threads would keep the JVM alive). */
    public static synchronized void stopAll() {
        if (backend != null) {
            backend.stop();
            backend = null;
            ImServer.stop();
        }
    }

    /** Stores 127.0.0.1 and the stand-ins' ports as the app's SERIP/SERPORT/IMIP/IMPORT. */
    public static void pointApp() {
        SharedPrefHelper sharedp = SharedPrefHelper.getInstance();
        sharedp.setServerAddress("127.0.0.1");
        sharedp.setServerAddressPort(String.valueOf(backend.port()));
        sharedp.setIMAddress(ImServer.DOMAIN);
        sharedp.setIMAddressPort(ImServer.port());
        CommonUtil.setServerAddr();
    }
}
