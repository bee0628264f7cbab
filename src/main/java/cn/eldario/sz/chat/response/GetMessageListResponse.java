/*
 * Response type that adds the list of MessageBean entries, which GetMessageListParser fills when
 * code is 0.
 */
package cn.eldario.sz.chat.response;

import cn.eldario.sz.chat.bean.MessageBean;
import cn.eldario.sz.framework.bean.BaseResponse;

import java.util.List;

public class GetMessageListResponse extends BaseResponse {

	private static final long serialVersionUID = -4631086106031739025L;
	public List<MessageBean> msgList;

}
