/*
 * Settings screen for a one-to-one chat, keyed by the fid, fname and jumppage intent extras:
 * jumppage "1" hides the firmware and fence rows and loads an avatar, while "2" shows a device
 * icon that opens device settings. dealLogicBeforeInitView reads the zhiding and miandarao flags
 * from the local settings row, and dealLogicAfterInitView paints them. Each toggle then goes
 * through mHandler, which re-reads the row, flips one column and writes every column back. Turning
 * zhiding on also saves a fence around the device's stored position and starts fencing; onPause
 * repeats that, or removes the fence when the flag is off. Firmware checks run on background
 * threads and report back through SubInterfaceHandler, whose upgrade dialog routes its buttons to
 * onClickEvent.
 */
package cn.eldario.sz.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.bean.SingleChatSettingBean;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.cacheimage2.NetWorkImageView2;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.groupchat.activity.FriendsListActivity;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.mainc_communicationlist.activity.SetDeviceActivity;
import cn.eldario.sz.service.SmartConditionCoreService;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.share.activity.QRcodeShareActivity;
import cn.eldario.sz.thirdplatform.database.FenceDao;
import cn.eldario.sz.thirdplatform.location.FenceBean;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.CustomDialog;
import cn.eldario.sz.xmppmanager.XmppConnection;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 单聊设置
 */
@SuppressLint("HandlerLeak")
public class SingleChatSettingActivity extends BaseActivity {
	
	/**
	 * Chat partner id from the "fid" extra; it keys the settings row, the fence, the device
	 * lookup, the avatar load and both firmware requests.
	 */
	private String fid;
	/**
	 * Shown with every "ckrhu_" removed, and written back unchanged into each saved settings row.
	 */
	private String fname;
	private String uid;// 登陆人id
	private TextView singlechatsetting_nickname;
	private ImageView singlechatsetting_image;
	private ImageView singlechatsetting_image2;
	/**
	 * Holds the saved zhiding column, where only the exact string "1" counts as true; onPause
	 * reads it to start or remove the fence.
	 */
	private Boolean zhiding = false;
	private Boolean miandarao = false;
	//设备图标
	private int imageResourceId;
	/**
	 * Only "1" and "2" are handled; any other value leaves imageResourceId at 0 and hides neither
	 * the firmware nor the fence row.
	 */
	private String jumppage;
	private NetWorkImageView2 singlechatsetting_photo;
	// 设备类型
	private String devtype;
	/**
	 * Only its authentication state is used, to decide whether the person avatar is fetched.
	 */
	private XMPPConnection connection;

