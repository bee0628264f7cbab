/* Stand-in for the iFlytek MSC speech SDK (not available): createUtility keeps the
 * "key=value,key=value" init parameters (e.g. appid) for the other speech stand-ins. */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechUtility(String initParams) {
        if (initParams != null) {
            for (String pair : initParams.split(",")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    params.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
                }
            }
        }
    }

    /** Initialises the speech service for the process; a later call replaces the parameters. */
    public static synchronized SpeechUtility createUtility(Context context, String initParams) {
        utility = new SpeechUtility(initParams);
        return utility;
    }

    /** The utility made by createUtility, or null before it. */
    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    /** An init parameter, e.g. getParameter("appid"); null when it was not given. */
    public String getParameter(String key) {
        return params.get(key);
    }
}
