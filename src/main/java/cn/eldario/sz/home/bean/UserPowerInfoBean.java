/*
 * Power-use record for one device: return code, content, id, device id, device name, and
 * consumption for the last day, week and month with their update time, all public fields also
 * reachable through accessors.
 */
package cn.eldario.sz.home.bean;

public class UserPowerInfoBean {

    /**
     * Reachable directly and through getRTN/setRTN; the setters assign the public fields, so
     * either path sees the same value.
     */
    public String RTN;

    public String content;

    public int ID;

    public String devID;

    /** 一天的耗电量*/
    public String lastDay;

    public String getRTN() {
        return RTN;
    }

    public void setRTN(String rTN) {
        RTN = rTN;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getLastDay() {
        return lastDay;
    }

    public void setLastDay(String lastDay) {
        this.lastDay = lastDay;
    }

    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public String getLastMonth() {
        return lastMonth;
    }

    public void setLastMonth(String lastMonth) {
        this.lastMonth = lastMonth;
    }

    public String getLastWeek() {
        return lastWeek;
    }

    public void setLastWeek(String lastWeek) {
        this.lastWeek = lastWeek;
    }

    /** update time*/
    public String upTime;

    /** electric power month*/
    public String lastMonth;

    /** electric power week*/
    public String lastWeek;
    
    
    /**
     * It has no accessor and is left out of toString, so logged output does not show the device
     * name.
     */
    public String devName;

    @Override
    public String toString() {
        // Builds a one-line debug string of every field except devName.
        return "UserPowerInfoBean [content=" + content + ", ID=" + ID + ", RTN=" + RTN + ", devID=" + devID
                + ", lastDay=" + lastDay + ", upTime=" + upTime + ", lastMonth=" + lastMonth + ", lastWeek=" + lastWeek
                + "]";
    }

}
