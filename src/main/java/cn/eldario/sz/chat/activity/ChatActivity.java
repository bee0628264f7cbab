/*
 * Runs a one-to-one chat with a single friend over an XMPP connection, with a local SQLite chat
 * log behind it. dealLogicBeforeInitView must run before initView, because initView reads
 * username. dealLogicAfterInitView creates mAdapter over mChatMsgEntityList, so it must run before
 * onResume or onNewIntent touch the adapter. Every path that adds rows ends by notifying that
 * adapter: history pages, sent text and incoming packets. A packet listener is attached in
 * onResume and detached in onPause; it turns chat packets from the current friend into rows and
 * stored records, downloading voice and image payloads first. After a location fix, a weather
 * banner is fetched and animated into the header.
 */
package cn.eldario.sz.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.adapter.ChatMsgAdapter;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.chat.bean.WeatherBean;
import cn.eldario.sz.chat.uploadvoice.AmrLoader;
import cn.eldario.sz.chat.uploadvoice.ImageLoader;
import cn.eldario.sz.chat.view.FaceRelativeLayout;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.friend.activity.ChatDetail;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.thirdplatform.location.GdLocationUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.ProgressUtil;
import cn.eldario.sz.util.SDcardUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.util.Utils;
import cn.eldario.sz.xmppmanager.XmppConnection;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * Lint is silenced for the non-static inner Handlers and for the locale-less SimpleDateFormat used
 * below.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ChatActivity extends BaseActivity{
	// These four fields and ll_common_more are filled by the generated injector inside
	// setContentLayout, so they are null before that call.
	@InjectView(R.id.iv_hat_bg)
	ImageView iv_hat_bg;
	@InjectView(R.id.iv_weather)
	ImageView iv_weather;
	@InjectView(R.id.rl_weather)
	RelativeLayout rl_weather;
	@InjectView(R.id.tv_up)
	TextView tv_up;
	
	
	@InjectView(R.id.ll_common_more)
	View ll_common_more;
	
	// Holds the user names of roster entries whose subscription is both, from or to. A background
	// thread in getFriendList refills it on each resume.
	private List<String> friendNameList;
	
	// Chat session with friendId, used by sendTextMessage. It is recreated after a reconnect and
	// when onNewIntent switches to another friend.
	private Chat chat;
	private ChatManager chatManager;
	// friendId is the full JID, and fid is its part before '@'. openFireUid is only set when the
	// application reports a login, and history loading is skipped while it is null.
	private String friendId,username,fid,openFireUid;
	private String userChat = "";
	private ListView mListView;
	private ChatMsgAdapter mAdapter;
	private EditText mEditTextContent;
	private TextView tv_friend_name;
	private Button mBtnSend;
	// Backing list shared with the adapter. Background work adds to it only through handler
	// messages or posted runnables, so every change happens on the main thread.
	private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();
	private ImageView iv_common_more;
	
	private XMPPConnection connection;
	private PacketListener packetListener;
	private MediaPlayer mediaPlayer;
	
	
	private AppDataBaseHelper appDataBaseHelper;
	private SQLiteDatabase db;
	
	//语音播放
	private String currentNativePath = "";
	
	//是否正在加载聊天记录
	private boolean isGettingMsg = false;
	//是否聊天记录加载完成
	private boolean isMsgEnd = false;
	
	// Stored profile of the friend. When present, it supplies the title nickname and the head
	// image URL.
	private FriendInfo friendInfo;
	//图片处理
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/chakonger/Camera");
	// Request codes that identify which intent, gallery pick or camera capture, a result belongs
	// to.
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	
	// Target file for the next camera shot, named by getPhotoFileName under PHOTO_DIR.
	private File mCurrentPhotoFile;
	
	// Row being resent. It is null during a fresh send, so getSendingItem then falls back to the
	// last row in the list.
	private ChatMsgEntity sendingEntity;
	
	/**接收到的消息，做对应的处理*/
	private Handler handler = new Handler(){
		// msg.what comes from the entity's msgType through showChatMsgEntity. Types 0, 1 and 2
		// each append the row and scroll to the bottom; any other value drops the entity.
		public void handleMessage(Message msg) {
			ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
			switch (msg.what) {
			case 0:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				
				break;
			case 1:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				
				break;
			case 2:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				
				break;
			default:
				break;
			}
		};
	};
	
	/**处理加载聊天记录的handler*/
	Handler secondHandler = new Handler(){
		// Case 3 is sent after the runnable that prepends the page was posted to this same
		// handler, so the rows are already in the list when the adapter is notified. Selecting
		// index - 2 keeps the view near the old top; for example, 20 loaded rows select position
		// 18.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				final int index = (Integer) msg.obj;//已经加载的个数
				
				mAdapter.notifyDataSetChanged();
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(index - 2);
					}
				});
				
				break;
			case 4:
				ProgressUtil.dismissProgressDialog();
				
				break;
			}
		}
	};
	
	// Message code mHandler uses to receive the parsed weather result.
	public static final int WEATHER_BACK = 8209;
	// Most recently created instance, returned by getchatactivity. It is set first thing in
	// onCreate.
	private static ChatActivity chatactivity;
	public static ChatActivity getchatactivity(){
		return chatactivity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		chatactivity = this;
//		重复进入聊天页
		List<Activity> list = SoftApplication.unDestroyActivityList;
		// Finishes and unlinks the first older ChatActivity still in the application's undestroyed
		// list, so opening a chat again leaves one chat screen rather than stacking two.
		if(list!=null){
			Activity a = null;
			for(Activity active:list){
				Class cs = active.getClass();
				String n = cs.getName();
				if(n.equals(ChatActivity.class.getName())){
					a = active;
					a.finish();
					break;
				}
			}
			if(a!=null&&list.contains(a)){
				list.remove(a);
			}
		}
		// super.onCreate runs only after the older instance is removed from the list.
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}


	@Override
	public void setContentLayout() {
		// ButterKnife.inject must follow setContentView, because the injector looks the ids up in
		// the inflated layout.
		setContentView(R.layout.layout_chat);
		ButterKnife.inject(this);
		
	}

	@Override
	public void dealLogicBeforeInitView() {
		// mediaPlayer is created here and released in onDestroy. db is the writable handle passed
		// to every record call in this class.
		friendNameList = new ArrayList<String>();
		mediaPlayer = new MediaPlayer();
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		db = appDataBaseHelper.getWritableDatabase();
		
		if(softApplication.isLogin()){
			openFireUid = softApplication.getOpenFireUid();
		}
		// 朋友id
		Intent intent = getIntent();
		friendId = intent.getStringExtra("FRIENDID");
		// 聊天用户
		userChat = intent.getStringExtra("user");
		// user2
		username = intent.getStringExtra("username");
		// Derives fid from the JID; for example, user1@server gives user1.
		fid = getAccountId(friendId);
		
		//从数据库读取好友信息
		friendInfo = appDataBaseHelper.getFriendInfoByFid(db, fid, sharedp.getCurrentAccount());
		// A non-empty stored nickname overrides the username extra for the title and the dialog
		// titles.
		if(friendInfo!=null&&StringUtil.isNotNull(friendInfo.getNickname())){
			username = friendInfo.getNickname();
		}
		
		connection = XmppConnection.getConnection(true);
		/**创建聊天管理器*/
		chatManager = connection.getChatManager();
		// Sending presence or creating the chat throws when the connection has dropped. The chat
		// service is then asked to log in again.
		try {
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			chat = chatManager.createChat(friendId, null);
		} catch (Exception e) {
			//可能openfire断开了，重连
			reLoginOpenFire();
		}
		
		
	}
	
	// On a successful reconnect, the connection, chat manager and chat are rebuilt from the new
	// connection. Presence is resent only when the connection is authenticated; otherwise another
	// relogin is requested. An existing packetListener is added to the new connection so incoming
	// messages keep arriving.
	@Override
	public void IMReconnectListen(boolean bool) {
		super.IMReconnectListen(bool);
		
		if(bool){
			LogUtil.e("IM重连成功");
			
			//更新connection和chatmanager
			connection = XmppConnection.getConnection(true);
			/**创建聊天管理器*/
			chatManager = connection.getChatManager();
			chat = chatManager.createChat(friendId, null);
			
			try {
				if(connection!=null&&connection.isAuthenticated()){
					Presence presence = new Presence(Presence.Type.available);
					connection.sendPacket(presence);
				}else{
					reLoginOpenFire();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//更新packetListener
			if(packetListener!=null){
				PacketFilter filter = new MessageTypeFilter(
						org.jivesoftware.smack.packet.Message.Type.chat);
				connection.addPacketListener(packetListener, filter);
			}
			
		}else{
			LogUtil.e("IM重连失败");
		}
		
	}
	
	/**停止播放音频*/
	private void stopMusic(){
		// Stops only while playing, so calling it with nothing playing does nothing.
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
	}
	/**销毁音频*/
	private void destoryMusic(){
		// Nulling mediaPlayer after release makes playMusic and the voice click handler return
		// early from then on.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	// Each time the screen stops, every stored record between the own id and the fixed
	// customerservice_lv account is deleted.
	@Override
	protected void onStop() {
		appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), "customerservice_lv");
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		destoryMusic();
	}
	
	// Returns without playing on an empty path, a released player, or while a clip is already
	// playing; the click handler stops playback first when switching clips.
	private void playMusic(String nativePath){
		if(StringUtil.isNullOrEmpty(nativePath)||mediaPlayer==null||mediaPlayer.isPlaying()){
			return;
		}
		try {
			// reset returns the player to its idle state so a new data source can be set after
			// earlier playback. prepare blocks until the file is ready.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(nativePath);
			
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Switches the screen to the friend named in the new intent. The ids are reread, the list is
	// emptied, isMsgEnd is cleared so paging works again, history reloads from an empty adapter,
	// and the chat is recreated for the new JID.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		friendId = intent.getStringExtra("FRIENDID");
		// 聊天用户
		userChat = intent.getStringExtra("user");
		// user2
		username = intent.getStringExtra("username");
		fid = getAccountId(friendId);
		
		mChatMsgEntityList.clear();
		mAdapter.notifyDataSetChanged();
		isMsgEnd = false;
		getChatMsgEntityHistroyList();
		chat = chatManager.createChat(friendId, null);
		
	}
	
	// Loads one page of stored messages off the main thread. The adapter's current row count is
	// passed, so each call asks for what lies beyond the rows already shown. isGettingMsg blocks
	// overlapping loads and is cleared in finally, even after an error. An empty page sets
	// isMsgEnd, which stops the scroll listener from asking again.
	private void getChatMsgEntityHistroyList(){
		if(isGettingMsg){
			return;
		}
		
		isGettingMsg = true;
		// A new cached pool is created on every call to run this single task.
		ExecutorService executorService = Executors.newCachedThreadPool();
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					//从数据库读取聊天记录
					if(StringUtil.isNotNull(openFireUid)&&StringUtil.isNotNull(fid)){
						
						// For example, with 40 rows already shown, 40 is passed, so the next older
						// page is requested.
						List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper.getChatMsgEntityListFromDB(db, openFireUid, fid, mAdapter.getCount());
						if(chatMsgEntityList!=null&&chatMsgEntityList.size()>0){
							int len = chatMsgEntityList.size();
							secondHandler.post(new Runnable() {
								@Override
								public void run() {
									// Walking the page from its end and inserting each row at
									// index 0 puts the page above the existing rows in its own
									// order. For example, a page [a, b, c] is inserted as c, then
									// b, then a, giving a, b, c, then the older list. Rows already
									// in the list, by equals, are skipped.
									for(int i = len-1;i>=0;i--){
										ChatMsgEntity temp = chatMsgEntityList.get(i);
										//不能添加重复的消息
										if(!mChatMsgEntityList.contains(temp)){
											mChatMsgEntityList.add(0,temp);
										}
									}
								}
							});
							
							appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
							
							// The row count is sent after the insert runnable on the same handler,
							// so case 3 sees the page already in place.
							secondHandler.obtainMessage(3, chatMsgEntityList.size()).sendToTarget();
						}else{
							isMsgEnd = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					isGettingMsg = false;
				}
			}
		});
	}
	
	
	// Wires the send button, title bar, gallery and camera buttons, and the face panel to this
	// activity's click handling.
	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		
		iv_common_more = (ImageView) findViewById(R.id.iv_common_more);
		iv_common_more.setVisibility(View.VISIBLE);
		ll_common_more.setOnClickListener(this);
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.tv_common_comp).setOnClickListener(this);
		tv_friend_name = (TextView) findViewById(R.id.tv_common_title);
		// username must not be null here; it comes from the intent extra or the stored nickname.
		// Any ckrhu_ prefix is removed for display.
		tv_friend_name.setText(username.replace("ckrhu_", ""));
		
		findViewById(R.id.ll_picture).setOnClickListener(this);
		findViewById(R.id.ll_camera).setOnClickListener(this);
		
		FaceRelativeLayout faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		//表情添加
		faceRelativeLayout.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {
			
			@Override
			public void HandleClickListener(boolean b) {
				CommonUtil.hideSoftKey(ChatActivity.this);
			}
			
			@Override
			public void sendText(String showText, String content) {
			}
		});
	}
	
	// Hands a row to the main-thread handler, so it can be called from packet and download
	// callbacks. msgType must be a numeric string; for example, "2" becomes what 2.
	private void showChatMsgEntity(ChatMsgEntity entity){
		Message msg = handler.obtainMessage();
		
		msg.what = Integer.parseInt(entity.getMsgType());
		msg.obj = entity;
		msg.sendToTarget();
	}
	
	// The adapter is given mChatMsgEntityList itself, so the delete dialogs, which edit the
	// adapter's list, and the handlers, which edit this field, change the same rows.
	@Override
	public void dealLogicAfterInitView() {
		mAdapter = new ChatMsgAdapter(this);
		mAdapter.setChattype("1");
		mAdapter.setChatMsgEntityList(mChatMsgEntityList);
		// An empty head URL is passed when no stored friend profile exists.
		mAdapter.setFriendHeadUrl(friendInfo==null?"":friendInfo.getImageUrl());
		
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		getChatMsgEntityHistroyList();
		
		//listview的的滑动监听
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {  
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://停止
					
					// When scrolling settles with the first row visible and history is not
					// exhausted, the next older page is loaded.
					if(mListView.getFirstVisiblePosition()==0&&!isMsgEnd){
						getChatMsgEntityHistroyList();
					}
					
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		//adapter的监听
		mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {
			@Override
			public void onHeadIconClick(String phone, boolean isCom, int index) {
				if(StringUtil.isNotNull(phone)){
					turnToContactDetail(phone);
				}
			}
		});
		
		//点击播放语音
		mAdapter.setOnPlayVoiceListener(new ChatMsgAdapter.OnPlayVoiceListener() {
			
			@Override
			public void OnClickPlay(String nativePath,ImageView iv,boolean isComMsg,int position) {
				final List<ChatMsgEntity> chatMsgEntityList2 = mAdapter.getChatMsgEntityList();
				if(chatMsgEntityList2==null||position>=chatMsgEntityList2.size()||!StringUtil.isNotNull(nativePath)||mediaPlayer==null){
					return;
				}
				
				if(nativePath.equals(currentNativePath)){
					if(mediaPlayer.isPlaying()){
						stopMusic();
						chatMsgEntityList2.get(position).setPlayVoiceAnim(false);
						mAdapter.notifyDataSetChanged();
					}else{
						playMusic(nativePath);
						chatMsgEntityList2.get(position).setPlayVoiceAnim(true);
						mAdapter.notifyDataSetChanged();
					}
				}else{
					if(mediaPlayer.isPlaying()){
						stopMusic();
						for(ChatMsgEntity entity:chatMsgEntityList2){
							entity.setPlayVoiceAnim(false);
						}
						mAdapter.notifyDataSetChanged();
					}
					playMusic(nativePath);
					chatMsgEntityList2.get(position).setPlayVoiceAnim(true);
					mAdapter.notifyDataSetChanged();
					
				}
				// Remembered even when playMusic returned early, so the next tap on the same clip
				// takes the toggle path.
				currentNativePath = nativePath;
			}
		});
		
		//长按事件触发
		mAdapter.setOnContentLongClickListener(new ChatMsgAdapter.OnContentLongClickListener() {
			@Override
			public void onContentLongClick(ChatMsgEntity chatMsgEntity, int index,List<ChatMsgEntity> chatMsgEntityList) {
				if(chatMsgEntity.isSendCompleted()){
					if(chatMsgEntity.getMsgId()!=0){
						
						//文字消息多了复制内容
						if("0".equals(chatMsgEntity.getMsgType())){
							showTextItemLongClickDialog(username,chatMsgEntity,chatMsgEntityList);
						}else{
							//弹出对话框
							showItemLongClickDialog(username,chatMsgEntity,chatMsgEntityList);
						}
						
					}
				}else{
					//弹出对话框
					showRepeatSendDialog(username, chatMsgEntity);
				}
			}
		});
		
		// Moves the banner 60dp up out of view; mHandler later animates translationY back to 0.
		int translateY = DensityUtil.dip2px(getApplicationContext(), 60);
		rl_weather.setTranslationY(-translateY);
		
		startLocation();
	}


	// Unregisters after the first fix, so each location request leads to at most one weather
	// request, using the district and city of that fix.
	@Override
	public void locationFinish(AMapLocation aMapLocation) {
		GdLocationUtil.getInstance().unregisterLocationListener(ChatActivity.this);
		String city = aMapLocation.getCity();
		String area = aMapLocation.getDistrict();
		getWeather(area, city);
	}
	
	
	// Only text rows (type "0") are passed to sendTextMessage. The row itself is passed, so its
	// state is updated in place and no new row is added.
	private void showRepeatSendDialog(String title, final ChatMsgEntity chatMsgEntity){
		String[] items = new String[]{"重发消息"};
		AlertDialog alertDialog = new AlertDialog
				.Builder(this)
				.setTitle(title)
				.setItems(items, 
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if(which == 0){//重发消息
									String msgType = chatMsgEntity.getMsgType();
									
									if("2".equals(msgType)){//图片
										
									}else if("0".equals(msgType)){//文字
										sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat,chatMsgEntity);
									}else if("1".equals(msgType)){//音频
										
									}
								}
							}
				}).create();
		alertDialog.show();
	}
	
	// Deleting one row removes the database record by msgId and drops the row from the list only
	// when deletion reports success. Deleting all removes every stored record with this friend and
	// then clears the list.
	private void showItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,final List<ChatMsgEntity> chatMsgEntityList){
		String[] items = new String[]{"删除本条消息","删除全部消息"};
		AlertDialog alertDialog = new AlertDialog
				.Builder(this)
				.setTitle(title)
				.setItems(items, 
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								if(which == 0){//删除本条消息
									int sqliteDbId = chatMsgEntity.getMsgId();
									boolean bool = appDataBaseHelper.deleteChatRecordInfoById(db, sqliteDbId);
									if(bool){
										chatMsgEntityList.remove(chatMsgEntity);
										mAdapter.notifyDataSetChanged();
									}
									
								}else if(which == 1){//删除全部消息
									boolean bool = appDataBaseHelper.deleteSomeoneAllChatRecord(db, openFireUid, fid);
									if(bool){
										chatMsgEntityList.clear();
										mAdapter.notifyDataSetChanged();
									}
								}
								
							}
				}).create();
		
		alertDialog.show();
	}
	
	/**文字消息单条删除,文字消息多了复制功能*/
	private void showTextItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,final List<ChatMsgEntity> chatMsgEntityList){
		// The item order fixes the which values: 0 copies, 1 deletes this row, 2 deletes all rows.
		String[] items = new String[]{getString(R.string._copy_current_item),getString(R.string._delete_current_item),getString(R.string._delete_all_items)};
		AlertDialog alertDialog = new AlertDialog
				.Builder(this)
				.setTitle(title)
				.setItems(items, 
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								//复制
								if(which == 0){
									// Uses the legacy android.text clipboard API. A null text is
									// copied as an empty string.
									ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									clipboardManager.setText(chatMsgEntity.getText()==null?"":chatMsgEntity.getText());
								}else if(which == 1){//删除本条消息
									int sqliteDbId = chatMsgEntity.getMsgId();
									boolean bool = appDataBaseHelper.deleteChatRecordInfoById(db, sqliteDbId);
									if(bool){
										chatMsgEntityList.remove(chatMsgEntity);
										mAdapter.notifyDataSetChanged();
									}
									
								}else if(which == 2){//删除全部消息
									boolean bool = appDataBaseHelper.deleteSomeoneAllChatRecord(db, openFireUid, fid);
									if(bool){
										chatMsgEntityList.clear();
										mAdapter.notifyDataSetChanged();
									}
								}
								
							}
				}).create();
		
		alertDialog.show();
	}
	
	// The back item finishes the screen. The detail item opens ChatDetail, without extras, only
	// once fid is known. The more item opens the chat settings with the friend's id, name and a
	// jumppage value of "1".
	@Override
	public void onClickEvent(View v) {
		String friendname;
		
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_common_comp:
			if(StringUtil.isNotNull(fid)){

				Intent i = new Intent(getApplicationContext(),ChatDetail.class);
				startActivity(i);
			}
			break;
		case R.id.btn_send:
			sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat,null);
			break;
		case R.id.ll_picture:
			doPickPhotoFromGallery();
			break;
		case R.id.ll_camera:
			doTakePhoto();
			break;
		case R.id.ll_common_more:
			Intent i = new Intent();
			i.putExtra("fid",fid);
			friendname = username;
			i.putExtra("fname",friendname);
			i.putExtra("jumppage","1");
			i.setClass(ChatActivity.this, SingleChatSettingActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**openfire断开了，重连*/
	private void reLoginOpenFire() {
		// Does nothing when the chat service binder is not available.
		ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
		if(binder!=null){
			binder.relogin();
		}
	}
	
	
	
	// Opens the image picker under PHOTO_PICKED_WITH_DATA. A missing picker activity shows a toast
	// instead.
	protected void doPickPhotoFromGallery() {
        try {
        	//图库选择图片
        	PHOTO_DIR.mkdirs();// 创建照片的存储目录
        	mCurrentPhotoFile = new File(PHOTO_DIR,getPhotoFileName());
            final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
        	startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
       } catch (ActivityNotFoundException e) {
    	   Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
       }
	}
	
	private void doTakePhoto() {
	        try {
	        	// Needs an SD card, because the camera writes the shot to mCurrentPhotoFile under
	        	// PHOTO_DIR through EXTRA_OUTPUT.
	        	if(!SDcardUtil.isHasSdcard()){
	        		ToastUtil.showToast(softApplication, getString(R.string._no_sdcard));
	        		return;
	        	}
	        	
	        	// Launch camera to take photo for selected contact
	        	PHOTO_DIR.mkdirs();// 创建照片的存储目录
	        	mCurrentPhotoFile = new File(PHOTO_DIR,getPhotoFileName());
	            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
	        	startActivityForResult(intent, CAMERA_WITH_DATA);
	        } catch (ActivityNotFoundException e) {
	        	Toast.makeText(this, R.string._no_found_camera, Toast.LENGTH_LONG).show();
	        }
	    }
	/** 用于获得照片的文件名   */
	public static String getPhotoFileName() {
        // The quoted IMG is literal text, so names look like IMG_yyyyMMdd_HHmmss.jpg. Their
        // resolution is one second, so two shots in the same second get the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
	}
	 /** Constructs an intent for picking a photo from the media store. */
	public static Intent getPhotoPickIntent(File f) {
        // ACTION_PICK over the external images collection lists gallery pictures for the user to
        // choose from.
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The pick intent lists images from the external media store.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        return intent;
	}

	/** Constructs an intent for capturing a photo and storing it in the given file.   */
	public static Intent getTakePickIntent(File f) {
		// Uri.fromFile tells the camera app to write the full-size picture into the given file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
	}

	/**发送文字消息*/
	private void sendTextMessage(org.jivesoftware.smack.packet.Message.Type type,ChatMsgEntity repeatEntity) {
		
		// Returns before any row changes when no network is available.
		if(!NetUtil.isNetDeviceAvailable(softApplication)){
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}
		
		// A resend sends the text of the failed row; a new send takes the input box.
		String contString = repeatEntity==null?mEditTextContent.getText().toString().trim():repeatEntity.getText();
		// A new send needs non-empty trimmed text. A resend skips this check and sends the row's
		// stored text.
		if(!StringUtil.isNotNull(contString)&&repeatEntity==null){
			ToastUtil.showToast(softApplication, getString(R.string._n_msg_not_be_null));
			return;
		}
		
		// A new message is shown at once, marked completed, and the input box is cleared before
		// the network send. The send result then updates this same row.
		if(repeatEntity==null){
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setComMsg(false);
			entity.setText(contString);
			entity.setSendCompleted(true);
			entity.setMsgType("0");
			entity.setMineOpenFireId(softApplication.getOpenFireUid());
			mChatMsgEntityList.add(entity);
			mAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");
			mListView.setSelection(mListView.getCount() - 1);
		}
		
		try {
			// sendingEntity tells getSendingItem which row to update: the resent row, or when it
			// is null the last row, which for a new send is the one just appended.
			sendingEntity = repeatEntity;
			showItemProgressbar(true);
			
			// The msg type "0" and the send time travel as custom fields on the message, and the
			// receiving listener reads them back.
			org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
			msg.setBody(contString);
			msg.setMsgType("0");
			msg.setType(type);
			
			/*设置消息发送时间*/
			msg.setMsgTime(DateUtil.yyyy_MM_dd_HHmmss.format(new Date()));
			
			// When the connection is gone, sendMessage throws IllegalStateException. The row is
			// then marked not completed, which makes a long press offer the resend dialog.
			chat.sendMessage(msg);
			showItemWarnIcon(true);
			
			String uid = softApplication.getOpenFireUid();
			// The database id is written back to the row just sent.
			int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()),contString,"","0","","" + System.currentTimeMillis(),"");
			updateChatMsgEntity(dbid);
			
			appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
			appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
			
		} catch(IllegalStateException e){
			// openfire 服务断开
			reLoginOpenFire();
			
			ToastUtil.showToast(softApplication, getString(R.string._n_not_connect_im_server));
			e.printStackTrace();
			showItemWarnIcon(false);
		} catch (Exception e) {
			e.printStackTrace();
			showItemWarnIcon(false);
		} finally{
			// Runs on success and on failure, so the progress indicator always clears and a later
			// send starts without a leftover resend target.
			showItemProgressbar(false);
			sendingEntity = null;
		}
	}
	
	// Callers check that the adapter is non-empty first, because the fallback reads the last row.
	private ChatMsgEntity getSendingItem(){
		return sendingEntity!=null?sendingEntity:mAdapter.getChatMsgEntityList().get(mAdapter.getCount()-1);
	}
	
	/**更新sqliteid*/
	private void updateChatMsgEntity(int sqlLiteDbId) {
		// Gives the sent row its database id, which the long-press handler requires before it
		// offers deletion.
		if(mAdapter.getCount()!=0){
			getSendingItem().setMsgId(sqlLiteDbId);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**发送条目的发送状态*/
	private void showItemWarnIcon(boolean bool){
		// true marks the row as sent and false as failed; the list then scrolls to the bottom.
		if(mAdapter.getCount()!=0){
			getSendingItem().setSendCompleted(bool);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}
	
	/**发送条目的进度条显示与不显示*/
	private void showItemProgressbar(boolean bool){
		// Shows or hides the row's progress indicator around the network send.
		if(mAdapter.getCount()!=0){
			getSendingItem().setShowProgressbar(bool);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}
	
	// The timestamp format here is the same one sent in the message time field and saved with each
	// record.
	private String getDate() {
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}


	// The back key first closes the face panel when it is open; it leaves the screen only when
	// hideFaceView reports nothing to close.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			FaceRelativeLayout faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
			if(faceRelativeLayout.hideFaceView()){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Marks this friend as the one on screen. It reloads history when another screen flagged that
	// all records were deleted, clears the unread counts and refreshes the roster. A new packet
	// listener is built whenever the field is null, which is every resume after onPause, and it is
	// then attached for chat-type packets.
	@Override
	protected void onResume() {
		super.onResume();
		
		softApplication.setCurrrentChatFriendId(fid);
		// 删除某个人的所有聊天记录
		if (softApplication.getDeleteSomeOneAllChatRecord()) {
			mChatMsgEntityList.clear();
			mAdapter.setChatMsgEntityList(mChatMsgEntityList);
			mAdapter.notifyDataSetChanged();
			
			getChatMsgEntityHistroyList();
			
			softApplication.setDeleteSomeOneAllChatRecord(false);
		}
		clearUnReadMsg();
		getFriendList();
		
		PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
		if (packetListener == null) {
			packetListener = new PacketListener() {
				
				@Override    
				public void processPacket(Packet packet) {
					
					org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
					
					//消息类型不是数字时按文本处理
					if(!(StringUtil.isNotNull(message.getMsgType())&&CommonUtil.isNumeric(message.getMsgType()))){
						message.setMsgType("0");
					}
					
					// Only packets whose sender contains both the friend's account id and the user
					// extra are handled. For example, friendId user1@server requires user1 in the
					// sender; other packets are ignored here.
					if (message != null && message.getFrom() != null
							&& StringUtil.isNotNull(friendId)&&message.getFrom().contains(getAccountId(friendId)) && message.getFrom().contains(userChat)) {
						
						//文本消息类型　MsgType:0;音频消息:1;图片消息:2
						String msgType = message.getMsgType(); //自定义类型
						if(StringUtil.isNotNull(msgType)&&CommonUtil.isNumeric(msgType)){//是数字
							
							// Text is shown at once, then stored with the incoming flag "1". The
							// database id is set on the same entity object that was handed to the
							// handler.
							if(msgType.equals("0")){
								String uid = softApplication.getOpenFireUid();
								//文本
								ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(!StringUtil.isNullOrEmpty(message.getMsgTime())?message.getMsgTime():getDate());//收到的时间
								entity.setComMsg(true);
								entity.setText(message.getBody());
								entity.setSendCompleted(true);
								entity.setMsgType(msgType);
								entity.setMineOpenFireId(uid);
								entity.setFid(getAccountId(friendId));
								showChatMsgEntity(entity);
								
								// Incoming records leave the fifth argument empty and put the body
								// in the sixth, the reverse of the outgoing save in
								// sendTextMessage.
								int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId), msgType,entity.getDate(),"", message.getBody(),"1","", ""+System.currentTimeMillis(),"");
								entity.setMsgId(dbid);
								appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
								appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
								
							}else if(msgType.equals("1")){
								
								//音频
								ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(!StringUtil.isNullOrEmpty(message.getMsgTime())?message.getMsgTime():getDate());//收到的时间
								entity.setComMsg(true);
								
								entity.setText(message.getBody());
								entity.setMsgType(msgType);
								
								String url = message.getBody();
								// A body A_and_B gives A to setTimeMillis and B as the download
								// URL. A body without the separator is used whole as the URL.
								if(url.contains("_and_")){
									String[] temp = url.split("_and_");
									url = temp[1];
									entity.setTimeMillis(temp[0]);
								}
								// A voice row appears and is stored only after the download
								// succeeds; a failed download shows a toast and adds neither a row
								// nor a record.
								AmrLoader.download(url, new AmrLoader.AmrLoaderListener() {
									@Override
									public void onAmrLoadSuccess(File file) {
										if(file!=null){
											String uid = softApplication.getOpenFireUid();
											entity.setNativePath(file.getAbsolutePath());
											entity.setSendCompleted(true);//移动到成功才加载出来
											entity.setMineOpenFireId(uid);
											entity.setFid(getAccountId(friendId));
											showChatMsgEntity(entity);
											
											int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId), msgType,entity.getDate(),"", message.getBody(),"1",file.getAbsolutePath(), ""+System.currentTimeMillis(),"");
											entity.setMsgId(dbid);
											appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
											appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
										}
									}
									@Override
									public void onAmrLoadFailed() {
										ToastUtil.showToast(softApplication, "下载语音失败");
									}
								});
								
							}else if(msgType.equals("2")){
								
								//图片
								ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(!StringUtil.isNullOrEmpty(message.getMsgTime())?message.getMsgTime():getDate());//收到的时间
								entity.setComMsg(true);
								
								entity.setMsgType(msgType);
								//加载图片
								String url = message.getBody();
								
								// Images follow the same rule as voice: a row and a record exist
								// only after a successful download. The stored body is the image
								// URL, and the row gets no text.
								ImageLoader.download(url, new ImageLoader.ImageLoaderListener() {

									@Override
									public void onImageLoadSuccess(File file) {
										if(file!=null){
											String uid = softApplication.getOpenFireUid();
											entity.setNativePath(file.getAbsolutePath());
											entity.setSendCompleted(true);//移动到成功才加载出来
											entity.setMineOpenFireId(uid);
											entity.setFid(getAccountId(friendId));
											showChatMsgEntity(entity);
											
											int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId), msgType,entity.getDate(),"", message.getBody(),"1",file.getAbsolutePath(),""+System.currentTimeMillis(),"");
											entity.setMsgId(dbid);
											appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
											appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
										}
									}

									@Override
									public void onImageLoadFailed() {
										ToastUtil.showToast(softApplication, "下载图片失败");
									}
								});
								
							}
							
						}
						
						
					}
				}
			};
		}
		// The listener is added again on every resume and removed in onPause, so it is active only
		// while the screen is in the foreground.
		connection.addPacketListener(packetListener, filter);
	}
	
	/**清除未读消息数*/
	private void clearUnReadMsg() {
		// Clears the friend's stored unread count, then asks the chat service, when bound, to
		// clear the new-message notification and its unread state.
		appDataBaseHelper.clearFriendInfoUnReadMsgCount(db, openFireUid, fid);
		
		ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
		if(binder!=null){
			binder.clearSingleNotification(ChatService.NOTIFY_TYPE_NEW_MSG);
			binder.clearReadMsg();
		}
	}
	
	@Override
	protected void onPause() {
		// Clearing the current friend id while paused keeps its value from naming a friend that is
		// no longer on screen.
		softApplication.setCurrrentChatFriendId("");
		super.onPause();
		
		// Removing the listener here and nulling the field makes onResume build and attach a fresh
		// one.
		connection.removePacketListener(packetListener);
		packetListener = null;
		
		stopMusic();
	}
	
	// Returns null for a null or empty value or one without '@'; otherwise it returns the text
	// before the first '@'. For example, user1@server/res gives user1.
	private String getAccountId(String from){
		String fid = null;
		
		if(StringUtil.isNullOrEmpty(from)||!from.contains("@")){
			return fid;
		}
		
		String[] strArray = from.split("\\@");
		fid = strArray[0];
		
		return fid;
	}
	
	/**跳转到联系人详情*/
	private void turnToContactDetail(String phone){
		Intent intent = new Intent(this, FriendDetailActivity.class);
		intent.putExtra("friendId", phone);
		startActivity(intent);
	}
	
	/**获取好友列表*/
	private synchronized void  getFriendList() {
		// The synchronized keyword only covers starting the thread. The list is cleared and
		// refilled on the new thread, and roster entries of any other subscription type are
		// skipped.
		new Thread(){
			public void run() {
				try {
					
					XMPPConnection conn = XmppConnection.getConnection(true);
					Roster roster = conn.getRoster();
					
					friendNameList.clear();
					
					Collection<RosterEntry> entries = roster.getEntries();// 获取好友
					
					for (RosterEntry entry : entries) {
						
						if(RosterPacket.ItemType.both.name().equals(entry.getType().name())||RosterPacket.ItemType.from.name().equals(entry.getType().name())||RosterPacket.ItemType.to.name().equals(entry.getType().name())){//只要三种关系的人
							friendNameList.add(Utils.getJidToUsername(entry.getUser()));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	// Posts a JSON weather request with the area and city on a worker thread. A null reply, or an
	// RTN other than the expected code, hides the banner on the main thread. On success, the
	// parsed WeatherBean is passed to mHandler, which updates the views.
	private void getWeather(final String area,final String cityName){

		ExecutorService obtainweather = Executors.newCachedThreadPool();
		obtainweather.execute(new Runnable(){
			public void run(){
				JSONObject jb = new JSONObject();
				jb.put("CMD","A9A0");
				// The sender is the logged-in user's id from the application's user info.
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup","");
				jb.put("get","weather");
				jb.put("devID","");
				jb.put("area",area);
				jb.put("city", cityName);
				String resultString = HttpRequestUtil.requestPost(jb.toJSONString());
				if(resultString == null){
					rl_weather.post(new Runnable() {
						@Override
						public void run() {
							rl_weather.setVisibility(View.GONE);
						}
					});
					return;
				}
				JSONObject backjson = JSONObject.parseObject(resultString);
				String rtn = backjson.getString("RTN");
				if(!"A9B0".equals(rtn)){
					rl_weather.post(new Runnable() {
						@Override
						public void run() {
							rl_weather.setVisibility(View.GONE);
						}
					});
					return;
				}
				WeatherBean wb = JSONObject.parseObject(backjson.getString("weather"), WeatherBean.class);
				mHandler.obtainMessage(WEATHER_BACK, wb).sendToTarget();
			}
		});
		
	}
	
	// Loads the banner background with the default image as placeholder and on error, and loads
	// the weather icon resized to 30dp square. It sets the summary text, shows the banner and
	// drops it from its -60dp offset to 0 with an 800ms bounce after a 300ms delay.
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WEATHER_BACK:
					final WeatherBean wb = (WeatherBean) msg.obj;
					Picasso.with(softApplication).load(wb.url1).placeholder(R.drawable.chat_bg_default).error(R.drawable.chat_bg_default).into(iv_hat_bg);
					
					int widthpx = DensityUtil.dip2px(softApplication, 30);
					Picasso.with(softApplication).load(wb.url2).resize(widthpx, widthpx).into(iv_weather);
					
					// For example, city C, temNow 25, state S and wind W give C|25℃,S,W.
					String text_up = wb.city+"|"+wb.temNow+"℃,"+wb.stateDetailed+","+wb.windState;
					CommonUtil.setSpanExecu(text_up, tv_up, softApplication);
					rl_weather.setVisibility(View.VISIBLE);
					
					ObjectAnimator objAnim = ObjectAnimator
			                 .ofFloat(rl_weather, "translationY", 0)
			                 .setDuration(800);
					objAnim.setStartDelay(300);
					BounceInterpolator  cycleInterpolator  = new  BounceInterpolator();;
	                objAnim.setInterpolator(cycleInterpolator);
	                objAnim.start();
	                
					break;
	
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	
	

}
