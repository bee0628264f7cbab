/*
 * Fills a plain SubBaseResponse from a reply: RTN from the top level, ID and Content from the msg
 * object.
 */
package cn.eldario.sz.mainc_communicationlist.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class sendGeofenceIDToServiceParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String jsonstr) {
		// Created before the try so a JSONException still returns the fields read so far.
		SubBaseResponse Response = new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(jsonstr);
			Response.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			Response.ID = ob.getString("ID");
			Response.Content = ob.getString("Content");
			// The branch adds nothing, so every RTN yields the same fields.
			if("D9B0".equals(Response.RTN)){
				//发送电子围栏信息
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Response;
	}

}
