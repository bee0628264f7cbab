/*
 * Response whose public infraMap groups lists of DeviceInfraTypeBeen under string keys, added to
 * the fields of BaseResponse.
 */
package cn.eldario.sz.mainc_communicationlist.been;

import cn.eldario.sz.framework.bean.BaseResponse;

import java.util.HashMap;
import java.util.List;

/**
 * 得到 设备（空调和网络电视机顶盒）红外类型结果
 */
public class SearchDeviceInfraTypeResponse extends BaseResponse {

	private static final long serialVersionUID = -3080160046327954610L;

	public HashMap<String, List<DeviceInfraTypeBeen>> infraMap;

}
