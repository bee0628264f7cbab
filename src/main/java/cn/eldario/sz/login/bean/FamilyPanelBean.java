/*
 * Holds one panel's fields as strings and carries them between screens as a Parcelable. getLogoMap
 * turns the logoSet JSON text into a key-to-path map. writeToParcel and the Parcel constructor
 * must list the fields in the same order, and CREATOR is what Android uses to rebuild the object
 * from a Parcel.
 */
package cn.eldario.sz.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.eldario.sz.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 作用:设备下的一个面板（联合设备），如插座本身或它控制的一个红外设备。
 * logoSet 为 JSON 文字 {"off":..,"onl":..,"act":..}，值为服务器上的图片路径。
 */
public class FamilyPanelBean implements Parcelable {

    /**
     * All fields are kept as the server's strings, with no parsing or checking when they are set.
     */
    private String infraTypeID;
    private String devTypeID;
    private String infraName;
    private String bigType;
    private String devType;
    private String panelType;
    private String subWeight;
    private String lastInst;
    private String logoSet;

    public String getInfraTypeID() {
        return infraTypeID;
    }

    public void setInfraTypeID(String infraTypeID) {
        this.infraTypeID = infraTypeID;
    }

    public String getDevTypeID() {
        return devTypeID;
    }

    public void setDevTypeID(String devTypeID) {
        this.devTypeID = devTypeID;
    }

    public String getInfraName() {
        return infraName;
    }

    public void setInfraName(String infraName) {
        this.infraName = infraName;
    }

    public String getBigType() {
        return bigType;
    }

    public void setBigType(String bigType) {
        this.bigType = bigType;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getPanelType() {
        return panelType;
    }

    public void setPanelType(String panelType) {
        this.panelType = panelType;
    }

    public String getSubWeight() {
        return subWeight;
    }

    public void setSubWeight(String subWeight) {
        this.subWeight = subWeight;
    }

    public String getLastInst() {
        return lastInst;
    }

    public void setLastInst(String lastInst) {
        this.lastInst = lastInst;
    }

    public String getLogoSet() {
        return logoSet;
    }

    public void setLogoSet(String logoSet) {
        this.logoSet = logoSet;
    }

    /**
     * logoSet 解析为 map (off/onl/act → 图片路径)。logoSet 为空或不是 JSON 对象时返回空 map。
     */
    public HashMap<String, String> getLogoMap() {
        // A new map is built on every call, so changes to it never reach logoSet.
        HashMap<String, String> logoMap = new HashMap<String, String>();
        // Null or empty logoSet skips parsing and returns the empty map.
        if (StringUtil.isNotNull(logoSet)) {
            try {
                // Text that is not a JSON object throws here; the error is printed and the empty
                // map is returned.
                JSONObject jsonObject = JSONObject.parseObject(logoSet);
                if (jsonObject != null) {
                    for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                        // Entries with null values are left out, and other values are turned into
                        // text. For example, {"off":"a.png","act":1,"onl":null} gives off→a.png
                        // and act→"1".
                        if (entry.getValue() != null) {
                            logoMap.put(entry.getKey(), entry.getValue().toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logoMap;
    }

    @Override
    public String toString() {
        return "FamilyPanelBean{" +
                "infraTypeID='" + infraTypeID + '\'' +
                ", devTypeID='" + devTypeID + '\'' +
                ", infraName='" + infraName + '\'' +
                ", bigType='" + bigType + '\'' +
                ", devType='" + devType + '\'' +
                ", panelType='" + panelType + '\'' +
                ", subWeight='" + subWeight + '\'' +
                ", lastInst='" + lastInst + '\'' +
                ", logoSet='" + logoSet + '\'' +
                '}';
    }

    /**
     * Used by code that fills the bean through its setters; the Parcel constructor is only for
     * CREATOR.
     */
    public FamilyPanelBean() {
    }

    @Override
    public int describeContents() {
        // 0 because the bean carries no file descriptors.
        return 0;
    }

    /**
     * The Parcel constructor reads the fields back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.infraTypeID);
        dest.writeString(this.devTypeID);
        dest.writeString(this.infraName);
        dest.writeString(this.bigType);
        dest.writeString(this.devType);
        dest.writeString(this.panelType);
        dest.writeString(this.subWeight);
        dest.writeString(this.lastInst);
        dest.writeString(this.logoSet);
    }

    /**
     * A field that is not both written and read at the same position would be lost, or the fields
     * after it would shift, when the bean passes through an Intent.
     */
    protected FamilyPanelBean(Parcel in) {
        this.infraTypeID = in.readString();
        this.devTypeID = in.readString();
        this.infraName = in.readString();
        this.bigType = in.readString();
        this.devType = in.readString();
        this.panelType = in.readString();
        this.subWeight = in.readString();
        this.lastInst = in.readString();
        this.logoSet = in.readString();
    }

    public static final Parcelable.Creator<FamilyPanelBean> CREATOR = new Parcelable.Creator<FamilyPanelBean>() {
        @Override
        public FamilyPanelBean createFromParcel(Parcel source) {
            return new FamilyPanelBean(source);
        }

        @Override
        public FamilyPanelBean[] newArray(int size) {
            // The slots start as null; Android fills them while reading a Parcelable array.
            return new FamilyPanelBean[size];
        }
    };
}
