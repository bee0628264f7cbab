/*
 * Stores an air conditioner's temperature rules. KGHWControllerPanel reads them to decide whether
 * the temperature button works in the current mode, which temperature to send on a mode change,
 * and the limits for stepping up or down.
 */
package cn.eldario.sz.chat.bean;

import java.io.Serializable;

/**
 * 功能描述：红外设备（空调）的配置
 * <p>
 * 各模式下的固定温度：-1 表示该模式不固定温度，-2 表示没有配置该项。
 * maxTemp/minTemp 为温度调节的上下限，switchSame 表示开机与关机是同一个红外码。
 */
public class InfraConfig implements Serializable {

	private static final long serialVersionUID = -3305851236186213093L;

	public static final int NO_FIXED = -1;
	public static final int NO_CONFIG = -2;

	/**
	 * Unset modes start at NO_CONFIG, which the panel treats like NO_FIXED: the temperature stays
	 * adjustable and a mode change keeps the current temperature.
	 */
	private int autoTemp = NO_CONFIG;
	private int fanTemp = NO_CONFIG;
	private int waterTemp = NO_CONFIG;
	/**
	 * These defaults equal the panel's own 32 and 16 fallbacks, which it uses when no config is
	 * set.
	 */
	private int maxTemp = 32;
	private int minTemp = 16;
	private boolean switchSame;

	/** 自动模式的温度 */
	public int getAutoTemp() {
		return autoTemp;
	}

	public void setAutoTemp(int autoTemp) {
		this.autoTemp = autoTemp;
	}

	/** 送风模式的温度 */
	public int getFanTemp() {
		return fanTemp;
	}

	public void setFanTemp(int fanTemp) {
		this.fanTemp = fanTemp;
	}

	/** 除湿模式的温度 */
	public int getWaterTemp() {
		return waterTemp;
	}

	public void setWaterTemp(int waterTemp) {
		this.waterTemp = waterTemp;
	}

	public int getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(int maxTemp) {
		this.maxTemp = maxTemp;
	}

	public int getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(int minTemp) {
		this.minTemp = minTemp;
	}

	public boolean isSwitchSame() {
		return switchSame;
	}

	public void setSwitchSame(boolean switchSame) {
		this.switchSame = switchSame;
	}

	@Override
	public String toString() {
		return "InfraConfig [autoTemp=" + autoTemp + ", fanTemp=" + fanTemp + ", waterTemp=" + waterTemp + ", maxTemp="
				+ maxTemp + ", minTemp=" + minTemp + ", switchSame=" + switchSame + "]";
	}
}
