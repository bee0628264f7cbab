/*
 * Serializable holder for one device's message switch setting: a device id, a switch status string
 * and the text to show, each read and written through plain accessors.
 */
package cn.eldario.sz.home.bean;

import java.io.Serializable;

public class MessageSwitchBean implements  Serializable{

    /**
     * A fixed serialization version keeps stored or passed instances readable while the field set
     * stays the same.
     */
    private static final long serialVersionUID = 5689711818608213801L;
    
    private String devId;
   
    private String switchStatus;
    
    private String showContent;
    
    

    public MessageSwitchBean() {
        super();
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }
    
    
}
