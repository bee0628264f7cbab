/*
 * Request for a control panel. It turns the reply text into an InfraConfigResponse through
 * InfraConfigParser, and it builds its cache key from the infraName in its own JSON body.
 */
package cn.eldario.sz.network.request;

import cn.eldario.sz.chat.parser.InfraConfigParser;
import cn.eldario.sz.chat.response.InfraConfigResponse;
import cn.eldario.sz.network.LvIBaseRequest;
import cn.eldario.sz.util.CrcUtil;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;

/**
 * 控制面板查询：应答由 InfraConfigParser 解析为 InfraConfigResponse
 */
public class ControlPanelRequest extends LvIBaseRequest<InfraConfigResponse> {

    public ControlPanelRequest(String url, String body,
                               Response.Listener<InfraConfigResponse> listener,
                               Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    @Override
    protected Response<InfraConfigResponse> subParseNetworkResponse(String data, Cache.Entry cacheEntry) {
        Response<InfraConfigResponse> response;
        try {
            InfraConfigParser infraConfigParser = new InfraConfigParser();
            // The parser's result is returned as a success whatever it holds; only an exception
            // thrown while parsing becomes a ParseError.
            InfraConfigResponse infraConfigResponse = infraConfigParser.parse(data);

            response = Response.success(infraConfigResponse, cacheEntry);
        } catch (Exception e) {
            response = Response.error(new ParseError(e));
        }
        return response;
    }

    /**
     * Cached replies are keyed by the infraName of the request body, like HistoryPowerRequest keys
     * by its list, so the panel of one infrared type is never served for another.
     */
    @Override
    public String getCacheKey() {
        // The body must be a JSON object here, or parsing it fails when the cache key is asked
        // for.
        String body = getRealBody();
        JSONObject jsonObject = JSONObject.parseObject(body);
        String infraName = jsonObject.getString("infraName");
        // For example, infraName "TV" gives the MD5 of "ControlPanelCache with TV"; a body without
        // infraName hashes "ControlPanelCache with null", so all such requests share one key.
        return CrcUtil.MD5(String.format("ControlPanelCache with %s", infraName));
    }
}
