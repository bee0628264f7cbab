/*
 * Base for service handlers that fan one bind result out to registered listeners, kept in
 * registration order with no duplicates.
 */
package cn.eldario.sz.service.util;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseServiceHandler {

	private List<BinderListener> mBinderListeners = new ArrayList<BinderListener>();

	protected BaseServiceHandler() {

	}

	protected void dispatchSucceed(IBinder service) {
		if (!mBinderListeners.isEmpty()) {
			// A copy is walked, because listeners unregister themselves inside bindSucceed.
			List<BinderListener> listeners = new ArrayList<BinderListener>(mBinderListeners);
			for (int i = 0; i < listeners.size(); i++) {
				BinderListener binderListener = listeners.get(i);
				// Each listener gets the binder together with the param stored on that same
				// listener.
				binderListener.bindSucceed(service, binderListener.param);
			}
		}
	}

	/**
	 * 注册绑定服务完成监听，已注册的监听会先移除再重新添加到末尾
	 */
	public void registerCallBack(BinderListener mBinderListener) {
		// Registering again moves a listener to the end, so with [A, B], registering A gives [B,
		// A].
		if (mBinderListeners.contains(mBinderListener)) {
			mBinderListeners.remove(mBinderListener);
		}

		mBinderListeners.add(mBinderListener);
	}

	/**
	 * 移除注册的监听实现，需要由注册方调用
	 */
	public void unregisterCallBack(BinderListener mBinderListener) {
		mBinderListeners.remove(mBinderListener);
	}

}
