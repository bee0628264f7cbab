/*
 * Copies the RTN code and the msg object's ID and Content from a JSON reply into a
 * SubBaseResponse, whatever RTN holds.
 */
package cn.eldario.sz.chat.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class GetAddModeParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String paramString) {
		SubBaseResponse response = new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);
			response.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			response.ID = ob.getString("ID");
			response.Content = ob.getString("Content");
		} catch (JSONException e) {
			// Parse errors are only printed, so callers can get back a partly filled response.
			e.printStackTrace();
		}
		return response;
	}

}
