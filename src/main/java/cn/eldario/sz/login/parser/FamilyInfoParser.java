/*
 * Turns a JSON response string into a FamilyInfoResponse. It reads RTN, and when RTN is "A0B0" it
 * binds the familyInfo array to FamilyInfo objects with fastjson; for any other code it copies msg
 * instead.
 */
package cn.eldario.sz.login.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.login.bean.FamilyInfo;
import cn.eldario.sz.login.response.FamilyInfoResponse;
import cn.eldario.sz.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class FamilyInfoParser extends BaseParser<FamilyInfoResponse> {
    @Override
    public FamilyInfoResponse parse(String paramString) {
        FamilyInfoResponse response = new FamilyInfoResponse();
        // A null or empty input skips parsing and returns a response with every field left at its
        // default.
        if (!StringUtil.isNullOrEmpty(paramString)) {
            JSONObject mJsonObject = JSONObject.parseObject(paramString);
            response.RTN = mJsonObject.getString("RTN");
            if ("A0B0".equals(response.RTN)) {
                // The array is serialized back to text and parsed again so fastjson maps each
                // element onto FamilyInfo's public fields by name.
                response.familyInfos = JSONArray.parseArray(mJsonObject.getJSONArray("familyInfo").toJSONString(), FamilyInfo.class);
            } else {
                response.msg = mJsonObject.getString("msg");
            }
        }
        return response;
    }
}
