/*
 * Reads RTN and the msg object's ID and Content into a SearchDeviceTypeResponse. On RTN "A9B0" it
 * turns each devType entry into a DeviceTypeBeen with its typeName and bigType, kept flat in array
 * order.
 */
package cn.eldario.sz.mainc_communicationlist.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.mainc_communicationlist.been.DeviceTypeBeen;
import cn.eldario.sz.mainc_communicationlist.been.SearchDeviceTypeResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceTypeParser extends BaseParser<SearchDeviceTypeResponse> {

	@Override
	public SearchDeviceTypeResponse parse(String jsonstr) {
		SearchDeviceTypeResponse result = new SearchDeviceTypeResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(jsonstr);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");
			if("A9B0".equals(result.RTN)){
				// The list is filled locally and assigned only after the loop, so an exception
				// partway through the array leaves devicetypelist unset rather than half filled.
				List<DeviceTypeBeen> devicetypelist = new ArrayList<>();
				JSONArray array = jsonObject.getJSONArray("devType");
				for(int i = 0;i<array.size();i++){
					JSONObject ob2 = array.getJSONObject(i);
					String typename = ob2.getString("typeName");
					String typebig = ob2.getString("bigType");
					DeviceTypeBeen bb = new DeviceTypeBeen();
					bb.setDeviceTypeName(typename);
					// bigType is stored on each bean as is; entries are not grouped by it.
					bb.setBigType(typebig);
					devicetypelist.add(bb);
				}
				result.devicetypelist = devicetypelist;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
