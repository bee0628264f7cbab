/*
 * Each command part has parallel arrays: codes, labels and, for mode, wind speed and direction,
 * drawable ids, where index i in one matches index i in the others. getCmdCode and getStrCode
 * choose the pair of arrays by PART_ constant and scan them linearly, so adding a value means
 * appending to every array of that part at the same index.
 */
package cn.eldario.sz.aircmd;

import cn.eldario.sz.R;

/**
 * 功能描述：插控与空调（红外）指令的编码表
 * <p>
 * 插控（KG）的指令只有一位，放在 actionID 中发送：CMD_OPEN_OR_CLOSE_KG[0] 关，[1] 开。
 * 空调（KGHW）的指令为 6 位，actionID 为 "6"：
 * [开关 1位][模式 1位][温度 2位][风速 1位][风向 1位]，例如 "100800" 为 开_自动_24℃_自动风速_自动风向。
 * getCmdCode/getStrCode 的 part：1 开关，2 模式，3 温度，4 风速，5 风向。
 */
public class AirCmdBuilder {

	public static final int PART_OPEN_OR_CLOSE = 1;
	public static final int PART_MODEL = 2;
	public static final int PART_TEMP = 3;
	public static final int PART_WIND = 4;
	public static final int PART_WIND_OREN = 5;

	/** 空调开关：[0] 关，[1] 开，[2] 关 */
	public static final String[] CMD_OPEN_OR_CLOSE = { "0", "1", "2" };
	/**
	 * Two codes share the label "关", so converting "关" back always yields "0", while "2" still
	 * converts to "关".
	 */
	public static final String[] STR_CMD_OPEN_OR_CLOSE = { "关", "开", "关" };

	/** 插控开关：[0] 关，[1] 开 */
	public static final String[] CMD_OPEN_OR_CLOSE_KG = { "0", "2" };

	/** 模式 */
	public static final String[] CMD_MODEL = { "0", "1", "2", "3", "4" };
	public static final String[] STR_CMD_MODEL = { "自动", "制冷", "制热", "除湿", "送风" };
	public static final int[] DRAWABLE_CMD_MODEL = { R.drawable.new_auto, R.drawable.new_cold, R.drawable.new_hot,
			R.drawable.new_delete_wet, R.drawable.new_wind };

	/** 温度：编码 "00" 为 16℃，每加 1 升高 1℃，"08" 为 24℃，"16" 为 32℃ */
	public static final String[] CMD_TEMP = { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
			"12", "13", "14", "15", "16" };
	public static final String[] STR_CMD_TEMP = { "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
			"27", "28", "29", "30", "31", "32" };
	public static final String[] STR_CMD_TEMP_C = { "16℃", "17℃", "18℃", "19℃", "20℃", "21℃", "22℃", "23℃", "24℃",
			"25℃", "26℃", "27℃", "28℃", "29℃", "30℃", "31℃", "32℃" };

	/** 风速 */
	public static final String[] CMD_WIND = { "0", "1", "2", "3" };
	public static final String[] STR_CMD_WIND = { "自动风速", "低风", "中风", "高风" };
	public static final int[] DRAWABLE_CMD_WIND = { R.drawable.new_auto, R.drawable.new_smallwind,
			R.drawable.new_middlewind, R.drawable.new_bigwind };

	/** 风向 */
	public static final String[] CMD_WIND_OREN = { "0", "1", "2", "3" };
	public static final String[] STR_CMD_WIND_OREN = { "自动风向", "垂直风向", "倾斜风向", "水平风向" };
	public static final int[] DRAWABLE_CMD_WIND_OREN = { R.drawable.new_auto, R.drawable.new_wind_low,
			R.drawable.new_wind_middle, R.drawable.new_wind_high };

	/**
	 * 文字转指令。温度可以是 "24" 或 "24℃"。找不到时返回 ""。
	 */
	public static String getCmdCode(int part, String str) {
		// Both converters return "" rather than null for a null input, an unknown part or no
		// match.
		if (str == null) {
			return "";
		}
		String[] codes = getCodes(part);
		String[] strs = getStrs(part);
		if (codes == null) {
			return "";
		}
		// Only the label is trimmed; getStrCode compares codes exactly as given.
		String value = str.trim();
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equals(value)) {
				return codes[i];
			}
		}
		// Second pass for labels that carry the unit: "24℃" misses STR_CMD_TEMP, then matches
		// STR_CMD_TEMP_C at index 8 and returns "08".
		if (part == PART_TEMP) {
			for (int i = 0; i < STR_CMD_TEMP_C.length; i++) {
				if (STR_CMD_TEMP_C[i].equals(value)) {
					return codes[i];
				}
			}
		}
		return "";
	}

	/**
	 * 指令转文字，温度返回不带单位的数字。找不到时返回 ""。
	 */
	public static String getStrCode(int part, String code) {
		if (code == null) {
			return "";
		}
		String[] codes = getCodes(part);
		String[] strs = getStrs(part);
		if (codes == null) {
			return "";
		}
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(code)) {
				// The first matching index wins. For temperature this returns the bare number,
				// e.g. "08" gives "24".
				return strs[i];
			}
		}
		return "";
	}

	private static String[] getCodes(int part) {
		switch (part) {
		case PART_OPEN_OR_CLOSE:
			return CMD_OPEN_OR_CLOSE;
		case PART_MODEL:
			return CMD_MODEL;
		case PART_TEMP:
			return CMD_TEMP;
		case PART_WIND:
			return CMD_WIND;
		case PART_WIND_OREN:
			return CMD_WIND_OREN;
		default:
			return null;
		}
	}

	private static String[] getStrs(int part) {
		switch (part) {
		case PART_OPEN_OR_CLOSE:
			return STR_CMD_OPEN_OR_CLOSE;
		case PART_MODEL:
			return STR_CMD_MODEL;
		case PART_TEMP:
			return STR_CMD_TEMP;
		case PART_WIND:
			return STR_CMD_WIND;
		case PART_WIND_OREN:
			return STR_CMD_WIND_OREN;
		default:
			return null;
		}
	}
}
