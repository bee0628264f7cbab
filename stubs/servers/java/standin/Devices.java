/* Stand-in (not the product's code): the simulated devices that exist, by device id, and the
 * device side of pairing: a device that has been given the server address and a seed (over
 * ESPTouch, UDP or Bluetooth) reports itself to that backend, which binds it to the user who sent
 * the seed (A6A0). The pairing stand-ins call Devices.bind. */
package standin;

import java.util.HashMap;
import java.util.Map;

public final class Devices {

    private static final Map<String, Device> DEVICES = new HashMap<String, Device>();

    private Devices() {
    }

    /** The device with this id, or null. */
    public static synchronized Device get(String devId) {
        return devId == null ? null : DEVICES.get(devId);
    }

    /** The device with this id; made (online, off) if it does not exist yet. */
    public static synchronized Device create(String devId, String bigType) {
        Device device = DEVICES.get(devId);
        if (device == null) {
            device = new Device(devId, bigType);
            DEVICES.put(devId, device);
        }
        return device;
    }

    /**
     * Pairing: device devId (made if new, of bigType "KG" or "KGHW") got seed and the server
     * serverHost:serverPort, and reports itself there. Returns true when that backend knew the
     * seed and the device is now bound to the user who sent it.
     */
    public static boolean bind(String devId, String seed, String bigType, String serverHost, int serverPort) {
        Backend backend = Backend.at(serverPort);
        if (backend == null || devId == null || seed == null) {
            return false;
        }
        Device device = create(devId, bigType);
        return backend.bindBySeed(device, seed);
    }

    /** Forgets every device (between tests). */
    public static synchronized void clear() {
        DEVICES.clear();
    }
}
