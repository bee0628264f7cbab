/*
 * Settings screen for one chat device. It shows the device name, icon, serial, ROM version and a
 * selectable threshold, and offers sharing, product info, clearing the chat record, ROM check and
 * update, quick infrared identification and unbinding. The code needs the host lifecycle to call
 * setContentLayout, dealLogicBeforeInitView, initView and dealLogicAfterInitView in that order:
 * initView uses the injected fields, and dealLogicAfterInitView uses imageResourceId. Every Volley
 * request carries requestTag, so onDestroy can cancel them all at once. requestThreadHold and
 * setThrehold fill the threshold state; getShow and setThreHoldText normalise it;
 * showThreholdDialog reads it.
 */
package cn.eldario.sz.chat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.parser.HistoryPowerParser;
import cn.eldario.sz.chat.response.HistoryPowerResponse;
import cn.eldario.sz.framework.activity.SubDeviceStatuesActivity;
import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.cacheimage2.NetWorkImageView2;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.parser.SubBaseParser;
import cn.eldario.sz.groupchat.activity.FriendsListActivity;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.mainc_communicationlist.activity.SetDeviceActivity;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.util.BinderListener;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.share.activity.QRcodeShareActivity;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.CustomDialog;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class SingleChatDeviceSettingActivity extends SubDeviceStatuesActivity {

	/**
	 * The injected fields are package-private rather than private because the same-package
	 * injector assigns them directly.
	 */
	@InjectView(R.id.tv_share)
	RelativeLayout tvShare;
	@InjectView(R.id.tv_quickly_identify)
	View tvQuicklyIdentify;
	@InjectView(R.id.tv_thre_hold)
	TextView tvThreHold;
	@InjectView(R.id.ll_thre_hold)
	View llThreHold;
	@InjectView(R.id.ukong_serial)
	TextView tvSerial;
	@InjectView(R.id.tv_rom_version)
	TextView tvRomVersion;

	/**
	 * Request code passed to startActivityForResult when the device photo is tapped.
	 */
	private static final int SETTING2 = 504;
	private NetWorkImageView2 singlechatsetting_photo;
	private ImageView singlechatsetting_add;
	private TextView singlechatsetting_nickname;
	private String fid;
	private String fname;
	private int imageResourceId;
	private FamilyPanelBean familyPanelBean;
	/**
	 * Shared Volley tag for every request this screen sends, so onDestroy can cancel all of them
	 * together.
	 */
	private String requestTag = SingleChatDeviceSettingActivity.class.getSimpleName();
	private CustomDialog clearMsgDialog;
	private CustomDialog customRomDialog;
	private CustomDialog customUnbindDialog;
	/**
	 * Threshold options returned by CommonUtil.getShowItems; they may carry the _unit_w suffix,
	 * which is stripped before comparing. The field stays null until the requestThreadHold
	 * response arrives.
	 */
	private String[] currentItems;
	/**
	 * After setThreHoldText runs, this holds the matched item string, not the raw number from the
	 * server.
	 */
	private String currentThreHold;
	/**
	 * Row preselected in the threshold dialog; getShow updates it whenever the displayed value
	 * changes.
	 */
	private int currentThreHoldIndex = 0;
	private CustomDialog customQuicklyDialog;
	/**
	 * Display labels for currentItems. They are built on the first dialog open and reused on later
	 * opens.
	 */
	private String[] tempStrs;
	/**
	 * These are read from SoftApplication.softApplication when the class initialises, so that
	 * instance must exist before this class loads.
	 */
	private static final String HEATER_THRED_HOLD_NAME = SoftApplication.softApplication.getString(R.string._heater_thred_hold_name);
	private static final String HEATER_THRED_HOLD_CODE = SoftApplication.softApplication.getString(R.string._heater_thred_hold_code);

	@Override
	public void setContentLayout() {
		setContentView(R.layout.single_chat_device_setting);
		// Injection must follow setContentView, because the required views must already be
		// inflated.
		ButterKnife.inject(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// familyPanelBean picks the device icon. Callers that send only devtype and bigtype (the
		// older ChatDeviceActivity) get a bean built from those.
		fid = getIntent().getStringExtra("fid");
		fname = getIntent().getStringExtra("fname");
		familyPanelBean = getIntent().getParcelableExtra("familyPanelBean");
		// A bean built here has only devType and bigType, so getInfraName on it returns whatever
		// FamilyPanelBean defaults to.
		if (familyPanelBean == null) {
			familyPanelBean = new FamilyPanelBean();
			familyPanelBean.setDevType(getIntent().getStringExtra("devtype"));
			familyPanelBean.setBigType(getIntent().getStringExtra("bigtype"));
		}
		// The icon is resolved once here and applied in dealLogicAfterInitView.
		imageResourceId = DeviceTypeUtil.getDeviceIcon(getApplicationContext(), "A003", familyPanelBean.getDevType(),
				familyPanelBean.getBigType());
	}

	@Override
	public void initView() {
		// The activity itself is the listener; every id registered with this here has a case in
		// onClickEvent.
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		setTitle(getString(R.string._more));
		singlechatsetting_photo = (NetWorkImageView2) findViewById(R.id.singlechatsetting_photo);
		singlechatsetting_add = (ImageView) findViewById(R.id.singlechatsetting_add);
		singlechatsetting_nickname = (TextView) findViewById(R.id.singlechatsetting_nickname);
		singlechatsetting_add.setOnClickListener(this);
		singlechatsetting_photo.setOnClickListener(this);
		findViewById(R.id.singlechatsetting_relat4).setOnClickListener(this);
		findViewById(R.id.tv_good_message).setOnClickListener(this);
		tvShare.setOnClickListener(this);
		tvQuicklyIdentify.setOnClickListener(this);
		llThreHold.setOnClickListener(this);
		// The long-press handler returns true only when something was copied, so a blank serial
		// leaves the press unconsumed.
		tvSerial.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The serial stays empty until requestVersionInfo fills it, so a long press before
				// then copies nothing.
				String devSn = tvSerial.getText().toString();
				boolean result = false;
				if (StringUtil.isNotNull(devSn)) {
					// Gets a handle to the clipboard service.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Creates a new text clip to put on the clipboard
					ClipData clip = ClipData.newPlainText(
							"MIMETYPE_TEXT_PLAIN", devSn);
					// Set the clipboard's primary clip.
					clipboard.setPrimaryClip(clip);
					showToastHandle(getString(R.string._copy_succeed));
					result = true;
				}
				return result;
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		singlechatsetting_nickname.setText(fname);
		singlechatsetting_photo.setImageResource(imageResourceId);
		// The threshold and version requests run independently, and their responses may arrive in
		// either order.
		requestThreadHold();
		requestVersionInfo();
	}

	/**
	 * ButterKnife's injector attaches this handler with a debouncing click listener; initView does
	 * not.
	 */
	@OnClick(R.id.rl_unbind_device)
	public void unbindDevice() {
		showUnbindDialog();
	}

	@OnClick(R.id.ll_rom_check)
	public void checkDeviceRom() {
		checkRom();
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		// ll_back belongs to the quick-identify dialog layout, which registers this activity as
		// its listener. The dialog is only hidden here and kept for reuse.
		case R.id.ll_back:
			// 快速识别红外设备提示界面
			dismissQuicklyDialog();
			break;
		case R.id.singlechatsetting_photo:
			// The result comes back with request code SETTING2.
			Intent intent = SetDeviceActivity.createIntent(fid, familyPanelBean.getBigType(), familyPanelBean.getDevType(),
					familyPanelBean.getInfraName());
			startActivityForResult(intent, SETTING2);
			break;
		case R.id.singlechatsetting_add:
			// Preselects this device as a group chat member, marks the jump to the friend list,
			// and finishes, so Back does not return here.
			List<String> list = new ArrayList<String>();
			list.add(fid);
			softApplication.setGroupChatSelectPerson(list);
			softApplication.setJumptofriendlist("1");
			Intent intent2 = new Intent(this, FriendsListActivity.class);
			intent2.putExtra("fid", fid);
			startActivity(intent2);
			finish();
			break;
		case R.id.tv_share:
			Intent intenst = new Intent(getApplicationContext(), QRcodeShareActivity.class);
			intenst.putExtra("fid", fid);
			intenst.putExtra("devName", fname);
			startActivity(intenst);
			break;
		case R.id.tv_good_message:
			checkGoodMessage();
			break;
		case R.id.tv_quickly_identify:
			// 显示快速识别红外对话框
			if (!NetUtil.isNetDeviceAvailable(softApplication)) {
				ToastUtil.showToast(softApplication, R.string.network_is_not_available);
				break;
			}
			// 注册后台服务回调，重新开始后台获取数据
			final ChatServiceHandler mChatServiceHandler = ChatServiceHandler.getInstance();
			// The listener unregisters itself inside bindSucceed, so it runs for one bind only.
			mChatServiceHandler.registerCallBack(new BinderListener() {

				@Override
				public void bindSucceed(IBinder service, String action) {
					((ChatService.ChatBinder) service).initBackGetThread(true);
					mChatServiceHandler.unregisterCallBack(this);
				}
			});
			// The callback is registered before getBinder, so it is already in place when the bind
			// result is delivered.
			mChatServiceHandler.getBinder();
			// The identify request is sent before the dialog opens. The dialog later closes
			// through the request's error listener, the ll_back button, or a matching
			// refreshDeviceInfo event.
			refreshDeviceData();
			showQuicklyDialog();
			break;
		case R.id.ll_thre_hold:
			showThreholdDialog();
			break;
		case R.id.singlechatsetting_relat4:
			showClearMsgDialog();
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.rl_infra_list)
	public void turnToInfraList() {
		Intent mIntent = InfraListActivity.createIntent(this, fid);
		startActivity(mIntent);
	}

	/**
	 * The dialog is built lazily. Both buttons dismiss it and null the field, so the next call
	 * builds a fresh one.
	 */
	private void showUnbindDialog() {
		if (customUnbindDialog == null) {
			// Dialog width is six sevenths of the screen width in integer math; for example 1080 *
			// 6 / 7 = 6480 / 7 = 925.
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			customUnbindDialog = new CustomDialog(this, R.layout.dialog_logout, width,
					R.style.dialog);
			customUnbindDialog.setCanceledOnTouchOutside(false);
			TextView tv_content = (TextView) customUnbindDialog.findViewById(R.id.tv_content);
			tv_content.setText(R.string._n_delete_device);
			customUnbindDialog.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The progress shown here is dismissed by one of postUnbind's two listeners.
					showProgress(getString(R.string._n_delete_ing));
					customUnbindDialog.dismiss();
					customUnbindDialog = null;
					postUnbind();
				}
			});
			customUnbindDialog.findViewById(R.id.tv_false).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customUnbindDialog.dismiss();
					customUnbindDialog = null;
				}
			});
		}
		// Guards against calling show on a dialog that is already visible.
		if (!customUnbindDialog.isShowing()) {
			customUnbindDialog.show();
		}
	}

	/**
	 * Uses the same build, dismiss and null pattern as showUnbindDialog. It is reached only when
	 * checkRom receives RTN "AWB0".
	 */
	private void showRomCheckDialog() {
		if (customRomDialog == null) {
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			customRomDialog = new CustomDialog(this, R.layout.dialog_logout, width,
					R.style.dialog);
			customRomDialog.setCanceledOnTouchOutside(false);
			TextView tv_content = (TextView) customRomDialog.findViewById(R.id.tv_content);
			tv_content.setText(getString(R.string._n_device_update));
			TextView tv_yes = (TextView) customRomDialog.findViewById(R.id.tv_yes);
			tv_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The null check covers a second tap that arrives after the first has already
					// cleared the field.
					if (customRomDialog != null) {
						customRomDialog.dismiss();
						customRomDialog = null;
					}
					// updateRom runs after the dialog is gone and does its own network check.
					updateRom();
				}
			});
			tv_yes.setText(getString(R.string._n_update));
			TextView tv_false = (TextView) customRomDialog.findViewById(R.id.tv_false);
			tv_false.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (customRomDialog != null) {
						customRomDialog.dismiss();
						customRomDialog = null;
					}
				}
			});
			tv_false.setText(R.string._n_cancel);
		}
		customRomDialog.show();
	}

	/**
	 * Each call builds a new dialog into clearMsgDialog. showGoodMsgDialog uses the same field, so
	 * dismissClearMsgDialog closes whichever of the two was built last.
	 */
	private void showClearMsgDialog() {
		int width = DensityUtil.getWidth(softApplication) * 6 / 7;
		clearMsgDialog = new CustomDialog(this, R.layout.dialog_logout, width,
				R.style.dialog);
		clearMsgDialog.setCanceledOnTouchOutside(false);
		TextView tv_content = (TextView) clearMsgDialog.findViewById(R.id.tv_content);
		tv_content.setText(R.string._n_clear_chat_recode);
		TextView tv_yes = (TextView) clearMsgDialog.findViewById(R.id.tv_yes);
		tv_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every chat record between the current user's openfire uid and this
				// device; the boolean result is also stored on the application.
				Boolean b = appDataBaseHelper.deleteSomeoneAllChatRecord(db,
						softApplication.getOpenFireUid(), fid);
				softApplication.setDeleteSomeOneAllChatRecord(b);
				if (b) {
					ToastUtil.showToast(softApplication,
							getString(R.string._recode_clear_succeed));
					Intent mIntent = ChatDeviceNewActivity.createIntent(getBaseContext(),
							2);
					// FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of that activity
					// and closes the activities above it in the task.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				} else {
					ToastUtil.showToast(softApplication,
							getString(R.string._recode_clear_failed));
				}
				dismissClearMsgDialog();
			}
		});
		TextView tv_false = (TextView) clearMsgDialog.findViewById(R.id.tv_false);
		tv_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissClearMsgDialog();
			}
		});
		clearMsgDialog.show();
	}

	/**
	 * Full-screen dialog that is built once and kept. Only deleteQuicklyDialog nulls the field.
	 */
	private void showQuicklyDialog() {
		if (customQuicklyDialog == null) {
			customQuicklyDialog = new CustomDialog(this, DensityUtil.getWidth(softApplication),
					DensityUtil.getHeight(softApplication), R.layout.layout_infra_indentify_quickly, R.style.dialog,
					false);
			TextView tv = (TextView) customQuicklyDialog.findViewById(R.id.tv_auto);
			tv.setLines(2);
			ImageView image = (ImageView) customQuicklyDialog.findViewById(R.id.image);
			int screenWidth = DensityUtil.getWidth(softApplication);
			// Image height is 20/27 of the screen width; for example 1080 * 20 / 27 = 800.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(screenWidth * 20 / 27));
			image.setLayoutParams(params);
			customQuicklyDialog.findViewById(R.id.ll_back).setOnClickListener(this);
			ImageView progress = (ImageView) customQuicklyDialog.findViewById(R.id.progress);
			// The progress view's background must be an AnimationDrawable, or the cast throws. The
			// animation is started only once, when the dialog is built.
			AnimationDrawable ad = (AnimationDrawable) progress.getBackground();
			ad.start();
		}
		customQuicklyDialog.show();
	}

	private void showThreholdDialog() {
		// Does nothing until options have loaded, or when there is only one option and so nothing
		// to choose.
		if (currentItems == null || currentItems.length == 1) {
			return;
		}
		if (tempStrs == null) {
			tempStrs = new String[currentItems.length];
			for (int i = 0; i < currentItems.length; i++) {
				String str = currentItems[i];
				// The heater code item is shown under its readable name. The raw value in
				// currentItems is unchanged.
				if (HEATER_THRED_HOLD_CODE.equals(str)) {
					str = HEATER_THRED_HOLD_NAME;
				}
				tempStrs[i] = str;
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string._n_select_thre)
				.setSingleChoiceItems(tempStrs, currentThreHoldIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The raw item is passed on, not the display label. The dialog closes at
						// once, but the text changes only when setThrehold's response succeeds.
						setThrehold(currentItems[which]);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string._n_thre_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Volley does not deliver responses for cancelled requests, so no listener runs against
		// the destroyed activity.
		VolleyHelper.cancelAllRequests(softApplication, requestTag);
	}

	/**
	 * RTN "AWB0" opens the update dialog; any other value, including a missing RTN, shows the
	 * up-to-date toast.
	 */
	private void checkRom() {
		String url = CommonUtil.getServerAddr();
		JSONObject mJsonObject = CommonUtil.getCommonRequest(softApplication, "AWA0", fid);
		String body = mJsonObject.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissProgress();
				String rtn = response.getString("RTN");
				if ("AWB0".equals(rtn)) {
					showRomCheckDialog();
				} else {
					showToastHandle(getString(R.string._n_current_is_new));
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showToastHandle(R.string._request_time_out);
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	// 获取综合信息
	private void checkGoodMessage() {
		String url = CommonUtil.getServerAddr();
		// Adds "get": "provider". The listener shows the dialog for any response without checking
		// RTN.
		JSONObject mJsonObject = CommonUtil.getCommonRequest(softApplication, "A9A0", fid);
		mJsonObject.put("get", "provider");
		String body = mJsonObject.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				showGoodMsgDialog(response);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastHandle(R.string._request_time_out);
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	/**
	 * Each field missing from the response shows as its label with nothing after it; for example a
	 * null MANAME renders as "<label>: ".
	 */
	private void showGoodMsgDialog(JSONObject mJsonObject) {
		int width = DensityUtil.getWidth(softApplication) * 6 / 7;
		clearMsgDialog = new CustomDialog(this, R.layout.dialog_goodmsg_logout, width,
				R.style.dialog);
		// Unlike the clear-record dialog, this one can be closed by touching outside it.
		clearMsgDialog.setCanceledOnTouchOutside(true);
		TextView tv_company_net = (TextView) clearMsgDialog.findViewById(R.id.tv_company_net);
		TextView tv_kftel = (TextView) clearMsgDialog.findViewById(R.id.tv_kftel);
		TextView tv_kefuemail = (TextView) clearMsgDialog.findViewById(R.id.tv_kefuemail);
		TextView tv_company_name = (TextView) clearMsgDialog.findViewById(R.id.tv_company_name);
		TextView tv_good_name = (TextView) clearMsgDialog.findViewById(R.id.tv_good_name);
		TextView tv_company_addr = (TextView) clearMsgDialog.findViewById(R.id.tv_company_addr);

		String MANAME = mJsonObject.getString("MANAME");
		tv_good_name.setText(String.format("%s: %s", getString(R.string._good_name),
				MANAME == null ? "" : MANAME));
		String TEL = mJsonObject.getString("400TEL");
		tv_kftel.setText(String.format("%s: %s", getString(R.string._good_dialog_kftel),
				TEL == null ? "" : TEL));
		String website = mJsonObject.getString("website");
		tv_company_net.setText(String.format("%s: %s", getString(R.string._good_dialog_compnet),
				website == null ? "" : website));
		String fullName = mJsonObject.getString("fullName");
		tv_company_name.setText(String.format("%s: %s", getString(R.string._good_dialog_compname),
				fullName == null ? "" : fullName));
		String addr = mJsonObject.getString("addr");
		tv_company_addr.setText(String.format("%s: %s", getString(R.string._good_dialog_compaddr),
				addr == null ? "" : addr));

		TextView tv_false = (TextView) clearMsgDialog.findViewById(R.id.tv_false);
		tv_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissClearMsgDialog();
			}
		});
		clearMsgDialog.show();
	}

	private void updateRom() {

		// The network check runs on the calling thread, before the background work starts.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			return;
		}
		// Each call creates a new cached thread pool and runs one task on it.
		// HttpRequestUtil.requestPost blocks that worker thread, not the UI.
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "AXA0");
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("devID", fid);
				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				// A null response is treated as a timeout.
				if (response == null) {
					showToastHandle(R.string._request_time_out);
				} else {
					JSONObject mJsonObject = JSONObject.parseObject(response);
					String rtn = mJsonObject.getString("RTN");
					if ("AXB0".equals(rtn)) {

					}
				}
			}
		});
	}

	/**
	 * Safe to call repeatedly: after the first call the field is null and nothing happens.
	 */
	private void dismissClearMsgDialog() {
		if (clearMsgDialog != null) {
			clearMsgDialog.dismiss();
			clearMsgDialog = null;
		}
	}

	@Override
	public void refreshDeviceInfo(int type, String... argus) {
		switch (type) {
		// argus must hold at least four entries. The match is by substring, so fid "AB12CD"
		// matches a devID of "12C".
		case RECEIVER_TYPE_CHANGE: {// 本设备的事件：关闭快速识别对话框并退出
			String devID = argus[3];
			if (fid.contains(devID)) {
				deleteQuicklyDialog();
			}
			break;
		}
		}
	}

	private void dismissQuicklyDialog() {
		if (customQuicklyDialog != null && customQuicklyDialog.isShowing()) {
			customQuicklyDialog.dismiss();
		}
	}

	/**
	 * Finishes the screen only if a quick-identify dialog exists, that is, only after
	 * identification was started here.
	 */
	private void deleteQuicklyDialog() {
		if (customQuicklyDialog != null) {
			customQuicklyDialog.dismiss();
			customQuicklyDialog = null;
			finish();
		}
	}

	private void refreshDeviceData() {
		String urlString = CommonUtil.getServerAddr();
		// A successful response is ignored; the dialog stays open until an event or the user
		// closes it.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissQuicklyDialog();
				showToastHandle(R.string.network_is_not_available);
			}
		};
		JSONObject mJsonObject = CommonUtil.getCommonRequest(softApplication, "F0A0", fid);
		// The request carries the current time formatted with DateUtil.yyyyMMddHHmmss.
		mJsonObject.put("regIrDaRequest", DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis())));
		JsonObjectRequest request = new JsonObjectRequest(urlString, mJsonObject.toJSONString(), listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	private void requestThreadHold() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			return;
		}
		String url = CommonUtil.getServerAddr();
		// An empty threshold or an empty maxThreshold falls back to "2500". For example, threhold
		// null and maxThreshold "3000" give currentThreHold "2500" and options from
		// getShowItems(3000).
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				HistoryPowerParser histPowerParser = new HistoryPowerParser();
				HistoryPowerResponse response2 = histPowerParser.parse(response.toJSONString());
				currentThreHold = StringUtil.isNullOrEmpty(response2.threhold) ? "2500" : response2.threhold;
				if (StringUtil.isNullOrEmpty(response2.maxThreshold)) {
					response2.maxThreshold = "2500";
				}
				// A non-numeric maxThreshold makes parseInt throw NumberFormatException inside the
				// listener.
				int maxThrehold = Integer.parseInt(response2.maxThreshold);
				currentItems = CommonUtil.getShowItems(maxThrehold);
				// setThreHoldText maps the raw value onto an option and updates
				// currentThreHoldIndex for the dialog.
				setThreHoldText(currentThreHold);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastHandle(R.string._request_time_out);
			}
		};
		JSONObject mJsonObject = CommonUtil.getCommonRequest(softApplication, "D8A0", fid);
		mJsonObject.put("return", "historyPower");
		mJsonObject.put("devID", fid);
		// start and end are both today's date, so the query covers a single day.
		String date = DateUtil.shortyyyyMMdd.format(new Date(System.currentTimeMillis()));
		mJsonObject.put("start", date);
		mJsonObject.put("end", date);
		String body = mJsonObject.toJSONString();
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	private void setThrehold(final String value) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}
		showProgress();
		String url = CommonUtil.getServerAddr();
		JSONObject mJsonObject = CommonUtil.getCommonRequest(softApplication, "AIA0", fid);
		// The unit suffix is stripped before sending, so an option of "2000" plus _unit_w is sent
		// as "2000".
		mJsonObject.put("threshold", value.replace(getString(R.string._unit_w), ""));
		String body = mJsonObject.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissProgress();
				SubBaseParser mParser = new SubBaseParser();
				SubBaseResponse mResponse = mParser.parse(response.toJSONString());
				if ("AIB0".equals(mResponse.RTN)) {
					// value still carries the unit here; setThreHoldText strips it again before
					// matching.
					setThreHoldText(value);
				} else {
					showToastHandle(getString(R.string._n_thre_change_failed));
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showToastHandle(R.string._request_time_out);
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		VolleyHelper.addRequest(getApplicationContext(), request, requestTag);
	}

	private void requestVersionInfo() {
		String url = CommonUtil.getServerAddr();
		JSONObject mJsonObject = CommonUtil.getCommonRequest(softApplication, "D8A0", fid);
		mJsonObject.put("return", "version");
		String body = mJsonObject.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// devID is trimmed to its first 15 characters. A shorter or empty id leaves the
				// serial text as it was.
				JSONObject mJsonObject = response.getJSONObject("devCurrInfo");
				String devId = mJsonObject.getString("devID");
				if (StringUtil.isNotNull(devId) && devId.length() >= 15) {
					tvSerial.setText(devId.substring(0, 15));
				}
				String romVersion = mJsonObject.getJSONObject("version").getString("ROMVersion");
				tvRomVersion.setText(romVersion);
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, null);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	private void postUnbind() {
		String url = CommonUtil.getServerAddr();
		JSONObject mJsonObject = CommonUtil.getCommonRequest(softApplication, "AVA0", fid);
		// Adds the user id from sharedp to the common request fields.
		mJsonObject.put("userID", sharedp.getUserId());
		String body = mJsonObject.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			// Any response that reaches this listener is treated as unbound. The chat record is
			// cleared and Home is opened with action "action_remove" and the devId.
			@Override
			public void onResponse(JSONObject response) {
				appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), fid);
				dismissProgress();
				Intent intent = new Intent(softApplication, HomeFragmentActivity.class);
				intent.setAction("action_remove");
				intent.putExtra("devId", fid);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showToastHandle(getString(R.string._n_unbundle_failed));
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		request.setDescription("解除绑定");
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	/**
	 * Requires currentItems to be non-null and non-empty. It returns the first option whose value
	 * without the unit equals input, or the last option if none does, and sets
	 * currentThreHoldIndex to match. For example, with options "1000"+u and "2500"+u, input "2500"
	 * gives index 1, and "1800" also gives index 1.
	 */
	public String getShow(String input) {
		if (StringUtil.isNullOrEmpty(input)) {
			input = "2500";
		}
		currentThreHoldIndex = currentItems.length - 1;
		for (int i = 0; i < currentItems.length; i++) {
			if (input.equals(currentItems[i].replace(getString(R.string._unit_w), ""))) {
				currentThreHoldIndex = i;
				return currentItems[i];
			}
		}
		return currentItems[currentThreHoldIndex];
	}

	private void setThreHoldText(final String value) {
		// The unit is stripped first, because getShow compares against unit-stripped options.
		currentThreHold = value.replace(getString(R.string._unit_w), "");
		currentThreHold = getShow(currentThreHold);
		// The heater code is compared with the matched option string, and its readable name is
		// shown when they are equal.
		if (HEATER_THRED_HOLD_CODE.equals(currentThreHold)) {
			tvThreHold.setText(HEATER_THRED_HOLD_NAME);
		} else {
			tvThreHold.setText(currentThreHold);
		}

	}
}
