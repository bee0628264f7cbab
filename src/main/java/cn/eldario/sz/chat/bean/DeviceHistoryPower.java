package cn.eldario.sz.chat.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 设备历史记录页面 用电量参数
 * 
 */
public class DeviceHistoryPower implements Serializable {
	/**
	 * A fixed id lets compatible field changes still read older serialized copies.
	 */
	private static final long serialVersionUID = 3915317833727851558L;

	/**
	 * Key值 如下: 
	 * 1.小时 X轴 Y轴
	 * 2.天 总功耗
	 * 3.周 总功耗
	 * 4.月 总功耗
	 * 
	 */
	private HashMap<String, String> devCurrInfo;

}
