/*
 * Holds one group chat's settings as plain strings, set and read through matching getters and
 * setters, with toString printing all ten fields in declaration order.
 */
package cn.eldario.sz.groupchat.bean;

public class GroupChatSettingShardPerfence {

	/**
	 * Nothing here checks gJid, so an instance can exist with it still null.
	 */
	private String gJid;
	private String g_nickname;
	/**
	 * These four fields start as the string "0" or "1", not booleans, so a new instance never
	 * returns null for them; gshownumbernickname alone starts at "1".
	 */
	private String giszhiding = "0";
	private String gismiandarao = "0";
	private String gsavetofriendlist = "0";
	private String gshownumbernickname = "1";
	/**
	 * The remaining fields stay null until set. gmaxnumbers is a String, so any numeric use needs
	 * parsing first.
	 */
	private String gchatimages;
	private String gbackgroundimage;
	private String gmaxnumbers;
	private String gmynockname;

	public String getgJid() {
		return gJid;
	}

	public void setgJid(String gJid) {
		this.gJid = gJid;
	}

	public String getG_nickname() {
		return g_nickname;
	}

	public void setG_nickname(String g_nickname) {
		this.g_nickname = g_nickname;
	}

	public String getGiszhiding() {
		return giszhiding;
	}

	/**
	 * The setters do no checking, so any string, including null, replaces the default value.
	 */
	public void setGiszhiding(String giszhiding) {
		this.giszhiding = giszhiding;
	}

	public String getGismiandarao() {
		return gismiandarao;
	}

	public void setGismiandarao(String gismiandarao) {
		this.gismiandarao = gismiandarao;
	}

	public String getGsavetofriendlist() {
		return gsavetofriendlist;
	}

	public void setGsavetofriendlist(String gsavetofriendlist) {
		this.gsavetofriendlist = gsavetofriendlist;
	}

	public String getGshownumbernickname() {
		return gshownumbernickname;
	}

	public void setGshownumbernickname(String gshownumbernickname) {
		this.gshownumbernickname = gshownumbernickname;
	}

	public String getGchatimages() {
		return gchatimages;
	}

	public void setGchatimages(String gchatimages) {
		this.gchatimages = gchatimages;
	}

	public String getGbackgroundimage() {
		return gbackgroundimage;
	}

	public void setGbackgroundimage(String gbackgroundimage) {
		this.gbackgroundimage = gbackgroundimage;
	}

	public String getGmaxnumbers() {
		return gmaxnumbers;
	}

	public void setGmaxnumbers(String gmaxnumbers) {
		this.gmaxnumbers = gmaxnumbers;
	}

	public String getGmynockname() {
		return gmynockname;
	}

	public void setGmynockname(String gmynockname) {
		this.gmynockname = gmynockname;
	}

	@Override
	public String toString() {
		// String concatenation prints unset fields as the text "null".
		return "GroupChatSettingShardPerfence [gJid=" + gJid + ", g_nickname=" + g_nickname + ", giszhiding="
				+ giszhiding + ", gismiandarao=" + gismiandarao + ", gsavetofriendlist=" + gsavetofriendlist
				+ ", gshownumbernickname=" + gshownumbernickname + ", gchatimages=" + gchatimages
				+ ", gbackgroundimage=" + gbackgroundimage + ", gmaxnumbers=" + gmaxnumbers + ", gmynockname="
				+ gmynockname + "]";
	}
}
