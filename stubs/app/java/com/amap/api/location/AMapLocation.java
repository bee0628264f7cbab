/* Stand-in for the AMap (Gaode) location SDK (not available): an Android Location plus city,
 * district and an error state (code 0 = a valid fix). */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

    private String city = "";
    private String district = "";
    private AMapLocException exception = new AMapLocException(0, "");

    public AMapLocation(String provider) {
        super(provider);
    }

    /**
     * A fix from Android's LocationManager; city and district are taken from the extras "city"
     * and "district" when present, else "".
     */
    public AMapLocation(Location location) {
        super(location);
        Bundle extras = location.getExtras();
        if (extras != null) {
            if (extras.getString("city") != null) {
                city = extras.getString("city");
            }
            if (extras.getString("district") != null) {
                district = extras.getString("district");
            }
        }
    }

    /** A failed request: the error code is not 0. */
    static AMapLocation error(String provider, int errorCode, String message) {
        AMapLocation location = new AMapLocation(provider);
        location.exception = new AMapLocException(errorCode, message);
        return location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
