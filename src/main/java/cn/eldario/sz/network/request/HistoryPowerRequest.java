/*
 * Turns a devCurrInfo JSON array into a list of HistoryPowerResponse objects, one for each
 * element. It also gives the request a cache key built from the request body, so two requests
 * carrying the same list value share one cache entry.
 */
package cn.eldario.sz.network.request;

import cn.eldario.sz.chat.parser.HistoryPowerParser;
import cn.eldario.sz.chat.response.HistoryPowerResponse;
import cn.eldario.sz.network.LvIBaseRequest;
import cn.eldario.sz.util.CrcUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class HistoryPowerRequest extends LvIBaseRequest<List<HistoryPowerResponse>> {

    public HistoryPowerRequest(String url, String body,
                               Response.Listener<List<HistoryPowerResponse>> listener,
                               Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    @Override
    protected Response<List<HistoryPowerResponse>> subParseNetworkResponse(String data, Cache.Entry cacheEntry) {
        Response<List<HistoryPowerResponse>> response;
        try{
            // The results keep the order of the devCurrInfo array, and an empty array gives an
            // empty list and a success. If the key is missing, fastjson returns null and size()
            // throws, so the catch reports a ParseError.
            List<HistoryPowerResponse> historyPowerResponses = new ArrayList<>();

            HistoryPowerParser historyPowerParser = new HistoryPowerParser();
            JSONObject jsonObject = JSONObject.parseObject(data);
            JSONArray jsDev = jsonObject.getJSONArray("devCurrInfo");
            for (int i=0; i<jsDev.size(); i++){
                jsonObject = jsDev.getJSONObject(i);
                // Each element is written back to a JSON string because HistoryPowerParser takes a
                // string.
                historyPowerResponses.add(historyPowerParser.parse(jsonObject.toJSONString()));
            }

            response = Response.success(historyPowerResponses, cacheEntry);
        }catch (Exception e){
            e.printStackTrace();
            response = Response.error(new ParseError(e));
        }

        return response;
    }

    @Override
    public String getCacheKey() {
        // Volley uses this key to store and find cached responses. The body must parse as a JSON
        // object. Its list field, read as a string, is put into a fixed text and passed through
        // CrcUtil.MD5, so the key depends only on that field and not on the URL.
        String body = getRealBody();
        JSONObject jsonObject = JSONObject.parseObject(body);
        String arrayStr = jsonObject.getString("list");
        return CrcUtil.MD5(String.format("HistoryPowerCache with %s", arrayStr));
    }
}
