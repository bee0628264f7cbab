/*
 * Models one contact, either a person or a device according to type, with display fields, an
 * unread count, device descriptors and UI state such as a checked flag and a background colour
 * resource. Identity is friendId alone: equals and hashCode ignore every other field, so
 * hash-based collections treat two entries with the same id as one contact. Instances pass between
 * Android components as Parcelables, and writeToParcel and the Parcel constructor must handle the
 * same seventeen values in the same order. getNickname falls back to friendId, and getJid joins
 * friendId with the IM address that SharedPrefHelper currently stores.
 */
package cn.eldario.sz.contactlist.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.home.sort.bean.BaseModel;

public class FriendInfo extends BaseModel implements Parcelable {
    /**
     * Integer type tags stored in the type field; they are separate from the string tags
     * Constants.FRIEND_TYPE_PERSON and FRIEND_TYPE_DEV, and neither form converts to the other.
     */
    public static final int FRIEND_TYPE_PERSON = 0x1101; // 4353
    public static final int FRIEND_TYPE_DEVICE = 0x1102; // 4354

    /**
     * Android uses this factory to rebuild instances and arrays from a Parcel; createFromParcel
     * delegates to the protected constructor, which reads the layout that writeToParcel produced.
     */
    public static final Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel source) {
            return new FriendInfo(source);
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };
    public String friendId;       //普通人则为唯一用户ID，设备则为sn
    public String nickname;      //针对于设备就定位用户名称
    public String mood;
    public String imageUrl;
    public int unreadMsgCount;
    public String lastChatTime;
    /**
     * Boxed rather than primitive, so it can be null after setSeted(null); writeValue and
     * readValue carry that null through a parcel unchanged.
     */
    public Boolean seted = false;
    public String group_name;
    private Boolean isChecked = false;
    /**
     * Holds a colour resource id, not a colour value, and is parcelled as a plain int.
     */
    private int item_bg = R.color.white;
    public String bigType;
    public String devType;
    public String brand;
    public String devStatusID;
    public String lastInst;
    public String level;
    /**
     * A new instance counts as a person until setType or unparcelling changes it.
     */
    public int type = FRIEND_TYPE_PERSON;

    public FriendInfo() {
    }

    /**
     * The read order mirrors writeToParcel field for field. Moving, adding or dropping a read on
     * one side only shifts every later value, so, for example, type would receive another field's
     * data.
     */
    protected FriendInfo(Parcel in) {
        friendId = in.readString();
        nickname = in.readString();
        mood = in.readString();
        imageUrl = in.readString();
        unreadMsgCount = in.readInt();
        lastChatTime = in.readString();
        group_name = in.readString();
        this.bigType = in.readString();
        this.devType = in.readString();
        // readValue gives back the boxed Boolean that was written, or null, so the cast never
        // unboxes and a null stays null.
        this.seted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.brand = in.readString();
        this.devStatusID = in.readString();
        this.isChecked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.item_bg = in.readInt();
        this.lastInst = in.readString();
        this.level = in.readString();
        this.type = in.readInt();
    }

    public int getItem_bg() {
        return item_bg;
    }

    public void setItem_bg(int item_bg) {
        this.item_bg = item_bg;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getNickname() {
        // An empty or null nickname shows the id instead: with nickname "" and friendId "abc" the
        // result is "abc", and with both null it is null.
        return TextUtils.isEmpty(nickname) ? friendId : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    // Jid = friendId@IM服务器地址
    public String getJid() {
        // A missing id gives null rather than a JID built from a null id.
        if (friendId == null) {
            return null;
        }
        // The address is read again on every call, so a changed IM address setting shows up in the
        // next JID without rebuilding this object.
        String imAddress = SharedPrefHelper.getInstance().getIMAddress();

        return friendId + "@" + imAddress;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBigtype() {
        return bigType;
    }

    public void setBigtype(String bigtype) {
        this.bigType = bigtype;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public Boolean getSeted() {
        return seted;
    }

    public void setSeted(Boolean seted) {
        this.seted = seted;
    }

    public String getDevStatusID() {
        return devStatusID;
    }

    public void setDevStatusID(String devStatusID) {
        this.devStatusID = devStatusID;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FriendInfo)) {
            return false;
        }
        FriendInfo t = (FriendInfo) o;
        // TextUtils.equals counts two null ids as equal, so two contacts that both lack an id
        // compare equal.
        return TextUtils.equals(this.friendId, t.friendId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every null-id instance hashes to 0.
        return friendId == null ? 0 : friendId.hashCode();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must stay in step with the matching read in the Parcel constructor, and
        // flags is not used.
        dest.writeString(this.friendId);
        dest.writeString(this.nickname);
        dest.writeString(this.mood);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.unreadMsgCount);
        dest.writeString(this.lastChatTime);
        dest.writeString(this.group_name);
        dest.writeString(this.bigType);
        dest.writeString(this.devType);
        dest.writeValue(this.seted);
        dest.writeString(this.brand);
        dest.writeString(this.devStatusID);
        dest.writeValue(this.isChecked);
        dest.writeInt(this.item_bg);
        dest.writeString(this.lastInst);
        dest.writeString(this.level);
        dest.writeInt(this.type);
    }

    @Override
    public String toString() {
        // Prints the raw nickname field, not the friendId fallback that getNickname applies.
        return "FriendInfo{" +
                "friendId='" + friendId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mood='" + mood + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", unreadMsgCount=" + unreadMsgCount +
                ", lastChatTime='" + lastChatTime + '\'' +
                ", group_name='" + group_name + '\'' +
                ", bigType='" + bigType + '\'' +
                ", devType='" + devType + '\'' +
                ", seted=" + seted +
                ", brand='" + brand + '\'' +
                ", devStatusID='" + devStatusID + '\'' +
                ", isChecked=" + isChecked +
                ", item_bg=" + item_bg +
                ", lastInst='" + lastInst + '\'' +
                ", level='" + level + '\'' +
                ", type=" + type +
                '}';
    }
}
