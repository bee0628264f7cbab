/*
 * Computes the MD5 of a string's UTF-8 bytes and renders it as lowercase hex through a lookup
 * table.
 */
package cn.eldario.sz.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @info: 摘要工具
 */
public class CrcUtil {

    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 字符串(UTF-8)的MD5，32位小写十六进制；null按""计算
     */
    public static String MD5(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            char[] result = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The high nibble comes first, and & 0x0f drops the sign bits that >> copies in.
                // For example, byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0f is 10, giving 'a';
                // the low nibble 0x0B then gives 'b'.
                result[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                result[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(result);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
