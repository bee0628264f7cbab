/*
 * Turns a JSON reply string into a SubBaseResponse by copying the top-level RTN code and the ID
 * and Content fields of the nested msg object. If the JSON is malformed, the exception is printed
 * and the partly filled response is returned.
 */
package cn.eldario.sz.chat.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AddModelToServiceParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String paramString) {
		SubBaseResponse response = new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);
			response.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			response.ID = ob.getString("ID");
			response.Content = ob.getString("Content");
			if ("ADB0".equals(response.RTN)) {
			} else if (!"ADB2".equals(response.RTN)) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
}
