/*
 * Shows a friend's profile, passed in as a FriendInfo extra, and offers chat, remark editing and
 * deletion. The avatar and description load on a background executor and come back through
 * mHandler as GETFIMAGE2. Deletion reports 0 for success and 1 for failure. Remark edits go
 * through FriendMark with startActivityForResult, and the result is shown, saved to the friend's
 * vCard and broadcast so the friend list can refresh. The "more" popup and the delete dialog are
 * built lazily and set to null when dismissed, so each is rebuilt the next time it opens.
 */
package cn.eldario.sz.friend.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.util.FormatTools;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.CustomDialog;
import cn.eldario.sz.xmppmanager.XmppConnection;
import cn.eldario.sz.xmppmanager.XmppService;

import java.util.concurrent.Executors;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 好友信息界面
 */
@SuppressLint("HandlerLeak")
public class FriendInfoActivity extends BaseActivity implements View.OnTouchListener {

	private FriendInfo friendInfo;
	/**
	 * Kept apart from the codes 0 and 1 that mHandler uses for deletion results.
	 */
	protected static final int GETFIMAGE2 = 300;
	private Drawable fimage;
	private TextView tv_friend_nickname;
	private TextView tv_friend_desc;
	private TextView tv_kongkong;
	private XMPPConnection connection;
	private VCard vCard;
	private ImageView friendinfo_photo;
	/**
	 * Sent with the FriendMark request, but onActivityResult switches on resultCode, not on this
	 * value.
	 */
	private int requestCode = 1;
	private View ll_more;
	private PopupWindow pw;
	private View iv_more;
	private CustomDialog customDeleteFriendDialog;

	@Override
	public void setContentLayout() {
		this.setContentView(R.layout.layout_friend_info);

	}

	@Override
	public void dealLogicBeforeInitView() {
		// The extra must be present. A missing nickname falls back to name, so later labels and
		// extras have a value.
		friendInfo = getIntent().getParcelableExtra("FriendInfo");
		if (friendInfo.nickname == null) {
			friendInfo.nickname = friendInfo.name;
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		tv_kongkong = (TextView) findViewById(R.id.tv_kongkonghao);
		tv_friend_nickname = (TextView) findViewById(R.id.tv_friend_nickname);
		tv_friend_desc = (TextView) findViewById(R.id.tv_friend_desc);
		iv_more = findViewById(R.id.iv_common_more);
		ll_more = findViewById(R.id.ll_common_more);
		// The "ckrhu_" prefix is stripped for display, so "ckrhu_123" shows as "123".
		tv_kongkong.setText(friendInfo.getFriendId().replace("ckrhu_",""));
		tv_friend_nickname.setText(friendInfo.nickname==null? "":friendInfo.nickname.replace("ckrhu_",""));
		friendinfo_photo = (ImageView) findViewById(R.id.friendinfo_photo);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle(getString(R.string._title_detail));
		iv_more.setVisibility(View.VISIBLE);
		ll_more.setOnClickListener(this);
		// 初始化xmpp连接
		connection = XmppConnection.getConnection(false);

		// 获取用户头像
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
		// fimage holds the default avatar drawable until the background fetch overwrites it. The
		// ImageView is only set in the GETFIMAGE2 case.
		fimage = FormatTools.getInstance().bitmap2Drawable(bitmap);

		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Both fetches must succeed before GETFIMAGE2 is posted. If either throws, no
					// message is sent and the photo and description stay as laid out.
					vCard = DoOpenfireUtil.getVcard(connection);
					fimage = DoOpenfireUtil.getUserImage(connection, friendInfo.getFriendId());
					mHandler.obtainMessage(GETFIMAGE2).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.tv_common_back: {
				this.finish();
				break;
			}
			case R.id.ll_common_more: {
				showMorePopupWindow();
				break;
			}
			case R.id.tv_send:
				Intent intent = new Intent(softApplication, ChatActivity.class);
				// Both extras carry the JID. finish() closes this screen, so leaving the chat does
				// not return here.
				intent.putExtra("FRIENDID", friendInfo.getJid());
				intent.putExtra("user", friendInfo.getJid());
				intent.putExtra("username", friendInfo.nickname);
				startActivity(intent);
				finish();
				break;
			case R.id.tv_mark: {
				// The popup is closed and cleared before FriendMark opens, so it is rebuilt on the
				// next tap.
				if (pw != null) {
					pw.dismiss();
					pw = null;
				}
				Intent intent2 = new Intent(getApplicationContext(), FriendMark.class);
				intent2.putExtra("nickname", tv_friend_nickname.getText().toString());
				intent2.putExtra("desc", tv_friend_desc.getText().toString());
				intent2.putExtra("user", friendInfo.friendId);
				intent2.putExtra("friendInfo", friendInfo);
				startActivityForResult(intent2, requestCode);
				break;
			}
			case R.id.tv_del: {
				showDeleteFriendDialog();
				break;
			}
		}
	}

