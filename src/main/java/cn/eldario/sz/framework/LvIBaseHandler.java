package cn.eldario.sz.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its activity only through a weak reference, so queued messages do not keep a
 * finished activity alive. Same idea as BaseActivity.InterfaceHandler, typed to the activity class.
 */
@SuppressLint("HandlerLeak")
public abstract class LvIBaseHandler<T extends Activity> extends Handler {

	protected WeakReference<T> weakRefActivity;

	public LvIBaseHandler(T activity) {
		weakRefActivity = new WeakReference<T>(activity);
	}

	/**
	 * Null once the activity has been garbage-collected.
	 */
	public T getActivity() {
		return weakRefActivity.get();
	}

	/**
	 * True until the activity has been garbage-collected; this does not tell whether it is
	 * finishing.
	 */
	public boolean canGoNext() {
		return weakRefActivity.get() != null;
	}
}
