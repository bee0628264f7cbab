/*
 * Icon selection first finds an index into TYPE_NAMES, by device type name or else by big-type
 * code. It then reads that index from one of three icon arrays chosen by status. The arrays are
 * parallel to TYPE_NAMES with 18 entries each. getBigTypeByTypeName is separate and resolves names
 * through the Constants type map.
 */
package cn.eldario.sz.aircmd;

import android.content.Context;

import cn.eldario.sz.R;
import cn.eldario.sz.contant.Constants;

import java.util.Map;

/**
 * 功能描述：设备类型相关的工具：按类型和状态选图标，按类型名称查大类
 * <p>
 * 状态：A002 失联，A003 在线，A004 运行中，其他按在线处理。
 */
public class DeviceTypeUtil {

	/**
	 * 类型名称，按顺序匹配，先匹配到的有效（"电视机顶盒" 要在 "电视" 之前）。
	 * 前两项要求完全相同，其余为包含即可。
	 */
	private static final String[] TYPE_NAMES = { "空调", "台灯", "手机充电器", "普通电风扇", "电视机顶盒", "电视", "洗衣机",
			"遥控电风扇", "遥控音箱", "DVD播放器", "空气净化器", "空净", "玩具", "热水器", "饮水机", "冰箱", "电灯", "插座" };
	/**
	 * Indexes below this count use equals. So "客厅空调" does not match "空调" at index 0, matches no
	 * later name, and falls through to the big-type lookup.
	 */
	private static final int EXACT_COUNT = 2;

	/** 在线 */
	private static final int[] ICONS_ONLINE = { R.drawable.mydevice_kongtiao_n, R.drawable.mydevice_dengpao_n,
			R.drawable.mydevice_chongdianqi_n, R.drawable.mydevice_dianfengshan_n, R.drawable.mydevice_dianshihezi_n,
			R.drawable.mydevice_dianshiji_n, R.drawable.mydevice_xiyiji_n, R.drawable.mydevice_yaokongfengshan_n,
			R.drawable.mydevice_yaokongyinxiang_n, R.drawable.mydevice_bofangqi_n, R.drawable.mydevice_kongqijinghua_n,
			R.drawable.mydevice_kongqijinghua_n, R.drawable.mydevice_wanju_n, R.drawable.mydevice_reshuiqi_n,
			R.drawable.mydevice_yinshuiji_n, R.drawable.mydevice_dianbingxiang_n, R.drawable.mydevice_dengpao_n,
			R.drawable.mydevice_chazuo_n };
	/** 运行中 */
	private static final int[] ICONS_ACTIVE = { R.drawable.mydevice_kongtiao_act, R.drawable.mydevice_dengpao_act,
			R.drawable.mydevice_chongdianqi_act, R.drawable.mydevice_dianfengshan_act,
			R.drawable.mydevice_dianshihezi_act, R.drawable.mydevice_dianshiji_act, R.drawable.mydevice_xiyiji_act,
			R.drawable.mydevice_yaokongfengshan_act, R.drawable.mydevice_yaokongyinxiang_act,
			R.drawable.mydevice_bofangqi_act, R.drawable.mydevice_kongqijinghua_act,
			R.drawable.mydevice_kongqijinghua_act, R.drawable.mydevice_wanju_act, R.drawable.mydevice_reshuiqi_act,
			R.drawable.mydevice_yinshuiji_act, R.drawable.mydevice_dianbingxiang_act, R.drawable.mydevice_dengpao_act,
			R.drawable.mydevice_chazuo_act };
	/** 失联 */
	private static final int[] ICONS_OFFLINE = { R.drawable.mydevice_kongtiao_off, R.drawable.mydevice_dengpao_off,
			R.drawable.mydevice_chongdianqi_off, R.drawable.mydevice_dianfengshan_off,
			R.drawable.mydevice_dianshihezi_off, R.drawable.mydevice_dianshiji_off, R.drawable.mydevice_xiyiji_off,
			R.drawable.mydevice_yaokongfengshan_off, R.drawable.mydevice_yaokongyinxiang_off,
			R.drawable.mydevice_bofangqi_off, R.drawable.mydevice_kongqijinghua_off,
			R.drawable.mydevice_kongqijinghua_off, R.drawable.mydevice_wanju_off, R.drawable.mydevice_reshuiqi_off,
			R.drawable.mydevice_yinshuiji_off, R.drawable.mydevice_dianbingxiang_off, R.drawable.mydevice_dengpao_off,
			R.drawable.mydevice_chazuo_off };

	/**
	 * 设备图标。先按 devType 匹配，匹配不到再按 bigType（KGHW 空调，KGKJ 空净，KGTV 机顶盒），
	 * 都不匹配时为插座。devType、bigType、status 都可以为 null。
	 */
	public static int getDeviceIcon(Context context, String status, String devType, String bigType) {
		int index = indexOfType(devType);
		if (index < 0) {
			index = indexOfBigType(bigType);
		}
		int[] icons;
		// Any status other than A002 or A004, including null, uses the online icons.
		if ("A002".equals(status)) {
			icons = ICONS_OFFLINE;
		} else if ("A004".equals(status)) {
			icons = ICONS_ACTIVE;
		} else {
			icons = ICONS_ONLINE;
		}
		// The index is valid here because indexOfBigType never returns a negative value; its
		// fallback is the last entry, 插座.
		return icons[index];
	}

	/**
	 * 由设备类型名称得到大类，名称为 null 时返回 null，不在字典中的类型按插控（KG）处理。
	 */
	public static String getBigTypeByTypeName(String typeName) {
		if (typeName == null) {
			return null;
		}
		Map<String, String> typeMap = Constants.gettypemap();
		// An exact match on the trimmed name comes first. Otherwise the first map key contained in
		// the untrimmed name decides, in the map's iteration order, and "KG" is returned when
		// nothing matches.
		String bigType = typeMap.get(typeName.trim());
		if (bigType != null) {
			return bigType;
		}
		for (Map.Entry<String, String> entry : typeMap.entrySet()) {
			if (typeName.contains(entry.getKey())) {
				return entry.getValue();
			}
		}
		return "KG";
	}

	private static int indexOfType(String devType) {
		if (devType == null) {
			return -1;
		}
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			// Order matters for the contains test: "电视机顶盒" is checked before "电视", so "客厅电视机顶盒"
			// gets index 4 rather than 5.
			if (i < EXACT_COUNT ? TYPE_NAMES[i].equals(devType) : devType.contains(TYPE_NAMES[i])) {
				return i;
			}
		}
		return -1;
	}

	private static int indexOfBigType(String bigType) {
		if ("KGHW".equals(bigType)) {
			// Indexes 0, 11 and 4 are 空调, 空净 and 电视机顶盒 in TYPE_NAMES; the fallback is the last
			// entry.
			return 0;
		} else if ("KGKJ".equals(bigType)) {
			return 11;
		} else if ("KGTV".equals(bigType)) {
			return 4;
		}
		return TYPE_NAMES.length - 1;
	}
}
