/*
 * Shows one group's chat. History is read from the database on an executor thread, incoming group
 * packets are stored and appended, and typed text is sent to the group jid and stored. Every
 * change to the shown list goes through handler, which either replaces the list contents with
 * history or appends one message, and then scrolls to the end. Long-pressing a row offers a resend
 * for unsent messages, or copy and delete for stored ones.
 */
package cn.eldario.sz.chat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.adapter.ChatMsgAdapter;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.chat.uploadvoice.AmrLoader;
import cn.eldario.sz.chat.uploadvoice.ImageLoader;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.groupchat.bean.CKRgroups;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.ParseUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * 群聊界面
 * <p>
 * The group is the one SoftApplication holds (groupNameToOpen, groupjid, naturalname), set by whoever
 * opens this screen; the jid stored in group_info2 for that name wins over groupjid, which the
 * notification path does not set (then the jid is made from the name: name@conference.<IM>). A
 * message to the group is a chat message addressed to the group jid with the group name as subject;
 * the group service hands it to the members as coming from "groupJid/senderAccount". While this
 * screen is shown it stores the group's incoming messages itself (ChatService leaves the current
 * group alone) and counts them as read.
 */
@SuppressLint("HandlerLeak")
public class GroupChatActivity extends BaseActivity {

	/** 读取了群消息的监听 */
	public interface OnGroupReadNewMsgListener {
		void onReadNewMsg(boolean isRead);
	}

	/**
	 * This field is static, so one listener serves every instance of this screen, and each call
	 * replaces the previous listener. clearUnReadMsg calls it with true when the group's unread
	 * count is cleared.
	 */
	private static OnGroupReadNewMsgListener onReadNewMsgListener;

	public static void setOnReadNewMsgListener(OnGroupReadNewMsgListener listener) {
		onReadNewMsgListener = listener;
	}

	/**
	 * handler message codes: for SHOW_MSG, obj is one ChatMsgEntity; for SHOW_HISTORY, obj is a
	 * List of them.
	 */
	private static final int SHOW_MSG = 1;
	private static final int SHOW_HISTORY = 2;

	private String uid;
	private String groupName;
	/**
	 * The address messages are sent to; it is resolved in dealLogicBeforeInitView.
	 */
	private String groupJid;
	/**
	 * The name shown in the title bar and in dialogs; it falls back to groupName.
	 */
	private String groupTitle;
	/** 群的自然名称，随消息发出，收方的通知用它作群名 */
	private String naturalname;
	private XMPPConnection connection;
	private PacketListener packetListener;
	/** 界面是否在前台，前台时才收本群的消息 */
	private boolean isShowing = false;

	private ListView mListView;
	private EditText mEditTextContent;
	private ChatMsgAdapter mAdapter;
	private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();

