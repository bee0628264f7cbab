/*
 * Plain Serializable holder for three strings sent together to a device: an action code, a delay
 * and the message text. toString is for logging.
 */
package cn.eldario.sz.mainc_communicationlist.been;

import java.io.Serializable;

/**
 * 发给插控的一条消息：活动码、延时及消息内容
 */
public class ChatToChaKongeMsg implements Serializable {

	/**
	 * A fixed ID keeps saved or passed instances readable after the class changes in compatible
	 * ways.
	 */
	private static final long serialVersionUID = 2718960493530671180L;

	private String actionID;
	private String delay;
	private String msg;

	public String getActionID() {
		return actionID;
	}

	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "ChatToChaKongeMsg [actionID=" + actionID + ", delay=" + delay + ", msg=" + msg + "]";
	}
}
