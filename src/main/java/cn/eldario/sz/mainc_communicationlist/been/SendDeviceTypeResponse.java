/*
 * Response type that adds nothing to BaseResponse.
 */
package cn.eldario.sz.mainc_communicationlist.been;

import cn.eldario.sz.framework.bean.BaseResponse;

public class SendDeviceTypeResponse extends BaseResponse {
}
