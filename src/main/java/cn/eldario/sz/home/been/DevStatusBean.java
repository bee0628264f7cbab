/*
 * Serializable pair of a device id and its status code, filled through setters and read back only
 * through toString, which prints both fields.
 */
package cn.eldario.sz.home.been;

import java.io.Serializable;

/**
 * 设备状态：设备号与状态码（A002 离线，A003 在线，A004 运行中）
 */
public class DevStatusBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String devID;

    private String DevStatus;

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public void setDevStatus(String devStatus) {
        this.DevStatus = devStatus;
    }

    @Override
    public String toString() {
        return "DevStatusBean [devID=" + devID + ", DevStatus=" + DevStatus + "]";
    }
}
