/* Stand-in for the AMap (Gaode) location SDK (not available): the listener interface; fixes come
 * from Android's LocationManager through LocationManagerProxy. */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
