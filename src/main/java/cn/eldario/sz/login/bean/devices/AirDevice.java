/*
 * Serializable air device record with MAC and IMEI identifiers, an operating-mode entry and a
 * status entry, all of whose values are strings.
 */
package cn.eldario.sz.login.bean.devices;

import java.io.Serializable;

public class AirDevice implements Serializable {
    private static final long serialVersionUID = 4851921592048439930L;

    public String MAC;
    public String IMEI;
    public OperMode operMode;
    public Statues status;

    /**
     * Statues and OperMode are inner, non-static classes. Each instance therefore holds a
     * reference to its enclosing AirDevice, and serializing one also serializes that outer object.
     */
    protected class Statues implements Serializable {

        public String wind;
        public String temperature;
        public String humidity;
        public String dehumidity;
        public String returnTime;
        public String note;
        public String fresh;
    }

    protected class OperMode implements Serializable {
        public String d;
        public String Parameter;
        public String exeTime;
        public String note;
        public String userID;

    }
}
