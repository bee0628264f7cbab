/* Stand-in (not the product's code): the pairing side of a new device (smart plug "KG" or AC/IR
 * controller "KGHW") that waits to be set up. It stands for the device's smart-config and UDP
 * signalling; Bluetooth has no peer here.
 *  1. It listens on 127.0.0.1 at the ESPTouch stand-in's port (system property
 *     esptouch.standin.port, default 7001; see stubs/app/java/com/espressif) for the smart-config
 *     datagram {ssid,bssid,pwd,hidden,ip,port}, keeps the Wi-Fi name and password, and answers
 *     {bssid,ip} to ip:port.
 *  2. It sends its signalling {devSn,address,port} to the phone (the config's ip) on UDP 7788,
 *     every 500 ms until answered (at most 20 s), and reads the app's answer
 *     {domain,port,seed,devSn} on address:port.
 *  3. It reports itself with that seed to the backend at domain:port (Devices.bind), which binds
 *     it to the user who left the seed with A6A0. Then it leaves smart-config mode.
 * Use: DevicePairing d = DevicePairing.start("866123456789012", "KG"); ... d.isBound(); d.stop();
 *      a port of 0 in start(devId, bigType, 0) takes a free port and stores it in the property. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class DevicePairing {

    public static final String PROPERTY_PORT = "esptouch.standin.port";
    public static final int DEFAULT_PORT = 7001;
    /** Where the app listens for the device's signalling (fixed by the app). */
    public static final int APP_PORT = 7788;
    private static final int RESEND_MS = 500;
    private static final int SIGNAL_TRIES = 40;

    private final String devId;
    private final String bigType;
    private final String mac;
    private final DatagramSocket config;
    private volatile boolean running = true;
    private volatile String ssid;
    private volatile String password;
    private volatile String seed;
    private volatile boolean bound;

    private DevicePairing(String devId, String bigType, int port) throws IOException {
        this.devId = devId;
        this.bigType = bigType;
        String hex = String.format("%012x", devId.hashCode() & 0xffffffffL);
        this.mac = hex.replaceAll("(..)(?!$)", "$1:");
        config = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        if (port == 0) {
            System.setProperty(PROPERTY_PORT, String.valueOf(config.getLocalPort()));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "DevicePairing-" + devId);
        thread.setDaemon(true);
        thread.start();
    }

    /** A device waiting for smart-config on the port the property names (default 7001). */
    public static DevicePairing start(String devId, String bigType) throws IOException {
        return start(devId, bigType, Integer.getInteger(PROPERTY_PORT, DEFAULT_PORT));
    }

    /** A device waiting for smart-config on port (0 = a free port, stored in the property). */
    public static DevicePairing start(String devId, String bigType, int port) throws IOException {
        return new DevicePairing(devId, bigType, port);
    }

    public String devId() {
        return devId;
    }

    /** The Wi-Fi name and password smart-config gave it, or null. */
    public String ssid() {
        return ssid;
    }

    public String password() {
        return password;
    }

    /** The seed the app answered with, or null. */
    public String seed() {
        return seed;
    }

    /** Whether the backend took the device for the user who left the seed. */
    public boolean isBound() {
        return bound;
    }

    /** Switches the device off. */
    public void stop() {
        running = false;
        config.close();
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                config.receive(packet);
                JSONObject data = parse(packet);
                if (data == null || data.getString("ssid") == null || data.getString("ip") == null) {
                    continue;
                }
                ssid = data.getString("ssid");
                password = data.getString("pwd");
                JSONObject answer = new JSONObject(true);
                answer.put("bssid", mac);
                answer.put("ip", "127.0.0.1");
                send(config, answer, data.getString("ip"), data.getIntValue("port"));
                if (signal(data.getString("ip"))) {
                    stop();
                }
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Sends {devSn,address,port} to the phone until it answers; reports the seed it gives. */
    private boolean signal(String phoneIp) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        try {
            socket.setSoTimeout(RESEND_MS);
            JSONObject signalling = new JSONObject(true);
            signalling.put("devSn", devId);
            signalling.put("address", "127.0.0.1");
            signalling.put("port", socket.getLocalPort());
            byte[] buffer = new byte[1024];
            for (int i = 0; i < SIGNAL_TRIES && running; i++) {
                send(socket, signalling, phoneIp, APP_PORT);
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    JSONObject answer = parse(packet);
                    if (answer == null || answer.getString("seed") == null
                            || !devId.equals(answer.getString("devSn"))) {
                        continue;
                    }
                    seed = answer.getString("seed");
                    bound = Devices.bind(devId, seed, bigType, answer.getString("domain"),
                            Integer.parseInt(answer.getString("port").trim()));
                    return true;
                } catch (SocketTimeoutException e) {
                    // not answered yet: send again
                }
            }
            return false;
        } finally {
            socket.close();
        }
    }

    private static void send(DatagramSocket socket, JSONObject data, String ip, int port) throws IOException {
        byte[] bytes = data.toJSONString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip), port));
    }

    private static JSONObject parse(DatagramPacket packet) {
        try {
            return JSONObject.parseObject(new String(packet.getData(), packet.getOffset(), packet.getLength(),
                    StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
