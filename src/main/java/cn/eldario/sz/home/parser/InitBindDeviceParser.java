/*
 * Parses the reply to an initial device bind: besides RTN and the msg ID and Content, the code
 * "A6B0" adds familyID and familyName, both read from the top level of the JSON.
 */
package cn.eldario.sz.home.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.home.activity.InitBindDeviceResponse;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class InitBindDeviceParser extends BaseParser<InitBindDeviceResponse> {

	@Override
	public InitBindDeviceResponse parse(String value) {
		final InitBindDeviceResponse result = new InitBindDeviceResponse();
		JSONObject obj;
		// Only JSONException is caught, and fields set before it is thrown stay in the returned
		// result.
		try {
			obj = JSONObject.parseObject(value);
			result.RTN = obj.getString("RTN");
			JSONObject o = obj.getJSONObject("msg");
			result.ID = o.getString("ID");
			result.Content = o.getString("Content");
			if("A6B0".equals(result.RTN)){
				result.familyID = obj.getString("familyID");
				result.familyName = obj.getString("familyName");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
