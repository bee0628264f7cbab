/*
 * Holds the per-friend chat settings: remark name, pin and do-not-disturb flags, chat image paths
 * and background image. Both flags start as "0", so an unset flag reads as not pinned and not
 * muted. The getters and setters pass values through unchanged.
 */
package cn.eldario.sz.chat.bean;

/**
 * 功能描述：聊天设置返回
 * 
 */

public class SingleChatSettingBean {
	/** 好友id */
	private String friend_id;
	/** 备注名称 */
	private String f_name;
	/** 是否置顶  0没有置顶 1置顶*/
	private String iszhiding = "0";
	/** 是否免打扰  0不免打扰  1免打扰*/
	private String ismiandarao = "0";
	/** 
	 *  聊天图片    
     * 格式如下:2015_07_08/MQ==.png@2015_07_08/Mw==.jpg
	 *  ps：可以发送多张图片 图片与图片之间以分隔符@分隔
	 */
	private String chatimages;
	
	/** 聊天背景图片    */
	private String backgroundimage;


	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	/**
	 * The setter accepts any string; only "0" and "1" carry the meanings given on the field.
	 */
	public String getIszhiding() {
		return iszhiding;
	}

	public void setIszhiding(String iszhiding) {
		this.iszhiding = iszhiding;
	}

	public String getIsmiandarao() {
		return ismiandarao;
	}

	public void setIsmiandarao(String ismiandarao) {
		this.ismiandarao = ismiandarao;
	}

	/**
	 * The value is returned as one '@'-joined string; splitting it into separate images is left to
	 * the caller.
	 */
	public String getChatimages() {
		return chatimages;
	}

	public void setChatimages(String chatimages) {
		this.chatimages = chatimages;
	}

	public String getBackgroundimage() {
		return backgroundimage;
	}

	public void setBackgroundimage(String backgroundimage) {
		this.backgroundimage = backgroundimage;
	}

	@Override
	public String toString() {
		return "SingleChatSettingBean [friend_id=" + friend_id + ", f_name="
				+ f_name + ", iszhiding=" + iszhiding + ", ismiandarao="
				+ ismiandarao + ", chatimages=" + chatimages
				+ ", backgroundimage=" + backgroundimage + "]";
	}

	
	
	
}
