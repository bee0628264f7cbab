/*
 * Shows short toasts from any thread. On the main thread the toast is shown at once. On other
 * threads it is posted to a Handler on the main Looper that is created on first use. The
 * application context is used, so the toast does not hold on to an activity.
 */
package cn.eldario.sz.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * @info: Toast工具，可在子线程调用（切到主线程显示）
 */
public class ToastUtil {

    private static Handler mainHandler;

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        // Falls back to the given context when it has no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Lazy creation of the handler is guarded by the class lock, so two background threads
            // cannot build two handlers.
            synchronized (ToastUtil.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            // appContext and msg are final so that the posted Runnable can capture them.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
