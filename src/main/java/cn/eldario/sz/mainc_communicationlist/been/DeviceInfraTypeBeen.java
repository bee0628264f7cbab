/*
 * Carries an infrared type's ID, name and sort char, and lets it travel between activities as a
 * Parcelable, as the list and the chosen item do in SortInfraActivity. The three strings are
 * written and read back in one fixed order.
 */
package cn.eldario.sz.mainc_communicationlist.been;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfraTypeBeen implements Parcelable {

	private String infraTypeId;// 红外类型ID
	private String infraTypeName;// 红外类型名称
	private String sortChar;// 首字母：用于排序


	public String getSortChar() {
		return sortChar;
	}

	public void setSortChar(String sortChar) {
		this.sortChar = sortChar;
	}

	public String getInfraTypeId() {
		return infraTypeId;
	}

	public void setInfraTypeId(String infraTypeId) {
		this.infraTypeId = infraTypeId;
	}

	public String getInfraTypeName() {
		return infraTypeName;
	}

	public void setInfraTypeName(String name) {
		this.infraTypeName = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reading constructor below; swapping one side would put values
		// into the wrong fields.
		dest.writeString(this.infraTypeId);
		dest.writeString(this.infraTypeName);
		dest.writeString(this.sortChar);
	}

	public DeviceInfraTypeBeen() {
	}

	protected DeviceInfraTypeBeen(Parcel in) {
		this.infraTypeId = in.readString();
		this.infraTypeName = in.readString();
		this.sortChar = in.readString();
	}

	/**
	 * Used by Parcel to rebuild items, for example when getParcelableArrayListExtra reads
	 * "infra_list".
	 */
	public static final Parcelable.Creator<DeviceInfraTypeBeen> CREATOR = new Parcelable.Creator<DeviceInfraTypeBeen>() {
		@Override
		public DeviceInfraTypeBeen createFromParcel(Parcel source) {
			return new DeviceInfraTypeBeen(source);
		}

		@Override
		public DeviceInfraTypeBeen[] newArray(int size) {
			return new DeviceInfraTypeBeen[size];
		}
	};
}
