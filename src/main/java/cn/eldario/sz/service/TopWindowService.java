/*
 * Shows a draggable floating log window over other apps and lets bound clients push text into it.
 * onCreate builds the window, shows it at once with a startup message and turns the log-show
 * preference on; the TopWindowBind returned by onBind lets callers replace the text, hide the
 * window or toggle that preference. The window manager and layout parameters are static and so
 * shared between instances, while isAdded keeps repeated show or hide calls from adding or
 * removing the view twice. onDestroy hides the window.
 */
package cn.eldario.sz.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;

public class TopWindowService extends Service {

	private static WindowManager wm;
	private static WindowManager.LayoutParams params;
	private View view;
	/** 当前已经显示log */
	private boolean isAdded = false;
	
	private TextView tv_show;
	private TextView btn_cancel;
	private TopWindowBind mBind;
	/**
	 * Runs on the looper of the thread that constructs the service; it appends msg.obj after a
	 * blank line and re-adds the window if it was hidden.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			tv_show.append("\n\n" + msg.obj);
			
			show();
		};
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.log("top service onBind");
		// Created lazily and then reused, so every bound client gets the same binder;
		// onStartCommand creates it the same way.
		if (mBind == null) 
			mBind = new TopWindowBind();
		
		return mBind;
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogUtil.log("top service onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.log("top service onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createLogView();
		show();
		tv_show.setText("开启日志显示模式");
		SharedPrefHelper.getInstance().setNeedLogShow(true);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mBind == null) 
			mBind = new TopWindowBind();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 服务停止（关闭日志显示）时移除悬浮窗
		hiden();
	}
	
	public void createLogView(){
		// The tv_show check makes the views build only once; later calls, such as from
		// showContent, reuse them.
		if(tv_show == null){
			wm = (WindowManager) getApplicationContext().getSystemService("window"); 
	        params = new WindowManager.LayoutParams();
	        // 悬浮窗类型：系统提示窗口
	        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; 
	        params.format = 1; 
	        //设置Flag的话 不可触摸和获得焦点 当然需要单独设置Touch
	        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
	        
	        int width = DensityUtil.getWidth(getApplicationContext());
	        int height = DensityUtil.getHeight(getApplicationContext());
	        
	        // 此处为自适应功能
	        params.width = width - DensityUtil.dip2px(getApplicationContext(), 60);
	        params.height = height - DensityUtil.dip2px(getApplicationContext(), 100);
		    
	        view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.app_log_dialog, null,false);
	        tv_show = (TextView) view.findViewById(R.id.tv_show_update);
	        btn_cancel = (TextView) view.findViewById(R.id.btn_upgrade_cancel);
	        btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hiden();
				}
			});
	        
	        // On down, the raw touch point and current window offset are saved; on move, the new
	        // offset is the saved offset plus the finger's travel, e.g. down at (100,200) with
	        // offset (0,0), then move to (130,180), gives x=30, y=-20. Returning true consumes
	        // every touch.
	        view.setOnTouchListener(new View.OnTouchListener() {
	        	int lastX, lastY;  
	            int paramX, paramY;
	            
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {  
					case MotionEvent.ACTION_DOWN:  
	                    lastX = (int) event.getRawX();  
	                    lastY = (int) event.getRawY();  
	                    paramX = params.x;  
	                    paramY = params.y;  
	                    break;  
	                case MotionEvent.ACTION_MOVE:  
	                    int dx = (int) event.getRawX() - lastX;  
	                    int dy = (int) event.getRawY() - lastY;  
	                    params.x = paramX + dx;  
	                    params.y = paramY + dy;  
	                          
	                    // 更新悬浮窗位置  
	                    wm.updateViewLayout(view, params);  
	                    break;  
					}
					return true;   
				}
			});
		}
	}
	
	public void show(){
        // 在满足显示状态时，才显示
        if (!isAdded) { 
        	// Adding a view that is already attached makes WindowManager throw, so isAdded guards
        	// the call.
        	wm.addView(view, params);
        	isAdded = true;
		}  
	}
	
	public void hiden(){
		// 在满足隐藏状态时，才隐藏
		if (isAdded) {
			// Removing a view that is not attached throws, so removal happens only when isAdded is
			// true.
			wm.removeView(view);
			isAdded = false;
		}
	}
	
	public class TopWindowBind extends Binder{

		/**
		 * 显示Log内容
		 * @param content 内容
		 */
		public void showContent(final String content){
			// Builds the views if needed and re-shows the window, then replaces the whole text
			// instead of appending as the handler does.
			createLogView();
			show();
			tv_show.setText(content);
		}
		
		public void hidenContent(){
			hiden();
		}
		
		/**
		 * 开始日志显示
		 */
		public void startLogShow(){
			// Only flips the stored preference; the window itself is neither shown nor hidden.
			SharedPrefHelper.getInstance().setNeedLogShow(true);
		}
		
		/**
		 * 停止日志显示
		 */
		public void stopLogShow(){
			SharedPrefHelper.getInstance().setNeedLogShow(false);
		}
	}
}
