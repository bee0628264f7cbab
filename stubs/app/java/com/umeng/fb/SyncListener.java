/* Stand-in for the Umeng feedback SDK (com.umeng.fb, not available): the callbacks of
 * Conversation.sync, called on the main thread after each sync attempt. */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

	/**
	 * @param replyList
	 *            the developer replies received in this sync (may be empty)
	 */
	void onReceiveDevReply(List<Reply> replyList);

	/**
	 * @param replyList
	 *            the user replies delivered in this sync (empty when the server was not reached;
	 *            they are sent again by the next sync)
	 */
	void onSendUserReply(List<Reply> replyList);
}
