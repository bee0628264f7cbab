/*
 * Keeps one current polling runnable for the account. startThread cancels any existing runnable
 * and runs a fresh one on a new cached thread pool. checkThread starts one only when the network
 * is up and there is no live runnable, and cancle stops it. All three methods lock on executeLock,
 * and checkThread can call startThread while holding it because Java monitors are reentrant.
 */
package cn.eldario.sz.service.back;

import android.content.Context;

import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;

import java.util.concurrent.Executors;

public class BackGroundGetService {

	private Context context;
	private BackGroundGetThread mBackGroundGetThread = null;
	private BackGroundGetThread.OnBackGetBackListener listener;

	public BackGroundGetService(Context context,BackGroundGetThread.OnBackGetBackListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	private byte[] executeLock = new byte[]{};
	
	public void startThread(){
		synchronized(executeLock){
			if(mBackGroundGetThread!=null){
				// Cancelling only sets a stop flag, so the old runnable exits at its next check
				// rather than at once.
				mBackGroundGetThread.cancle();
				mBackGroundGetThread = null;
			}
			mBackGroundGetThread = new BackGroundGetThread(context);
			mBackGroundGetThread.setOnBackGetBackListener(listener);
			Executors.newCachedThreadPool().execute(mBackGroundGetThread);
		}
		
	}
	
	public void checkThread(){
		synchronized(executeLock){
			if(NetUtil.isNetDeviceAvailable(context)){
				if(mBackGroundGetThread==null){
					startThread();
				}else{
					if(mBackGroundGetThread.isAlive()){
						LogUtil.log("---------------------- BackGroundGetThread isAlive ----------------------");
					}else{
						startThread();
					}
				}
			}
		}
	}

	public void cancle(){
		synchronized(executeLock){
			if(mBackGroundGetThread!=null){
				mBackGroundGetThread.cancle();
				mBackGroundGetThread = null;
			}
		}
	}
}
