/*
 * Response holding a list of ChatToChaKongeMsg together with dateTime and userID as public fields;
 * toString prints all three.
 */
package cn.eldario.sz.mainc_communicationlist.been;

import cn.eldario.sz.framework.bean.BaseResponse;

import java.util.List;

public class GetMsgResponse extends BaseResponse {

	public List<ChatToChaKongeMsg> chattochakongemsglist;
	public String dateTime;
	public String userID;

	@Override
	public String toString() {
		return "GetMsgResponse [chattochakongemsglist=" + chattochakongemsglist + ", dateTime=" + dateTime + ", userID=" + userID
				+ "]";
	}
}
