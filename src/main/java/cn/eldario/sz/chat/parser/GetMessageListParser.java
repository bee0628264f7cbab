/*
 * Builds a GetMessageListResponse from a JSON reply. It passes the parsed object to
 * resultBaseParser and then maps the data array onto MessageBean objects.
 */
package cn.eldario.sz.chat.parser;

import cn.eldario.sz.chat.bean.MessageBean;
import cn.eldario.sz.chat.response.GetMessageListResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class GetMessageListParser extends BaseParser<GetMessageListResponse> {

	@Override
	public GetMessageListResponse parse(String paramString) {
		GetMessageListResponse response = new GetMessageListResponse();
		JSONObject mJsonObject;
		mJsonObject = JSONObject.parseObject(paramString);
		resultBaseParser(response, mJsonObject);
		// msgList is filled only when code is 0 after that call; otherwise it stays null.
		if (response.code == 0) {
			response.msgList = JSONArray.parseArray(
					mJsonObject.getString("data"), MessageBean.class);
		}
		return response;
	}

}
