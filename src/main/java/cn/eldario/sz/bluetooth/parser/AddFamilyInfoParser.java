/*
 * Turns a JSON reply string into an AddFamilyInfoResponse, choosing by its RTN code which fields
 * to fill.
 */
package cn.eldario.sz.bluetooth.parser;

import cn.eldario.sz.bluetooth.been.AddFamilyInfoResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONObject;

public class AddFamilyInfoParser extends BaseParser<AddFamilyInfoResponse> {

	@Override
	public AddFamilyInfoResponse parse(String paramString) {
		AddFamilyInfoResponse result = new AddFamilyInfoResponse();
		JSONObject mJsonObject = JSONObject.parseObject(paramString);
		result.RTN = mJsonObject.getString("RTN");
		// Only the code "A6B0" fills familyID and familyName; any other code, or a missing RTN,
		// takes the else branch.
		if("A6B0".equals(result.RTN))
		{
			result.familyID = mJsonObject.getString("familyID");
			result.familyName = mJsonObject.getString("familyName");
		}
		else
		{
			// Here "msg" is read both as text and as a nested object whose ID and Content are
			// copied onto the result.
			result.msg = mJsonObject.getString("msg");
			JSONObject ob = mJsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");
		}
		return result;
	}
}
