/* Stand-in for the AMap (Gaode) location SDK (not available): hands requests on to Android's
 * LocationManager and each fix on to the listener as an AMapLocation. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    /** Error code handed on when the platform refuses the request (e.g. no permission). */
    public static final int ERROR_CODE_PERMISSION = 12;

    private static LocationManagerProxy instance;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners =
            new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    /**
     * Registers for updates from the named provider, or from every provider when the platform has
     * none of that name (e.g. "lbs"). The newest last known fix of those providers is handed on
     * first (posted, not from inside this call). Everything is delivered on the main thread.
     */
    public synchronized void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        List<String> providers = new ArrayList<String>();
        List<String> all = locationManager.getAllProviders();
        if (provider != null && all.contains(provider)) {
            providers.add(provider);
        } else {
            providers.addAll(all);
        }
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A fix queued before removeUpdates/destroy is dropped.
                if (isRegistered(listener, this)) {
                    listener.onLocationChanged(new AMapLocation(location));
                }
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        listeners.put(listener, platformListener);
        Location lastKnown = null;
        try {
            for (String p : providers) {
                locationManager.requestLocationUpdates(p, minTime, minDistance, platformListener,
                        Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(p);
                if (last != null && (lastKnown == null || last.getTime() > lastKnown.getTime())) {
                    lastKnown = last;
                }
            }
        } catch (SecurityException e) {
            listeners.remove(listener);
            locationManager.removeUpdates(platformListener);
            final AMapLocation error = AMapLocation.error(provider, ERROR_CODE_PERMISSION, e.getMessage());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(error);
                }
            });
            return;
        }
        if (lastKnown != null) {
            final Location fix = lastKnown;
            final LocationListener registered = platformListener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    registered.onLocationChanged(fix);
                }
            });
        }
    }

    private synchronized boolean isRegistered(AMapLocationListener listener, LocationListener platformListener) {
        return listeners.get(listener) == platformListener;
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    /** Stops every request; the next getInstance makes a new proxy. */
    public synchronized void destroy() {
        for (LocationListener platformListener : listeners.values()) {
            locationManager.removeUpdates(platformListener);
        }
        listeners.clear();
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
