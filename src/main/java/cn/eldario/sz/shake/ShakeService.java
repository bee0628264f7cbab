/*
 * Started (not bound) service that vibrates when two shakes come within ten seconds. onCreate
 * builds the ShakeListener, onStart attaches this service as its callback, and onDestroy clears
 * pending handler work before detaching and dropping the listener.
 */
package cn.eldario.sz.shake;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import cn.eldario.sz.util.LogUtil;

public class ShakeService extends Service implements
		ShakeListener.OnShakeListener {
	private Vibrator mVibrator;
	private ShakeListener mShakeListener = null;
	private final Handler mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		LogUtil.log("-------------------SKAKE SERVICE onCreate------------------");
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the delayed toast runnable so it cannot call start on the listener released just
		// below.
		mHandler.removeCallbacksAndMessages(null);
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener.setOnShakeListener(null);
			mShakeListener = null;
		}
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mShakeListener.setOnShakeListener(this);
	}

	public void startVibrato() {
		long[] pattern = { 500, 200, 500, 200 }; // 停止 开启 停止 开启
		mVibrator.vibrate(pattern, -1);
	}

	private long lastTime;

	@Override
	public void onShake() {
		long currentTime = System.currentTimeMillis();
		long inteval = currentTime - lastTime;
		lastTime = currentTime;
		// The first shake compares against a lastTime of 0, so it only records the time; a second
		// shake within 10 000 ms triggers. The listener stays stopped through the 2 s of feedback
		// and is restarted by the delayed runnable.
		if (inteval < 10000) {
			mShakeListener.stop();
			startVibrato();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Toast mtoast = Toast.makeText(ShakeService.this, "呵呵，成功了！。\n再试一次吧！",
							Toast.LENGTH_LONG);
					mtoast.show();
					mVibrator.cancel();
					mShakeListener.start();
				}
			}, 2000);
		}
	}

}