	/**
	 * The handler is bound to the UI thread's looper, because the activity is constructed there.
	 * The executor and packet callbacks post to it rather than touching the list or views
	 * themselves.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_MSG:
				mChatMsgEntityList.add((ChatMsgEntity) msg.obj);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				break;
			case SHOW_HISTORY:
				// The same list object is cleared and refilled rather than replaced, because the
				// adapter holds this exact list.
				mChatMsgEntityList.clear();
				mChatMsgEntityList.addAll((List<ChatMsgEntity>) msg.obj);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_group_chat);
	}

	@Override
	public void dealLogicBeforeInitView() {
		uid = softApplication.getOpenFireUid();
		groupName = softApplication.getGroupNameToOpen();
		CKRgroups group = appDataBaseHelper.getOneGroupInfo2(db, uid, groupName);
		groupJid = group.getGroupJid();
		if (StringUtil.isNullOrEmpty(groupJid)) {
			groupJid = softApplication.getGroupjid();
			// 从通知进入时只知道群名：群的 JID 为 群名@conference.IM地址
			if (StringUtil.isNullOrEmpty(groupJid) || !groupJid.startsWith(groupName + "@")) {
				// Example: for group "g1", when groupjid is unset or belongs to another group such
				// as "g2@...", the jid becomes "g1@" + SERVER_HOST_TAG + "." + the IM address. A
				// groupjid that starts with "g1@" is kept.
				groupJid = groupName + "@" + XmppConnection.SERVER_HOST_TAG + "." + sharedp.getIMAddress();
			}
		}
		naturalname = softApplication.getNaturalname();
		// The literal string "null" also counts as unset, so the stored natural name is used
		// instead.
		if (StringUtil.isNullOrEmpty(naturalname) || "null".equals(naturalname)) {
			naturalname = group.getNaturalName();
		}
		// 群昵称形如 "名称_and_..."，只显示名称部分
		String shownName = naturalname;
		if (StringUtil.isNotNull(shownName) && shownName.contains("_and_")) {
			// For example, "Home_and_1234" is shown as "Home". A name without "_and_" is shown
			// whole, and with no natural name at all the title is groupName.
			shownName = shownName.split("_and_")[0];
		}
		groupTitle = StringUtil.isNotNull(shownName) ? shownName : groupName;
		// IMReconnectListen replaces this connection after a successful reconnect.
		connection = XmppConnection.getConnection(false);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.ll_common_more).setOnClickListener(this);
		findViewById(R.id.iv_common_more).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_send).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_common_title)).setText(groupTitle);
		mListView = (ListView) findViewById(R.id.listview);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	@Override
	public void dealLogicAfterInitView() {
		mAdapter = new ChatMsgAdapter(this);
		// Chat type "2" makes the adapter show the sender id on received rows.
		mAdapter.setChattype("2");
		// The adapter shares this list object, and handler plus the send and delete paths change
		// it in place.
		mAdapter.setChatMsgEntityList(mChatMsgEntityList);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnContentLongClickListener(new ChatMsgAdapter.OnContentLongClickListener() {
			@Override
			public void onContentLongClick(ChatMsgEntity chatMsgEntity, int index, List<ChatMsgEntity> chatMsgEntityList) {
				// Rows not marked sent get a resend choice. Sent rows get the copy/delete menu
				// only once they have a database id, so a sent row whose id is still 0 gets no
				// menu.
				if (!chatMsgEntity.isSendCompleted()) {
					showRepeatSendDialog(chatMsgEntity);
				} else if (chatMsgEntity.getMsgId() != 0) {
					showItemLongClickDialog(chatMsgEntity);
				}
			}
		});
		// History loads after the adapter is set, so the SHOW_HISTORY message can notify the
		// adapter.
		loadHistory();
	}

	/** 从数据库读取本群的聊天记录 */
	private void loadHistory() {
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// This runs on the executor thread; the result goes through handler, so the list
				// is changed only on the UI thread.
				List<ChatMsgEntity> list = appDataBaseHelper.getGroupChatMsgEntityListFromDB(db, uid, groupName);
				handler.obtainMessage(SHOW_HISTORY, list).sendToTarget();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
		softApplication.setCurrentGroupName(groupName);
		clearUnReadMsg();
		// The listener is added on every resume and removed in onPause, so this screen takes the
		// group's packets only while it is in front.
		addPacketListener();
	}

	@Override
	protected void onPause() {
		isShowing = false;
		softApplication.setCurrentGroupName("");
		super.onPause();
		// packetListener exists only after addPacketListener has run with a non-null connection.
		if (connection != null && packetListener != null) {
			connection.removePacketListener(packetListener);
		}
	}

	@Override
	public void IMReconnectListen(boolean bool) {
		super.IMReconnectListen(bool);
		if (bool) {
			// A reconnect yields a new connection object, so the listener has to be added to it.
			// If the screen is hidden, the next onResume adds it instead.
			connection = XmppConnection.getConnection(false);
			if (isShowing) {
				addPacketListener();
			}
		} else {
			LogUtil.e("IM重连失败");
		}
	}

	/** 清除本群的未读数和群消息通知 */
	private void clearUnReadMsg() {
		appDataBaseHelper.clearGroupInfoUnReadMsgCount(db, uid, groupName);
		if (onReadNewMsgListener != null) {
			onReadNewMsgListener.onReadNewMsg(true);
		}
		ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
		if (binder != null) {
			// Clears the group-message notification through the chat service when it is bound;
			// with a null binder this step is skipped.
			binder.clearSingleNotification(ChatService.NOTIFY_TYPE_NEW_MSG_GROUP);
		}
	}

