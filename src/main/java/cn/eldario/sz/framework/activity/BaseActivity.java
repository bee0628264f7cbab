/*
 * Base class for the app's activities; it fixes the order of creation steps and shares common
 * services. onCreate locks portrait, adds the activity to SoftApplication's live-activity list,
 * opens the writable database and applies a theme. It then calls setContentLayout,
 * dealLogicBeforeInitView, initView and dealLogicAfterInitView in that order, and finally
 * registers a local receiver for IM reconnect broadcasts. Progress and toast requests are posted
 * as messages to an InterfaceHandler, so the UI work runs on the thread that created it. onDestroy
 * removes the list entry and the receiver and dismisses any progress dialog.
 */
package cn.eldario.sz.framework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.action.ActionHelper;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.thirdplatform.location.GdLocationUtil;
import cn.eldario.sz.util.ProgressUtil;
import cn.eldario.sz.util.ToastUtil;

import com.amap.api.location.AMapLocation;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends Activity implements View.OnClickListener,
        GdLocationUtil.LocationListener {

    /**
     * 是否允许全屏
     */
    public boolean isAllowFullScreen;
    /**
     * 是否窗口显示
     */
    protected boolean isActivityActive = false;
    protected SQLiteDatabase db;
    protected AppDataBaseHelper appDataBaseHelper;
    protected Handler mInterfaceHandler;
    protected ProgressDialog progressDialog;//暂时无用
    /**
     * sharedpreferences文件存储器
     */
    protected SharedPrefHelper sharedp;
    protected SoftApplication softApplication;
    protected LocalBroadcastManager lbManager;
    /**
     * Set to null once unregistered, which makes a second removal a no-op.
     */
    private BroadcastReceiver xmppReconnectedBroadcast;

    /**
     * Message what codes that InterfaceHandler.handleMessage switches on.
     */
    protected static final int HANDLE_PROGRESS_SHOW = 0x1101;
    protected static final int HANDLE_PROGRESS_DISS = 0x1102;
    protected static final int HANDLE_TOAST_SHOW = 0x1103;
    protected static final int HANDLE_PROGRESS_SHOW_CANNOT_DISMISS = 0x1104;

    // 设置内容布局文件
    public abstract void setContentLayout();

    // findViewById前的逻辑处理工作
    public abstract void dealLogicBeforeInitView();

    // 初始化视图，findViewById()
    public abstract void initView();

    // findViewById后的逻辑处理工作
    public abstract void dealLogicAfterInitView();

    // 控件的点击事件
    public abstract void onClickEvent(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        softApplication = (SoftApplication) getApplicationContext();
        SoftApplication.unDestroyActivityList.add(this);
        appDataBaseHelper = AppDataBaseHelper.getInstance(softApplication);
        db = appDataBaseHelper.getWritableDatabase();
        sharedp = SharedPrefHelper.getInstance();
        // ChatDeviceActivity, matched by its full class name, gets the swipe-back theme; every
        // other activity uses the theme id stored in preferences. The theme is set before
        // setContentLayout inflates the views.
        if (getClass().getName().equals("cn.eldario.sz.chat.activity.ChatDeviceActivity"))
            setTheme(R.style.AppThemeSwipeback);
        else
            setTheme(sharedp.getTheme());
        // The empty anonymous subclass is required because InterfaceHandler is abstract; it holds
        // this activity only weakly.
        mInterfaceHandler = new InterfaceHandler(this) {
        };
        isActivityActive = true;
        // Both branches call requestWindowFeature, which must happen before any content is added,
        // so this comes before setContentLayout.
        if (isAllowFullScreen) {
            setFullScreen(true);
        } else {
            setFullScreen(false);
        }
        // Subclass hooks run in this fixed order. For example, FactoryService creates its adapter
        // before initView and loads its data after it.
        setContentLayout();
        dealLogicBeforeInitView();
        initView();
        dealLogicAfterInitView();
        // The reconnect receiver is registered only after all the hooks have run.
        initIMReconnectReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a page-start status under the activity's simple class name.
        ActionHelper.pagestatuesAction("onStart", getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (softApplication == null)
            softApplication = (SoftApplication) getApplicationContext();
        // Umeng page and session tracking use the simple class name; onPause ends them in reverse
        // order.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        // The status reported on pause is labelled onStop, which pairs it with the onStart report.
        ActionHelper.pagestatuesAction("onStop", getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Either way the title bar is removed; passing true also sets the fullscreen window flag.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * Needs a TextView with id tv_common_title in the current layout. Without it, findViewById
     * returns null and this throws a NullPointerException.
     */
    protected void setTitle(String title) {
        ((TextView) findViewById(R.id.tv_common_title)).setText(title);
    }

    @Override
    public void onClick(View v) {
        // Every click from a view that registered this activity as its listener goes to the
        // subclass's onClickEvent.
        onClickEvent(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called directly rather than through the handler.
        ProgressUtil.dismissProgressDialog();
        isActivityActive = false;
        // Removes the entry added in onCreate and unregisters the reconnect receiver, so the local
        // broadcast manager no longer refers to this activity.
        SoftApplication.unDestroyActivityList.remove(this);
        removeReconnectReceiver();
    }

    /**
     * Results arrive in locationFinish, which does nothing unless it is overridden. onDestroy here
     * does not call stopLocation, so a subclass that starts location updates must stop them
     * itself.
     */
    protected void startLocation() {
        GdLocationUtil.getInstance().registerLocationListener(this);
    }

    protected void stopLocation() {
        GdLocationUtil.getInstance().unregisterLocationListener(this);
    }

    @Override
    public void locationFinish(AMapLocation amapLocation) {

    }


    /**
     * 显示进度条工具
     *
     * @param msg
     */
    public void showProgress(String msg) {
        if (mInterfaceHandler != null) {
            // The text travels as the message's obj, and InterfaceHandler shows it on the
            // handler's thread.
            mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW, msg)
                    .sendToTarget();
        }
    }

    /**
     * 显示默认的等待提示
     */
    public void showProgress() {
        if (mInterfaceHandler != null) {
            mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW, getString(R.string._hold_on))
                    .sendToTarget();
        }
    }

    /**
     * 显示进度条工具
     *
     * @param msg
     */
    public void showProgress(String msg, boolean canTouchDissmiss) {
        // canTouchDissmiss is not read; the handler treats this message type the same as
        // HANDLE_PROGRESS_SHOW and passes false.
        if (mInterfaceHandler != null) {
            mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW_CANNOT_DISMISS, msg)
                    .sendToTarget();
        }
    }

    /**
     * 隐藏进度条工具
     */
    public void dismissProgress() {
        if (mInterfaceHandler != null) {
            mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_DISS)
                    .sendToTarget();
        }
    }

    /**
     * 显示Toast工具
     */
    protected void showToastHandle(String msg) {
        if (mInterfaceHandler != null) {
            mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, msg)
                    .sendToTarget();
        }
    }

    protected void showToastHandle(int msg) {
        if (mInterfaceHandler != null) {
            // The resource id is resolved to a string before posting, so the handler always
            // receives a String.
            mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, getString(msg)).sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    public static abstract class InterfaceHandler extends Handler {

        /**
         * Weak, so a queued message does not keep the activity reachable; get() returns null once
         * the activity has been collected.
         */
        protected WeakReference<Activity> weakRefActivity;

        public InterfaceHandler(Activity activity) {
            weakRefActivity = new WeakReference<Activity>(activity);
        }

        public Activity getActivity() {
            return weakRefActivity.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // activity may be null once it has been collected, and it is passed on unchecked;
            // callers can test canGoNext first.
            Activity activity = weakRefActivity.get();
            switch (msg.what) {
                case HANDLE_PROGRESS_SHOW:
                    ProgressUtil.showProgressDialog((String) msg.obj, activity,
                            false);
                    break;
                case HANDLE_PROGRESS_DISS:
                    ProgressUtil.dismissProgressDialog();
                    break;
                case HANDLE_TOAST_SHOW:
                    ToastUtil.showToast(activity, (String) msg.obj);
                    break;
                case HANDLE_PROGRESS_SHOW_CANNOT_DISMISS:
                    ProgressUtil.showProgressDialog((String) msg.obj, activity,
                            false);
                    break;
            }
        }

        /**
         * True while the referenced activity has not been collected; it says nothing about whether
         * the activity is finishing or already destroyed.
         */
        public boolean canGoNext() {
            Activity activity = weakRefActivity.get();
            if (activity != null)
                return true;
            return false;
        }
    }

    /**
     * Listens for the local action com.action.xmpp.reconnected. A missing isSucced extra counts as
     * success, and the flag is forwarded to IMReconnectListen.
     */
    private void initIMReconnectReceiver() {
        xmppReconnectedBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isSucced = intent.getBooleanExtra("isSucced", true);
                IMReconnectListen(isSucced);
            }
        };
        this.lbManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(
                "com.action.xmpp.reconnected");
        lbManager.registerReceiver(xmppReconnectedBroadcast, intentFilter);
    }

    /**
     * Clears the field after unregistering, so a repeated call skips the unregister.
     */
    private void removeReconnectReceiver() {
        if (null != xmppReconnectedBroadcast) {
            lbManager.unregisterReceiver(xmppReconnectedBroadcast);
            xmppReconnectedBroadcast = null;
        }

    }

    /* xmpp重连监听器 */
    public void IMReconnectListen(boolean result) {
    }
}
