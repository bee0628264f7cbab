/*
 * Parses a weather-search reply into a SubBaseResponse that carries only the RTN code and the ID
 * and Content of the msg object.
 */
package cn.eldario.sz.home.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 搜索天气成功/失败
 */
public class SearchWeatherToServiceParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String value) {
		final SubBaseResponse result = new SubBaseResponse();
		JSONObject obj;
		try {
			// No fields that depend on the code are read, so callers judge success from result.RTN
			// alone.
			obj = JSONObject.parseObject(value);
			result.RTN = obj.getString("RTN");
			JSONObject o = obj.getJSONObject("msg");
			result.ID = o.getString("ID");
			result.Content = o.getString("Content");
			"A9B0".equals(result.RTN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
