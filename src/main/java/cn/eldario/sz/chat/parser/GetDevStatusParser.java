/*
 * Reads a device-status JSON reply into a GetDevStatusResponse: the RTN code, the msg object's ID
 * and Content, and, only when RTN is D8B0, the DevStatus string inside devCurrInfo.
 */
package cn.eldario.sz.chat.parser;

import cn.eldario.sz.chat.bean.GetDevStatusResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class GetDevStatusParser extends BaseParser<GetDevStatusResponse> {

	@Override
	public GetDevStatusResponse parse(String paramString) {
		GetDevStatusResponse response = new GetDevStatusResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);
			response.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			response.ID = ob.getString("ID");
			response.Content = ob.getString("Content");
			// Any other RTN leaves DevStatus unset. A JSONException is printed and the partial
			// response is returned.
			if ("D8B0".equals(response.RTN)) {
				response.DevStatus = jsonObject.getJSONObject("devCurrInfo")
						.getString("DevStatus");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

}
