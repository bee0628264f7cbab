/*
 * A Volley request that parses the response with GetSystemMsgParser into a SystemMsgResponse, the
 * same parsing that SystemMsgRequest uses.
 */
package cn.eldario.sz.network.request;

import cn.eldario.sz.network.LvIBaseRequest;
import cn.eldario.sz.newhome.parser.GetSystemMsgParser;
import cn.eldario.sz.newhome.response.SystemMsgResponse;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;

/**
 * 健康提醒报告
 */
public class HealthReportRequest extends LvIBaseRequest<SystemMsgResponse> {

    public HealthReportRequest(String url, String body,
                              Response.Listener<SystemMsgResponse> listener,
                              Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    @Override
    protected Response<SystemMsgResponse> subParseNetworkResponse(String data, Cache.Entry cacheEntry) {
        Response<SystemMsgResponse> response;
        try{
            GetSystemMsgParser systemMsgParser = new GetSystemMsgParser();
            SystemMsgResponse systemMsgResponse = systemMsgParser.parse(data);

            response = Response.success(systemMsgResponse, cacheEntry);
        }catch (Exception e){
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
