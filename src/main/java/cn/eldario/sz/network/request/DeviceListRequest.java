/*
 * A Volley request whose response body FamilyInfoParser turns into a FamilyInfoResponse. The
 * listener gets the parsed object, and any exception thrown while parsing reaches the error
 * listener as a ParseError.
 */
package cn.eldario.sz.network.request;

import cn.eldario.sz.login.parser.FamilyInfoParser;
import cn.eldario.sz.login.response.FamilyInfoResponse;
import cn.eldario.sz.network.LvIBaseRequest;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;

public class DeviceListRequest extends LvIBaseRequest<FamilyInfoResponse> {

    public DeviceListRequest(String url, String body,
                                Response.Listener<FamilyInfoResponse> listener,
                                Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    @Override
    protected Response<FamilyInfoResponse> subParseNetworkResponse(String data, Cache.Entry cacheEntry) {
        Response<FamilyInfoResponse> response;
        try{
            FamilyInfoParser familyInfoParser = new FamilyInfoParser();
            FamilyInfoResponse familyInfoResponse = familyInfoParser.parse(data);

            response = Response.success(familyInfoResponse, cacheEntry);
        }catch (Exception e){
            e.printStackTrace();
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
