/*
 * Base for Volley requests that send a string body as bytes and decode the reply to text. The text
 * is logged and handed, with a cache entry, to the subclass's subParseNetworkResponse.
 * Constructors default to POST and normal priority, and one takes its URL from
 * CommonUtil.getServerAddr(). The bytes sent come from CommonUtil.refreshSeed applied to the
 * stored body, not from the stored body itself. Successful results reach the listener through
 * deliverResponse.
 */
package cn.eldario.sz.network;

import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/** 
* 请求基类
*/
public abstract class LvIBaseRequest<T> extends Request<T>{
	
	/**
	 * Label for log lines. When it is empty, getBody or parseNetworkResponse fills in a default
	 * that then sticks. Because getBody runs first for requests with a body, response logs also
	 * show "Volley Request".
	 */
	protected String desc;
	
    protected Response.Listener<T> listener;
    
    /**
     * Null means getBody returns null and no request body is sent.
     */
    private String body;
    
    private Priority priority;
    
    /**
     * Cache time in seconds. Above 0, a reply is cached for this long whatever its cache headers
     * say; it only matters for requests that also call setShouldCache(true).
     */
    private int cacheTime;
    
    public LvIBaseRequest(String url, String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Request.Method.POST, url, body, listener, errorListener, Priority.NORMAL);
    }
    
    public LvIBaseRequest(String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Request.Method.POST, CommonUtil.getServerAddr(), body, listener, errorListener, Priority.NORMAL);
    }
    
    public LvIBaseRequest(int method, String url, String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, body, listener, errorListener, Priority.NORMAL);
    }
    
    public LvIBaseRequest(String url, String body, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
        this(Request.Method.POST, url, body, listener, errorListener, priority);
    }
    
    /**
     * All other constructors delegate here; the URL is logged at construction time.
     */
    public LvIBaseRequest(int method, String url, String body, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
        super(method, url, errorListener);
        LogUtil.log(String.format("【RequestUrl = %s】", url));
        this.listener = listener;
        this.body = body;
        this.priority = priority;
        // With caching off, Volley neither reads nor stores a cached reply unless
        // setShouldCache(true) is called later.
        setShouldCache(false);
    }
    
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] result = null;
        if (body != null) {
            if(StringUtil.isNullOrEmpty(desc))desc = "Volley Request";
            String tempBody = body.toString();
            // 刷新随机数
            tempBody = CommonUtil.refreshSeed(tempBody);
            LogUtil.log(String.format("【%s】Request : %s", desc, tempBody));
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            return tempBody.getBytes();
        }
        return result;
    }
    
    public void setBody(String body) {
        this.body = body;
    }
    
    /**
     * Returns the stored body before refreshSeed is applied; setBody replaces it for the next
     * getBody call.
     */
    public String getRealBody() {
        return body;
    }
    
    @Override
    public Priority getPriority() {
        return this.priority;
    }
    
    public void setDescription(String desc) {
        this.desc = desc;
    }
    
    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }
    
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // The charset comes from the Content-Type header, and Volley's parser falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if(StringUtil.isNullOrEmpty(desc))desc = "Volley Response";
            LogUtil.log(String.format("【%s】Response : %s", desc, jsonString));
            // This may be null when the headers give nothing cacheable, which is why a fresh entry
            // is built below when cacheTime is set.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            if (cacheTime > 0) {
                if (cacheEntry == null) {
                    cacheEntry = new Cache.Entry();
                    cacheEntry.data = response.data;
                    cacheEntry.responseHeaders = response.headers;
                }
                // Example: cacheTime 60 sets ttl and softTtl to now + 60000 ms, so the cached
                // reply counts as fresh until then. The 1000L keeps the multiplication in long, so
                // large second counts do not overflow int.
                cacheEntry.softTtl = cacheEntry.ttl = System.currentTimeMillis() + cacheTime * 1000L;
            }
            result = subParseNetworkResponse(jsonString, cacheEntry);
        } catch (Exception e) {
            // Any failure, from charset decoding or from the subclass parser, becomes a ParseError
            // for the error listener.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
    
    /** 
    * 解析服务器返回的字符串
    * @param response
    */
    protected abstract Response<T> subParseNetworkResponse(String response, Cache.Entry cacheEntry);
    
    @Override
    protected void deliverResponse(T response) {
        // Volley calls this only after parseNetworkResponse returned a success.
        listener.onResponse(response);
    }
    
}
