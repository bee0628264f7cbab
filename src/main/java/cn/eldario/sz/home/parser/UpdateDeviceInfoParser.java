/*
 * Parses a device's current-info reply. After RTN and the msg ID and Content, the code "D8B0"
 * copies fourteen string properties from the nested devCurrInfo object into
 * UpdateDeviceInfoResponse; other codes leave those fields untouched.
 */
package cn.eldario.sz.home.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.home.bean.UpdateDeviceInfoResponse;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 获取设备当前信息成功/失败
 */
public class UpdateDeviceInfoParser extends BaseParser<UpdateDeviceInfoResponse> {

	@Override
	public UpdateDeviceInfoResponse parse(String value) {
		final UpdateDeviceInfoResponse result = new UpdateDeviceInfoResponse();
		JSONObject obj;
		try {
			obj = JSONObject.parseObject(value);
			result.RTN = obj.getString("RTN");
			JSONObject o = obj.getJSONObject("msg");
			result.ID = o.getString("ID");
			result.Content = o.getString("Content");
			if("D8B0".equals(result.RTN)){
				// Each property is read from devCurrInfo, not from the top level, and a key
				// missing inside it leaves that field null.
				JSONObject o2 = obj.getJSONObject("devCurrInfo");
				result.devType = o2.getString("devType");
				result.devName = o2.getString("devName");
				result.devSerial = o2.getString("devSerial");
				result.brand = o2.getString("brand");
				result.buyDay = o2.getString("buyDay");
				result.infraType = o2.getString("infraType");
				result.version = o2.getString("version");
				// XHBG is stored through its setter, while the other properties are assigned
				// directly.
				result.setXHBG(o2.getString("XHBG"));
				result.model = o2.getString("model");
				result.frequency = o2.getString("frequency");
				result.coolingRatedPowerInput = o2.getString("coolingRatedPowerInput");
				result.heatingRatedPowerInput = o2.getString("heatingRatedPowerInput");
				result.coolingMaxPower = o2.getString("coolingMaxPower");
				result.heatingMaxPowerInput = o2.getString("heatingMaxPowerInput");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
