/*
 * Keeps background work in line with login and network state on time-tick, connectivity and
 * "com.action.repeat" broadcasts. A logged-out user has the core service binding removed; a
 * logged-in user with a non-empty user id gets handleBackThread, which starts or ends fence
 * monitoring by the stored fence count and starts or stops the chat service's background fetch
 * thread by network availability. Both binders come from the CoreServiceHandler and
 * ChatServiceHandler singletons and may be null, in which case that part is skipped.
 */
package cn.eldario.sz.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.SmartConditionCoreService;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.thirdplatform.database.FenceDao;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;

import java.util.List;

/**
 * 重启服务广播监听
 */
public class RestartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		boolean isLogin = SharedPrefHelper.getInstance().isLogin();//登录
        String loginId = SharedPrefHelper.getInstance().getUserId();//loginId 
        // A logged-out state removes the binding whatever the action was, before the action is
        // even read.
        if(!isLogin){//未登录状态
        	// 登出后，移除服务绑定
        	CoreServiceHandler coreServiceHandler = CoreServiceHandler.getInstance();
        	coreServiceHandler.removeBind();
        } else {
        	// userId为空，不登陆，退出
        	if (StringUtil.isNullOrEmpty(loginId)) 
        		return;
        	
        	String action = intent.getAction();
        	if (Intent.ACTION_TIME_TICK.equals(action)) {  
        		handleBackThread(context, false);
        	}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
        		// Only connectivity changes pass isForce true; the periodic tick and the repeat
        		// action do not force a restart of the fetch thread.
        		handleBackThread(context, true);
        	} else if ("com.action.repeat".equals(action)) {
        		handleBackThread(context, false);
			}
	    }
	}

	/**
	 * 判断当前网络状态的改变，网络可用时，开启轮询，网络不可用，结束轮询
	 * @param context
	 * @param isForce 强制开始轮询，否则当前状态不可用，切至可用，则可能计时器被干掉，不能只靠计时器，而这种场景又没有别的，只能靠这个
	 */
	public void handleBackThread(Context context, boolean isForce) {
		SmartConditionCoreService.CoreBind coreBind = CoreServiceHandler.getInstance().getCoreBind();
    	if (NetUtil.isNetDeviceAvailable(context)) {// 当前联网状态可用
    		if (coreBind != null) {
    			SQLiteDatabase db = AppDataBaseHelper.getInstance(context).getReadableDatabase();
        		// Counts the fences of the current account: zero ends fencing and any other count
        		// starts it, so each call re-applies the state.
        		long fenceCount = FenceDao.getFenceCount(db, SharedPrefHelper.getInstance().getCurrentAccount() );
    			if (fenceCount == 0) 
    				coreBind.endFence();
    			else 
    				coreBind.startFence();
    		}
    		ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
    		if (binder != null) {
    			binder.initBackGetThread(isForce);
    		}
		} else {
			// With no network, fencing is ended and the fetch thread closed, each only if its
			// binder is present.
			if (coreBind != null) {
				coreBind.endFence();
			}
    		ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
			if (binder != null) 
				binder.closeBackGetThread();
		}
	}
	/**
	 * Scans every running service for ChatService by class name; the loop has no break, so the
	 * whole list is walked and the result is true if any entry matches.
	 */
	private boolean isServiceRuning(Context context) {
		boolean result = false;
		 ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		 List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		 for(ActivityManager.RunningServiceInfo info:list){
			 if("cn.eldario.sz.service.ChatService".equals(info.service.getClassName())) {
				 result = true;
			 }
		 }
		 return result;
	}
}
