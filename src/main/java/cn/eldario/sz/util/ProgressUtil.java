/*
 * Keeps one static ProgressDialog shared across the app. Showing again for the same activity
 * reuses that dialog and only updates its message and cancel flags. Showing for a different
 * activity dismisses the old dialog first and builds a new one owned by the new activity.
 * dismissProgressDialog always clears the static reference, so the next show starts fresh.
 */
package cn.eldario.sz.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * @info: 全局共用的一个等待框，新的显示会替换旧的；须在主线程调用
 */
public class ProgressUtil {

    /**
     * This is null while no dialog exists. The dialog holds its owner activity until it is
     * dismissed.
     */
    private static ProgressDialog progressDialog;

    /**
     * 显示可取消的等待框
     */
    public static void showProgressDialog(String msg, Activity activity) {
        showProgressDialog(msg, activity, true);
    }

    /**
     * 显示等待框，activity为空或正在关闭时不显示
     *
     * @param cancelable 是否可用返回键或点击外部关闭
     */
    public static void showProgressDialog(String msg, Activity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The owner check stops a dialog built for an earlier activity from being shown again on a
        // different window.
        if (progressDialog != null && progressDialog.getOwnerActivity() != activity) {
            dismissProgressDialog();
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setOwnerActivity(activity);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        // show is called only when the dialog is not already showing, so repeated calls just
        // change the message and flags.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 所属窗口已销毁
                e.printStackTrace();
            }
            // The reference is cleared even when dismiss threw, so a dialog whose window is gone
            // is never reused.
            progressDialog = null;
        }
    }
}
