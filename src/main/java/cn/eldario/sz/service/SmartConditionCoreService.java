/*
 * Runs as a bound background service that does network and location work for the app's screens
 * through the CoreBind binder. Bound clients use CoreBind to refresh the family device list into
 * the database and shared preferences, and to upload recorded user actions in batches. They also
 * use it to report the position once per queued scene, send open scene models to a device,
 * download and install an upgrade APK with a progress notification, and watch geofences. Network
 * jobs run on one lazily created cached thread pool. Download results come back through a Handler
 * made by the download call, and family results reach screens as local broadcasts.
 */
package cn.eldario.sz.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import cn.eldario.sz.R;
import cn.eldario.sz.action.ActionDao;
import cn.eldario.sz.action.ActionMapUtil;
import cn.eldario.sz.action.bean.ActionBean;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.bean.Model2Been;
import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.db.table.TableUniteDevice;
import cn.eldario.sz.framework.network.HttpRequestAsyncTask;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.network.NetWorkHelper;
import cn.eldario.sz.framework.network.RequestEntity;
import cn.eldario.sz.framework.network.RequestMaker;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.home.parser.SendAdrToServiceParser;
import cn.eldario.sz.login.bean.FamilyInfo;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.login.parser.FamilyInfoParser;
import cn.eldario.sz.login.response.FamilyInfoResponse;
import cn.eldario.sz.thirdplatform.database.FenceDao;
import cn.eldario.sz.thirdplatform.location.FenceBean;
import cn.eldario.sz.thirdplatform.location.GdLocationUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.SDcardUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.welcome.activity.WelcomeActivity;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class SmartConditionCoreService extends Service implements GdLocationUtil.LocationListener {
	/**
	 * Refreshed from preferences right before each position or fence report.
	 */
	private String uid = "";
	private int uploadTime = Integer.MAX_VALUE;// 默认上传次数多次，如果失败则一直尝试上传
	private ActionDao actionDao;
	private ActionMapUtil mActionMapUtil;
	/**
	 * Start time of the first record in the action batch being uploaded; with execTime it bounds
	 * the records the upload callback deletes.
	 */
	private String startTime;
	/**
	 * Exec time of the last record in that batch, the upper end of the deletion range.
	 */
	private String execTime;
	// 可能开启多次位置请求，作为广播使用
	private ArrayList<String> scene;
	// 经纬度
	private String longitude;
	/**
	 * Last fix, stored by locationFinish and read by the report task; a later fix overwrites these
	 * fields.
	 */
	private String latitude;
	private String cityname;
	private String area;
	/**
	 * Created on first use by getExecutor and shared by all background jobs of the service.
	 */
	private ExecutorService mExecutorService;

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.log("core service onBind");
		// One binder per service instance, so every bound client drives the same state.
		if(coreBind == null) {
			coreBind = new CoreBind();
		}
	
		return coreBind;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogUtil.log("core service onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.log("core service onUnbind");
		// Only fence tracking is stopped when a client unbinds.
		stopFenceLocation();
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log("-----------------  SmartConditionCoreService  onCreate --------------");
		// The scene list must exist before CoreBind.startLocation adds to it.
		scene = new ArrayList<String>();
		mActionMapUtil = ActionMapUtil.getInstance();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log("-----------------  SmartConditionCoreService  onDestroy --------------");
	}

	/**
	 * Guard against overlapping family queries; it is set on start and cleared on every exit path
	 * of the query, including the failures caught below.
	 */
	private boolean isRefreshingFamily = false;

	/**
	 * Fetches the user's families with request A0A0 on a pool thread and rebuilds the per-user
	 * device table and the family-device store. It also fills in a default last-used panel per
	 * device and broadcasts success or failure. It fails at once with a broadcast when not logged
	 * in, and returns silently while a query is running.
	 */
	private void queryFamily() {
		if (!SharedPrefHelper.getInstance().isLogin()) {
			isRefreshingFamily = false;
			LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
			Intent intent = new Intent("com.action.query.family.fail");
			lbManager.sendBroadcast(intent);
			return;
		}
		if (isRefreshingFamily) {
			// 说明正在查询一次家庭了，为了防止网络不好的时候，多次调用。
			return;
		}
		// Set before submission so a second call arriving before the task starts is also rejected.
		isRefreshingFamily = true;
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
				SoftApplication softApplication = (SoftApplication) getApplicationContext();
				JSONObject jb = CommonUtil.getCommonRequest(getApplicationContext(), "A0A0", null);
				String result = HttpRequestUtil.requestPost(jb.toJSONString());
				// An empty response means the request failed.
				if (StringUtil.isNullOrEmpty(result)) {
					isRefreshingFamily = false;
					LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
					Intent intent = new Intent("com.action.query.family.fail");
					lbManager.sendBroadcast(intent);
					return;
				} else {
					FamilyInfoParser parser = new FamilyInfoParser();
					FamilyInfoResponse response = parser.parse(result);
					// A0B2 means the user has no family; listeners get the failure broadcast.
					if ("A0B2".equals(response.RTN)) {
						isRefreshingFamily = false;
						// 说明用户没有家庭
						LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
						Intent intent = new Intent("com.action.query.family.fail");
						lbManager.sendBroadcast(intent);
						return;
					} else {
						List<FamilyInfo> familyInfoList = response.familyInfos;
						ArrayList<FamilyInfoDevice> mDevices = new ArrayList<FamilyInfoDevice>();
						SharedPrefHelper sph = SharedPrefHelper.getInstance();
						AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						// A null family list clears the stored devices instead, in the else
						// branch.
						if (familyInfoList != null) {
							TableUniteDevice.deleteAllByUser(db, sph.getUserId());
							// Devices of all families are merged into one list; null families and
							// empty device lists add nothing.
							for (FamilyInfo familyInfo : familyInfoList) {
								if (familyInfo != null) {
									ArrayList<FamilyInfoDevice> devices = familyInfo.device;
									if (devices != null && devices.size() > 0) {
										mDevices.addAll(devices);
									}
								}
							}
							// The last-used map is JSON keyed by devID; an empty stored value
							// starts a new map.
							String dlu = SharedPrefHelper.getInstance().getDeviceLastUsed();
							JSONObject lastUsedJb;
							if (StringUtil.isNullOrEmpty(dlu)) {
								lastUsedJb = new JSONObject();
							} else {
								lastUsedJb = JSONObject.parseObject(dlu);
							}
							// 保存新的设备 本地字段
							TableUniteDevice.deleteAllByUser(db, sph.getUserId());
							for (int i = 0; i < mDevices.size(); i++) {
								FamilyInfoDevice familyInfoDevice = mDevices.get(i);
								SharedPrefHelper.getInstance().setShowGuide(false);
								TableUniteDevice.add(db, sph.getUserId(), familyInfoDevice.devID, familyInfoDevice.getUniteList());
								// Only devices without a saved choice get a default, which is
								// their first panel written as devTypeID&infraTypeID. Example: a
								// device with no entry whose first panel has type 5 and infra type
								// 2 gets "5&2". An existing entry is kept.
								String value = lastUsedJb.getString(familyInfoDevice.devID);
								if (StringUtil.isNullOrEmpty(value) && familyInfoDevice.getUniteList() != null && familyInfoDevice.getUniteList().size() > 0) {
									FamilyPanelBean familyPanelBean = familyInfoDevice.getUniteList().get(0);
									lastUsedJb.put(familyInfoDevice.devID, String.format("%s&%s", familyPanelBean.getDevTypeID(), familyPanelBean.getInfraTypeID()));
								}
							}
							// Entries for devices no longer returned stay in the map; only new
							// ones are added.
							SharedPrefHelper.getInstance().saveDeviceLastUsed(lastUsedJb.toJSONString());
							dbHelper.saveFamilyDevices(db, "", softApplication.getUserInfo().user_id, mDevices);
						} else {
							dbHelper.clearFamilyDevices(db, null, softApplication.getUserInfo().user_id);
							TableUniteDevice.deleteAllByUser(db, sph.getUserId());
						}
						LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
						Intent intent = new Intent("com.action.query.family");
						lbManager.sendBroadcast(intent);
						isRefreshingFamily = false;
						// Records when the family list was last stored successfully.
						sph.setFamilyInfoLastUpdateTime(System.currentTimeMillis());
					}
				}
				} catch (RuntimeException e) {
					// 解析或保存出错也结束本次查询，否则标志一直为true，以后再也不会刷新
					e.printStackTrace();
					isRefreshingFamily = false;
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.action.query.family.fail"));
				}
			}
		});
	}

	@Override
	public void locationFinish(AMapLocation amapLocation) {
		this.latitude = amapLocation.getLatitude() + "";
		this.longitude = amapLocation.getLongitude() + "";
		this.cityname = amapLocation.getCity();
		this.area = amapLocation.getDistrict();
		// After this, another startLocation call is needed to get a new fix.
		GdLocationUtil.getInstance().unregisterLocationListener(this);
		// The scenes are taken here, on the thread that adds them, so one queued while this report runs waits for the next fix.
		final ArrayList<String> scenes = new ArrayList<String>(scene);
		scene.clear();
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < scenes.size(); i++) {
					reportPosition(SmartConditionCoreService.this.longitude, SmartConditionCoreService.this.latitude, SmartConditionCoreService.this.cityname, SmartConditionCoreService.this.area, scenes.get(i));
				}
			}
		});
	}

	/**
	 * Sends command A8A0 with the position and scene, blocking on the calling thread; the response
	 * is ignored. Unlike sendFenceState, it carries no devID and does not check the network.
	 */
	private void reportPosition(String lng, String lat, String city, String area, String scene) {
		SoftApplication softApplication = (SoftApplication) getApplicationContext();
		if (softApplication != null) {
			uid = SharedPrefHelper.getInstance().getUserId();
			JSONObject jb = new JSONObject();
			jb.put("CMD", "A8A0");
			jb.put("sender", uid);
			jb.put("IMGroup", "");
			jb.put("lng", lng);
			jb.put("lat", lat);
			jb.put("city", city);
			jb.put("area", area);
			jb.put("scene", scene);
			HttpRequestUtil.requestPost(jb.toJSONString());
		}
	}

	/**
	 * 上传动作
	 */
	public void uploadLocalAction() {
		// Cleared so the first record of this batch sets the batch start time below.
		startTime = "";
		// Runs only with a network and while attempts remain. Every call uses one attempt, so the
		// recursive calls below stop once uploadTime reaches zero or the store returns no actions.
		if (NetUtil.isNetDeviceAvailable(getApplicationContext()) && uploadTime > 0) {
			uploadTime--;
			JSONObject jsonObject = new JSONObject();
			ArrayList<String> actionList = new ArrayList<String>();
			if (actionDao == null) {
				actionDao = new ActionDao(getApplicationContext());
			}
			List<Object> action = actionDao.getAction();
			if (action == null || action.size() == 0) {
				return;
			}
			// Each usable record becomes prefix+code:execTime, with prefix 3 for a button action,
			// 1 for a page start and 0 for a page stop. Example: a page action mapped to 12 with
			// status onStop and exec time t becomes "012:t".
			int size = action.size();
			for (int i = 0; i < size; i++) {
				ActionBean tempAb = (ActionBean) action.get(i);
				String s = null;
				String execTime = "";
				// startTime comes from the first record even if that record is skipped below.
				if (StringUtil.isNullOrEmpty(startTime)) {
					jsonObject.put("startTime", tempAb.getStartTime());
					startTime = tempAb.getStartTime();
				}
				// The execTime field takes the last record's time whether or not that record is
				// usable, so the deletion range also covers skipped records.
				if (i == size - 1) {// 最新的执行时间
					this.execTime = tempAb.getExecTime();
				}
				if (StringUtil.isNotNull(tempAb.getButtonAction())) {
					String valueStr = mActionMapUtil.getButtonActionValue(tempAb.getButtonAction());
					// Records with no mapped code are left out of the batch but still fall inside
					// the deleted range.
					if (valueStr == null) {
						continue;
					} else {
						s = "3" + valueStr;
						execTime = tempAb.getExecTime();
					}
				} else if (StringUtil.isNotNull(tempAb.getPageAction())) {
					String valueStr = mActionMapUtil.actionPageMap.get(tempAb.getPageAction());
					if (valueStr == null) {
						continue;
					} else {
						if ("onStart".equals(tempAb.getPageStatues())) {
							s = "1" + valueStr;
						} else if ("onStop".equals(tempAb.getPageStatues())) {
							s = "0" + valueStr;
						} else {
							continue;
						}
						execTime = tempAb.getExecTime();
					}
				} else {
					continue;
				}
				if (StringUtil.isNullOrEmpty(execTime)) {
					execTime = "";
				}
				actionList.add(s + ":" + execTime);
			}
			// The whole batch is unusable, so its range is deleted and the next batch is tried.
			if (actionList.size() == 0) {
				LogUtil.log("所有的记录不合格");
				actionDao.deletAction(startTime, this.execTime);
				uploadLocalAction();
			} else {
				jsonObject.put("CMD", "AGA0");
				jsonObject.put("IMEI", NetUtil.getIMEI(getApplicationContext()));
				jsonObject.put("sender", SharedPrefHelper.getInstance().getUserId());
				jsonObject.put("wifiMAC", "");
				jsonObject.put("IMGroup", "");
				jsonObject.put("actionList", actionList);
				RequestEntity request = RequestMaker.getInstance().getSendAdrToService(jsonObject.toJSONString(), new SendAdrToServiceParser());
				// The callback runs after the asynchronous request. Its startTime and execTime are
				// the service fields, because the loop's local execTime is out of scope here.
				NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
					@Override
					public void onComplete(SubBaseResponse result, String resultString) {
						try {
							String rtn = JSONObject.parseObject(resultString).getString("RTN");
							// Both outcomes delete the uploaded range before the next batch is
							// requested.
							if ("AGB0".equals(rtn)) {
								actionDao.deletAction(startTime, execTime);
							} else {
								actionDao.deletAction(startTime, execTime);
							}
							uploadLocalAction();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, getApplicationContext());
			}

		}
	}

	/**
	 * Posts notification 0 with the upgrade layout; it cannot be swiped away and opens the
	 * launcher activity when tapped. notification and notificationManager must already be set, as
	 * startDownLoadApk does.
	 */
	private void showDownLoadNotice() {

		Intent noticeIntent = new Intent(this, WelcomeActivity.class);
		noticeIntent.setAction(Intent.ACTION_MAIN);
		noticeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, noticeIntent, 0);

		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "控控";
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.app_upgrade_notice);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(0, notification);

	}

	/**
	 * Downloads into the apk cache directory on a pool thread and reports through mHandler. It
	 * sends NO_SD_CARD without external storage, PROGRESS_UPDATE while reading and
	 * PROGRESS_COMPLETE when the stream ends. isAppUpgrading is cleared on every exit.
	 */
	private void downLoadNewApp(final String appName, final String downLoadUrl) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				boolean isSDCardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
				if (!isSDCardExists) {
					SoftApplication.softApplication.isAppUpgrading = false;
					mHandler.sendEmptyMessage(NO_SD_CARD);
					return;
				}
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					File directory = new File(SDcardUtil.getFileCacheDirectory("apk"));
					if (!directory.exists()) {
						directory.mkdirs();
					}
					URL url = new URL(downLoadUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					is = connection.getInputStream();
					// The content length can be -1 when the server does not send it; the
					// percentage is then left unchanged.
					double fileSize = connection.getContentLength();
					downloadAppFile = new File(SDcardUtil.getFileCacheDirectory("apk") + "/" + appName);
					downloadAppFile.deleteOnExit();
					fos = new FileOutputStream(downloadAppFile);
					int len = -1;
					double hasDownLoadFileSize = 0;
					long notifyUpdatePeriod = System.currentTimeMillis();
					byte[] buffer = new byte[1024];
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						hasDownLoadFileSize += len;
						if (fileSize > 0) {
							// Progress as a whole percentage: 512 of 2048 bytes gives 25.
							hadDownloadSize = (int) ((hasDownLoadFileSize / fileSize) * 100);
						}
						// Limits notification updates to one per 500 ms.
						if (System.currentTimeMillis() - notifyUpdatePeriod > 500l) {
							mHandler.sendEmptyMessage(PROGRESS_UPDATE);
							notifyUpdatePeriod = System.currentTimeMillis();
						}
						// Checked after each 1 KB chunk, so a cancel takes effect at most one
						// chunk later.
						if (cancelDownload) {
							break;
						}
					}
					// 只有读完整个文件才算下载完成，取消时不安装
					if (len == -1) {
						// Reached only when the stream ended; a cancel breaks out with len still
						// holding the last chunk size.
						mHandler.sendEmptyMessage(PROGRESS_COMPLETE);
						cancelDownload = true;
						fos.flush();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Removing the notification and showing the failure toast run on the handler's
					// thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							notificationManager.cancel(0);
							ToastUtil.showToast(getApplicationContext(), "升级失败，请检查网络");
						}
					});
				} finally {
					SoftApplication.softApplication.isAppUpgrading = false;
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
				}
			}
		});
	}

	/**
	 * Installs only an archive whose package and signatures match this app; any other file is
	 * deleted first.
	 */
	private void installLoadedApkFile(File file) {
		if (file == null || !isSignedAsThisApp(file)) {
			if (file != null) {
				file.delete();
			}
			return;
		}
		Intent installIntent = new Intent();
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(installIntent);
	}

	/**
	 * Requires the archive to have this app's package name and the same set of signatures as the
	 * installed app. Order does not matter, because both sides are compared as sets. Missing data
	 * of any kind returns false.
	 */
	private boolean isSignedAsThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Message codes sent from the download thread to MHandler.
	 */
	public static final int NO_SD_CARD = 2001;
	public static final int PROGRESS_UPDATE = 2002;
	public static final int PROGRESS_COMPLETE = 2003;
	/**
	 * Download notification state, created fresh by startDownLoadApk for each download.
	 */
	private Notification notification;
	/** 是否取消下载 */
	private boolean cancelDownload;
	private NotificationManager notificationManager;
	/**
	 * Latest download percentage, written by the download thread and shown by MHandler.
	 */
	private int hadDownloadSize;
	private File downloadAppFile;
	private CoreBind coreBind;
	/**
	 * Created in startDownLoadApk and null until the first download.
	 */
	private Handler mHandler = null;

	/**
	 * Handles download messages on the Looper thread it was created on. PROGRESS_COMPLETE removes
	 * the notification and passes the file to the signature check and installer.
	 */
	public class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_SD_CARD:
				ToastUtil.showToast(getApplicationContext(), "升级失败，请插入SD卡");
				break;
			case PROGRESS_UPDATE:
				notification.contentView.setProgressBar(R.id.pg_upgrade, 100, hadDownloadSize, false);
				notificationManager.notify(0, notification);

				break;
			case PROGRESS_COMPLETE:
				notificationManager.cancel(0);
				installLoadedApkFile(downloadAppFile);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends command AFA0 for each open model in list order, one blocking request each on a pool
	 * thread. Closed models are skipped, and nothing is sent without a network.
	 */
	private void sendExecuteModelCMD(final String devID, final List<Model2Been> senceList) {
		if (NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					SharedPrefHelper sharedp = SharedPrefHelper.getInstance();
					for (int i = 0; i < senceList.size(); i++) {
						Model2Been model2Been = senceList.get(i);
						if (model2Been.isOpen()) {
							JSONObject jb = new JSONObject();
							jb.put("CMD", "AFA0");
							jb.put("wifiMAC", "");
							jb.put("sender", sharedp.getUserId());
							jb.put("IMGroup", "");
							jb.put("devID", devID);
							jb.put("operGroup", model2Been.getOperGroup());
							jb.put("startTime", "");
							jb.put("cycleList", model2Been.getCycleList());
							HttpRequestUtil.requestPost(jb.toJSONString());
						}
					}
				}
			});
		}
	}

	/**
	 * Registers the single shared fence listener, so repeated starts reuse the same object.
	 */
	public void startFenceLocation() {
		FenceLocationListener fenceLocationListener = getFenceLocationListener();

		GdLocationUtil.getInstance().registerLocationListener(fenceLocationListener);
	}

	private FenceLocationListener fenceLocationListener = null;

	public FenceLocationListener getFenceLocationListener() {
		if (fenceLocationListener == null) {
			fenceLocationListener = new FenceLocationListener(this);
		}
		return fenceLocationListener;
	}

	/**
	 * Checks each fix against the account's fences and reports entering or leaving them. It holds
	 * the service to send reports and stop tracking, and opens its database once at construction.
	 */
	static class FenceLocationListener implements GdLocationUtil.LocationListener {
		private SmartConditionCoreService context;
		private SQLiteDatabase db;
		private SharedPrefHelper sph;

		public FenceLocationListener(SmartConditionCoreService context) {
			this.context = context;
			AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(context);
			this.sph = SharedPrefHelper.getInstance();
			this.db = appDataBaseHelper.getWritableDatabase();
		}

		@Override
		public synchronized void locationFinish(AMapLocation location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// A fix with exactly 0.0 latitude or longitude is ignored.
			if (latitude != 0.0 && longitude != 0.0) {
				if (sph.isLogin()) {
					// Tracking stops itself once the account has no fences or the user has logged
					// out.
					List<FenceBean> fences = FenceDao.getFences(db, sph.getCurrentAccount());
					if (fences.size() > 0) {
						for (int i = 0; i < fences.size(); i++) {
							FenceBean fenceBean = fences.get(i);
							double latitude2 = fenceBean.getLatitude();
							double longitude2 = fenceBean.getLontitude();
							double calculateDistance = CommonUtil.cacuDistance(longitude2, latitude2, longitude, latitude);
							String state = fenceBean.getStatues();
							String currentState;
							// Zones by distance: A is beyond the outer radius, B is between the
							// outer and fence radius, and C is inside the fence radius. Example:
							// with fence radius 100, outer radius 300 and distance 150, the zone
							// is B.
							if (calculateDistance > fenceBean.getOutLineFenceRadius()) {
								currentState = CommonUtil.getCurrentState(state, "A");
							} else if (calculateDistance > fenceBean.getFenceRadius()) {
								currentState = CommonUtil.getCurrentState(state, "B");
							} else {
								currentState = CommonUtil.getCurrentState(state, "C");
							}

							LogUtil.log("currentState : " + currentState);
							// getCurrentState combines the stored state with the new zone letter,
							// and the result is saved before it is checked.
							fenceBean.setStatues(currentState);
							FenceDao.modifyFenceState(db, fenceBean.getDevId(), sph.getCurrentAccount(), currentState);
							// Going from C out to A, directly or through B, counts as leaving, and
							// A to C counts as entering. The stored state is then reset to empty
							// so the next crossing starts over.
							if ("CBA".equals(currentState) || "CA".equals(currentState)) {
								String cityname = location.getCity();
								String area = location.getDistrict();
								fenceBean.setStatues("");
								FenceDao.modifyFenceState(db, fenceBean.getDevId(), sph.getCurrentAccount(), "");
								context.sendFenceState("" + longitude, "" + latitude, cityname, area, "leavefence",
										fenceBean.getDevId());
							} else if ("ABC".equals(currentState) || "AC".equals(currentState)) {
								String cityname = location.getCity();
								String area = location.getDistrict();
								fenceBean.setStatues("");
								FenceDao.modifyFenceState(db, fenceBean.getDevId(), sph.getCurrentAccount(), "");
								context.sendFenceState("" + longitude, "" + latitude, cityname, area, "intofence",
										fenceBean.getDevId());
							}
						}
					} else {
						context.stopFenceLocation();
					}
				} else {
					context.stopFenceLocation();
				}
			}
			LogUtil.log("---------- FENCE END------------");
		}
	}

	public void stopFenceLocation() {
		// Does nothing if fence tracking was never started.
		if (fenceLocationListener != null) {
			GdLocationUtil.getInstance().unregisterLocationListener(fenceLocationListener);
		}
	}

	/**
	 * Same A8A0 report as reportPosition plus the fence's devID; it is skipped without a network
	 * and sent on a pool thread.
	 */
	private void sendFenceState(final String lng, final String lat, final String city, final String area, final String scene,
			final String devId) {
		if (NetUtil.isNetDeviceAvailable(SmartConditionCoreService.this.getApplicationContext())) {
			SmartConditionCoreService.this.getExecutor().execute(new Runnable() {

				@Override
				public void run() {
					SoftApplication softApplication = (SoftApplication) SmartConditionCoreService.this.getApplicationContext();
					if (softApplication != null) {
						uid = SharedPrefHelper.getInstance().getUserId();
						JSONObject jb = new JSONObject();
						jb.put("CMD", "A8A0");
						jb.put("sender", uid);
						jb.put("IMGroup", "");
						jb.put("devID", devId);
						jb.put("lng", lng);
						jb.put("lat", lat);
						jb.put("city", city);
						jb.put("area", area);
						jb.put("scene", scene);
						HttpRequestUtil.requestPost(jb.toJSONString());
					}
				}
			});
		}
	}

	/**
	 * Synchronized so concurrent first callers share one pool.
	 */
	public synchronized ExecutorService getExecutor() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newCachedThreadPool();
		}
		return mExecutorService;
	}

	public class CoreBind extends Binder {
		/**
		 * Each call queues one scene, and the next fix reports every scene queued so far.
		 */
		public void startLocation(String scene) {
			GdLocationUtil.getInstance().registerLocationListener(SmartConditionCoreService.this);
			SmartConditionCoreService.this.scene.add(scene);
		}


		public void uploadAction() {
			// Resets the attempt budget before starting a new upload chain.
			uploadTime = Integer.MAX_VALUE;
			uploadLocalAction();
		}

		public void refreshDeviceList() {
			queryFamily();
		}

		/**
		 * Must be called on a thread with a Looper, because the new MHandler binds to it. Each
		 * call replaces the handler and the notification.
		 */
		public void startDownLoadApk(String url) {
			mHandler = new MHandler();
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification();
			showDownLoadNotice();
			// Reset before starting, because a finished download leaves cancelDownload true, which
			// would stop the new one after its first chunk.
			cancelDownload = false;
			downLoadNewApp("temp.apk", url);
		}

		public void startFence() {
			startFenceLocation();
		}

		public void endFence() {
			stopFenceLocation();
		}

		public void sendSence(List<Model2Been> senceList, String devID) {
			// Ignored when devID is empty or the list is null.
			if (!StringUtil.isNullOrEmpty(devID) && senceList != null) {
				sendExecuteModelCMD(devID, senceList);
			}
		}
	}
}