	private ImageView singlechatsetting_add;
	private CustomDialog clearMsgDialog;
	/**
	 * Message codes for mHandler, except CHECK_ROM_SUCC, which is posted to mInterfaceHandler.
	 */
	private static final int FENCE = 0x1F5;
	private static final int MIANDARAO = 0x1F6;
	private static final int GETFIMAGE = 0x1F7;
	/**
	 * Also the request code passed when SetDeviceActivity is started.
	 */
	private static final int SETTING2 = 0x1F8;
	private static final int CHECK_ROM_SUCC = 0x2014;
	/**
	 * Assigned by the generated injector inside setContentLayout, so it can be used only after
	 * ButterKnife.inject has run.
	 */
	@InjectView(R.id.tv_check)
	TextView tv_check;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.singlechatsetting);
		// Must follow setContentView, because the injector looks up tv_check in the inflated
		// layout.
		ButterKnife.inject(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// 获取连接
		connection = XmppConnection.getConnection(false);
		// 登陆者ID
		uid = softApplication.getUserInfo().user_id;
		fid = getIntent().getStringExtra("fid");
		fname = getIntent().getStringExtra("fname");
		//判断跳转到哪个界面
		jumppage = getIntent().getStringExtra("jumppage");
		String bigtype = getIntent().getStringExtra("bigtype");
		// 从数据库里查询置顶和免打扰的状态
		SingleChatSettingBean singlechatsettingbean = appDataBaseHelper.getSingleChatSetting(db, fid, uid);
		String zhidingState = singlechatsettingbean.getIszhiding();
		String miandaraoState = singlechatsettingbean.getIsmiandarao();
		//  设置置顶
		if("1".equals(zhidingState)){
			zhiding = true;
		}
		// 设置免打扰
		if("1".equals(miandaraoState)){
			miandarao = true;
		}
		// 设置图片
		if("1".equals(jumppage)){// 个人
			imageResourceId = R.drawable.default_avatar;
		}else if("2".equals(jumppage)){// 设备
			devtype = getIntent().getStringExtra("devtype");
			// The device case needs the devtype and bigtype extras to pick the icon; the person
			// case above uses the fixed default avatar.
			imageResourceId = DeviceTypeUtil.getDeviceIcon(getApplicationContext(), "A003", devtype,bigtype);
			
		}
		
		
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		setTitle(getString(R.string._title_chat_info));
		singlechatsetting_photo = (NetWorkImageView2) findViewById(R.id.singlechatsetting_photo);
		singlechatsetting_add = (ImageView) findViewById(R.id.singlechatsetting_add);
		singlechatsetting_nickname = (TextView) findViewById(R.id.singlechatsetting_nickname);
		singlechatsetting_add.setOnClickListener(this);
		singlechatsetting_photo.setOnClickListener(this);
		singlechatsetting_image = (ImageView) findViewById(R.id.singlechatsetting_image);
		singlechatsetting_image2 = (ImageView) findViewById(R.id.singlechatsetting_image2);
		findViewById(R.id.singlechatsetting_relat1).setOnClickListener(this);
		findViewById(R.id.singlechatsetting_relat2).setOnClickListener(this);
		findViewById(R.id.singlechatsetting_relat4).setOnClickListener(this);
		findViewById(R.id.rl_share).setOnClickListener(this);
		singlechatsetting_image.setOnClickListener(this);
		singlechatsetting_image2.setOnClickListener(this);
		tv_check.setOnClickListener(this);

		
	}

	@Override
	public void dealLogicAfterInitView() {
		//个人聊天时隐藏固件检查和围栏设置
		if("1".equals(jumppage)){
			tv_check.setVisibility(View.GONE);
			findViewById(R.id.rl_fence).setVisibility(View.GONE);
		}
		// checkRom posts CHECK_ROM_SUCC to this handler, which shows the upgrade dialog.
		mInterfaceHandler = new SubInterfaceHandler(this);
		//如果置顶为true，就把置顶的图片换了
		if(zhiding){
			singlechatsetting_image.setImageResource(R.drawable.liaotianshezhi_lv);
		}
		// 如果miandarao为true，
		if(miandarao){
			singlechatsetting_image2.setImageResource(R.drawable.liaotianshezhi_lv);
		}
		//如果是海尔平台就把右上角的“+”去掉
		if (CommonUtil.isPlatformHaier(softApplication)){
			singlechatsetting_add.setVisibility(View.GONE);
		}
		// Example: fname "ckrhu_abc" is shown as "abc".
		singlechatsetting_nickname.setText(fname.replace("ckrhu_", ""));
		singlechatsetting_photo.setImageResource(imageResourceId);
		// The avatar is fetched by fid only for a person chat on an authenticated connection;
		// otherwise the static icon set above stays.
		if("1".equals(jumppage)){
			if(connection.isAuthenticated()){// 网络连接成功
				singlechatsetting_photo.loadBitmap(fid, R.drawable.default_avatar, true);
			}
		}
		
	}
	

	@Override
	protected void onPause(){
		super.onPause();
		//处理置顶/取消置顶
		if(zhiding){
			SmartConditionCoreService.CoreBind coreBind = CoreServiceHandler.getInstance().getCoreBind();
			if(coreBind != null){
				coreBind.startFence();
			}
		}else{
			//移除围栏
			FenceDao.removeFence(db, this.fid, sharedp.getCurrentAccount());
		}
	}
	
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
			//设置置顶和取消置顶
		case R.id.singlechatsetting_image:
			// Posts instead of flipping the field here; the handler re-reads the database, so the
			// flip starts from the stored state.
			mHandler.obtainMessage(FENCE).sendToTarget();
			break;
		// tv_yes and tv_false reach this switch only from the firmware dialog, which registers the
		// activity as their listener; the clear-history dialog sets its own listeners.
		case R.id.tv_yes:
			if(customDialog!=null){
				customDialog.dismiss();
				customDialog = null;
			}
			updateRom();
			break;
			case R.id.tv_false:
				if(customDialog!=null){
				customDialog.dismiss();
				customDialog = null;
			}
			break;
			//点击设备头像查看设备设置
		case R.id.singlechatsetting_photo:
			if("1".equals(jumppage)){
				//个人头像不跳转
			}else if("2".equals(jumppage)){
				//转到设备设置
				Intent intent = new Intent(this,SetDeviceActivity.class);
				intent.putExtra("friendId", fid);
				startActivityForResult(intent, SETTING2);
			}
			break;
			//右上角的“+”，去群里组阿
		case R.id.singlechatsetting_add:
			
			// Seeds the group selection with this contact and finishes this screen, so returning
			// from the friends list does not land here.
			List<String>Grouplist = new ArrayList<String>();
			Grouplist.add(fid); 
			softApplication.setGroupChatSelectPerson(Grouplist);
			softApplication.setJumptofriendlist("1");
			Intent intent2 = new Intent(SingleChatSettingActivity.this,FriendsListActivity.class);
			intent2.putExtra("fid", fid);
			startActivity(intent2);
			this.finish();
			break;
			//清空聊天记录
		case R.id.singlechatsetting_relat4:
			showClearMsgDialog();
			break;
			//设置是否免打扰
		case R.id.singlechatsetting_image2:
			mHandler.obtainMessage(MIANDARAO).sendToTarget();
			break;
			
		case R.id.tv_check:
			checkRom();
			break;
		case R.id.rl_share:
			Intent intent  =new Intent(getApplicationContext(),QRcodeShareActivity.class);
			intent.putExtra("fid", fid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void checkRom() {
		// A new cached pool is made per call; the request runs off the UI thread and reports back
		// only through toasts or mInterfaceHandler.
		Executors.newCachedThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				showProgress();
				JSONObject jb = new JSONObject();
				jb.put("CMD", "AWA0");
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("devID", fid);
				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				if (response == null)
					showToastHandle(R.string._request_time_out);
				else {
					// An RTN of "AWB0" leads to the upgrade dialog; any other RTN is reported as
					// already being the latest version.
					String rtn = JSONObject.parseObject(response).getString("RTN");
					if ("AWB0".equals(rtn))
						mInterfaceHandler.obtainMessage(CHECK_ROM_SUCC).sendToTarget();
					else 
						showToastHandle("当前已经是最新版本！");
				}
				// Reached after both the timeout path and the answered path, so the progress
				// indicator is dismissed either way.
				dismissProgress();
			}
		});
	}
	
	/**
	 * Holds the firmware dialog so the tv_yes and tv_false clicks can dismiss it; they null it
	 * afterwards.
	 */
	private CustomDialog customDialog;
	private void updateRom() {
		// The device network is checked first, and only a toast is shown when it is unavailable.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            showToastHandle(R.string.network_is_not_available);
        } else {
        	Executors.newCachedThreadPool().execute(new Runnable() {
    			
    			@Override
    			public void run() {
    				JSONObject jb = new JSONObject();
    				jb.put("CMD", "AXA0");
    				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
    				jb.put("IMGroup", "");
    				jb.put("devID", fid);
    				// Sends "AXA0" for fid on a background thread; a null response shows the
    				// timeout toast.
    				String response = HttpRequestUtil.requestPost(jb.toJSONString());
    				if (response == null)
    					showToastHandle(R.string._request_time_out);
    				else {
    					String rtn = JSONObject.parseObject(response).getString("RTN");
    					if ("AXB0".equals(rtn)) {
    					}
    				}
    			}
    		});
        }
	}
	private void showRomCheckDialog() {
		// Width is six sevenths of the screen width by integer division, e.g. 1080 px gives 6480 /
		// 7 = 925 px.
		int width = DensityUtil.getWidth(softApplication) * 6 / 7;
		customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
		customDialog.setCanceledOnTouchOutside(false);
		final TextView tv_content = (TextView) customDialog.findViewById(R.id.tv_content);
		tv_content.setText("有新的固件可以升级啦");
		final TextView tv_yes = (TextView) customDialog.findViewById(R.id.tv_yes);
		// Both buttons use the activity as listener, so clicks reach onClickEvent, where tv_yes
		// starts updateRom.
		tv_yes.setOnClickListener(this);
		tv_yes.setText("升级");
		final TextView tv_false = (TextView) customDialog.findViewById(R.id.tv_false);
		tv_false.setOnClickListener(this);
		tv_false.setText("取消");
		customDialog.show();
	}

	
	/**
	 * Built on the thread that creates the activity, so toggles run there; each case rewrites the
	 * whole settings row, keeping the columns it does not change as read.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			SingleChatSettingBean singlechatsettingbean ;
			String zhidingState ;
			String miandaraoState ;
			
			String chatimages;
			String backgroundimage;
			switch (msg.what) {
			// 置顶和取消置顶	
			case FENCE:
				// 點擊置頂和取消置頂之後用獲取置頂狀態來進行設置
				 singlechatsettingbean = appDataBaseHelper.getSingleChatSetting(db, fid, uid);
				 zhidingState = singlechatsettingbean.getIszhiding();
				 miandaraoState = singlechatsettingbean.getIsmiandarao();
				 chatimages = singlechatsettingbean.getChatimages();
				 backgroundimage = singlechatsettingbean.getBackgroundimage();
				// Flips the stored value: "1" becomes off, anything else becomes on.
				zhiding = !("1".equals(zhidingState));
				// 置顶时，以设备位置为中心保存围栏
				if(zhiding){
					FenceBean fence = new FenceBean();
					fence.setDevId(fid);
					// The fence is centred on the device's stored position with radius 500.
					fence.setFenceRadius(500l);
					FamilyInfoDevice oldDevice = appDataBaseHelper.getOneFamilyInfoDevices(db, softApplication.getUserInfo().user_id, fid);
					// A missing or "0.0" latitude cancels the toggle: the flag is reset and
					// nothing is saved, so the row and the icon stay off.
					if(StringUtil.isNullOrEmpty(oldDevice.position.lat)||"0.0".equals(oldDevice.position.lat)){
						showToastHandle("未找到设备位置");
						zhiding = false;
						return;
					}
					fence.setLatitude(oldDevice.position.lat);
					fence.setLontitude(oldDevice.position.lng);
					FenceDao.saveFence(db, fence, sharedp.getCurrentAccount());
					//开启定位
					appDataBaseHelper.saveSingleChatSetting(db, fid, uid, fname, "1", miandaraoState, chatimages, backgroundimage);
					singlechatsetting_image.setImageResource(R.drawable.liaotianshezhi_lv);
					SmartConditionCoreService.CoreBind coreBind = CoreServiceHandler.getInstance().getCoreBind();
					if(coreBind != null){
						coreBind.startFence();
					}
				}else{
					//關閉定位
					appDataBaseHelper.saveSingleChatSetting(db, fid, uid, fname, "0", miandaraoState, chatimages, backgroundimage);
					singlechatsetting_image.setImageResource(R.drawable.liaotianshezhi_bai);
				}
				break;
				// 免打扰设置
			case MIANDARAO:
				// 點用獲取免打扰的狀態来进行设置
				singlechatsettingbean = appDataBaseHelper.getSingleChatSetting(db, fid, uid);
				zhidingState = singlechatsettingbean.getIszhiding();
				miandaraoState = singlechatsettingbean.getIsmiandarao();
				chatimages = singlechatsettingbean.getChatimages();
				backgroundimage = singlechatsettingbean.getBackgroundimage();
				// Same flip as zhiding; zhidingState is written back unchanged in both branches.
				miandarao = !("1".equals(miandaraoState));
				if(miandarao ){
					
					appDataBaseHelper.saveSingleChatSetting(db, fid, uid, fname, zhidingState, "1", chatimages, backgroundimage);
					singlechatsetting_image2.setImageResource(R.drawable.liaotianshezhi_lv);
				}else{
					
					appDataBaseHelper.saveSingleChatSetting(db, fid, uid, fname, zhidingState, "0", chatimages, backgroundimage);
					singlechatsetting_image2.setImageResource(R.drawable.liaotianshezhi_bai);
				}
				break;
				case GETFIMAGE:
					singlechatsetting_photo.setImageResource(imageResourceId);
					break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private class SubInterfaceHandler extends BaseActivity.InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// Drops the message when canGoNext is false, before any base handling runs.
			if (!canGoNext())
				return;
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECK_ROM_SUCC:
				showRomCheckDialog();
				break;
			default:
				break;
			}
		}

	}
	private void showClearMsgDialog() {
		// Same six-sevenths width as the firmware dialog.
		int width = DensityUtil.getWidth(softApplication) * 6 / 7;
		clearMsgDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
		clearMsgDialog.setCanceledOnTouchOutside(false);
		final TextView tv_content = (TextView) clearMsgDialog.findViewById(R.id.tv_content);
		tv_content.setText(R.string._n_clear_chat_recode);
		final TextView tv_yes = (TextView) clearMsgDialog.findViewById(R.id.tv_yes);
		tv_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除对方与用户之间的消息及记录
				Boolean deletes = appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(),fid);
				if (deletes) {
					ToastUtil.showToast(softApplication, getString(R.string._recode_clear_succeed));
					softApplication.setDeleteSomeOneAllChatRecord(true);
					finish();
				} else {
					ToastUtil.showToast(softApplication, getString(R.string._recode_clear_failed));
				}
				// Runs in both outcomes, after finish on success.
				dismissClearMsgDialog();
			}
		});
		final TextView tv_false = (TextView) clearMsgDialog.findViewById(R.id.tv_false);
		tv_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissClearMsgDialog();
			}
		});
		clearMsgDialog.show();
	}
	/**
	 * Checks for null and clears the field, so repeated calls do nothing after the first.
	 */
	private void dismissClearMsgDialog() {
		if (clearMsgDialog != null) {
			clearMsgDialog.dismiss();
			clearMsgDialog = null;
		}
	}
}
