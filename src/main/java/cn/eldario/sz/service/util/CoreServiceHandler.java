/*
 * Singleton that binds SmartConditionCoreService and shares its binder with the listeners
 * registered on the base class. A bind starts whenever no connection exists, and getCoreBind binds
 * with no login check, using the context saved by the last bindCoreBinder call. The binder can
 * still be null when getCoreBind returns, since onServiceConnected delivers it only after
 * bindService has returned. boundContext records which context bound, so removeBind unbinds
 * through that one even after context changes.
 */
package cn.eldario.sz.service.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.eldario.sz.service.SmartConditionCoreService;
import cn.eldario.sz.util.LogUtil;

/**
 * <p>
 * 类描述：CoreService 服务控制类
 * </p>
 */
public class CoreServiceHandler extends BaseServiceHandler {

	private static CoreServiceHandler mCoreServiceHandler = null;

	public static synchronized CoreServiceHandler getInstance() {
		if (mCoreServiceHandler == null) {
			mCoreServiceHandler = new CoreServiceHandler();
		}
		return mCoreServiceHandler;
	}

	private CoreServiceHandler() {
	}

	private SmartConditionCoreService.CoreBind mCoreBind;
	private ServiceConnection coreServiceConnect;

	public SmartConditionCoreService.CoreBind getCoreBind() {
		bindCoreBinder(context);
		return mCoreBind;
	}

	private Context context;
	private Context boundContext;

	public void bindCoreBinder(final Context context) {
		this.context = context;
		if (coreServiceConnect == null) {
			coreServiceConnect = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					LogUtil.log("Core服务绑定成功");
					mCoreBind = (SmartConditionCoreService.CoreBind) service;
					dispatchSucceed(service);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// After a disconnect the binding stays registered, so removeBind still
					// unbinds it.
					mCoreBind = null;
				}
			};
			Intent intent = new Intent(context, SmartConditionCoreService.class);
			boundContext = context;
			context.bindService(intent, coreServiceConnect, Context.BIND_AUTO_CREATE);
		} else if (mCoreBind != null) {
			dispatchSucceed(mCoreBind);
		}
	}

	public void removeBind() {
		if (coreServiceConnect != null) {
			boundContext.unbindService(coreServiceConnect);
			mCoreBind = null;
			coreServiceConnect = null;
		}
	}
}
