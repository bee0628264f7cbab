/*
 * Describes one device in a family: identifiers, type and brand, a status code, its last
 * instruction, its position and a list of panel entries. It is Parcelable, and writeToParcel and
 * the protected Parcel constructor share one fixed field order, with LastInst and FamilyPosition
 * parcelled in place. setDevStatus remaps one status code. getUniteList ensures there is at least
 * one panel entry by building a placeholder from the device's own type fields.
 */
package cn.eldario.sz.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.eldario.sz.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyInfoDevice implements Parcelable {
    public String bigType;
    public String devID;
    public String devName;
    public String devType;
    public String infraName;
    public String brand;
    public String DevStatus;
    public LastInst lastInst;
    public FamilyPosition position;

    /**
     * Panel entries for this device. The field stays null until getUniteList or setUniteDevices
     * fills it, and a null list is parcelled as null.
     */
    private List<FamilyPanelBean> uniteDevices;

    /**
     * Logs the raw value first, then stores it. Null and every code other than A005 are stored
     * unchanged.
     */
    public void setDevStatus(String devStatus) {
        LogUtil.log(FamilyInfoDevice.class.getSimpleName() + " - devStatus : " + devStatus);
        // A005 is shown as A003
        this.DevStatus = "A005".equals(devStatus) ? "A003" : devStatus;
    }

    /**
     * Creates the list on first use. If the list is empty, it adds one placeholder panel that
     * copies devType, bigType and infraName and blanks the other fields. The placeholder stays in
     * the field, so later calls, parcelling and toString all see it. For example, a new device
     * with no panels returns a list of size 1 holding its devType, and a second call returns the
     * same list without adding another entry.
     */
    public List<FamilyPanelBean> getUniteList() {
        if (uniteDevices == null) {
            uniteDevices = new ArrayList<>();
        }
        if (uniteDevices.isEmpty()) {
            FamilyPanelBean fpb = new FamilyPanelBean();
            fpb.setDevType(devType);
            fpb.setSubWeight("");
            fpb.setPanelType("");
            fpb.setLastInst("");
            fpb.setInfraTypeID(null);
            fpb.setBigType(bigType);
            fpb.setInfraName(infraName);
            fpb.setLogoSet("");
            uniteDevices.add(fpb);
        }
        return uniteDevices;
    }

    /**
     * Returns an empty string whatever the uniteDevices field holds. The list itself is read
     * through getUniteList.
     */
    public String getUniteDevices() {
        return "";
    }

    public void setUniteDevices(List<FamilyPanelBean> uniteDevices) {
        this.uniteDevices = uniteDevices;
    }

    @Override
    public String toString() {
        return "FamilyInfoDevice{" +
                "bigType='" + bigType + '\'' +
                ", devID='" + devID + '\'' +
                ", devName='" + devName + '\'' +
                ", devType='" + devType + '\'' +
                ", infraName='" + infraName + '\'' +
                ", brand='" + brand + '\'' +
                ", DevStatus='" + DevStatus + '\'' +
                ", lastInst=" + lastInst +
                ", position=" + position +
                ", uniteDevices=" + uniteDevices +
                '}';
    }

    /**
     * Last instruction sent to the device. Its parcel order is inst, exeTime, sender, actionID,
     * which differs from the field order but is the same in writeToParcel and the Parcel
     * constructor.
     */
    public static class LastInst implements Parcelable {
        public String actionID;
        public String inst;
        public String exeTime;
        public String sender;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.inst);
            dest.writeString(this.exeTime);
            dest.writeString(this.sender);
            dest.writeString(this.actionID);
        }

        public LastInst() {
        }

        protected LastInst(Parcel in) {
            this.inst = in.readString();
            this.exeTime = in.readString();
            this.sender = in.readString();
            this.actionID = in.readString();
        }

        public static final Creator<LastInst> CREATOR = new Creator<LastInst>() {
            @Override
            public LastInst createFromParcel(Parcel source) {
                return new LastInst(source);
            }

            @Override
            public LastInst[] newArray(int size) {
                return new LastInst[size];
            }
        };

        @Override
        public String toString() {
            return "LastInst{" +
                    "actionID='" + actionID + '\'' +
                    ", inst='" + inst + '\'' +
                    ", exeTime='" + exeTime + '\'' +
                    ", sender='" + sender + '\'' +
                    '}';
        }
    }


    /**
     * Equality depends only on devID. Two entries with the same devID but different names or
     * status compare equal, for example in List.contains or remove.
     */
    @Override
    public boolean equals(Object o) {
        return devID.equals(((FamilyInfoDevice) o).devID);
    }

    public FamilyInfoDevice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.devID);
        dest.writeString(this.devName);
        dest.writeString(this.bigType);
        dest.writeString(this.devType);
        dest.writeString(this.infraName);
        dest.writeString(this.brand);
        dest.writeString(this.DevStatus);
        dest.writeParcelable(this.lastInst, 0);
        dest.writeParcelable(this.position, 0);
        dest.writeTypedList(this.uniteDevices);
    }

    protected FamilyInfoDevice(Parcel in) {
        this.devID = in.readString();
        this.devName = in.readString();
        this.bigType = in.readString();
        this.devType = in.readString();
        this.infraName = in.readString();
        this.brand = in.readString();
        // DevStatus is read straight from the parcel without going through setDevStatus, so no
        // A005 remapping happens on this path.
        this.DevStatus = in.readString();
        this.lastInst = in.readParcelable(LastInst.class.getClassLoader());
        this.position = in.readParcelable(FamilyPosition.class.getClassLoader());
        this.uniteDevices = in.createTypedArrayList(FamilyPanelBean.CREATOR);
    }

    public static final Parcelable.Creator<FamilyInfoDevice> CREATOR = new Parcelable.Creator<FamilyInfoDevice>() {
        @Override
        public FamilyInfoDevice createFromParcel(Parcel source) {
            return new FamilyInfoDevice(source);
        }

        @Override
        public FamilyInfoDevice[] newArray(int size) {
            return new FamilyInfoDevice[size];
        }
    };
}
