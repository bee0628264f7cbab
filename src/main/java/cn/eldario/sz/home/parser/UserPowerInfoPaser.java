/*
 * Parses a device power-usage reply: it reads RTN, the msg ID and Content, and the top-level
 * devID, and on "D8B0" it fills a UserPowerInfoBean from devCurrInfo.usedPower and stores it in
 * result.bean.
 */
package cn.eldario.sz.home.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.home.bean.UserPowerInfoBean;
import cn.eldario.sz.home.been.UserPowerInfoResponse;
import cn.eldario.sz.util.StringUtil;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class UserPowerInfoPaser extends BaseParser<UserPowerInfoResponse> {

	@Override
	public UserPowerInfoResponse parse(String value) {
		final UserPowerInfoResponse result = new UserPowerInfoResponse();
		JSONObject obj=null;
		try {
			obj = JSONObject.parseObject(value);
			result.RTN = obj.getString("RTN");
			JSONObject o = obj.getJSONObject("msg");
			result.ID = o.getString("ID");
			result.Content = o.getString("Content");
			// devID is set on the bean before the code check, but the bean is attached to the
			// result only on "D8B0".
			UserPowerInfoBean bb= new UserPowerInfoBean();
			bb.devID = obj.getString("devID");
			if("D8B0".equals(result.RTN)){
				JSONObject o2 = obj.getJSONObject("devCurrInfo");
				// Without devCurrInfo the bean is still attached, holding only devID.
				if(o2!=null){
				    JSONObject usedPower = o2.getJSONObject("usedPower");
				    // A missing usedPower is replaced by an empty object, so the reads below
				    // return no values instead of failing.
				    if(usedPower==null) usedPower = new JSONObject();
				    // A total that StringUtil.isNullOrEmpty rejects becomes "0": lastDay "" gives
				    // "0", while "3.5" stays "3.5". upTime gets no default.
				    bb.lastDay=  StringUtil.isNullOrEmpty(usedPower.getString("lastDay"))? "0":usedPower.getString("lastDay");
				    bb.upTime = usedPower.getString("upTime");
				    bb.lastMonth = StringUtil.isNullOrEmpty(usedPower.getString("lastMonth"))?"0":usedPower.getString("lastMonth");
				    bb.lastWeek = StringUtil.isNullOrEmpty(usedPower.getString("lastWeek"))?"0":usedPower.getString("lastWeek");
				}
				result.bean = bb;
			}
		     
			}catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
