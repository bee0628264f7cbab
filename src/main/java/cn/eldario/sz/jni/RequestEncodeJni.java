/*
 * Builds one signature string from its arguments. For example, encodeStrs("a", null, "b") hashes
 * "a||b", and a call with no arguments hashes the empty string.
 */
package cn.eldario.sz.jni;

import cn.eldario.sz.util.CrcUtil;

/**
 * 请求签名 (seed2)。原来由本地库计算，此处用 Java 实现：按顺序把各参数（null 作空串）
 * 以 "|" 连接后取 MD5，返回 32 位小写十六进制。
 */
public class RequestEncodeJni {

    public static String encodeStrs(String... strs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            if (i > 0) {
                sb.append('|');
            }
            if (strs[i] != null) {
                sb.append(strs[i]);
            }
        }
        return CrcUtil.MD5(sb.toString());
    }
}
