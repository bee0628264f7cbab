/*
 * Parses an app-version check reply: it reads RTN and the msg ID and Content, and only when RTN is
 * "A5B0" does it also read version, url and note from the top level of the JSON.
 */
package cn.eldario.sz.home.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.home.been.CheckAppVersionResponse;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class CheckAppVersionParser extends BaseParser<CheckAppVersionResponse> {

	@Override
	public CheckAppVersionResponse parse(String value) {
		final CheckAppVersionResponse result = new CheckAppVersionResponse();
		JSONObject obj;
		try {
			obj = JSONObject.parseObject(value);
			result.RTN = obj.getString("RTN");
			JSONObject o = obj.getJSONObject("msg");
			result.ID = o.getString("ID");
			result.Content = o.getString("Content");
			// For "A5B2" and any other code, version, url and note are left untouched by this
			// method.
			if("A5B0".equals(result.RTN)){
				result.version = obj.getString("version");
				result.url = obj.getString("url");
				result.note = obj.getString("note");
			}else if("A5B2".equals(result.RTN)){
				//不需要更新
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
