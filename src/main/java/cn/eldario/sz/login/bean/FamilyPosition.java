/*
 * Holds a location record as strings (city, update time, fence, area, latitude and longitude) and
 * makes it Parcelable so it can travel nested inside FamilyInfo and FamilyInfoDevice parcels.
 */
package cn.eldario.sz.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyPosition implements Parcelable {
    public String city;
    public String upTime;
    public String fence;
    public String area;
    public String lat;
    public String lng;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * sequence. A new field must be added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.city);
        dest.writeString(this.upTime);
        dest.writeString(this.fence);
        dest.writeString(this.area);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
    }

    public FamilyPosition() {
    }

    protected FamilyPosition(Parcel in) {
        this.city = in.readString();
        this.upTime = in.readString();
        this.fence = in.readString();
        this.area = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
    }

    public static final Parcelable.Creator<FamilyPosition> CREATOR = new Parcelable.Creator<FamilyPosition>() {
        @Override
        public FamilyPosition createFromParcel(Parcel source) {
            return new FamilyPosition(source);
        }

        @Override
        public FamilyPosition[] newArray(int size) {
            return new FamilyPosition[size];
        }
    };
}
