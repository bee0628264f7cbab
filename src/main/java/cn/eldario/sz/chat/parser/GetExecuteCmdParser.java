/*
 * Parses a command-execution reply into a SubBaseResponse, reading msg in one of two shapes
 * depending on the RTN code.
 */
package cn.eldario.sz.chat.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class GetExecuteCmdParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String paramString) {
		SubBaseResponse response = new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);
			response.RTN = jsonObject.getString("RTN");
			// For AEB0, msg is a plain string and is stored whole. For AEB2, it is an object split
			// into ID and Content. Any other code keeps only RTN.
			if ("AEB0".equals(response.RTN)) {
				response.msg = jsonObject.getString("msg");
			} else if ("AEB2".equals(response.RTN)) {
				JSONObject ob = jsonObject.getJSONObject("msg");
				response.ID = ob.getString("ID");
				response.Content = ob.getString("Content");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

}
