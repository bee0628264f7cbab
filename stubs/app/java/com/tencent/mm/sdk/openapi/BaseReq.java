/* Stand-in for the Tencent WeChat open SDK (not available): the base of a request sent through
 * IWXAPI.sendReq; it carries the caller's transaction id and checks its own fields. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    /** Set by the caller to match the later response. */
    public String transaction;

    /** The request type. */
    public abstract int getType();

    /** True when the request has what the share service needs. */
    public abstract boolean checkArgs();
}
