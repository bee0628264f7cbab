/*
 * Shows a device's share QR code and sends it by email or WeChat. initShare starts a chain of
 * server requests, each run on a fresh thread pool, whose replies come back as messages to
 * SubInterfaceHandler. A missing secret is fetched with D8A0 or regenerated with F8A0, then AKA0
 * returns the token and image URLs, and the image is loaded into ivQrcode. The share buttons
 * download that image to external storage and, on RESULT_LOAD_SUCC, open an email chooser or a
 * WeChat share with the token URL. secret and filePath are written on worker threads and read when
 * later messages are handled.
 */
package cn.eldario.sz.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.util.ShareUtil;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.share.mvp.impl.QrcodeViewSelleryImpl;
import cn.eldario.sz.share.wx.WxShareUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.CustomDialog;

import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

public class QRcodeShareActivity extends BaseActivity {
	private String devid;
	private String devName;
	private ImageView ivQrcode;
	private String filePath;
	private String imageUrl;
	private String secret;
	private IWXAPI api; // IWXAPI 是第三方app和微信通信的openapi接口
	private QrcodeViewSelleryImpl qrcodeViewSelleryImpl;
	private ImageView tv_refresh;
	private CustomDialog customDialog;

	/**
	 * Message codes the worker runnables send to SubInterfaceHandler; each one selects a branch of
	 * handleMessage.
	 */
	private static final int RESULT_UPDATE_SECRET = 2015;
	private static final int RESULT_SHARE = 2016;
	private static final int RESULT_SHARE_QUERY = 2017;
	private static final int RESULT_ERROR = 2018;
	private static final int RESULT_LOAD_SUCC = 2019;

	@Override
	public void setContentLayout() {
		View rootView = getLayoutInflater().inflate(R.layout.activity_share,
				null);
		setContentView(rootView);
		qrcodeViewSelleryImpl = new QrcodeViewSelleryImpl(rootView);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Created before initShare can send any request, so the worker threads have a handler to
		// post to.
		mInterfaceHandler = new SubInterfaceHandler(this);
		devid = getIntent().getStringExtra("fid");
		devName = getIntent().getStringExtra("devName");
	}

	@Override
	public void initView() {
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.send_to_email).setOnClickListener(this);
		findViewById(R.id.send_to_wx).setOnClickListener(this);
		tv_refresh = (ImageView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
		int width = DensityUtil.getWidth(softApplication);
		// The QR image is a square three quarters of the screen width, so 1080 px gives 810 × 810.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(3 * width / 4, 3 * width / 4);
		ivQrcode.setLayoutParams(params);
		findViewById(R.id.iv_reload).setOnClickListener(this);
		TextView tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		tv_device_name.setText(devName);
	}

