package cn.eldario.sz.home.sort;

import cn.eldario.sz.mainc_communicationlist.been.DeviceInfraTypeBeen;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 功能描述：按名称首字母排序
 * <p>
 * sort fills each item's sortChar with the upper-case first letter of its name ("#" when there is
 * none) and orders the list by that letter, then by name. Chinese characters are mapped to the
 * first letter of their pinyin through their GB2312 position: the first-level GB2312 characters
 * are stored in pinyin order, so each letter starts at a fixed code.
 */
public class SortByFirstChart {

	/** 其他字符的分组 */
	public static final String OTHER = "#";

	/** GB2312 codes ((byte1 - 160) * 100 + (byte2 - 160)) where each pinyin initial starts; the last one ends the table. */
	private static final int[] SEC_POS_VALUE = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final String[] FIRST_LETTER = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};

	/**
	 * @param list    待排序的红外类型
	 * @param reverse true 为 Z-A 倒序，false 为 A-Z 正序；"#" 组总在最后
	 * @return 排好序的同一个列表
	 */
	public List<DeviceInfraTypeBeen> sort(List<DeviceInfraTypeBeen> list, final boolean reverse) {
		if (list == null) {
			return null;
		}
		for (DeviceInfraTypeBeen been : list) {
			been.setSortChar(getFirstChar(been.getInfraTypeName()));
		}
		Collections.sort(list, new Comparator<DeviceInfraTypeBeen>() {
			@Override
			public int compare(DeviceInfraTypeBeen lhs, DeviceInfraTypeBeen rhs) {
				String l = lhs.getSortChar();
				String r = rhs.getSortChar();
				if (!l.equals(r)) {
					if (OTHER.equals(l)) {
						return 1;
					}
					if (OTHER.equals(r)) {
						return -1;
					}
					return reverse ? r.compareTo(l) : l.compareTo(r);
				}
				String ln = lhs.getInfraTypeName() == null ? "" : lhs.getInfraTypeName();
				String rn = rhs.getInfraTypeName() == null ? "" : rhs.getInfraTypeName();
				return reverse ? rn.compareTo(ln) : ln.compareTo(rn);
			}
		});
		return list;
	}

	/**
	 * 名称的首字母，大写；名称为空或首字符不是字母、也不是一级汉字时为 "#"
	 */
	public static String getFirstChar(String name) {
		if (name == null || name.trim().length() == 0) {
			return OTHER;
		}
		char c = name.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toUpperCase(Locale.ENGLISH);
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length < 2) {
				return OTHER;
			}
			int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
			for (int i = 0; i < FIRST_LETTER.length; i++) {
				if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
					return FIRST_LETTER[i];
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return OTHER;
	}
}
