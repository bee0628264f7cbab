/*
 * Reads a reply that lists the status of each device in a family into a GetAllDevStatusResponse.
 * It takes RTN and the msg ID and Content first, then, only on RTN "D9B0", builds one
 * DevStatusBean for each element of the "list" array.
 */
package cn.eldario.sz.home.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.home.been.DevStatusBean;
import cn.eldario.sz.home.been.GetAllDevStatusResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取家庭所有设备状态 response
 */
public class GetAllDevStatusParser extends
		BaseParser<GetAllDevStatusResponse> {
	@Override
	public GetAllDevStatusResponse parse(String value) {
		final GetAllDevStatusResponse result = new GetAllDevStatusResponse();
		JSONObject obj;
		try {
			obj = JSONObject.parseObject(value);
			result.RTN = obj.getString("RTN");
			JSONObject o = obj.getJSONObject("msg");
			result.ID = o.getString("ID");
			result.Content = o.getString("Content");
			// On any other code this method does not assign devstatusbean.
			if("D9B0".equals(result.RTN)){
				List<DevStatusBean> devStatusbean= new ArrayList<>();
				JSONArray array = obj.getJSONArray("list");
				// A missing "list" still gives an empty list, so a "D9B0" reply never leaves
				// devstatusbean unset; a list of two objects gives two beans in the same order.
				if(array!=null){
					for(int i=0;i<array.size();i++){
						DevStatusBean bean = new DevStatusBean();
						JSONObject obj2 = array.getJSONObject(i);
						bean.setDevID(obj2.getString("devID"));
						// The key "DevStatus" is capitalised and "devID" is not, and both must
						// match the server's spelling exactly.
						bean.setDevStatus(obj2.getString("DevStatus"));
						devStatusbean.add(bean);
					}					
				}
				result.devstatusbean = devStatusbean;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
