/*
 * Shows the current user's stored friend-verification messages, newest first, and lets the user
 * accept pending ones. Each load runs on the shared executor: it reads the list from the database,
 * sorts it and posts it to mHandler. Only mHandler replaces msgList, on the main thread, then
 * refreshes the adapter and the empty view. Loading happens on every onResume and again after each
 * accept, so the list follows the database. Each row's accept button calls agree with that row's
 * message.
 */
package cn.eldario.sz.friend.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.bean.VerificationMessage;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.cacheimage2.NetWorkImageView2;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 新的家人（好友验证消息）界面
 * <p>
 * Lists the stored verification messages, newest first. isAgree "0" is a request from the other
 * side still waiting here, with an accept button; "1" is a request accepted here; "2" means the
 * other side accepted this user's request. Accepting answers with a "subscribed" presence, marks
 * the message "1" and tells the home screen (com.action.needFlushFriendList) to add the friend.
 */
@SuppressLint("HandlerLeak")
public class NewFriend extends BaseActivity {

	/**
	 * Message code for mHandler; obj carries a freshly sorted list.
	 */
	private static final int REFRESH_LIST = 1;

	private ListView mListView;
	private TextView tv_empty;
	private NewFriendAdapter mAdapter;
	/**
	 * Shared by the adapter and mHandler, and only changed on the main thread, so the adapter
	 * never sees a half-filled list.
	 */
	private List<VerificationMessage> msgList = new ArrayList<VerificationMessage>();

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				// The same list object is cleared and refilled because the adapter reads this
				// field instead of keeping its own copy.
				msgList.clear();
				msgList.addAll((List<VerificationMessage>) msg.obj);
				mAdapter.notifyDataSetChanged();
				// An empty result shows the empty-state text.
				tv_empty.setVisibility(msgList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_new_friend);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle(getString(R.string._item_new_family));
		mAdapter = new NewFriendAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
		if (binder != null) {
			// Clears the verification notification whenever the screen comes to the front; without
			// a bound service the binder is null and this step is skipped.
			binder.clearSingleNotification(ChatService.VERIFICATION_MESSAGE);
		}
		loadMessages();
	}

	private void loadMessages() {
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<VerificationMessage> list = appDataBaseHelper.getVerificationMessageList(db, softApplication.getOpenFireUid());
				// saveTime 为毫秒数，按数值由新到旧排列
				Collections.sort(list, new Comparator<VerificationMessage>() {
					@Override
					public int compare(VerificationMessage lhs, VerificationMessage rhs) {
						// The arguments are swapped to sort in descending order: saveTime 200
						// comes before 100.
						return Long.valueOf(toLong(rhs.saveTime)).compareTo(toLong(lhs.saveTime));
					}
				});
				mHandler.obtainMessage(REFRESH_LIST, list).sendToTarget();
			}
		});
	}

	/**
	 * Unparseable or null times become 0, so such messages sort last.
	 */
	private static long toLong(String time) {
		try {
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 同意对方的好友请求 */
	private void agree(final VerificationMessage message) {
		// Without network no presence is sent and the list is left unchanged.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			return;
		}
		showProgress();
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					Presence subscribed = new Presence(Presence.Type.subscribed);
					// 订阅应答发往对方的裸 jid
					subscribed.setTo(message.jid.split("/")[0]);
					connection.sendPacket(subscribed);

					String uid = softApplication.getOpenFireUid();
					// Records the acceptance with isAgree 1 and the current time as saveTime.
					appDataBaseHelper.saveVerificationMessage(db, message.friend_id, message.jid,
							"" + System.currentTimeMillis(), "1", uid);
					Intent intent = new Intent("com.action.needFlushFriendList");
					// setPackage limits the broadcast to this app's own receivers.
					intent.setPackage(getPackageName());
					intent.putExtra("friendId", message.friend_id);
					sendBroadcast(intent);
					// Reloads through the executor, so the row shows its new state without leaving
					// the screen.
					loadMessages();
				} catch (Exception e) {
					e.printStackTrace();
					showToastHandle(R.string._n_not_connect_im_server);
				} finally {
					// The progress dialog is dismissed whether sending succeeded or failed.
					dismissProgress();
				}
			}
		});
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class NewFriendAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		NewFriendAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_new_friend, parent, false);
				holder = new ViewHolder();
				holder.iv_header = (NetWorkImageView2) convertView.findViewById(R.id.iv_header);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final VerificationMessage message = msgList.get(position);
			// The image view drops late results for an earlier friend, so recycled rows do not
			// show another row's avatar.
			holder.iv_header.loadBitmap(message.friend_id, R.drawable.default_avatar, true);
			// A fixed prefix is removed from the id for display; a null id shows an empty name.
			holder.tv_name.setText(message.friend_id == null ? "" : message.friend_id.replace("ckrhu_", ""));
			// State 2 gets the accepted text; 0, 1 and any other value show the request text.
			if ("2".equals(message.isAgree)) {
				holder.tv_msg.setText("已通过了您的好友请求");
			} else {
				holder.tv_msg.setText("请求添加我为好友");
			}
			// Only state 0 shows the accept button; every other state shows the status view
			// instead.
			if ("0".equals(message.isAgree)) {
				holder.tv_agree.setVisibility(View.VISIBLE);
				holder.tv_status.setVisibility(View.GONE);
				// The listener is set on each bind because rows are recycled; it captures this
				// row's message.
				holder.tv_agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						agree(message);
					}
				});
			} else {
				holder.tv_agree.setVisibility(View.GONE);
				holder.tv_status.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Keeps a row's child views in its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		NetWorkImageView2 iv_header;
		TextView tv_name;
		TextView tv_msg;
		TextView tv_agree;
		TextView tv_status;
	}
}
