package cn.eldario.sz.service.util;

import android.os.IBinder;

/**
 * Callback registered with a BaseServiceHandler; called with the service binder each time it is
 * available. param is handed back unchanged with the binder.
 */
public abstract class BinderListener {

	public String param;

	public abstract void bindSucceed(IBinder service, String param);
}
