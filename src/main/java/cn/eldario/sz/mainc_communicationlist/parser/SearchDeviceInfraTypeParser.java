/*
 * Reads RTN from the top level and ID and Content from the nested msg object. On RTN "A9B0" it
 * groups every infraType2 entry by its bigType into infraMap. Each list holds DeviceInfraTypeBeen
 * objects with the entry's typeName and infraTypeID, in array order.
 */
package cn.eldario.sz.mainc_communicationlist.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.mainc_communicationlist.been.DeviceInfraTypeBeen;
import cn.eldario.sz.mainc_communicationlist.been.SearchDeviceInfraTypeResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchDeviceInfraTypeParser extends BaseParser<SearchDeviceInfraTypeResponse> {

	@Override
	public SearchDeviceInfraTypeResponse parse(String jsonstr) {
		SearchDeviceInfraTypeResponse result = new SearchDeviceInfraTypeResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(jsonstr);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");
			if("A9B0".equals(result.RTN)){
				JSONArray array = jsonObject.getJSONArray("infraType2");
				// infraMap is created only for "A9B0" replies, so other codes leave it at the
				// response's default.
				result.infraMap = new HashMap<>();
				for(int i = 0;i<array.size();i++){
					JSONObject jbtemp = array.getJSONObject(i);
					String type = jbtemp.getString("typeName");
					String big = jbtemp.getString("bigType");
					String infratypeid = jbtemp.getString("infraTypeID");
					// The bigType lookup decides the branch: the first entry of a bigType creates
					// and stores its list, and later ones append to it. Example: entries with
					// bigType X, Y, X give X→[first, third] and Y→[second]. HashMap accepts a null
					// key, so entries without bigType group together under null.
					List<DeviceInfraTypeBeen> infralist = result.infraMap.get(big);
					DeviceInfraTypeBeen bb = new DeviceInfraTypeBeen();
					bb.setInfraTypeName(type);
					bb.setInfraTypeId(infratypeid);
					if(infralist ==null){
						infralist = new ArrayList<>();
						infralist.add(bb);
						result.infraMap.put(big, infralist);
					}else{
						infralist.add(bb);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
