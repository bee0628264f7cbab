/*
 * Parses the reply to sending an address to the server and stores only RTN and the msg ID and
 * Content, whatever the code.
 */
package cn.eldario.sz.home.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class SendAdrToServiceParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String value) {
		// Created outside the try block, so a reply that fails to parse still returns a response,
		// with the fields not reached left unset.
		final SubBaseResponse result = new SubBaseResponse();
		JSONObject obj;
		try {
			obj = JSONObject.parseObject(value);
			result.RTN = obj.getString("RTN");
			JSONObject o = obj.getJSONObject("msg");
			result.ID = o.getString("ID");
			result.Content = o.getString("Content");
			if("A8B0".equals(result.RTN)){
			}else if("A8B2".equals(result.RTN)){
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
