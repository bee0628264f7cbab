/*
 * Serializable public-field record of one friend verification request, with its save time kept as
 * a millisecond string and agreement as "1" or "0".
 */
package cn.eldario.sz.chat.bean;

import java.io.Serializable;

/**
 * 功能描述：好友验证实体类
 * 
 */

public class VerificationMessage implements Serializable {

	private static final long serialVersionUID = -2917896532885009473L;

	/** 好友uid */
	public String friend_id;
	/** 保存时间 milliseconds */
	public String saveTime;
	/** 好友 */
	public String jid;
	/** 是否同意 1为同意，0为不同意*/
	public String isAgree;

	@Override
	public String toString() {
		return "VerificationMessage [friend_id=" + friend_id + ", saveTime="
				+ saveTime + ", jid=" + jid + ", isAgree=" + isAgree + "]";
	}

	
	
}
