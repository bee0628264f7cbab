/*
 * Runs the About screen. It shows the installed version name and opens function info, the dialer,
 * the home web page, or saves the service image to the gallery on long press. It also checks for
 * updates: checkappvesion sends the installed versionCode to the server, and if the server reports
 * a higher code with a url, appUpgradDialog offers the download. Confirming shows a notification
 * and starts a thread running downLoadNewApp, which streams the APK to external storage and posts
 * NO_SD_CARD, PROGRESS_UPDATE and PROGRESS_COMPLETE to mHandler. mHandler updates the notification
 * on the main thread and launches the installer. The thread and the handler share hadDownloadSize,
 * downloadAppFile and cancelDownload. dealLogicBeforeInitView must run before initView and before
 * any download, because it sets versionName and creates the notification objects.
 */
package cn.eldario.sz.setting.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.network.HttpRequestAsyncTask;
import cn.eldario.sz.framework.network.NetWorkHelper;
import cn.eldario.sz.framework.network.RequestEntity;
import cn.eldario.sz.framework.network.RequestMaker;
import cn.eldario.sz.home.been.CheckAppVersionResponse;
import cn.eldario.sz.home.parser.CheckAppVersionParser;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.newhome.activity.WebActivity;
import cn.eldario.sz.util.CapturePhotoUtils;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.welcome.activity.WelcomeActivity;
import cn.eldario.sz.widget.CustomDialog;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 关于我们
 */
 @SuppressLint("HandlerLeak")
public class AboutUs extends BaseActivity {

    /**
     * Kept so appUpgradDialog can skip building a second dialog while one is still showing.
     */
    private CustomDialog upgradeDialog; // 升级提示

    /**
     * Stop flag for the download loop: reset to false when a download thread starts and set true
     * once the stream ends.
     */
    private boolean cancelDownload; // 是否取消下载
    /**
     * Written by the download thread and read by mHandler on PROGRESS_COMPLETE to hand the file to
     * the installer.
     */
    private File downloadAppFile; // 文件地址

