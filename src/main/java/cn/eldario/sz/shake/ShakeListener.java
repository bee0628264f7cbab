/*
 * Detects shakes from the accelerometer, and the constructor already starts listening. Each sensor
 * event that arrives at least 70 ms after the last accepted one is compared with the stored
 * reading, and a change that is large enough for its time interval calls the registered
 * OnShakeListener. The stored readings and time are shared between events, and start and stop
 * register and unregister this object with the SensorManager.
 */
package cn.eldario.sz.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：监听加速度传感器，两次采样间加速度变化的速度超过阈值即认为摇了一次。
 * 创建时即开始监听，stop() 停止，start() 重新开始。
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** 加速度变化速度的阈值 */
	private static final int SPEED_THRESHOLD = 3000;
	/** 两次检测的最小时间间隔(毫秒) */
	private static final int UPDATE_INTERVAL_TIME = 70;

	private Context mContext;
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;

	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	/**
	 * 开始监听
	 */
	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			// Resetting to 0 makes the next event a baseline only, so a restart never compares
			// against a reading taken before stop.
			lastUpdateTime = 0;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 第一次采样只记录
		if (lastUpdateTime == 0) {
			lastUpdateTime = currentUpdateTime;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// This is the length of the change vector per millisecond, scaled by 10000. For example, a
		// change of 25 over 80 ms gives 25 / 80 * 10000 = 3125, which reaches the 3000 threshold,
		// while 5 over 100 ms gives 500 and does not.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
