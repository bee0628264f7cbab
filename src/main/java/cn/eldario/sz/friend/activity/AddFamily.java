package cn.eldario.sz.friend.activity;

import android.view.View;
import android.widget.EditText;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 添加家人界面
 * <p>
 * Sends a subscribe presence to "account@IM地址". The presence carries the time of the request,
 * which the receiving ChatService needs to store it (verification_message, shown in NewFriend) and
 * to drop a request delivered twice. The other side's acceptance comes back as "subscribed", which
 * ChatService records and turns into a new friend.
 */
public class AddFamily extends BaseActivity {

	private EditText et_phone;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_add_family);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("添加家人");
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.btn_send:
			CommonUtil.hideSoftKey(this);
			sendRequest(et_phone.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private void sendRequest(final String account) {
		if (StringUtil.isNullOrEmpty(account)) {
			showToastHandle(R.string._n_input_phone);
			return;
		}
		if (account.equals(sharedp.getCurrentAccount())) {
			showToastHandle("不能添加自己为家人");
			return;
		}
		if (appDataBaseHelper.getFriendInfoByFid(db, account, softApplication.getOpenFireUid()) != null) {
			showToastHandle(R.string._n_already_friend);
			return;
		}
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
					Presence presence = new Presence(Presence.Type.subscribe);
					presence.setTo(account + "@" + sharedp.getIMAddress());
					connection.sendPacket(presence);
					showToastHandle("好友请求已发送，等待对方验证");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							et_phone.setText("");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					showToastHandle(R.string._n_not_connect_im_server);
				} finally {
					dismissProgress();
				}
			}
		});
	}
}
