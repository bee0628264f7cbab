/*
 * Reads RTN, plus ID and Content from the nested msg object, into a SendMsgResponse; word is read
 * from the top level only when RTN is "A7B0".
 */
package cn.eldario.sz.mainc_communicationlist.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.mainc_communicationlist.been.SendMsgResponse;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class SendMsgParser extends BaseParser<SendMsgResponse> {

	@Override
	public SendMsgResponse parse(String jsonstr) {
		// Built before the try so a JSONException still returns a partly filled object.
		SendMsgResponse result = new SendMsgResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(jsonstr);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
		    result.Content = ob.getString("Content");
			result.ID = ob.getString("ID");
		   // For "A7B2" or any other code, word is not set here and keeps the response's default.
		   if("A7B0".equals(result.RTN)){
			    //聊天到卡控分析成功
				result.word =jsonObject.getString("word");
		   }else if("A7B2".equals(result.RTN)){
		    	//聊天到卡控分析失败
		    	
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
