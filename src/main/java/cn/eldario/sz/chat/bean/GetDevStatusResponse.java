/*
 * Response object carrying a device status string on top of the BaseResponse fields.
 */
package cn.eldario.sz.chat.bean;

import cn.eldario.sz.framework.bean.BaseResponse;

/**
 * 功能描述：获取设备状态返回
 * 
 */

public class GetDevStatusResponse extends  BaseResponse{

	public String DevStatus;


	@Override
	public String toString() {
		return "GetDevStatusResponse [DevStatus=" + DevStatus + "]";
	}

}
