/*
 * Holds one family's record (ID, version string, device list and position) and makes it Parcelable
 * so it can be passed between Android components. writeToParcel and the Parcel constructor must
 * keep the same field order: ID, version, typed device list, then position. CREATOR rebuilds
 * instances through that constructor.
 */
package cn.eldario.sz.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 作用:家庭
 */
public class FamilyInfo implements Parcelable {

    public String familyID;
    public String version;
    public ArrayList<FamilyInfoDevice> device;//设备
    public FamilyPosition position;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.familyID);
        dest.writeString(this.version);
        // A null device list is written as a null marker, so createTypedArrayList reads it back as
        // null rather than as an empty list.
        dest.writeTypedList(this.device);
        dest.writeParcelable(this.position, 0);
    }

    public FamilyInfo() {
    }

    protected FamilyInfo(Parcel in) {
        this.familyID = in.readString();
        this.version = in.readString();
        this.device = in.createTypedArrayList(FamilyInfoDevice.CREATOR);
        // The class loader is passed so the nested FamilyPosition class can be resolved while
        // reading.
        this.position = in.readParcelable(FamilyPosition.class.getClassLoader());
    }

    public static final Parcelable.Creator<FamilyInfo> CREATOR = new Parcelable.Creator<FamilyInfo>() {
        @Override
        public FamilyInfo createFromParcel(Parcel source) {
            return new FamilyInfo(source);
        }

        @Override
        public FamilyInfo[] newArray(int size) {
            return new FamilyInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FamilyInfo{" +
                "device=" + device +
                ", familyID='" + familyID + '\'' +
                ", version='" + version + '\'' +
                ", position=" + position +
                '}';
    }
}