    /**
     * Every notify and cancel call in this class uses id 0, so progress updates replace the same
     * single notification entry.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    // 没有SD卡
    public static final int NO_SD_CARD = 2001;
    // 把下载的最新进度显示到Notification
    public static final int PROGRESS_UPDATE = 2002;
    // 下载完毕，进行安装
    public static final int PROGRESS_COMPLETE = 2003;

    private TextView tv_version_current;
    /**
     * Set in dealLogicBeforeInitView and displayed by initView.
     */
    private String versionName;
    // 已经下载的百分比
    private int hadDownloadSize;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_about_us);
        // Must come after setContentView so the ids exist when AboutUs$$ViewInjector looks them
        // up; this call wires the @OnClick and @OnLongClick methods.
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // 当前版本号
        PackageInfo pi = null;
        PackageManager pm = this.getPackageManager();
        try {
            // Flags 0 request only basic package info, which is enough to read versionName.
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = pi.versionName;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts empty; showDownLoadNotice fills in the icon, ticker, layout and intent before the
        // first notify.
        notification = new Notification();
    }

    @Override
    public void initView() {
        tv_version_current = (TextView) findViewById(R.id.tv_version_current);
        tv_version_current.setText("控控:" + versionName);
        // These two rows go through onClickEvent with the activity as listener, unlike the
        // annotated views that ButterKnife binds.
        findViewById(R.id.ll_function_info).setOnClickListener(this);
        findViewById(R.id.ll_check_version).setOnClickListener(this);
        setTitle(getString(R.string._title_about_us));
    }


    @Override
    public void dealLogicAfterInitView() {

    }

    public void savePic(){
        // Runs on an executor because decoding the image and inserting it into the media store do
        // I/O; the vibration is posted back to the UI thread, and the toast goes through
        // showToastHandle.
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the ckr_service_icon drawable resolves to a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ckr_service_icon)).getBitmap();
                CapturePhotoUtils.insertImage(getContentResolver(),bitmap,"ckr","ckr service");
                // Asks the media scanner to rescan the DCIM directory so the saved image shows up
                // in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.makeVibrateOne(softApplication);
                    }
                });
                showToastHandle(getString(R.string._n_save_succeed));
            }
        });

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
        case R.id.ll_function_info:
            startActivity(new Intent(getApplicationContext(), FunctionInfo.class));
            break;
        // 检测版本
        case R.id.ll_check_version:
            checkappvesion("THIRD");
            break;
        }

    }

    @OnLongClick(R.id.iv_service)
    public boolean saveToCamera(){
        savePic();
        // Returning false leaves the long press unconsumed for the view.
        return false;
    }
    @OnClick(R.id.ll_tel_service)
    public void turnToPhone(){
        // ACTION_DIAL opens the dialer with the service number filled in but does not place the
        // call.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(String.format(Locale.CHINA, "tel:%s", getResources().getString(R.string._tel_service))));
        // NEW_TASK is set on this intent even though it is started from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @OnClick(R.id.ll_home_page)
    public void turnToHomeWeb(){
        Intent intent  = new Intent(this, WebActivity.class);
        // The home page address travels under the extra key "web_url".
        intent.putExtra("web_url", getResources().getString(R.string._home_web));
        startActivity(intent);
    }
    @OnClick(R.id.tv_common_back)
    public void onBack(){
        finish();
    }
    /**
     * 获取当前app的版本号
     */
    private int getAppVersionCode(Context context) {
        // Stays 0 if the lookup throws, so any server version of 1 or more then compares as newer.
        int versioncode = 0;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // 获取当前应用的包信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versioncode = packInfo.versionCode;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * 更新检测
     */
    private void checkappvesion(String vendor) {
        // Declared final so the network callback can compare against it after the response
        // arrives.
        final int versioncode = getAppVersionCode(softApplication);
        JSONObject jb = new JSONObject();
        jb.put("CMD", "A5A0");
        try {
            // If reading the user id throws, the exception is logged and the request is still sent
            // without a sender.
            jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        jb.put("IMGroup", "");
        jb.put("version", versioncode + "");
        jb.put("vendor", vendor);
        jb.put("vendor", "THIRD");
        // The progress indicator stays up until onComplete dismisses it, on every response path.
        showProgress("检查版本");
        RequestEntity request = RequestMaker.getInstance().getCheckAppVersion(jb.toJSONString(), new CheckAppVersionParser());
        NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<CheckAppVersionResponse>() {

            @Override
            public void onComplete(CheckAppVersionResponse result, String resultString) {
                dismissProgress();
                try {
                    // The raw response string is parsed again only to read RTN; only "A5B0" leads
                    // to a version comparison, and any other code shows the same up-to-date toast.
                    String rtn = JSONObject.parseObject(resultString).getString("RTN");
                    if ("A5B0".equals(rtn)) {
                        // A non-numeric version makes parseInt throw, which lands in the catch and
                        // shows the failure toast. Example: local 12 with server "13" opens the
                        // dialog; server "12" reports up to date.
                        int ser_versioncode = Integer.parseInt(result.version);
                        final String appurl = result.url;

                        if (versioncode < ser_versioncode) {
                            // 升级
                            if (appurl != null) {
                                // Always passes true for forcedUpgrade, so cancelling this dialog
                                // only closes it.
                                appUpgradDialog(true, appurl, result.note);
                            } else {
                                ToastUtil.showToast(softApplication, "没有找到下载地址");
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Also catches a null result or a response that is not a JSON object, turning
                    // each into the same failure toast.
                    e.printStackTrace();
                    ToastUtil.showToast(softApplication, "检查版本失败");
                }
            }

        }, getApplicationContext());

    }

    /**
     * 更新提示弹窗
     * 
     * @param forcedUpgrade
     *            是否强制更新
     * @param upgradeUrl
     *            新版地址
     * @param note
     *            提示语
     */
    private void appUpgradDialog(final boolean forcedUpgrade, final String upgradeUrl, String note) {
        // A new dialog is built only when none exists or the previous one is no longer showing;
        // while one is visible, repeat calls do nothing.
        if (upgradeDialog == null || !upgradeDialog.isShowing()) {
            upgradeDialog = new CustomDialog(this, R.layout.app_upgrade_dialog, R.style.Theme_dialog);
            Button btn_upgrade_confirm = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_confirm);
            Button btn_upgrade_cancel = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_cancel);
            TextView tv_show_update = (TextView) upgradeDialog.findViewById(R.id.tv_show_update);
            tv_show_update.setText(note);
            btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This application-wide flag stops a second download from starting while one
                    // is running.
                    if (SoftApplication.softApplication.isAppUpgrading) {
                        ToastUtil.showToast(softApplication, "当前正在升级，您不需要重新下载！");
                    } else {
                        // 更新Notification，提示正在更新
                        showDownLoadNotice();

                        // 开启线程下载App安装包
                        new Thread() {
                            @Override
                            public void run() {
                                // Set inside the new thread; downLoadNewApp clears it again in its
                                // finally block, or directly on the no-SD-card path.
                                SoftApplication.softApplication.isAppUpgrading = true;
                                cancelDownload = false;
                                if (upgradeUrl != null) {
                                    // The fixed name temp.apk means each download overwrites the
                                    // file from the previous one.
                                    downLoadNewApp("temp.apk", upgradeUrl);
                                }
                            }
                        }.start();
                    }

                    // The dialog is dismissed on both branches, including the already-upgrading
                    // case.
                    upgradeDialog.dismiss();
                }
            });
            btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeDialog.dismiss();
                    // Cancelling quits the whole app only when forcedUpgrade is false.
                    if (!forcedUpgrade) {
                        SoftApplication.softApplication.quit();
                    }
                }
            });
            upgradeDialog.show();
        }
    }

    /** 更新Notification，显示更新 **/
    private void showDownLoadNotice() {
        Intent notificationIntent = new Intent(this, WelcomeActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification starts WelcomeActivity the way the launcher would; request code
        // and flags are both 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "控控";
        // The custom layout holds the pg_upgrade progress bar that mHandler updates.
        notification.contentView = new RemoteViews(getPackageName(), R.layout.app_upgrade_notice);
        notification.contentIntent = contentIntent;
        notificationManager.notify(0, notification);
    }

    /**
     * 下载新版本的App
     */
    private void downLoadNewApp(String appName, String downLoadUrl) {
        InputStream is = null;
        FileOutputStream fos = null;

        // 是否有SD卡
        boolean isSDCardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Runs on the download thread, so the no-SD-card result goes through mHandler instead of
        // touching the UI directly; the upgrading flag is cleared first so a later attempt is
        // allowed.
        if (!isSDCardExists) {
            SoftApplication.softApplication.isAppUpgrading = false;
            mHandler.sendEmptyMessage(NO_SD_CARD);
        } else {
            try {
                File parentFile = new File(getFileCacheDirectory());
                if (!parentFile.exists()) {
                    // Creates the whole chakonger/apk path if it is missing.
                    parentFile.mkdirs();
                }

                URL url = new URL(downLoadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                is = connection.getInputStream();
                // getContentLength returns -1 when the size is unknown; it is held as a double so
                // the percentage division below is floating point.
                double fileSize = connection.getContentLength(); // 文件大小

                downloadAppFile = new File(getFileCacheDirectory() + "/" + appName);
                // The cached APK is deleted when the JVM process exits normally.
                downloadAppFile.deleteOnExit(); // 程序退出时删除临时文件

                // Timestamp of the last progress post, used to throttle notification updates.
                long notifUpdataPeriod = System.currentTimeMillis();
                fos = new FileOutputStream(downloadAppFile);
                byte[] buffer = new byte[1024];
                int len;
                double hasDownLoadFileSizeTemp = 0;
                do {
                    len = is.read(buffer);
                    if (len != -1) {
                        // --刷新Notification进度
                        fos.write(buffer, 0, len); // 写入文件
                        hasDownLoadFileSizeTemp += len;
                        if (fileSize > 0) {
                            // Example: 512000 of 2048000 bytes gives 25. When the size is unknown,
                            // the percentage keeps its previous value.
                            hadDownloadSize = (int) (hasDownLoadFileSizeTemp / fileSize * 100);
                        }

                        // At most one progress message is posted per 500 ms, so the notification
                        // is not re-posted for every 1 KB chunk.
                        if ((System.currentTimeMillis() - notifUpdataPeriod) > 500) {
                            mHandler.sendEmptyMessage(PROGRESS_UPDATE);
                            notifUpdataPeriod = System.currentTimeMillis(); // 重置更新Notifcation的时间戳
                        }
                    } else {
                        // 下载完毕，关闭Notification，并且弹出安装框
                        mHandler.sendEmptyMessage(PROGRESS_COMPLETE);
                        // At end of stream the completion message is posted first, then the flag
                        // ends the loop; the streams are closed in finally.
                        cancelDownload = true;
                        fos.flush();
                    }
                } while (!cancelDownload);
            } catch (Exception e) {
                e.printStackTrace();
                // The failure path cancels the progress notification and shows the toast on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notificationManager.cancel(0);
                        ToastUtil.showToast(softApplication, "升级失败，请稍后重试");
                    }
                });
            } finally {
                // Reached on success and on failure alike, so the upgrading flag never stays set
                // after a download attempt.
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
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread. It is the only
     * place the download thread's results touch the notification and the installer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // 没有SD卡
            case NO_SD_CARD:
                ToastUtil.showToast(softApplication, "升级失败，请插入SD卡");
                break;
            // 更新通知进度条
            case PROGRESS_UPDATE:
                // 更新Notification，显示下载进度
                notification.contentView.setProgressBar(R.id.pg_upgrade, 100, hadDownloadSize, false);
                // Re-posting with id 0 pushes the changed RemoteViews progress into the existing
                // notification.
                notificationManager.notify(0, notification);
                break;

            case PROGRESS_COMPLETE:// 进度完毕，准备升级
                // 关闭Notification
                notificationManager.cancel(0);

                // 下载完毕后，调用系统的安装方法
                installLoadedApkFile(downloadAppFile);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 获取应用软件的缓存路径
     */
    public static String getFileCacheDirectory() {
        // If the external directory is null, the method falls back to "/mnt/sdcard" without the
        // subfolders. Example: "/storage/emulated/0" becomes "/storage/emulated/0/chakonger/apk".
        File path = Environment.getExternalStorageDirectory();
        String apkSavePath = "/mnt/sdcard";
        if (path != null) {
            apkSavePath = path.getAbsolutePath() + "/chakonger" + "/apk";
        }
        return apkSavePath;
    }

    /** 安装新的Apk **/
    private void installLoadedApkFile(File file) {
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(installIntent);
    }
}