	@Override
	public void dealLogicAfterInitView() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		initShare();
	}

	/**
	 * Requests the share link with the secret stored for this user name; without one, the
	 * server's secret is asked for first (RESULT_SHARE_QUERY). The progress shown here ends in the
	 * RESULT_SHARE or error path.
	 */
	private void initShare() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			return;
		}
		showProgress();
		String shareSecret = sharedp.getShareSecret(softApplication
				.getUserInfo().user_name);
		this.secret = shareSecret;
		if (StringUtil.isNullOrEmpty(shareSecret)) {
			querySecret();
		} else {
			userShare();
		}
	}

	/**
	 * Asks the server for the user's share secret (D8A0 "secret"). A null response leads to
	 * RESULT_ERROR.
	 */
	private void querySecret() {
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "D8A0");
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("devID", devid);
				jb.put("return", "secret");
				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				if (response == null) {
					mInterfaceHandler.sendEmptyMessage(RESULT_ERROR);
				} else {
					mInterfaceHandler.obtainMessage(RESULT_SHARE_QUERY, response).sendToTarget();
				}
			}
		});
	}

	/**
	 * Set by the chosen share button before downloadFile and read when RESULT_LOAD_SUCC arrives,
	 * to pick email or WeChat.
	 */
	private boolean isShareWx = false;

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.main_title_back_linear:
			finish();
			break;
		case R.id.tv_refresh:
			// Refresh only asks for confirmation; tv_yes in that dialog regenerates the secret
			// through updateShare.
			showDialog();
			break;
		case R.id.send_to_wx:
			isShareWx = true;
			downloadFile();
			break;
		case R.id.send_to_email:
			isShareWx = false;
			downloadFile();
			break;
		// The dialog's buttons use this activity as their listener, so their clicks arrive here
		// too.
		case R.id.tv_yes:
			dismissDialog();
			updateShare();
			break;
		case R.id.tv_false:
			dismissDialog();
			break;
		case R.id.iv_reload:
			// 4354: network error state, 4353: general error state
			if (qrcodeViewSelleryImpl.getStatues() == QrcodeViewSelleryImpl.STATUES_ERROR_NET) {
				initShare();
				if (NetUtil.isNetDeviceAvailable(softApplication)) {
					qrcodeViewSelleryImpl.showProgress();
				}
			} else if (qrcodeViewSelleryImpl.getStatues() == QrcodeViewSelleryImpl.STATUES_ERROR) {
				updateShare();
				if (NetUtil.isNetDeviceAvailable(softApplication)) {
					qrcodeViewSelleryImpl.showProgress();
				}
			}
			break;
		}
	}

	private void dismissDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
	}

	private void showDialog() {
		// The dialog width is six sevenths of the screen, rounded down, so 1080 px gives 925.
		int width = 6 * DensityUtil.getWidth(softApplication) / 7;
		customDialog = new CustomDialog(this, R.layout.dialog_logout, width,
				R.style.dialog);
		customDialog.setCanceledOnTouchOutside(false);
		TextView tv_content = (TextView) customDialog
				.findViewById(R.id.tv_content);
		tv_content.setText(R.string._qr_refresh_notice);
		TextView tv_yes = (TextView) customDialog.findViewById(R.id.tv_yes);
		tv_yes.setOnClickListener(this);
		tv_yes.setText(getString(R.string._done));
		TextView tv_false = (TextView) customDialog.findViewById(R.id.tv_false);
		tv_false.setOnClickListener(this);
		tv_false.setText(getString(R.string._n_cancel));
		customDialog.show();
	}

	private void downloadFile() {
		// imageUrl is set only by an AKB0 reply, so sharing before that point just shows a toast.
		if (StringUtil.isNullOrEmpty(imageUrl)) {
			ToastUtil.showToast(softApplication, "刷新页面后重试");
			return;
		}
		boolean isSDCardExists = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		// Without mounted external storage nothing is downloaded and no message is shown.
		if (!isSDCardExists) {
			SoftApplication.softApplication.isAppUpgrading = false;
			return;
		}
		Executors.newCachedThreadPool().execute(new Runnable() {
			private boolean cancelDownload;

			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					File file = new File(getFileCacheDirectory());
					if (!file.exists()) {
						file.mkdirs();
					}
					showProgress();
					// Each download gets a new file named by the current time in milliseconds, and
					// RESULT_LOAD_SUCC then shares that file.
					filePath = getFileCacheDirectory() + "/"
							+ System.currentTimeMillis() + ".png";
					URL url = new URL(imageUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					is = conn.getInputStream();
					File erweimaImage = new File(filePath);
					fos = new FileOutputStream(erweimaImage);
					byte[] buf = new byte[1024];
					int ch = -1;
					// Copies in 1 KB chunks until read returns -1, which flushes the file and ends
					// the loop.
					do {
						ch = is.read(buf);
						if (ch != -1) {
							fos.write(buf, 0, ch);
						} else {
							cancelDownload = true;
							fos.flush();
						}
					} while (cancelDownload == false);
					// Reached only after the whole image is written. Any exception is printed and
					// no share follows, but the finally block still closes the streams and ends
					// the progress.
					mInterfaceHandler.sendEmptyMessage(RESULT_LOAD_SUCC);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					QRcodeShareActivity.this.dismissProgress();
				}
			}
		});

	}

	/**
	 * Returns the qrcode folder under external storage, or /mnt/sdcard when that directory is
	 * null. Each call also passes the path to CommonUtil.deleteFile before returning it.
	 */
	public String getFileCacheDirectory() {
		File file = Environment.getExternalStorageDirectory();
		String fileDirectory = "/mnt/sdcard";
		if (file != null) {
			fileDirectory = file.getAbsolutePath() + "/chakonger/qrcode";
		}
		CommonUtil.deleteFile(fileDirectory);
		return fileDirectory;
	}

	private static class SubInterfaceHandler extends InterfaceHandler {

		private String url;

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped when canGoNext() is false, before the activity is cast or
			// touched.
			if (!canGoNext()) {
				return;
			}
			QRcodeShareActivity activity = (QRcodeShareActivity) getActivity();
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_SHARE_QUERY: {
				String result = (String) msg.obj;
				JSONObject jsonObj = JSONObject.parseObject(result);
				String rtn = jsonObj.getString("RTN");
				// A D8B0 reply with a secret stores it and requests the share, and a D8B0 reply
				// with an empty secret makes a new one via updateShare. Any other code shows the
				// general error, which iv_reload answers with updateShare.
				if ("D8B0".equals(rtn)) {
					String secretTemp = jsonObj.getJSONObject("devCurrInfo")
							.getString("secret");
					if (StringUtil.isNullOrEmpty(secretTemp)) {
						activity.updateShare();
						return;
					}
					activity.secret = secretTemp;
					// Stored under the current account and kept in activity.secret for the AKA0
					// request.
					activity.sharedp.setShareSecret(
							SharedPrefHelper.getInstance().getCurrentAccount(),
							secretTemp);
					activity.userShare();
				} else {
					LogUtil.log("获取secret失败");
					activity.qrcodeViewSelleryImpl.showError();
					activity.dismissProgress();
				}
				break;
			}
			// A null response from D8A0, F8A0 or AKA0 ends here as the network error state, so
			// iv_reload retries with initShare.
			case RESULT_ERROR: {
				activity.handleErrorResult();
				break;
			}
			case RESULT_UPDATE_SECRET: {
				String result = (String) msg.obj;
				String rtn = JSONObject.parseObject(result).getString("RTN");
				// The new secret is saved only on F8B0, but userShare runs either way with the
				// secret generated in updateShare.
				if ("F8B0".equals(rtn)) {
					activity.sharedp.setShareSecret(
							SharedPrefHelper.getInstance().getCurrentAccount(),
							activity.secret);
				}
				activity.userShare();
				break;
			}
			case RESULT_SHARE: {
				String result = (String) msg.obj;
				JSONObject jsonObj = JSONObject.parseObject(result);
				String rtn = jsonObj.getString("RTN");
				activity.dismissProgress();
				// Progress is closed before the code check, so a reply other than AKB0 just ends
				// the wait without changing the image.
				if (rtn.equals("AKB0")) {
					activity.qrcodeViewSelleryImpl.showProgress();
					// token_url stays in this handler field for the WeChat share, and the image is
					// loaded only when it is present.
					url = jsonObj.getString("token_url");
					activity.imageUrl = jsonObj.getString("img_url");
					if (StringUtil.isNotNull(url)) {
						Picasso.with(activity).load(activity.imageUrl)
								.into(activity.ivQrcode);
					} else {
						LogUtil.log("已经失效或者不存在secret");
					}
				}
				break;
			}
			case RESULT_LOAD_SUCC: {
				// filePath now names the finished download; isShareWx chooses between an email
				// chooser and a WeChat web-page share that uses the stored token URL.
				if (!activity.isShareWx) {
					activity.sendEmail();
				} else {
					WxShareUtil wxShareUtil = new WxShareUtil(activity);
					wxShareUtil.shareWebpage(url, activity.filePath,
							activity.devName);
				}
				break;
			}
			}

		}
	}

	private void sendEmail() {
		Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "请查看附件设备共享二维码");
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, devName
				+ "操作共享二维码");
		mailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
				Uri.parse("file://" + filePath));
		mailIntent.setType("image/*");
		mailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(mailIntent, "Choose Email Client"));
	}

	public void handleErrorResult() {
		// Sets the network error state that iv_reload checks.
		qrcodeViewSelleryImpl.showErrorNet();
		dismissProgress();
	}

	public void updateShare() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
		} else {
			showProgress();
			Executors.newCachedThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					JSONObject jb = new JSONObject();
					jb.put("CMD", "F8A0");
					jb.put("sender",
							SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					// The new secret is stored in the field before the request, so
					// RESULT_UPDATE_SECRET and the userShare that follows use it.
					secret = ShareUtil.generateShortUuid();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("secret", secret);
					jb.put("set", jsonObject);
					String response = HttpRequestUtil.requestPost(jb
							.toJSONString());
					if (response == null) {
						mInterfaceHandler.sendEmptyMessage(RESULT_ERROR);
					} else {
						mInterfaceHandler.obtainMessage(
								RESULT_UPDATE_SECRET, response).sendToTarget();
					}
				}
			});
		}

	}

	/**
	 * Sends AKA0 with the device, secret and user name; the reply goes to RESULT_SHARE and a null
	 * one to RESULT_ERROR. It shows no progress itself and relies on the progress its caller
	 * started.
	 */
	public void userShare() {
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "AKA0");
				jb.put("sender",
						SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("devID", devid);
				jb.put("secret", secret);
				jb.put("username", softApplication.getUserInfo().user_name);
				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				if (response == null) {
					mInterfaceHandler.sendEmptyMessage(RESULT_ERROR);
				} else {
					mInterfaceHandler.obtainMessage(RESULT_SHARE, response)
							.sendToTarget();
				}
			}
		});
	}

}