	/**
	 * Runs on a new cached pool. removeUser returning 1 means success: a broadcast carries the
	 * FriendInfo, and message 0 follows 200 ms later to toast and finish. A return of -2 shows a
	 * toast. Any other value, or an exception, sends message 1. The progress indicator is
	 * dismissed in every case.
	 */
	private void deletFriend() {
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				showProgress(getString(R.string._delete_ing));
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					Roster roster = connection.getRoster();
					int isSucc = XmppService.removeUser(roster, friendInfo.getJid());
					if (isSucc == 1) {
						Intent intent = new Intent("com.action.delete.friend.succeed");
						intent.putExtra("FriendInfo", friendInfo);
						sendBroadcast(intent);
						mHandler.sendEmptyMessageDelayed(0, 200);
					} else if (isSucc == -2) {
						showToastHandle(getString(R.string._n_already_friend));
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} finally {
					dismissProgress();
				}
			}
		});
	}

	private void showDeleteFriendDialog() {
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}
		if (customDeleteFriendDialog == null) {
			// The dialog is six-sevenths of the screen width. A 1080 px screen gives 1080*6/7 =
			// 925 with integer division.
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			customDeleteFriendDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
			customDeleteFriendDialog.setCanceledOnTouchOutside(false);
			((TextView) customDeleteFriendDialog.findViewById(R.id.tv_content)).setText(R.string._n_sure_delete_friend);
			customDeleteFriendDialog.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletFriend();
					customDeleteFriendDialog.dismiss();
					// Clearing the field makes the next delete request build a fresh dialog.
					customDeleteFriendDialog = null;
				}
			});
			customDeleteFriendDialog.findViewById(R.id.tv_false).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDeleteFriendDialog.dismiss();
					customDeleteFriendDialog = null;
				}
			});
		}
		if (!customDeleteFriendDialog.isShowing()) {
			customDeleteFriendDialog.show();
		}
	}

	private void showMorePopupWindow() {
		if (pw == null) {
			View view = View.inflate(this, R.layout.pw_more_friend, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pw.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
			pw.setOutsideTouchable(true);
			view.findViewById(R.id.tv_mark).setOnClickListener(this);
			view.findViewById(R.id.tv_del).setOnClickListener(this);
			view.findViewById(R.id.ll_temp).setOnTouchListener(this);
			view.findViewById(R.id.tv_temp).setOnTouchListener(this);
		}
		if (!pw.isShowing()) {
			// The popup drops from ll_more shifted 10 dp right and 50 dp up.
			pw.showAsDropDown(ll_more, DensityUtil.dip2px(getApplicationContext(), 10), -DensityUtil.dip2px(softApplication, 50));
		}

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					ToastUtil.showToast(getApplicationContext(), getString(R.string._delete_succeed));
					finish();
					break;
				case 1:
					ToastUtil.showToast(getApplicationContext(), getString(R.string._delete_failed));
					break;
				case GETFIMAGE2:
					// The avatar is replaced only when the fetch returned a drawable.
					if (!"".equals(fimage) && fimage != null) {
						friendinfo_photo.setImageDrawable(fimage);
					}

					// The description is read from the fetched vCard using the friend's ID.
					tv_friend_desc.setText(vCard.getUserDesc(friendInfo.getFriendId()));
					break;
				default:
					break;
			}

		};

	};

	/**
	 * FriendMark sets result code 1 only on save. Backing out gives null data, so nothing changes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (resultCode) {
				case 1:
					String remark = data.getStringExtra("remark");
					String desc = data.getStringExtra("desc");

					tv_friend_nickname.setText(remark);
					tv_friend_desc.setText(desc);
					// The remark and description are written to the server-side vCard for this
					// friend. The local database copy is saved by FriendMark.
					DoOpenfireUtil.saveFriendVcard(connection, friendInfo.getFriendId(), remark, desc);

					Intent intent = new Intent("com.action.needFlushFriendList");

					// The new remark is stored in friendInfo before the broadcast, so receivers
					// see the updated nickname.
					friendInfo.nickname = remark;
					intent.putExtra("friendInfo", friendInfo);
					sendBroadcast(intent);

					break;
			}
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}
		return true;
	}

}
