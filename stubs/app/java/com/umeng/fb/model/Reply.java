/* Stand-in for the Umeng feedback SDK (com.umeng.fb, not available): one message of a feedback
 * conversation, written by the user or by the developer (the feedback service). */
package com.umeng.fb.model;

public class Reply {

	static final String TYPE_USER_REPLY = "user_reply";
	static final String TYPE_DEV_REPLY = "dev_reply";

	final String id;
	final String content;
	final String type;
	final long createdAt;
	/** user replies: whether the feedback service has them */
	volatile boolean sent;

	Reply(String id, String content, String type, long createdAt) {
		this.id = id;
		this.content = content;
		this.type = type;
		this.createdAt = createdAt;
	}

	@Override
	public String toString() {
		return type + ": " + content;
	}
}
