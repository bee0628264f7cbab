/*
 * Reads a device power-history reply into a HistoryPowerResponse. The data may sit inside a
 * devCurrInfo object or directly at the top level, and every lookup after devID uses whichever
 * object holds it. Float values are rounded to two decimals by formatting them and parsing them
 * back. JSON errors are not caught and reach the caller.
 */
package cn.eldario.sz.chat.parser;

import cn.eldario.sz.chat.response.HistoryPowerResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryPowerParser extends BaseParser<HistoryPowerResponse> {

    @Override
    public HistoryPowerResponse parse(String paramString) {
        HistoryPowerResponse response = new HistoryPowerResponse();
        JSONObject parseObject = JSONObject.parseObject(paramString);
        response.devID = parseObject.getString("devID");
        JSONObject jsonObject = parseObject.getJSONObject("devCurrInfo");
        JSONArray history;
        if (jsonObject == null) {
            history = parseObject.getJSONArray("historyPower");
        } else {
            history = jsonObject.getJSONArray("historyPower");
        }
        if (history != null) {
            response.historyPower = new ArrayList<Float>();
            for (int i = 0; i < history.size(); i++) {
                Float ftemp = history.getFloat(i);
                //格式转换保留两位小数
                String stemp = String.format(Locale.CHINA, "%.2f",ftemp);
                response.historyPower.add(Float.parseFloat(stemp));
            }
        }
        // From here on, jsonObject points at the top-level object when devCurrInfo was absent, so
        // the threshold, power and usedPower reads below work for both layouts.
        if(jsonObject == null) {
            jsonObject = parseObject;
        }
        response.threhold = jsonObject.getString("threshold");
        response.maxThreshold = jsonObject.getString("maxThreshold");
        JSONObject sjsonObject = jsonObject.getJSONObject("power");
        // The four power strings are copied only when a power object exists; otherwise they stay
        // null.
        if (sjsonObject != null) {
            response.socketOut_P = sjsonObject.getString("socketOut_P");
            response.socketOut_W = sjsonObject.getString("socketOut_W");
            response.socketOutY_W = sjsonObject.getString("socketOutY_W");
            response.upTime = sjsonObject.getString("upTime");
        }
        sjsonObject = jsonObject.getJSONObject("usedPower");
        if (sjsonObject != null) {
            Float lastDay = sjsonObject.getFloat("lastDay");
            // Each usage figure is rounded like the history values and set only when present, so
            // an absent key leaves its field at 0.
            if (lastDay != null) {
                response.lastDay =  Float.parseFloat(String.format(Locale.CHINA, "%.2f",lastDay));
            }
            Float lastWeek = sjsonObject.getFloat("lastWeek");
            if (lastWeek != null) {
                response.lastWeek = Float.parseFloat(String.format(Locale.CHINA, "%.2f",lastWeek));
            }
            Float lastMonth = sjsonObject.getFloat("lastMonth");
            if (lastMonth != null) {
                response.lastMonth = Float.parseFloat(String.format(Locale.CHINA, "%.2f",lastMonth));
            }
            Float thisMonth = sjsonObject.getFloat("thisMonth");
            if (thisMonth != null) {
                response.thisMonth = Float.parseFloat(String.format(Locale.CHINA, "%.2f",thisMonth));
            }
        }
        return response;
    }
}
