/*
 * Serializable wrapper that pairs an _id string with a list of AirDevice records.
 */
package cn.eldario.sz.login.bean.devices;

import java.io.Serializable;
import java.util.List;

public class CurrAirDevice implements Serializable{
    private static final long serialVersionUID = 4851921592048439930L;
    public String _id;
    public List<AirDevice> device;

}
