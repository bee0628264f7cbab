/* Stand-in for the Umeng feedback SDK (com.umeng.fb, not available): a feedback conversation kept
 * in memory. sync() posts the user replies not yet delivered to the feedback service (see
 * com.umeng.fb.FeedbackServer) and adds the developer replies it answers with. */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.fb.FeedbackServer;
import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {

	private final String uid;
	private final List<Reply> replies = new ArrayList<Reply>();

	public Conversation(String uid) {
		this.uid = uid;
	}

	/**
	 * Adds a user reply; it is delivered by the next sync.
	 */
	public void addUserReply(String content) {
		synchronized (replies) {
			replies.add(new Reply(UUID.randomUUID().toString(), content, Reply.TYPE_USER_REPLY,
					System.currentTimeMillis()));
		}
	}

	/**
	 * Delivers the pending user replies and fetches new developer replies on a background thread,
	 * then calls the listener on the main thread. Replies that could not be delivered stay pending.
	 */
	public void sync(final SyncListener listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread("umeng-fb-sync") {
			@Override
			public void run() {
				final List<Reply> sent = new ArrayList<Reply>();
				final List<Reply> received = new ArrayList<Reply>();
				List<Reply> pending = new ArrayList<Reply>();
				JSONArray userReplies = new JSONArray();
				synchronized (replies) {
					for (Reply reply : replies) {
						if (Reply.TYPE_USER_REPLY.equals(reply.type) && !reply.sent) {
							pending.add(reply);
							JSONObject item = new JSONObject();
							item.put("id", reply.id);
							item.put("content", reply.content);
							item.put("created_at", reply.createdAt);
							userReplies.add(item);
						}
					}
				}
				JSONObject body = new JSONObject();
				body.put("uid", uid);
				body.put("replies", userReplies);
				JSONObject answer = FeedbackServer.post(body);
				if (answer != null && "ok".equals(answer.getString("status"))) {
					for (Reply reply : pending) {
						reply.sent = true;
						sent.add(reply);
					}
					JSONArray devReplies = answer.getJSONArray("replies");
					if (devReplies != null) {
						for (int i = 0; i < devReplies.size(); i++) {
							JSONObject item = devReplies.getJSONObject(i);
							received.add(new Reply(item.getString("id"), item.getString("content"),
									Reply.TYPE_DEV_REPLY, item.getLongValue("created_at")));
						}
					}
					synchronized (replies) {
						replies.addAll(received);
					}
				}
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSendUserReply(sent);
							listener.onReceiveDevReply(received);
						}
					});
				}
			}
		}.start();
	}
}
