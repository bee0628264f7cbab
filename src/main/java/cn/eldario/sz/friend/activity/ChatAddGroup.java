/*
 * Fetches the user's group chats from the XMPP server, lists them, and opens the group chat screen
 * when one is tapped. Each onResume shows a progress dialog and, on a new thread, gets the
 * connection, builds the user's JID and calls getGroupList. getGroupList registers a one-shot
 * listener for the request's reply and then sends the request. The listener hands the reply to
 * mHandler on the main thread, which stores named groups in the local database, drops nameless
 * ones and fills the adapter. onPause unregisters the listener in case no reply has arrived yet.
 */
package cn.eldario.sz.friend.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.activity.GroupChatActivity;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.friend.adapter.ChatAddGroupAdapter;
import cn.eldario.sz.groupchat.bean.CKRgroups;
import cn.eldario.sz.groupchat.iq.GetUCgroups;
import cn.eldario.sz.util.ProgressUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.xlistview.XListView;
import cn.eldario.sz.xmppmanager.XmppConnection;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 群聊列表展示界面
 */
public class ChatAddGroup extends BaseActivity {
	public static final String NAMESPACE = "com:group:service";
	public static final String ELEMENT_NAME = "GroupService";
	protected static final int ERR = 1000;
	protected static final int GETGROUPLIST = 1001;

	private TextView tv_comm;
	private ChatAddGroupAdapter mAdapter;
	private XMPPConnection connection;
	private XListView mListView;
	private PacketListener groupListListener;

	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread. ERR closes the
	 * progress dialog and shows a failure toast, and GETGROUPLIST carries the GetUCgroups reply in
	 * msg.obj.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERR:
				ProgressUtil.dismissProgressDialog();
				ToastUtil.showToast(softApplication, getString(R.string._request_group_failed));
				break;

			case GETGROUPLIST:
				GetUCgroups groups = (GetUCgroups) msg.obj;
				List<CKRgroups> groupInfoList = groups.getUcgrouplist();
				// A null or empty list skips the loop and is still handed to the adapter as it is.
				if (groupInfoList != null && groupInfoList.size() != 0) {
					for (int i = 0; i < groupInfoList.size(); i++) {
						if (groupInfoList.get(i).getGroupName() != null && !"".equals(groupInfoList.get(i).getGroupName())) {
							appDataBaseHelper.saveGroupInfo2(db, groupInfoList.get(i).getGroupJid(),
									groupInfoList.get(i).getGroupName(), softApplication.getOpenFireUid(),
									groupInfoList.get(i).getNaturalName(), groupInfoList.get(i).getMaxUsers());
						} else {
							// Removing in place shifts later items left, so i steps back to check
							// the same index again. With [A, "", B], i=1 removes "", i drops to 0
							// and then rises to 1, where B now sits.
							groupInfoList.remove(i);
							i--;
						}

					}
				}
				mAdapter.setGroupInfoList(groupInfoList);
				mListView.setAdapter(mAdapter);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void setContentLayout() {
		this.setContentView(R.layout.layout_add_group);
	}

	@Override
	public void dealLogicBeforeInitView() {
		mAdapter = new ChatAddGroupAdapter(this);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		tv_comm = (TextView) findViewById(R.id.tv_common_comp);
		mListView = (XListView) findViewById(R.id.listview);
		setTitle(getString(R.string._title_group_chat));
		// The create-group view is wired to this activity but hidden, and onClickEvent has no case
		// for it.
		tv_comm.setVisibility(View.INVISIBLE);
		tv_comm.setText(R.string._tv_create_group);
		tv_comm.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<CKRgroups> list = mAdapter.getGroupInfoList();
				// Row positions run one ahead of the adapter's list here: position 1 maps to index
				// 0.
				CKRgroups groupinfo = list.get(position - 1);
				// The chosen group's name, JID, natural name and size limit go to the shared
				// application object rather than into intent extras.
				softApplication.setGroupNameToOpen(groupinfo.getGroupName());
				softApplication.setGroupjid(groupinfo.getGroupJid());

				softApplication.setNaturalname(groupinfo.getNaturalName());
				softApplication.setGroupmaxnumbers(groupinfo.getMaxUsers());
				Intent intent = new Intent(ChatAddGroup.this, GroupChatActivity.class);
				startActivity(intent);


			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		// Both pull gestures are off because the whole list comes in one reply and is reloaded on
		// every resume.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
	}

	@Override
	protected void onPause() {
		// The listener and connection are set on the worker thread, so either may still be null
		// here if the request never got that far.
		if (connection != null && groupListListener != null) {
			connection.removePacketListener(groupListListener);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// This runs on every resume, so coming back from a group chat reloads the list. Any
		// exception, including failure to get a connection, posts ERR.
		ProgressUtil.showProgressDialog(getString(R.string._pd_group_chat), this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					connection = XmppConnection.getConnection(false);
					String imAddress = SharedPrefHelper.getInstance().getIMAddress();
					// For example, account "u1" and IM address "host" give "u1@host".
					String jid = String.format("%s@%s", sharedp.getCurrentAccount(), imAddress);
					getGroupList(connection, jid);
				} catch (Exception e) {
					mHandler.obtainMessage(ERR).sendToTarget();
					e.printStackTrace();
				}

			}
		}).start();
		super.onResume();
	}

	private void getGroupList(final XMPPConnection connection, final String jid) {
		GetUCgroups groupsRequest = new GetUCgroups();
		// Only GetUCgroups packets carrying this request's packet ID pass, so replies to other
		// requests are ignored.
		PacketFilter packetFilter = new AndFilter(new PacketIDFilter(groupsRequest.getPacketID()), new PacketTypeFilter(GetUCgroups.class));
		groupListListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet instanceof GetUCgroups) {
					IQ response = (IQ) packet;
					if (response.getType() == IQ.Type.RESULT) {
						GetUCgroups groups = (GetUCgroups) packet;
						mHandler.obtainMessage(GETGROUPLIST, groups).sendToTarget();
					} else if (response.getType() == IQ.Type.ERROR) {
						mHandler.obtainMessage(ERR).sendToTarget();
					}
				}
				// This runs for every packet that passes the filter. A reply that is neither
				// RESULT nor ERROR closes the dialog and leaves the list unchanged.
				ProgressUtil.dismissProgressDialog();
				connection.removePacketListener(this);

			}

		};
		// The listener is registered before the request is sent, so a fast reply cannot arrive
		// unheard.
		connection.addPacketListener(groupListListener, packetFilter);
		groupsRequest.setJid(jid);
		groupsRequest.setTtype(1);
		connection.sendPacket(groupsRequest);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}
