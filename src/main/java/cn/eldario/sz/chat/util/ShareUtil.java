/*
 * Builds short random strings of letters and digits from a random UUID.
 */
package cn.eldario.sz.chat.util;

import java.util.UUID;

/**
 * 功能描述：分享相关的工具
 */
public class ShareUtil {

	/**
	 * 62 symbols, so each remainder from 0 to 61 picks exactly one of them.
	 */
	private static final char[] CHARS = ("abcdefghijklmnopqrstuvwxyz" + "0123456789"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

	/**
	 * 生成 8 位的短随机串：把一个随机 UUID 的 32 位十六进制分成 8 段，每段对 62 取余后取一个字母或数字。
	 */
	public static String generateShortUuid() {
		StringBuilder shortBuffer = new StringBuilder();
		String uuid = UUID.randomUUID().toString().replace("-", "");
		for (int i = 0; i < 8; i++) {
			String str = uuid.substring(i * 4, i * 4 + 4);
			// Each four-hex-digit group lies between 0 and 65535. For example, "ffff" is 65535,
			// and 65535 % 62 = 1 picks 'b'.
			int x = Integer.parseInt(str, 16);
			shortBuffer.append(CHARS[x % CHARS.length]);
		}
		return shortBuffer.toString();
	}
}
