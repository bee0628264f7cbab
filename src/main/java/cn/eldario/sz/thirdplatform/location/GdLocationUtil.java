/*
 * A process-wide singleton that gets one location fix from the AMap SDK and hands it to every
 * registered LocationListener. Registering a listener calls restart, which starts a request
 * through gdInit if none is running. The first onLocationChanged callback stops and destroys the
 * proxy, turns a null or failed result into a zero-coordinate placeholder, and notifies a copy of
 * the listener list. Call init before the first registration, because restart passes the stored
 * context to gdInit.
 */
package cn.eldario.sz.thirdplatform.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import cn.eldario.sz.util.LogUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;

/**
 * @info: 高德定位
 * 
 */
public class GdLocationUtil implements AMapLocationListener {

	private static GdLocationUtil instance = null;

	private ArrayList<LocationListener> mLocationListeners;

	private Context context;

	// 地图SDK 定位相关
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Set true when a request starts and false after listeners are notified; restart starts a new
	 * request only when this is false or the proxy is null.
	 */
	private boolean isRequesting = false;

	private GdLocationUtil() {
		mLocationListeners = new ArrayList<LocationListener>();
	}

	public static synchronized GdLocationUtil getInstance() {
		if (instance == null) {
			instance = new GdLocationUtil();
		}
		return instance;
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context){
		// This context is the one restart uses, so it must be set before registerLocationListener
		// is first called.
		this.context = context;
	}

	public void gdInit(Context context) {
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		isRequesting = true;
		// Asks the lbs provider for updates every 10 * 1000 ms or 15 units of movement, with this
		// object as the callback.
		mLocationManagerProxy.requestLocationData(
				"lbs", 10 * 1000, 15, this);
	}

	private void restart() {
		if (mLocationManagerProxy == null || !isRequesting) {
			gdInit(context);
		}
	}

	private void stop() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			// The proxy is destroyed and nulled, so the next restart builds a fresh one through
			// gdInit.
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Stopping before notifying makes each request deliver a single fix.
		stop();
		// 定位失败时返回一个空位置
		if (null == location
				|| location.getAMapException().getErrorCode() != 0) {
			// Listeners always get a non-null location; on failure it reads 0,0 with empty city
			// and district, so they must treat 0,0 as no fix.
			location = new AMapLocation("");
			location.setLatitude(0);
			location.setLongitude(0);
			location.setCity("");
			location.setDistrict("");
		}
		LogUtil.log(getClass().getSimpleName() + " - 定位返回 : " + location.getLatitude() + "-" + location.getLongitude());
		// Listeners may unregister themselves inside locationFinish, so a copy is walked.
		for (LocationListener mLocationListener : new ArrayList<LocationListener>(mLocationListeners)) {
			mLocationListener.locationFinish(location);
		}
		isRequesting = false;
	}

	public static interface LocationListener {
		public void locationFinish(AMapLocation location);
	}

	public void registerLocationListener(LocationListener mLocationListener) {
		// Removing and re-adding moves a repeat registration to the end, so a listener is never
		// notified twice for one fix.
		if (mLocationListeners.contains(mLocationListener)) {
			mLocationListeners.remove(mLocationListener);
		}
		mLocationListeners.add(mLocationListener);
		restart();
	}

	public void unregisterLocationListener(LocationListener mLocationListener) {
		mLocationListeners.remove(mLocationListener);
		// Updates stop once the last listener leaves.
		if (mLocationListeners.size() == 0) {
			stop();
		}
	}

	public void clearLocationListener() {
		mLocationListeners.clear();
		stop();
	}

}
