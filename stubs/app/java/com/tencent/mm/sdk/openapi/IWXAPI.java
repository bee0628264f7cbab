/* Stand-in for the Tencent WeChat open SDK (not available): the share service interface; the
 * implementation from WXAPIFactory records, in memory, the registered apps and every request
 * (share) sent to it. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** Registers the app id with the share service; false for an empty id. */
    boolean registerApp(String appId);

    /** Sends a request (e.g. SendMessageToWX.Req) to the share service; false when it is refused. */
    boolean sendReq(BaseReq req);
}
