package cn.eldario.sz.thirdplatform.location;

import java.io.Serializable;

/***
 * @info: 电子围栏实体类
 * 
 */
public class FenceBean implements Serializable {

	/**
	 * Changing this value makes previously serialized FenceBean instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5651742530456143745L;

	/** 广播名称前缀，广播名称：前缀+devId */
	private static final String PREFIX_BROADCAST = "cn.eldario.fence.";

	/** 初始电子围栏差值2000 */
	private static final long BUFFER_DISTANCE = 2000;

	/** 电子围栏 - 从中心向外走 */
	public static final String STATE_INNER_TO_OUT = "CBA";
	
	/**
	 * Same inner-to-outer transition as "CBA" when the boundary state B was not recorded between C
	 * and A.
	 */
	public static final String STATE_INNER_TO_OUT_1 = "CA";
	
	/** 电子围栏 - 从线外向内走 */
	public static final String STATE_OUT_TO_INNER = "ABC";
	
	/**
	 * Same outer-to-inner transition as "ABC" when the boundary state B was not recorded between A
	 * and C.
	 */
	public static final String STATE_OUT_TO_INNER_1 = "AC";

	/** 电子围栏 - 中间节点状态 */
	public static final String STATUES_CENTER = "B";

	/** 电子围栏 - 围栏内节点状态 */
	public static final String STATUES_IN = "C";

	/** 电子围栏 - 围栏外节点状态 */
	public static final String STATUES_OUT = "A";

	/** 电子围栏广播名称 */
	private String broadcast_action = PREFIX_BROADCAST + this.devId;

	/** devId */
	private String devId;

	/** 纬度 */
	private String latitude;

	/** 经度 */
	private String lontitude;

	/** 最后一次更新状态的时间 */
	private String lastUpdateTime;

	/** (中心)到特定边界的距离，边界 */
	private long fenceRadius;

	/** (中心)到特定边界的距离，边界+缓冲距离2000 */
	private long outLineFenceRaduis;

	/** 电子车状态 */
	private String statues;

	/**
	 * 电子围栏Bean类对象
	 */
	public FenceBean() {

	}

	/***
	 * 获取 电子围栏对应的 自行车的设备id
	 * 
	 * @return String 电子围栏对应的 自行车的设备id
	 */
	public String getDevId() {
		return devId;
	}

	/***
	 * 设置 电子围栏对应的 自行车的设备id
	 * 
	 * @param devId
	 *            电子围栏对应的 自行车的设备id
	 */
	public void setDevId(String devId) {
		this.devId = devId;
		// Keeps the broadcast name in step with devId, so set devId before reading
		// getBroadcast_action().
		this.broadcast_action = PREFIX_BROADCAST + devId;
	}

	/***
	 * 获取 电子围栏 中心点 纬度
	 * 
	 * @return double 电子围栏 中心点 纬度
	 */
	public double getLatitude() {
		// Parses the stored text on every call; throws if latitude was never set or is not a
		// number.
		return Double.parseDouble(latitude);
	}

	/***
	 * 设置 电子围栏 中心点 纬度
	 * 
	 * @param latitude
	 *            电子围栏 中心点 纬度
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/***
	 * 获取 电子围栏中心点 经度
	 * 
	 * @return double 电子围栏中心点 经度
	 */
	public double getLontitude() {
		// Same parsing rule as getLatitude(): throws if the value is unset or not numeric.
		return Double.parseDouble(lontitude);
	}

	/***
	 * 设置 电子围栏中心点 经度
	 * 
	 * @param lontitude
	 *            电子围栏中心点 经度
	 */
	public void setLontitude(String lontitude) {
		this.lontitude = lontitude;
	}

	/***
	 * 获取 (中心)到特定边界的距离
	 * 
	 * @return long (中心)到特定边界的距离
	 */
	public long getFenceRadius() {
		return fenceRadius;
	}

	/***
	 * 设置 (中心)到特定边界的距离，同时更新缓冲后的围栏半径
	 * 
	 * @param fenceRadius
	 *            (中心)到特定边界的距离
	 */
	public void setFenceRadius(long fenceRadius) {
		this.fenceRadius = fenceRadius;
		// The outer ring is always 2000 wider, e.g. radius 500 gives 2500. Only this setter
		// updates it, so change the radius through here.
		this.outLineFenceRaduis = fenceRadius + BUFFER_DISTANCE;
	}

	/***
	 * 获取 返回当前电动车状态值
	 * 
	 * @return String 返回当前电动车状态值：A外 B边界， C内
	 */
	public String getStatues() {
		return statues;
	}

	/***
	 * 设置 设置新的电动车状态值
	 * 
	 * @param statues
	 *            设置新的电动车状态值：A外 B边界， C内
	 */
	public void setStatues(String statues) {
		this.statues = statues;
	}

	/***
	 * 获取 返回当前电动车状态值更新的时间
	 * 
	 * @return String 返回当前电动车状态值更新的时间
	 */
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	/***
	 * 设置 设置电动车状态值最后更新的时间
	 * 
	 * @param lastUpdateTime
	 *            设置电动车状态值最后更新的时间
	 */
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/***
	 * 获取 电子围栏广播名称
	 * 
	 * @return String 电子围栏广播名称
	 */
	public String getBroadcast_action() {
		return broadcast_action;
	}

	/***
	 * 获取 缓冲后的围栏半径
	 * 
	 * @return long 缓冲后的围栏半径
	 */
	public long getOutLineFenceRadius() {
		return outLineFenceRaduis;
	}

}
