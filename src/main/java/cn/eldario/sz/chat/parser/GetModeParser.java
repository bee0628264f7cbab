/*
 * Parses a mode-list reply into a GetModeResponse. On ACB0, each entry of the list array becomes a
 * Model2Been with its text fields, an InstBean list and an Integer cycle list, and the resulting
 * list is stored on the response. On ACB2, the msg object's ID and Content are copied instead.
 * JSON errors are printed and the partial response is returned.
 */
package cn.eldario.sz.chat.parser;

import cn.eldario.sz.chat.bean.GetModeResponse;
import cn.eldario.sz.chat.bean.InstBean;
import cn.eldario.sz.chat.bean.Model2Been;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetModeParser extends BaseParser<GetModeResponse> {

	@Override
	public GetModeResponse parse(String paramString) {
		GetModeResponse response = new GetModeResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);
			response.RTN = jsonObject.getString("RTN");
			if ("ACB0".equals(response.RTN)) {
				List<Model2Been> model2list = new ArrayList<Model2Been>();
				JSONArray array = jsonObject.getJSONArray("list");
				// A missing list array still yields an empty, non-null model2list.
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject ob = array.getJSONObject(i);
						Model2Been bb = new Model2Been();
						bb.setNote(ob.getString("note"));
						bb.setGroupName(ob.getString("groupName"));
						bb.setOperGroup(ob.getString("operGroup"));
						bb.setSender(ob.getString("sender"));
						bb.setInstList(JSONArray.parseArray(
								ob.getString("instList"), InstBean.class));
						bb.setCycleList(JSONArray.parseArray(
								ob.getString("cycleList"), Integer.class));
						// The open flag follows the cycle list: [1,3] gives true, while an empty
						// or null list gives false.
						if (bb.getCycleList() != null
								&& !bb.getCycleList().isEmpty()) {
							bb.setOpen(true);
						} else {
							bb.setOpen(false);
						}
						model2list.add(bb);
					}
				}
				response.model2list = model2list;
			} else if ("ACB2".equals(response.RTN)) {
				JSONObject ob = jsonObject.getJSONObject("msg");
				response.ID = ob.getString("ID");
				response.Content = ob.getString("Content");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

}
