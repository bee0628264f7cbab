/*
 * Fills a SendDeviceTypeResponse with RTN from the top level and ID and Content from the nested
 * msg object.
 */
package cn.eldario.sz.mainc_communicationlist.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.mainc_communicationlist.been.SendDeviceTypeResponse;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class SendDeviceTypeParser extends BaseParser<SendDeviceTypeResponse> {

	@Override
	public SendDeviceTypeResponse parse(String jsonstr) {
		// Created outside the try so a JSONException still returns an object with the fields read
		// up to the failure.
		SendDeviceTypeResponse result = new SendDeviceTypeResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(jsonstr);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");
			// Both branches add nothing, so every RTN yields the same three fields.
			if("F0B0".equals(result.RTN)){
				//推送设备类型成功
				
			}else if("F0B2".equals(result.RTN)){
				//推送设备类型失败
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
