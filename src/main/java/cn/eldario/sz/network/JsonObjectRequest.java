/*
 * Request whose reply text is parsed with fastjson into a JSONObject. Sending, caching and
 * listener delivery are handled by LvIBaseRequest; this class only turns the reply string into a
 * success or a ParseError.
 */
package cn.eldario.sz.network;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;

/**
 * 应答解析为 fastjson 的 JSONObject 的请求
 */
public class JsonObjectRequest extends LvIBaseRequest<JSONObject> {

    public JsonObjectRequest(String url, String body,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    /**
     * Same as the first constructor, plus a Volley priority for queue order.
     */
    public JsonObjectRequest(String url, String body,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, Priority priority) {
        super(url, body, listener, errorListener, priority);
    }

    /**
     * Lets the caller choose the HTTP method instead of the base class default.
     */
    public JsonObjectRequest(int method, String url, String body,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, Priority priority) {
        super(method, url, body, listener, errorListener, priority);
    }

    @Override
    protected Response<JSONObject> subParseNetworkResponse(String data, Cache.Entry cacheEntry) {
        Response<JSONObject> response;
        try {
            // An empty reply parses to null and is passed on as an error, not as a success.
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject != null) {
                // The cache entry is passed on with the result, so Volley can store the reply
                // under this request's cache key.
                response = Response.success(jsonObject, cacheEntry);
            } else {
                response = Response.error(new ParseError());
            }
        } catch (Exception e) {
            // Malformed JSON ends up here, and the listener's error path gets the cause inside the
            // ParseError.
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
