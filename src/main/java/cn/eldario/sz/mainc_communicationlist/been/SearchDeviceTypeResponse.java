/*
 * Response carrying a public list of DeviceTypeBeen in devicetypelist, added to BaseResponse;
 * toString prints that list.
 */
package cn.eldario.sz.mainc_communicationlist.been;

import cn.eldario.sz.framework.bean.BaseResponse;

import java.util.List;

/**
 * 查询设备（空调和网络电视机顶盒）品牌类型结果
 */
public class SearchDeviceTypeResponse extends BaseResponse {

	private static final long serialVersionUID = 7283554023938891781L;

	public List<DeviceTypeBeen> devicetypelist;

	@Override
	public String toString() {
		return "SearchDeviceTypeResponse [devicetypelist=" + devicetypelist
				+ "]";
	}

}
