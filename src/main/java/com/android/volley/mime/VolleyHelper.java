/*
 * Lazily creates one RequestQueue for the process and adds or cancels requests by tag.
 */
package com.android.volley.mime;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 描述：进程内唯一的 Volley 请求队列。请求按 tag 加入，也按 tag 取消。
 */
public class VolleyHelper {

    private static RequestQueue requestQueue;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built on the application context, so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * 加入请求队列，tag 用于之后取消
     */
    public static void addRequest(Context context, Request<?> request, Object tag) {
        // With a null tag the request keeps whatever tag it already had.
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue(context).add(request);
    }

    /**
     * 取消 tag 相同的所有请求
     */
    public static void cancelAllRequests(Context context, Object tag) {
        // A null tag cancels nothing.
        if (tag != null) {
            getRequestQueue(context).cancelAll(tag);
        }
    }
}
