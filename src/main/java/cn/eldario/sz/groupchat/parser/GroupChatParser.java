package cn.eldario.sz.groupchat.parser;

import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 功能描述：解析群聊消息中的设备命令回复
 * <p>
 * The body is a command reply such as {"RTN":"AEB0","msg":{"ID":..,"Content":..},"devID":..,
 * "DevStatus":..,"devType":..}. The result is returned even when parsing stops partway.
 */
public class GroupChatParser extends BaseParser<GroupChatResponse> {

	@Override
	public GroupChatResponse parse(String data) {
		GroupChatResponse response = new GroupChatResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(data);
			response.RTN = jsonObject.getString("RTN");
			response.devID = jsonObject.getString("devID");
			response.DevStatus = jsonObject.getString("DevStatus");
			response.devType = jsonObject.getString("devType");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				response.ID = ob.getString("ID");
				response.Content = ob.getString("Content");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
}
