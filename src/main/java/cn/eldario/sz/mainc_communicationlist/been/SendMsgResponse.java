/*
 * Response with public city and word strings, both printed by toString.
 */
package cn.eldario.sz.mainc_communicationlist.been;

import cn.eldario.sz.framework.bean.BaseResponse;

public class SendMsgResponse extends BaseResponse {
	public String city;
	public String word;

	@Override
	public String toString() {
		return "SendMsgResponse [city=" + city + ", word=" + word + "]";
	}

}
