/*
 * Parses a timed-command response for one device into a TimingOrderResponse. When RTN is "D8B0" it
 * reads devID and walks devCurrInfo.CMDList, turning each non-silent entry into a TimeOrderBean
 * whose InstBean holds the action fields, and keeps the list sorted. Any other RTN takes the error
 * text from msg.Content instead.
 */
package cn.eldario.sz.login.parser;

import cn.eldario.sz.chat.bean.InstBean;
import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.login.bean.TimeOrderBean;
import cn.eldario.sz.login.response.TimingOrderResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class TimingOrderParser extends BaseParser<TimingOrderResponse> {
    @Override
    public TimingOrderResponse parse(String paramString) {
        TimingOrderResponse response = new TimingOrderResponse();
        JSONObject parseObject = JSONObject.parseObject(paramString);
        response.RTN = parseObject.getString("RTN");
        if ("D8B0".equals(response.RTN)) {
            response.devID = parseObject.getString("devID");
            response.CMDList = new ArrayList<>();
            JSONObject jso = parseObject.getJSONObject("devCurrInfo");
            JSONArray ja = jso.getJSONArray("CMDList");
            for (int i = 0; i < ja.size(); i ++) {
                JSONObject jb = ja.getJSONObject(i);
                // getBoolean returns null when the key is absent, and a null flag counts as not
                // silent, so that entry is kept.
                Boolean silent = jb.getBoolean("silent");
                // silent commands are skipped
                if (silent == null ? false : silent) {
                    continue;
                }
                TimeOrderBean timeOrderBean = new TimeOrderBean();
                timeOrderBean.mInstBean = new InstBean();
                timeOrderBean.mInstBean.setActionID(jb.getString("actionID"));
                timeOrderBean.mInstBean.setDuration(jb.getString("duration"));
                timeOrderBean.mInstBean.setExeTime(jb.getString("exeTime"));
                timeOrderBean.mInstBean.setInst(jb.getString("inst"));
                timeOrderBean.mInstBean.setType(jb.getString("type"));
                timeOrderBean.mInstBean.setText(jb.getString("text"));
                timeOrderBean.param = jb.getString("param");
                timeOrderBean.putTime = jb.getString("putTime");
                response.CMDList.add(timeOrderBean);
                // Once the list holds two or more entries it is re-sorted after every addition, so
                // it ends ordered by InstBean comparison. For example, with three kept entries the
                // sort runs after the second and after the third.
                if (response.CMDList != null && response.CMDList.size() > 1) {
                    Collections.sort(response.CMDList);
                }
            }

        } else {
            // On failure, msg must be a JSON object, and only its Content string is kept.
            response.msg = parseObject.getJSONObject("msg").getString("Content");
        }
        return response;
    }
}
