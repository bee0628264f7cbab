/*
 * Simpler base for portrait screens built on a plain Activity. onCreate reads preferences, applies
 * the stored theme and runs setContentLayout, dealLogicBeforeInitView, initView and
 * dealLogicAfterInitView in that order. Resumes and pauses are reported to MobclickAgent for page
 * statistics, and pauses are also reported to ActionHelper. The toast and progress helpers check
 * whether they are on the main looper and otherwise hop there with runOnUiThread, so background
 * threads may call them. One ProgressDialog is reused until it is dismissed.
 */
package cn.eldario.sz.framework.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import cn.eldario.sz.action.ActionHelper;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;

import com.umeng.analytics.MobclickAgent;

public abstract class LvBaseActivity extends Activity {
	protected SharedPrefHelper sharedp;
	protected SoftApplication softApplication;
	/**
	 * Set in onCreate to the simple class name of the concrete screen.
	 */
	protected String requestTag;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedp = SharedPrefHelper.getInstance();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestTag = getClass().getSimpleName();
		// The theme is set before setContentLayout so the layout is inflated with it.
		setTheme(sharedp.getTheme());
		softApplication = (SoftApplication) getApplicationContext();
		setContentLayout();
		dealLogicBeforeInitView();
		initView();
		dealLogicAfterInitView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (softApplication == null) {
			softApplication = (SoftApplication) getApplicationContext();
		}
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		ActionHelper.pagestatuesAction("onStop", getClass().getSimpleName());
	}

	public void showToast(final int strId) {
		if (Looper.myLooper() == getMainLooper()) {
			Toast.makeText(getApplicationContext(), strId, Toast.LENGTH_LONG).show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), strId, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public void showToast(final String toast) {
		if (Looper.myLooper() == getMainLooper()) {
			Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public void showProgress(final String msg) {
		if (Looper.myLooper() == getMainLooper()) {
			showPgr(msg);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPgr(msg);
				}
			});
		}
	}

	private void showPgr(String msg) {
		// The dialog is created on first use. Showing again while it is open only replaces the
		// message on the same dialog.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void showProgress() {
		if (Looper.myLooper() == getMainLooper()) {
			showPgr("请等待");
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPgr("请等待");
				}
			});
		}
	}

	public void dismissProgress() {
		if (Looper.myLooper() == getMainLooper()) {
			dismissPgr();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissPgr();
				}
			});
		}
	}

	/**
	 * Nulling the field makes the next show build a fresh dialog; calling this with no dialog does
	 * nothing.
	 */
	private void dismissPgr() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here avoids leaving a dialog window attached to a destroyed activity.
		dismissPgr();
	}

	public abstract void dealLogicAfterInitView();

	public abstract void dealLogicBeforeInitView();

	public abstract void initView();

	public abstract void setContentLayout();

}
