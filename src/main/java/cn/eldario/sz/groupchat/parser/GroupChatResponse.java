package cn.eldario.sz.groupchat.parser;

import cn.eldario.sz.framework.bean.BaseResponse;

/**
 * 功能描述：群聊中设备命令回复的解析结果
 * <p>
 * RTN and Content come from BaseResponse; the device fields are read by ParseUtil.getContent.
 */
public class GroupChatResponse extends BaseResponse {

	public String devID;
	public String DevStatus;
	public String devType;

	@Override
	public String toString() {
		return "GroupChatResponse [RTN=" + RTN + ", Content=" + Content + ", devID=" + devID
				+ ", DevStatus=" + DevStatus + ", devType=" + devType + "]";
	}
}
