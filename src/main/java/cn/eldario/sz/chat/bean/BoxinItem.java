/*
 * Holds one conversation-list entry: group fields, the last message and time, and a FriendInfo.
 * compareTo sorts entries newest first by parsing the date string to milliseconds.
 */
package cn.eldario.sz.chat.bean;

import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.StringUtil;

import java.io.Serializable;

public class BoxinItem implements Serializable,Comparable<Object> {
	private static final long serialVersionUID = -2226953024692439812L;
	public boolean isGroupChat;
	public String groupName;
	public String groupnickname;
	public int groupUnReadMsgCount;
	public String date;
	public String lastMsg;
	public String lastChatTime;
	public String gmaxnumber;
	public String g_jid;
	public FriendInfo friendInfo;
	
	
	@Override
	public String toString() {
		return "BoxinItem [isGroupChat=" + isGroupChat + ", groupName="
				+ groupName + ", groupnickname=" + groupnickname
				+ ", groupUnReadMsgCount=" + groupUnReadMsgCount + ", date="
				+ date + ", lastMsg=" + lastMsg + ", lastChatTime="
				+ lastChatTime + ", gmaxnumber=" + gmaxnumber + ", g_jid="
				+ g_jid + ", friendInfo=" + friendInfo + "]";
	}

	@Override
	public int compareTo(Object obj) {
		// The argument must be a BoxinItem; anything else throws ClassCastException.
		BoxinItem boxinItem = (BoxinItem) obj;
		String thisDate = this.date;
		String anotherDate = boxinItem.date;

		// An item whose date fails the isNotNull check keeps 0 ms, so it sorts after every dated
		// item.
		Long thisChatTime = 0L;
		Long anotherChatTime = 0L;

		if (StringUtil.isNotNull(thisDate)) {
			thisChatTime = DateUtil.getMillisecondsFromString(thisDate);
		}

		if (StringUtil.isNotNull(anotherDate)) {
			anotherChatTime = DateUtil.getMillisecondsFromString(anotherDate);
		}

		// The operands are reversed so larger times, meaning later dates, come first in ascending
		// sorts.
		return anotherChatTime.compareTo(thisChatTime);

	}

}
