/*
 * Turns a JSON reply into a GetMsgResponse. RTN, userID and dateTime are copied from the top level
 * first. When RTN is "A3B0", each CMDList entry becomes a ChatToChaKongeMsg holding its actionID,
 * delay and msg, kept in array order.
 */
package cn.eldario.sz.mainc_communicationlist.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.mainc_communicationlist.been.ChatToChaKongeMsg;
import cn.eldario.sz.mainc_communicationlist.been.GetMsgResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetMsgParser extends BaseParser<GetMsgResponse> {

	@Override
	public GetMsgResponse parse(String jsonstr) {
		// Created before the try, so a JSONException still returns an object carrying whichever
		// fields were set before the failure.
		GetMsgResponse result = new GetMsgResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(jsonstr);
			result.RTN = jsonObject.getString("RTN");
			result.userID=jsonObject.getString("userID");
			result.dateTime=jsonObject.getString("dateTime");
		    if("A3B0".equals(result.RTN)){
		    	JSONArray array = jsonObject.getJSONArray("CMDList");
		    	// A missing or empty CMDList still yields an empty list, never null, for "A3B0"
		    	// replies; any other RTN leaves the list field unset here.
		    	List<ChatToChaKongeMsg> datalist = new ArrayList<>();
		    	if(array != null && array.size() != 0 ){
		    		for(int i = 0;i<array.size();i++){
		    			JSONObject ob = array.getJSONObject(i);
		    			ChatToChaKongeMsg bb = new ChatToChaKongeMsg();
		    			// All three values are kept as strings; delay is not converted to a number
		    			// here.
		    			bb.setActionID(ob.getString("actionID"));
		    			bb.setDelay(ob.getString("delay"));
		    			bb.setMsg(ob.getString("msg"));
		    			datalist.add(bb);
		    		}
		    	}
		    	result.chattochakongemsglist = datalist;
		    }else if("A3B2".equals(result.RTN)) {
		    	
		    }
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result ;
	}
}
