/*
 * Turns a server reply to adding a device into a family into a SubBaseResponse that holds the RTN
 * code and the ID and Content of the nested msg object.
 */
package cn.eldario.sz.home.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 添加设备到家庭成功/失败
 */
public class AddDeviceToFamilyParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String value) {
		// The result is built before the try block, so a JSONException still returns an object,
		// with any fields read before the failure kept.
		final SubBaseResponse result = new SubBaseResponse();
		JSONObject obj;
		try {
			obj = JSONObject.parseObject(value);
			result.RTN = obj.getString("RTN");
			JSONObject o = obj.getJSONObject("msg");
			result.ID = o.getString("ID");
			result.Content = o.getString("Content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
