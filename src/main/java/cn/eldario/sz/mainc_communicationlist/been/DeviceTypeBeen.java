/*
 * Plain Serializable pair of a type name and its big-type code, with a toString for logging.
 */
package cn.eldario.sz.mainc_communicationlist.been;

import java.io.Serializable;

/**
 * 设备类型：类型名称及其所属大类（KG、KGHW、KGKJ...）
 */
public class DeviceTypeBeen implements Serializable {

	/**
	 * A fixed ID keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -5418802616170224529L;

	private String deviceTypeName;// 设备类型名称
	private String bigType;// 设备大类

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public String getBigType() {
		return bigType;
	}

	public void setBigType(String bigType) {
		this.bigType = bigType;
	}

	@Override
	public String toString() {
		return "DeviceTypeBeen [deviceTypeName=" + deviceTypeName + ", bigType=" + bigType + "]";
	}
}