	private void addPacketListener() {
		if (connection == null) {
			return;
		}
		// The listener is created once and reused, so the removePacketListener calls find the same
		// object.
		if (packetListener == null) {
			packetListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
					// A group message comes from "groupName@host/sender". For group "g1",
					// "g1@host/u2" passes the check below. A packet with no body, no "/", or a
					// different name before the first "@" is dropped.
					String from = message.getFrom();
					// 只处理本群其他成员发来的消息
					if (message.getBody() == null || from == null || !from.contains("/")
							|| !from.split("@")[0].equals(groupName)) {
						return;
					}
					String sender = CommonUtil.getAccountId(from);
					// Our own messages come back from the group with our account as the sender.
					// sendTextMessage has already shown and stored them.
					if (sender == null || sender.equals(uid)) {
						return;
					}
					receiveMessage(message, sender);
				}
			};
		}
		// Only chat-type messages reach the listener, which is the same type sendTextMessage uses
		// for group messages.
		PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
		// Removing first keeps a second registration from delivering each message twice when
		// onResume or a reconnect calls this again.
		connection.removePacketListener(packetListener);
		connection.addPacketListener(packetListener, filter);
	}

	/**
	 * Shows and stores one incoming group message. Voice ("1") and picture ("2") messages are shown
	 * once their file is downloaded; other non-text types are command replies whose text is taken
	 * from the body, as ChatService does.
	 */
	private void receiveMessage(final org.jivesoftware.smack.packet.Message message, final String sender) {
		String msgType = message.getMsgType();
		// An empty or non-numeric type is treated as text, "0".
		if (!(StringUtil.isNotNull(msgType) && CommonUtil.isNumeric(msgType))) {
			msgType = "0";
		}
		final ChatMsgEntity entity = new ChatMsgEntity();
		// Uses the sender's message time when present, otherwise the current time.
		entity.setDate(StringUtil.isNotNull(message.getMsgTime()) ? message.getMsgTime() : getDate());
		entity.setComMsg(true);
		entity.setText(message.getBody());
		entity.setMsgType(msgType);
		entity.setMineOpenFireId(uid);
		entity.setFid(sender);
		entity.setSendCompleted(true);
		if ("1".equals(msgType)) {// 语音："秒数_and_地址"
			String url = message.getBody();
			String voiceTime = "";
			// "5_and_<url>" gives voiceTime "5" and the url. Without "_and_", the whole body is
			// the url and the length is empty.
			if (url.contains("_and_")) {
				String[] temp = url.split("_and_");
				url = temp[1];
				voiceTime = temp[0];
			}
			entity.setTimeMillis(voiceTime);
			final String time = voiceTime;
			// The row is stored and shown only after the download succeeds. On failure a toast
			// appears and the message is neither stored nor shown.
			AmrLoader.download(url, new AmrLoader.AmrLoaderListener() {
				@Override
				public void onAmrLoadSuccess(File file) {
					saveAndShow(entity, message, "1", file.getAbsolutePath(), time, "", "");
				}

				@Override
				public void onAmrLoadFailed() {
					ToastUtil.showToast(softApplication, "下载语音失败");
				}
			});
		} else if ("2".equals(msgType)) {// 图片
			ImageLoader.download(message.getBody(), new ImageLoader.ImageLoaderListener() {
				@Override
				public void onImageLoadSuccess(File file) {
					saveAndShow(entity, message, "2", file.getAbsolutePath(), "", "", "");
				}

				@Override
				public void onImageLoadFailed() {
					ToastUtil.showToast(softApplication, "下载图片失败");
				}
			});
		} else if ("0".equals(msgType)) {
			saveAndShow(entity, message, "0", "", "", "", "");
		} else {
			// Any other numeric type: the body is parsed into a map, its "body" entry is shown as
			// text, and devType and DevStatus are stored with the row.
			Map<String, String> contentMap = ParseUtil.getContent(message.getBody());
			entity.setText(contentMap.get("body"));
			entity.setMsgType("0");
			saveAndShow(entity, message, "0", "", "", contentMap.get("devType"), contentMap.get("DevStatus"));
		}
	}

	private void saveAndShow(ChatMsgEntity entity, org.jivesoftware.smack.packet.Message message, String msgType,
							 String nativePath, String voiceTime, String devType, String devStatus) {
		entity.setNativePath(nativePath);
		// This runs on the packet or download callback thread. The database write happens there,
		// and only the display is posted to handler. The returned id becomes msgId, which the
		// long-press menu and delete rely on.
		int dbid = appDataBaseHelper.saveGroupChatRecordInfo(db, groupName, uid, entity.getFid(), msgType,
				entity.getDate(), "", entity.getText(), "1", nativePath, "" + System.currentTimeMillis(),
				voiceTime, devType, devStatus);
		entity.setMsgId(dbid);
		// Also moves the group's last chat time, as sending does.
		appDataBaseHelper.updateGroupInfoLastChatTime(db, uid, groupName);
		handler.obtainMessage(SHOW_MSG, entity).sendToTarget();
	}

	/** 发送文字消息；repeatEntity 不为空时重发这条消息 */
	private void sendTextMessage(ChatMsgEntity repeatEntity) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}
		// A retry reuses the existing row, so no new list entry is made and the edit box is left
		// untouched.
		ChatMsgEntity entity = repeatEntity;
		if (entity == null) {
			String contString = mEditTextContent.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(contString)) {
				ToastUtil.showToast(softApplication, getString(R.string._n_msg_not_be_null));
				return;
			}
			entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setComMsg(false);
			entity.setText(contString);
			entity.setMsgType("0");
			entity.setMineOpenFireId(uid);
			entity.setFid(uid);
			// The row is added before sending, so the message shows at once with its progress bar.
			mChatMsgEntityList.add(entity);
			mEditTextContent.setText("");
		}
		entity.setShowProgressbar(true);
		// The message is marked sent up front. The catch below sets it back to false, and once
		// finally hides the progress bar, the adapter shows the failed icon.
		entity.setSendCompleted(true);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
		try {
			org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
			msg.setTo(groupJid);
			msg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
			msg.setSubject(groupName);
			msg.setNaturalname(naturalname);
			msg.setBody(entity.getText());
			msg.setMsgType("0");
			msg.setMsgTime(entity.getDate());
			connection.sendPacket(msg);

			// Only a successful send reaches this point. A message that failed earlier still has
			// id 0 and is saved on its successful resend, while a row that already has an id is
			// not saved twice.
			if (entity.getMsgId() == 0) {
				int dbid = appDataBaseHelper.saveGroupChatRecordInfo(db, groupName, uid, uid, "0", entity.getDate(),
						entity.getText(), "", "0", "", "" + System.currentTimeMillis(), "", "", "");
				entity.setMsgId(dbid);
			}
			appDataBaseHelper.updateGroupInfoLastChatTime(db, uid, groupName);
		} catch (Exception e) {
			// openfire 服务断开
			e.printStackTrace();
			entity.setSendCompleted(false);
			// Asks the chat service to log in again when it is bound; the message stays marked
			// failed so it can be resent by hand.
			reLoginOpenFire();
			ToastUtil.showToast(softApplication, getString(R.string._n_not_connect_im_server));
		} finally {
			entity.setShowProgressbar(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void reLoginOpenFire() {
		ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
		if (binder != null) {
			binder.relogin();
		}
	}

	private void showRepeatSendDialog(final ChatMsgEntity chatMsgEntity) {
		new AlertDialog.Builder(this).setTitle(groupTitle)
				.setItems(new String[]{"重发消息"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendTextMessage(chatMsgEntity);
					}
				}).create().show();
	}

	/** 复制、删除本条、删除全部 */
	private void showItemLongClickDialog(final ChatMsgEntity chatMsgEntity) {
		// The item order fixes the meaning of which: 0 copies, 1 deletes this row, 2 deletes every
		// row of this group.
		String[] items = new String[]{getString(R.string._copy_current_item), getString(R.string._delete_current_item),
				getString(R.string._delete_all_items)};
		new AlertDialog.Builder(this).setTitle(groupTitle)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboardManager.setText(chatMsgEntity.getText() == null ? "" : chatMsgEntity.getText());
						} else if (which == 1) {
							// The shown list changes only when the database delete reports
							// success, which keeps the screen and storage in step.
							if (appDataBaseHelper.deleteGroupChatRecordInfoById(db, chatMsgEntity.getMsgId())) {
								mChatMsgEntityList.remove(chatMsgEntity);
								mAdapter.notifyDataSetChanged();
							}
						} else if (which == 2) {
							if (appDataBaseHelper.deleteSomeoneAllGroupChatRecord(db, uid, groupName)) {
								mChatMsgEntityList.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}).create().show();
	}

	private String getDate() {
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.btn_send:
			sendTextMessage(null);
			break;
		case R.id.ll_common_more:
			Intent intent = new Intent(this, GroupInfoActivity.class);
			// Passes the shown title, not groupName, under the "groupName" key.
			intent.putExtra("groupName", groupTitle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
