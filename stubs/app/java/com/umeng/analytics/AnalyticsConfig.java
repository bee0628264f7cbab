/* Stand-in for the Umeng analytics SDK (not available): keeps the encryption switch in memory;
 * nothing is uploaded, so there is nothing to encrypt. */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static boolean encrypt;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
