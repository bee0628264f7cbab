/* Stand-in for the Umeng feedback SDK (com.umeng.fb, not available): keeps the user's contact info
 * and one conversation per app process in memory, and syncs them with the feedback service of the
 * backend stand-in (see FeedbackServer). */
package com.umeng.fb;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.UUID;

public class FeedbackAgent {

	/** Identifies this installation to the feedback service. */
	private static final String UID = UUID.randomUUID().toString();
	private static UserInfo sUserInfo;
	private static Conversation sDefaultConversation;

	public FeedbackAgent(Context context) {
	}

	/**
	 * @return the info set last, or null when none was set
	 */
	public UserInfo getUserInfo() {
		return sUserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		sUserInfo = userInfo;
	}

	/**
	 * Sends the contact info to the feedback service. Blocks; call it off the main thread.
	 * 
	 * @return whether the service accepted it
	 */
	public boolean updateUserInfo() {
		UserInfo userInfo = sUserInfo;
		if (userInfo == null) {
			return false;
		}
		JSONObject body = new JSONObject();
		body.put("uid", UID);
		body.put("contact", userInfo.getContact());
		JSONObject answer = FeedbackServer.post(body);
		return answer != null && "ok".equals(answer.getString("status"));
	}

	public Conversation getDefaultConversation() {
		synchronized (FeedbackAgent.class) {
			if (sDefaultConversation == null) {
				sDefaultConversation = new Conversation(UID);
			}
			return sDefaultConversation;
		}
	}
}
