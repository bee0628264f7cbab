/*
 * Turns a JSON message-list reply into a SystemMsgResponse and sorts each entry into one of its
 * lists by the integer type field. The common result fields are read first. Two RTN codes end
 * parsing early, and so does a missing or empty list array. Each entry becomes a SystemMsgBean
 * with a message id. Types 0 to 4 each have their own rules for status, notify and whether empty
 * content is dropped. Health entries (type 3) take their status from the local database, so they
 * need a context.
 */
package cn.eldario.sz.newhome.parser;

import android.content.Context;

import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.newhome.database.SystemMsgBean;
import cn.eldario.sz.newhome.database.SystemMsgDao;
import cn.eldario.sz.newhome.response.SystemMsgResponse;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class GetSystemMsgParser extends BaseParser<SystemMsgResponse> {


    @Override
    public SystemMsgResponse parse(String json) {
        // Passes a null context, which only the type-3 branch uses.
        return parse(json,"2",null);
    }

    //按type把消息分到系统、设备、设备消息和健康列表中，健康消息的status从本地数据库读取
    public SystemMsgResponse parse(String json, String isRead,Context context) {
        SystemMsgResponse response = new SystemMsgResponse();
        JSONObject mJsonObject = JSONObject.parseObject(json);
        // Runs first because the RTN check just below reads the result code that this call places
        // on the response.
        resultBaseParser(response, mJsonObject);

        if ("A3B2".equals(response.RTN) || "M1B2".equals(response.RTN)) {
            return response;
        }

        JSONArray jsonArray = mJsonObject.getJSONArray("list");
        // An empty result still returns the response. Its lists stay unallocated, so the
        // response's isXxxNotNull checks report false.
        if (jsonArray == null || jsonArray.isEmpty()) {
            return response;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            SystemMsgBean systemMsgBean = new SystemMsgBean();
            systemMsgBean.setDevId(jsonObject.getString("devID"));
            systemMsgBean.setTime(jsonObject.getString("pushTime"));
            systemMsgBean.setType(jsonObject.getIntValue("type"));
            systemMsgBean.setUrl(jsonObject.getString("url"));
            String msgId = jsonObject.getString("_id");
            systemMsgBean.setContent(jsonObject.getString("content"));
            systemMsgBean.setDevTypeID(jsonObject.getString("devTypeID"));

            // The id falls back to pushTime, then to the current time in milliseconds as a string.
            // An entry with no _id and an empty pushTime therefore gets a time-based id.
            if (StringUtil.isNotNull(msgId)) {
                systemMsgBean.setMsgId(msgId);
            } else {
                systemMsgBean.setMsgId(StringUtil.isNullOrEmpty(systemMsgBean.getTime())? String.valueOf(System.currentTimeMillis()):systemMsgBean.getTime());
            }
            // Types 0, 2 and 3 drop entries with empty content. Types 1 and 4 keep them even when
            // content is empty.
            if (systemMsgBean.getType() == 0) {
                systemMsgBean.setStatus("2");
                if (!StringUtil.isNullOrEmpty(systemMsgBean.getContent())) {
                    response.getListSystemMsg().add(systemMsgBean);
                }
            } else if (1 == systemMsgBean.getType()) {
                // Type 1 stores notify as its raw string, while type 4 below rewrites it as an
                // object first.
                systemMsgBean.setNotify(jsonObject.getString("notify"));
                response.getListDevice().add(systemMsgBean);
            } else if (2 == systemMsgBean.getType()) {
                if (!StringUtil.isNullOrEmpty(systemMsgBean.getContent())) {
                    response.getListDeviceMsg().add(systemMsgBean);
                }
            } else if (3 == systemMsgBean.getType()) {
                if (!StringUtil.isNullOrEmpty(systemMsgBean.getContent())) {
                    //从数据库读取该消息id对应的status
                    AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(context);
                    systemMsgBean.setStatus(SystemMsgDao.getMsgStatusById(appDataBaseHelper.getReadableDatabase(), systemMsgBean.getMsgId()));
                    response.getListHealths().add(systemMsgBean);
                }
            } else if (4==systemMsgBean.getType()){
                // Adds the entry's content as title and its device id before serializing again, so
                // type-4 notify carries them beside its own fields. Types 1 and 4 both end up in
                // the device list.
                JSONObject notify = jsonObject.getJSONObject("notify");
                notify.put("title",systemMsgBean.getContent());
                notify.put("devID",systemMsgBean.getDevId());
                systemMsgBean.setNotify(notify.toJSONString());
                response.getListDevice().add(systemMsgBean);
            } else {
                LogUtil.log("GetSystemMsgParse ------ 无效的type类型");
            }
        }
        return response;
    }
}
