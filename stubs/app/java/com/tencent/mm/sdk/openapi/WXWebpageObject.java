/* Stand-in for the Tencent WeChat open SDK (not available): the web page a share points to. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    /** Longest page address the share service takes. */
    private static final int MAX_URL_LENGTH = 10240;

    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }

    @Override
    public int type() {
        return WXMediaMessage.IMediaObject.TYPE_URL;
    }

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= MAX_URL_LENGTH;
    }
}
