/*
 * Checks connectivity, then starts an HttpRequestAsyncTask for a RequestEntity. Either way the
 * caller gets exactly one listener call.
 */
package cn.eldario.sz.framework.network;

import android.content.Context;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;

/**
 * 描述：执行 RequestMaker 生成的请求
 */
public class NetWorkHelper {

    /**
     * 异步执行请求，结果在主线程通过 listener 返回。没有网络时不发送，直接回调 null。
     */
    public static <T extends BaseResponse> void getNetWorkDateTemp(RequestEntity requestEntity,
                                                                   HttpRequestAsyncTask.OnCompleteListener<T> listener,
                                                                   Context context) {
        // Without network the listener runs synchronously on the calling thread, with both
        // arguments null, before this method returns.
        if (!NetUtil.isNetDeviceAvailable(context)) {
            LogUtil.log("NetWorkHelper ------ network is not available");
            if (listener != null) {
                listener.onComplete(null, null);
            }
            return;
        }
        // AsyncTask.execute must be called from the main thread.
        new HttpRequestAsyncTask<T>(listener).execute(requestEntity);
    }
}
