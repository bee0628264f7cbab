/*
 * Plain holder for one pushed message; it has getters and setters and no logic. The reader decides
 * how to show content, notify and url by type.
 */
package cn.eldario.sz.newhome.database;

/**
 * 服务器推送的一条消息 (A3A0 的 list 项)：系统消息、设备状态、设备消息或健康报告。
 * type 0 系统，1/4 设备状态（notify 为推送内容），2 设备消息，3 健康报告。
 */
public class SystemMsgBean {

    private String devId;
    private String content;
    private String desc;
    private String msgId;
    private String status;
    private String time;
    private String url;
    /**
     * type is an int, so a bean whose type is never set reads as 0, the system-message value.
     */
    private int type;
    private String notify;
    private String devTypeID;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * desc can only be read here; no setter is shown, so it is filled in some other way.
     */
    public String getDesc() {
        return desc;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * time is kept as the server's text and is not parsed.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getDevTypeID() {
        return devTypeID;
    }

    public void setDevTypeID(String devTypeID) {
        this.devTypeID = devTypeID;
    }

}
