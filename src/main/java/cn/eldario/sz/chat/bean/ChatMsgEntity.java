/*
 * Holds one message for the chat screen: time, text, direction, send and progress state, type and,
 * for device messages, device status, type and icon. Plain accessors fill and read it. Only equals
 * and hashCode hold logic: two messages are equal only when both carry the same non-zero database
 * ID.
 */
package cn.eldario.sz.chat.bean;

/**
 * 功能描述：聊天界面中的一条消息
 * <p>
 * msgType：0 文字，1 语音，2 图片，以 3 开头的为居中提示。
 * 设备消息的 infraTypeID/devTypeID 与图标地址存在同一个字段里：setDevIconUrl 写入，getDevTypeID 读出。
 */
public class ChatMsgEntity {

	/** 数据库中的记录ID，0 表示还没有写入数据库 */
	private int msgId;
	/** 消息时间 */
	private String date;
	/** 消息内容 */
	private String text;
	/** 是否是收到的消息 */
	private boolean isComMsg = true;
	/** 是否发送完成 */
	private boolean sendCompleted = true;
	/** 是否显示发送中的进度条 */
	private boolean showProgressbar;
	/** 消息类型 */
	private String msgType = "0";
	/** 自己的 openfire 账号 */
	private String mineOpenFireId;
	/** 好友（设备）ID */
	private String fid;
	/** 本地路径或详情链接 */
	private String nativePath;
	/** 语音时长 */
	private String timeMillis;
	/** 是否正在播放语音动画 */
	private boolean playVoiceAnim;
	/** 设备状态 */
	private String devStatus;
	/** 设备类型 */
	private String devType;
	/** 设备大类 */
	private String bigType;
	/** 设备图标：infraTypeID/devTypeID，或 http 开头的图标地址 */
	private String devTypeID;
	/** 发送者（群聊成员）的头像地址 */
	private String head_url;

	/**
	 * Stays 0 until the message is saved, and while it is 0 the message equals only itself.
	 */
	public int getMsgId() {
		return msgId;
	}

	/**
	 * hashCode returns this value, so change it before the entity goes into a hash-based
	 * collection and not while it is there, or the collection will no longer find it.
	 */
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Starts as true, so a message counts as received unless setComMsg(false) marks it as sent.
	 */
	public boolean isComMsg() {
		return isComMsg;
	}

	public void setComMsg(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}

	public boolean isSendCompleted() {
		return sendCompleted;
	}

	public void setSendCompleted(boolean sendCompleted) {
		this.sendCompleted = sendCompleted;
	}

	public boolean isShowProgressbar() {
		return showProgressbar;
	}

	public void setShowProgressbar(boolean showProgressbar) {
		this.showProgressbar = showProgressbar;
	}

	/**
	 * Starts as "0", so an entity whose type is never set is treated as a text message.
	 */
	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMineOpenFireId() {
		return mineOpenFireId;
	}

	public void setMineOpenFireId(String mineOpenFireId) {
		this.mineOpenFireId = mineOpenFireId;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getNativePath() {
		return nativePath;
	}

	public void setNativePath(String nativePath) {
		this.nativePath = nativePath;
	}

	public String getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(String timeMillis) {
		this.timeMillis = timeMillis;
	}

	public boolean isPlayVoiceAnim() {
		return playVoiceAnim;
	}

	public void setPlayVoiceAnim(boolean playVoiceAnim) {
		this.playVoiceAnim = playVoiceAnim;
	}

	public String getDevStatus() {
		return devStatus;
	}

	public void setDevStatus(String devStatus) {
		this.devStatus = devStatus;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getBigType() {
		return bigType;
	}

	public void setBigType(String bigType) {
		this.bigType = bigType;
	}

	/**
	 * 与 getDevTypeID 是同一个字段
	 */
	public void setDevIconUrl(String devIconUrl) {
		this.devTypeID = devIconUrl;
	}

	public String getDevTypeID() {
		return devTypeID;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	/**
	 * 写入数据库后的消息按记录ID判断是否相同，这样重复加载的历史消息不会再次加入列表；
	 * 还没有记录ID的消息只和自己相同。
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ChatMsgEntity)) {
			return false;
		}
		ChatMsgEntity other = (ChatMsgEntity) o;
		// Example: two separate entities both with msgId 12 are equal, but two with msgId 0 are
		// not, even if every other field matches, because the check requires a non-zero ID.
		return msgId != 0 && msgId == other.msgId;
	}

	@Override
	public int hashCode() {
		// Equal messages share the same msgId, so returning it keeps hashCode consistent with
		// equals; all unsaved messages share hash 0 but still compare unequal.
		return msgId;
	}

	@Override
	public String toString() {
		return "ChatMsgEntity [msgId=" + msgId + ", date=" + date + ", text=" + text + ", isComMsg=" + isComMsg
				+ ", msgType=" + msgType + ", fid=" + fid + "]";
	}
}
