/* Stand-in for the Tencent WeChat open SDK (not available): makes the in-memory share service,
 * which records the app ids registered and the requests sent (what was shared). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    private static final List<String> registeredApps = new ArrayList<String>();
    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(appId);
    }

    /** App ids registered so far, oldest first. */
    public static synchronized List<String> getRegisteredApps() {
        return new ArrayList<String>(registeredApps);
    }

    /** Requests accepted so far (what was shared), oldest first. */
    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<BaseReq>(sentRequests);
    }

    private static class LocalWXAPI implements IWXAPI {
        private final String createdFor;
        private boolean registered;

        LocalWXAPI(String appId) {
            createdFor = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            String id = appId != null ? appId : createdFor;
            if (id == null || id.length() == 0) {
                return false;
            }
            synchronized (WXAPIFactory.class) {
                registeredApps.add(id);
            }
            registered = true;
            return true;
        }

        /** Refused before registerApp or when the request's own check fails. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || req == null || !req.checkArgs()) {
                return false;
            }
            synchronized (WXAPIFactory.class) {
                sentRequests.add(req);
            }
            return true;
        }
    }
}
