/*
 * Parses a model-execution reply into a SubBaseResponse. RTN is copied first, and ID and Content
 * are taken from the msg object only when RTN is AFB2.
 */
package cn.eldario.sz.chat.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class GetExecuteModelParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String paramString) {
		SubBaseResponse response = new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);
			response.RTN = jsonObject.getString("RTN");
			// AFB0 and all other codes leave ID and Content unset. JSON errors are printed and the
			// response is still returned.
			if ("AFB0".equals(response.RTN)) {
			} else if ("AFB2".equals(response.RTN)) {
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
